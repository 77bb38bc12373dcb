/*
 * Drives the search bar style screen under Robolectric: it clicks one background choice and one
 * logo choice, checks that the preview swaps the plain bar for the date frame, then pauses the
 * activity and reads both picks back from the settings store.
 */
package com.welrovan.searchstyle;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.soltalor.launcher.R;
import com.soltalor.launcher.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The desktop search bar style screen: the style picked shows in its preview and is stored. */
@RunWith(RobolectricTestRunner.class)
public class SearchStyleActivityTest {
    @Test
    public void aPickedBackgroundAndLogoShowInThePreviewAndAreStoredOnLeaving() {
        ActivityController<SearchStyleActivity> controller =
                Robolectric.buildActivity(SearchStyleActivity.class).setup();
        SearchStyleActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar_container).getVisibility());

        activity.findViewById(R.id.background_type_3).performClick();
        activity.findViewById(R.id.logo_type_2).performClick();
        // After these two picks, the preview shows the date frame and hides the plain container.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar_date_frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar_container).getVisibility());

        // Pausing is the step that must write the picks; the -1 defaults make the checks fail if
        // no value was stored.
        controller.pause();
        assertEquals(3, SettingsProvider.getInt(activity, "ui_desktop_search_bar_background", -1));
        assertEquals(2, SettingsProvider.getInt(activity, "ui_desktop_search_bar_logo", -1));
    }
}
