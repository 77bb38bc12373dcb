/*
 * Robolectric tests for the prime upgrade prompt. One test runs the boost popup activity again and
 * again and records which runs start the prompt activity. The other ticks the prompt's
 * don't-show-again box, presses Later and checks the stored flag. Blank ads are switched on for
 * the counted runs and switched off after each test.
 */
package com.soltalor.launcher.ad.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.midelor.prefs.PrefHelper;
import com.soltalor.launcher.R;
import com.soltalor.launcher.util.AppUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "upgrade to prime" prompt the ad popup opens. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePrimeDialogTest {

    @After
    public void hideBlankAds() {
        com.mix.ad.AdManager.showBlankAds(false);
    }

    @Test
    public void thePromptFollowsTheFirstAndTheEleventhBoostPopupThatShowedAnAd() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent boost = new android.content.Intent(context,
                com.soltalor.launcher.widget.afastview.ClearAdDialogActivity.class)
                .putExtra("extra_place", "boost").putExtra("extra_angle", 90f);
        // A popup with blank ads off must start nothing. The prompt still comes after the loop's
        // first popup, which shows that this ad-less popup is not counted.
        Robolectric.buildActivity(com.soltalor.launcher.widget.afastview.ClearAdDialogActivity.class, boost)
                .setup().destroy();
        assertTrue(org.robolectric.Shadows.shadowOf((android.app.Application) context).getNextStartedActivity() == null);

        com.mix.ad.AdManager.showBlankAds(true);
        java.util.List<Integer> prompts = new java.util.ArrayList<>();
        // Each popup is created and destroyed in turn. getNextStartedActivity consumes the
        // recorded start, so each round sees only what its own popup started.
        for (int popup = 1; popup <= 11; popup++) {
            Robolectric.buildActivity(com.soltalor.launcher.widget.afastview.ClearAdDialogActivity.class, boost)
                    .setup().destroy();
            android.content.Intent next = org.robolectric.Shadows.shadowOf((android.app.Application) context)
                    .getNextStartedActivity();
            if (next != null && UpgradePrimeDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompts.add(popup);
            }
        }
        // The prompt is expected after the first and the eleventh ad-showing popups, and after
        // none of the nine in between.
        org.junit.Assert.assertEquals(java.util.Arrays.asList(1, 11), prompts);
    }

    @Test
    public void laterWithDontShowAgainTickedStoresItWhereThePopupReadsIt() {
        UpgradePrimeDialogActivity activity =
                Robolectric.buildActivity(UpgradePrimeDialogActivity.class).setup().get();
        Context context = activity;
        PrefHelper prefs = PrefHelper.getInstance(context);
        // The same preference name and key are read before and after the click. False here shows
        // that the flag starts unset.
        assertFalse(prefs.getBoolean(PrefHelper.getPrefName(context), "no_show_popup_prime", false));

        ((CheckBox) activity.findViewById(R.id.checkbox_ad_start_no_show_popup)).setChecked(true);
        // Later with the box ticked must finish the activity and store the flag, while leaving the
        // user non-prime.
        activity.findViewById(R.id.later).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean(PrefHelper.getPrefName(context), "no_show_popup_prime", false));
        assertFalse(AppUtil.isPrimeUser(context));
    }
}
