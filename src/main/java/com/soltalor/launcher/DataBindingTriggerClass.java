/*
 * Empty marker class that carries only the BindingBuildInfo annotation and has no members.
 */
package com.soltalor.launcher;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
