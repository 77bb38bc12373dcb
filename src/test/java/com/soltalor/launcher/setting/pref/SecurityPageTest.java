/*
 * Robolectric tests that host the security-and-privacy preference fragment in a bare
 * AppCompatActivity, click its rows, and check through the activity shadow which activity each row
 * starts and with which request code or extra. Two tests store an unlock pattern through
 * SettingData before the page is built, so the fingerprint and lock rows are checked on a page
 * created after a pattern exists. The last test checks that the lock switch stays unchecked when
 * the click sends a non-Prime user to the Prime screen.
 */
package com.soltalor.launcher.setting.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.soltalor.launcher.HideAppsShowActivity;
import com.soltalor.launcher.locker.ChooseLockPattern;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.setting.pref.fragments.CommonSecurityAndPrivacyPreferences;
import com.soltalor.launcher.settings.SettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The security page: setting the pattern, the hidden apps and private folder, the Prime gate. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPageTest {
    /**
     * The Robolectric application context, used only to store the unlock pattern before a page is
     * opened.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The page in a plain host. */
    private CommonSecurityAndPrivacyPreferences open(AppCompatActivity activity) {
        CommonSecurityAndPrivacyPreferences page = new CommonSecurityAndPrivacyPreferences();
        // commitNow attaches the fragment synchronously, so its preferences exist and
        // findPreference works as soon as open returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, "SETTINGS_FRAGMENT").commitNow();
        return page;
    }

    @Test
    public void itsRowsOpenThePatternTheHiddenAppsAndThePrivateFolder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonSecurityAndPrivacyPreferences page = open(activity);

        page.findPreference("pref_common_change_unlock_pattern").performClick();
        // The pattern row starts its activity for a result, so it is read with
        // getNextStartedActivityForResult; the hidden-app and private-folder rows below start
        // theirs without one and carry the code in the "extra_request_code" extra instead.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseLockPattern.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1100, request.requestCode);

        page.findPreference("pref_common_hide_apps").performClick();
        // getNextStartedActivity consumes each intent it returns, so the next call sees only what
        // the private folder row starts.
        Intent hidden = shadowOf(activity).getNextStartedActivity();
        assertEquals(HideAppsShowActivity.class.getName(), hidden.getComponent().getClassName());
        assertEquals(1001, hidden.getIntExtra("extra_request_code", 0));

        page.findPreference("pref_common_private_folder").performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        // Only the request code extra is checked for the private folder; its target class is not.
        assertEquals(1002, folder.getIntExtra("extra_request_code", 0));
    }

    @Test
    public void theFingerprintSwitchIsDisabledWithNoEnrolledFingerprintEvenWithAPattern() {
        // A pattern is stored first, so the assertion shows that a pattern on its own does not
        // enable the fingerprint switch.
        SettingData.setUnlockPattern(context, "1236");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonSecurityAndPrivacyPreferences page = open(activity);
        assertFalse(page.findPreference("pref_fingerprint_enable").isEnabled());
    }

    @Test
    public void lockingHiddenAppsAsksNonPrimeUsersForPrime() {
        SettingData.setUnlockPattern(context, "1236");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonSecurityAndPrivacyPreferences page = open(activity);
        TwoStatePreference lock = page.findPreference("pref_common_lock_hidden_app");
        // The row is enabled with a pattern stored; a disabled Preference ignores performClick, so
        // this check makes sure the click below actually reaches the row.
        assertTrue(lock.isEnabled());

        lock.performClick();
        // The switch stays off because the click opens the Prime screen instead of changing the
        // stored value.
        assertFalse(lock.isChecked());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrimeActivityShow.class.getName(), started.getComponent().getClassName());
    }
}
