/*
 * An activity that declares no members and keeps all of Activity's behavior.
 */
package com.soltalor.launcher.setting.pref;

import android.app.Activity;

public class HomeSet extends Activity {
}
