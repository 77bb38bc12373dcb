/*
 * Drives the hidden-apps screen and reads, from the application's shadow, which activity a tap
 * started. tapHidden builds a new HideAppsShowActivity and clicks the grid cell tagged with the
 * app's ComponentName. The single test taps the same hidden app twice: once with the lock setting
 * off, and once after it marks the purchase done, stores a pattern and clicks the lock preference
 * on a hosted settings fragment. The second tap must start UnlockPatternActivity instead of the
 * app.
 */
package com.soltalor.launcher.hide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.soltalor.launcher.HideAppsShowActivity;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.ad.billing.BillingHelper;
import com.soltalor.launcher.locker.UnlockPatternActivity;
import com.soltalor.launcher.setting.pref.fragments.CommonSecurityAndPrivacyPreferences;
import com.soltalor.launcher.settings.SettingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Lock hidden apps": a tap on a hidden app asks for the pattern first (app lock, 1103). */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppLockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Hiding apps reloads the model: an earlier test's Launcher (its widgets) is not its to bind. */
    @Before
    public void newAppState() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
    }

    /**
     * The screen is built anew for each tap, so it reads the hide and lock settings as they are at
     * that moment. If the app is not among the hidden apps, findViewWithTag returns null and the
     * click throws a NullPointerException.
     */
    private void tapHidden(ComponentName app) {
        HideAppsShowActivity screen = Robolectric.buildActivity(HideAppsShowActivity.class,
                new Intent(context, HideAppsShowActivity.class).putExtra("extra_request_code", 1001))
                .setup().get();
        SimpleHideAppsView grid = screen.findViewById(R.id.N1);
        grid.findViewWithTag(app).performClick();
    }

    @Test
    public void aLockedHiddenAppOpensThePatternInAppLockMode() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        // The hide list is a semicolon-terminated package string, so "com.example.calc;" hides
        // this one app.
        SettingData.setHideApps(context, "com.example.calc;");
        tapHidden(calc);
        // With the lock still off, the tap starts the app itself.
        assertEquals(calc, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // Before the lock is switched on, the purchase is marked done and the pattern "1236" is
        // stored.
        BillingHelper.setPurchased(context, true);
        SettingData.setUnlockPattern(context, "1236");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonSecurityAndPrivacyPreferences page = new CommonSecurityAndPrivacyPreferences();
        // commitNow attaches the fragment synchronously, so its preferences can be found on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.findPreference("pref_common_lock_hidden_app").performClick();

        // The first tap's start was already taken off the queue by the earlier assertion, so
        // getNextStartedActivity returns this tap's start.
        tapHidden(calc);
        Intent unlock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnlockPatternActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(1103, unlock.getIntExtra("extra_requestcode_tag", 0));
        // The app travels as its flattened component string; UnlockPatternTest shows the unlock
        // screen starting that component after the right pattern.
        assertEquals(calc.flattenToString(), unlock.getStringExtra("extra_componentname"));
    }
}
