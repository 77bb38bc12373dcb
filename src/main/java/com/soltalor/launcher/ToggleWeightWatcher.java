/*
 * An Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.soltalor.launcher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity {

}
