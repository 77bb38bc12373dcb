package com.soltalor.launcher.setting.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.soltalor.launcher.R;
import com.soltalor.launcher.setting.pref.fragments.SettingsFragment;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.settings.stub.FontListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The rows of the font and folder pages (their page XMLs) store what they set under the key and
 * in the file the launcher reads it from.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Shows one page XML the way the settings pages do. */
    public static class Page extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(requireArguments().getInt("xml"));
        }
    }

    private Page open(int xml) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("xml", xml);
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void labelShadowsAreStoredWhereTheLauncherReadsThem() {
        Page page = open(R.xml.s);
        Context context = page.requireContext();
        Preference shadows = page.findPreference("pref_theme_enable_font_shadows");
        assertNotNull(shadows);
        shadows.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_theme_enable_font_shadows", false));
        assertFalse(SettingsProvider.getPreferences(context).contains("pref_theme_enable_font_shadows"));
    }

    @Test
    public void chosenFontIsStored() {
        Page page = open(R.xml.s);
        Context context = page.requireContext();
        FontListPreference font = page.findPreference("pref_theme_select_font");
        font.showDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("SERIF;NORMAL;system;null;null;", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_theme_select_font", null));
    }

    @Test
    public void folderBackgroundColourIsStoredForTheFolder() {
        Page page = open(R.xml.l);
        Context context = page.requireContext();
        ColorPickerPreference color = page.findPreference("ui_desktop_folder_bg_color");
        color.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(swatches, "#F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, swatches.size());
        swatches.get(0).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Folder2 reads the colour this way.
        assertEquals(0xFFF44336, SettingsProvider.getInt(context, "ui_desktop_folder_bg_color", 0));
    }
}
