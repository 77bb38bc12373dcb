/*
 * Robolectric tests that drive settings screens the way a user would and then read the stored
 * value back through SettingData or SettingsProvider, checking that it lands under the key and in
 * the store the launcher reads. Pages are opened with open, which builds a fresh AppCompatActivity
 * into the host field, or with openXml, which wraps one preference XML in the Page fragment;
 * picker and editor activities are built from the intent a row starts. Dialog rows are finished by
 * taking the latest dialog, clicking a list item, swatch or positive button, and idling the main
 * looper so posted work runs before the assertions.
 */
package com.soltalor.launcher.setting.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.midelor.AppInfo;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.setting.pref.fragments.AdvancedPreferences;
import com.soltalor.launcher.setting.pref.fragments.DockPreferences;
import com.soltalor.launcher.setting.pref.fragments.FontPreferences;
import com.soltalor.launcher.setting.pref.fragments.SettingsFragment;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.settings.stub.FontListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The settings pages store what they set under the key and in the file the launcher reads it
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Shows one page XML the way the settings pages do. */
    public static class Page extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML resource id comes from the "xml" argument that openXml sets, so
            // requireArguments throws if the fragment is created without arguments.
            addPreferencesFromResource(requireArguments().getInt("xml"));
        }
    }

    /**
     * Activity of the most recently opened page; the exit and dock tests read its finishing state
     * and the intents it started.
     */
    private AppCompatActivity host;

    private <T extends Fragment> T open(T page) {
        // Each call builds a new activity and overwrites host, so only the last page's activity
        // stays reachable.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, "SETTINGS_FRAGMENT").commitNow();
        return page;
    }

    /**
     * Passes the preference XML's resource id to Page under the "xml" argument, then opens it like
     * any other page.
     */
    private Page openXml(int xml) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("xml", xml);
        page.setArguments(args);
        return open(page);
    }

    @Test
    public void anAppPickedForTheMissedCallCountWithNoEarlierChoiceIsStored() throws Exception {
        // A fresh launcher state and the installed app are set up before the launcher starts, and
        // the picker's list is read only after that.
        TestApps.newLauncherAppState();
        Context context = RuntimeEnvironment.getApplication();
        ComponentName phone = TestApps.install(context, "com.example.phone", "Phone");
        TestApps.startLauncher();
        String key = "pref_more_missed_call_count_string";
        // No earlier choice is passed, which is the case this test covers; the picker intent is
        // started from the application context, so it is read from the application's shadow.
        ChoseNotificationAppActivity.start(context, null, key, 1);
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        ChoseNotificationAppActivity picker = Robolectric.buildActivity(ChoseNotificationAppActivity.class, intent)
                .setup().get();
        ListView list = picker.findViewById(R.id.p);
        // Every row is inflated through the adapter and matched by the AppInfo in its tag, so the
        // app is found by component rather than by position; the looper is idled after the
        // selection so posted updates run.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (phone.equals(((AppInfo) row.getTag()).componentName)) {
                picker.ItemClick(row);
                ShadowLooper.idleMainLooper();
            }
        }
        picker.findViewById(R.id.Z0).performClick();
        // Only the prefix of the stored string is checked: the package, then the activity class,
        // each ended by a semicolon.
        assertTrue(SettingData.getCountComponent(context, key).startsWith("com.example.phone;com.example.phone.MainActivity;"));
    }

    @Test
    public void labelShadowsAreStoredWhereTheLauncherReadsThem() {
        FontPreferences page = open(new FontPreferences());
        Context context = page.requireContext();
        Preference shadows = page.findPreference("pref_theme_enable_font_shadows");
        assertNotNull(shadows);
        shadows.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingData.isFontShadowsEnabled(context));
        // The value must not appear under the row's own key in SettingsProvider's preferences, so
        // a row that wrote there instead of through SettingData would fail.
        assertFalse(SettingsProvider.getPreferences(context).contains("pref_theme_enable_font_shadows"));
    }

    @Test
    public void chosenFontIsStored() {
        FontPreferences page = open(new FontPreferences());
        Context context = page.requireContext();
        FontListPreference font = page.findPreference("pref_theme_select_font");
        font.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Position 2 is clicked with its inflated row view; the expected value has five fields,
        // each ended by a semicolon.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("SERIF;NORMAL;system;null;null;", SettingData.getSelectFontPref(context));
    }

    @Test
    public void folderBackgroundColourIsStoredForTheFolder() {
        Page page = openXml(R.xml.l);
        Context context = page.requireContext();
        ColorPickerPreference color = page.findPreference("ui_desktop_folder_bg_color");
        color.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // The swatch is found by its content description, the colour's hex text, and exactly one
        // match is required so the click cannot land on another view.
        dialog.getWindow().getDecorView().findViewsWithText(swatches, "#F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, swatches.size());
        swatches.get(0).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts before the stored colour is read.
        ShadowLooper.idleMainLooper();
        // Folder2 reads the colour this way.
        assertEquals(0xFFF44336, SettingsProvider.getInt(context, "ui_desktop_folder_bg_color", 0));
    }

    @Test
    public void restoreDefaultsClearsTheStoredSettings() {
        AdvancedPreferences page = open(new AdvancedPreferences());
        Context context = page.requireContext();
        // Both stores are seeded: SettingsProvider for the dock switch and the default shared
        // preferences for the swipe-up gesture, so the reset is checked against each of them.
        SettingsProvider.putBoolean(context, "ui_dock_background_enable", true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_guesture_swipe_up", "9").commit();
        page.findPreference("restore_default").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SettingsProvider.getBoolean(context, "ui_dock_background_enable", true));
        // After the reset the swipe-up gesture reads 4 in place of the "9" written above.
        assertEquals(4, SettingData.getSwipeUpGesture(context));
    }

    @Test
    public void exitSendsTheExitBroadcast() {
        AdvancedPreferences page = open(new AdvancedPreferences());
        page.findPreference("pref_more_exit_launcher").performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Only the first broadcast the application sent is checked; it must carry the exit action,
        // be limited to the launcher's package, and the host activity must be finishing.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.soltalor.launcher.broadcast.action_exit_launcher", sent.getAction());
        assertEquals("com.soltalor.launcher", sent.getPackage());
        assertTrue(host.isFinishing());
    }

    @Test
    public void dockBackgroundIsStoredForTheDock() {
        DockPreferences page = open(new DockPreferences());
        page.findPreference("pref_dock_background").performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DockBgSettingActivity.class.getName(), started.getComponent().getClassName());

        // The editor is built from the intent the row started, so it sees whatever extras the row
        // put on it.
        ActivityController<DockBgSettingActivity> controller =
                Robolectric.buildActivity(DockBgSettingActivity.class, started).setup();
        DockBgSettingActivity editor = controller.get();
        ((SwitchCompat) editor.findViewById(R.id.P0)).setChecked(true);
        editor.findViewById(R.id.shape_type_3).performClick();
        // The assertions run only after pause and stop, so they check the values stored by the
        // time the editor leaves the foreground.
        controller.pause().stop();
        // Hotseat.updateBackground reads these.
        assertTrue(SettingsProvider.getBoolean(editor, "ui_dock_background_enable", false));
        // The fallback 2 differs from the expected 3, so a shape that was never written fails the
        // check.
        assertEquals(3, SettingsProvider.getInt(editor, "ui_dock_background_shape", 2));
    }

    /** Picks a swatch, when one is given, in the dock colour picker and confirms it. */
    private static void pickDockColor(DockBgSettingActivity editor, String swatch) {
        // Clicking the colour preview opens the picker, which is then taken as the latest dialog.
        editor.findViewById(R.id.color_preview).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        if (swatch != null) {
            ArrayList<View> found = new ArrayList<>();
            picker.getWindow().getDecorView().findViewsWithText(found, swatch, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // found.get(0) throws if no view carries this content description.
            found.get(0).performClick();
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation's posted work run before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void goingBackToTheStoredDockColourIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // The colour and the enable flag are stored before the editor is built, so it starts from
        // them.
        SettingsProvider.putInt(context, "ui_dock_background_color", 0xFF2196F3);
        SettingsProvider.putBoolean(context, "ui_dock_background_enable", true);
        ActivityController<DockBgSettingActivity> controller =
                Robolectric.buildActivity(DockBgSettingActivity.class).setup();
        DockBgSettingActivity editor = controller.get();

        // Another swatch is confirmed first, so the second confirm has to change the colour back.
        pickDockColor(editor, "#F44336");
        // The picker opens on the stored colour; confirming it goes back to that colour.
        pickDockColor(editor, null);
        controller.pause().stop();
        // The original colour is what is stored at the end, after it was changed and changed back.
        assertEquals(0xFF2196F3, SettingsProvider.getInt(editor, "ui_dock_background_color", 0));
    }
}
