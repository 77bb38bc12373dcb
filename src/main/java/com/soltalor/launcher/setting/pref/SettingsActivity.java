package com.soltalor.launcher.setting.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.setting.pref.fragments.SettingsFragment;

/**
 * Hosts the settings pages in R.id.fragment_container under the tag "SETTINGS_FRAGMENT". It opens
 * on the top-level page; rows with app:fragment open their page on top of it, and Back returns.
 * Pages are named by class, as app:fragment names them. The extra "fragment_activity" set to
 * "Security" makes the top-level page go straight to the security page; set to a page's class
 * name, that page opens over the top-level one.
 */
public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    static final String FRAGMENT_TAG = "SETTINGS_FRAGMENT";
    static final String TOP_LEVEL_PAGE =
            "com.soltalor.launcher.setting.pref.fragments.TopLevelPreferences";
    static final String SECURITY_PAGE =
            "com.soltalor.launcher.setting.pref.fragments.CommonSecurityAndPrivacyPreferences";

    /**
     * Set when the user comes back from another screen (such as the home chooser), so the
     * top-level page looks up the default launcher again.
     */
    private boolean refreshOnReturn;

    public static void startSettingsActivityWithTitle(Context context, String title) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment_activity", title);
        context.startActivity(intent);
    }

    /**
     * True when the system opens this app for Home.
     */
    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null
                && TextUtils.equals(context.getPackageName(), info.activityInfo.packageName);
    }

    /**
     * True once after the user came back to the settings from another screen.
     */
    public static boolean needsRefresh(Activity activity) {
        if (activity instanceof SettingsActivity && ((SettingsActivity) activity).refreshOnReturn) {
            ((SettingsActivity) activity).refreshOnReturn = false;
            return true;
        }
        return false;
    }

    /**
     * Makes pref a Prime row (preference_prime_layout) whose use first goes through
     * PrimeController.showPrimeRateDialog(activity, false): the row's own click (or, for a switch,
     * its change) runs only when that shows nothing. A switch keeps its state when it is stopped.
     */
    public static void applyPrimeGate(Activity activity, Preference pref) {
        pref.setLayoutResource(R.layout.preference_prime_layout);
        if (pref instanceof TwoStatePreference) {
            // A switch flips before its click listener runs, so its change is what is held back.
            Preference.OnPreferenceChangeListener change = pref.getOnPreferenceChangeListener();
            pref.setOnPreferenceChangeListener((p, value) ->
                    !PrimeController.showPrimeRateDialog(activity, false)
                            && (change == null || change.onPreferenceChange(p, value)));
        } else {
            Preference.OnPreferenceClickListener click = pref.getOnPreferenceClickListener();
            pref.setOnPreferenceClickListener(p ->
                    PrimeController.showPrimeRateDialog(activity, false)
                            || (click != null && click.onPreferenceClick(p)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        if (savedInstanceState == null) {
            showPage(TOP_LEVEL_PAGE, null, false);
            String page = getIntent().getStringExtra("fragment_activity");
            if (page != null && page.contains(".")) {
                showPage(page, null, true);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshOnReturn = true;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        showPage(pref.getFragment(), pref.getExtras(), true);
        setTitle(pref.getTitle());
        return true;
    }

    /**
     * Replaces the page shown; a page opened on top is put on the back stack.
     */
    void showPage(String className, Bundle args, boolean onTop) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        if (onTop) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
        }
        transaction.commit();
        if (!onTop) {
            fragmentManager.executePendingTransactions();
            updateTitle();
        }
    }

    /**
     * Shows the page's own title, or the row title it was opened with.
     */
    private void updateTitle() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof SettingsFragment && ((SettingsFragment) fragment).getTitle() != null) {
            setTitle(((SettingsFragment) fragment).getTitle());
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle(R.string.settings_title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1102: the unlock pattern was drawn right, so the security page opens.
        if (requestCode == 1102 && resultCode == RESULT_OK) {
            showPage(SECURITY_PAGE, new Bundle(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
