/*
 * Empty abstract base type with no members.
 */
package com.soltalor.launcher.settings.stub;

public abstract class SettingsStub {
}
