/*
 * Shows a pattern-entry screen that ends when the drawn pattern matches the stored one, or when
 * the fingerprint listener reports success. startUnlockPattern puts a request code, an icon bundle
 * and an optional flattened component name into the intent. onCreate may create the fingerprint
 * helper, then initViews reads the request code, fills in the icon, title and tip, attaches the
 * pattern listener and loads the saved pattern. Code 1103 is started without a result and launches
 * the named component on unlock; the other codes are started for a result. onDestroy releases the
 * fingerprint helper and clears the pattern view.
 */
package com.soltalor.launcher.locker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.soltalor.launcher.FingerprintCore;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UnlockPatternActivity extends ToolBarActivity
{
    /**
     * Set only for request code 1103, from the "extra_componentname" extra. Otherwise it stays
     * null and launchComponent does nothing.
     */
    private ComponentName componentName;
    /**
     * Defaults to 1100 when the extra is absent. That value matches no case in either switch, so a
     * correct pattern just finishes with no result set.
     */
    private int requestCode;
    /**
     * Compared against ChooseLockPattern.patternToString of the drawn pattern. If it is null, no
     * pattern matches.
     */
    private String savedPattern;
    /**
     * Non-null only when fingerprint is enabled in settings; onDestroy checks for this.
     */
    private FingerprintCore fingerprintCore;
    protected LockPatternView patternView;

    /**
     * onPatternCleared removes any pending posting of this runnable from patternView.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * A fingerprint success finishes with RESULT_OK for every request code; in 1103 mode it
     * also calls launchComponent, so the locked app is launched.
     */
    private FingerprintCore.IFingerprintResultListener fingerprintListener =
            new FingerprintCore.IFingerprintResultListener() {
                @Override
                public void onResult(boolean ok) {
                }

                @Override
                public void onSucceeded() {
                    if (requestCode == 1103)
                        launchComponent();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int errType, CharSequence errMsg) {
                }

                @Override
                public void onHelp(int helpType) {
                    // Only help type 0 shows a toast; other help types and all errors are ignored.
                    if (helpType == 0)
                        Toast.makeText(UnlockPatternActivity.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * The bitmap travels inside a nested Bundle under "extra_bundle". The component string is
     * added only when it is non-empty, and it must be in a form that
     * ComponentName.unflattenFromString accepts, such as "pkg/cls".
     */
    public static void startUnlockPattern(Context callFromContext, int requestCode, String packageAndClass, Bitmap iconBitmap)
    {
        Intent intent = new Intent(callFromContext, UnlockPatternActivity.class);

        intent.putExtra("extra_requestcode_tag", requestCode);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_icon_bitmap", iconBitmap);
        intent.putExtra("extra_bundle", bundle);
        if (packageAndClass != null && !packageAndClass.isEmpty())
            intent.putExtra("extra_componentname", packageAndClass);

        // Every code except 1103 is started for a result with the same request code, which
        // requires callFromContext to be an Activity.
        if (requestCode != 1103)
        {
            try
            {
                ((Activity) callFromContext).startActivityForResult(intent, requestCode);
            }
            catch (Exception e)
            {
                // One retry with FLAG_ACTIVITY_NEW_TASK; a second failure propagates to the
                // caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) callFromContext).startActivityForResult(intent, requestCode);
            }
        } else
        {
            try
            {
                // A plain startActivity returns no result to the caller. Any Context can be used,
                // and the NEW_TASK retry covers contexts that are not Activities.
                callFromContext.startActivity(intent);
            }
            catch (Exception e)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callFromContext.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The listener is attached here, before initViews builds the views.
        if (SettingData.isFingerprintEnabled(getApplicationContext()))
        {
            fingerprintCore = new FingerprintCore(this);
            fingerprintCore.setResultListener(fingerprintListener);
        }

        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (fingerprintCore != null)
        {
            fingerprintCore.release();
            fingerprintCore = null;
        }

        // Drops the listener along with the helper, so no callback refers to this finished screen.
        fingerprintListener = null;
        patternView.clearPattern();
        patternView = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the onResume call so the analytics library sees when this screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class UnlockPatternListener implements LockPatternView.OnPatternListener
    {
        @Override
        public void onPatternStart()
        {
        }

        @Override
        public void onPatternCleared()
        {
            patternView.removeCallbacks(getClearPatternRunnable(UnlockPatternActivity.this));
        }

        @Override
        public void onPatternCellAdded(List pattern)
        {
        }

        /**
         * Each of these three helpers only sets RESULT_OK; onPatternDetected calls finish after
         * its switch.
         */
        private void onUnlockDoneForPassword()
        {
            setResult(RESULT_OK);
        }

        private void onUnlockDone()
        {
            setResult(RESULT_OK);
        }

        private void onUnlockDoneForAppLock()
        {
            setResult(RESULT_OK);
        }

        @Override
        public void onPatternDetected(List pattern)
        {
            // Compares the drawn pattern by its string form, so two patterns match only if their
            // serializations are equal.
            if (ChooseLockPattern.patternToString(pattern).equals(getSavedPattern(UnlockPatternActivity.this)))
            {
                // Re-enables and clears the view before the screen finishes.
                resetPatternView();

                // Code 1103 launches the app without setting a result, because it was started
                // without one. Codes not listed here, such as the default 1100, just finish.
                switch (getRequestCode(UnlockPatternActivity.this))
                {
                    case 1101:
                        onUnlockDone();
                        break;
                    case 1102:
                        onUnlockDoneForPassword();
                        break;
                    case 1103:
                        launchComponent();
                        break;
                    case 1104:
                        onUnlockDoneForAppLock();
                        break;
                }

                finish();
            } else
            {
                // On a mismatch the screen stays open and the drawn pattern is shown as wrong
                // until it is cleared.
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                Toast.makeText(UnlockPatternActivity.this, getString(R.string.i4), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void launchComponent()
    {
        if (componentName != null)
        {
            AppUtil.launchApp(UnlockPatternActivity.this, componentName.getPackageName(),
                    componentName.getClassName());
        }
    }

    /**
     * Restores input and enabled state, then empties the drawn cells.
     */
    public void resetPatternView()
    {
        patternView.enableInput();
        patternView.setEnabled(true);
        patternView.clearPattern();
    }

    /**
     * Static accessors that the inner listener uses to read the outer instance's fields.
     */
    static Runnable getClearPatternRunnable(UnlockPatternActivity unlockPatternActivity) {
        return unlockPatternActivity.clearPatternRunnable;
    }
    static String getSavedPattern(UnlockPatternActivity unlockPatternActivity) {
        return unlockPatternActivity.savedPattern;
    }
    static int getRequestCode(UnlockPatternActivity unlockPatternActivity) {
        return unlockPatternActivity.requestCode;
    }

    protected void initViews()
    {
        // The layout must be set first, or the findViewById calls below would find nothing.
        setContentView(R.layout.t1);

        FingerprintManagerCompat fingerprintCompat = FingerprintManagerCompat.from(this);

        ImageView iconImageView = findViewById(R.id.Z4);
        TextView unlockTitleText = findViewById(R.id.b5);
        TextView unlockTips = findViewById(R.id.H2);

        requestCode = getIntent().getIntExtra("extra_requestcode_tag", 1100);

        switch (requestCode)
        {
            case 1101:
                iconImageView.setImageResource(R.drawable.n4);
                unlockTitleText.setText(R.string.d1);
                // The fingerprint tip is used only when the setting is on and at least one
                // fingerprint is enrolled; otherwise the other tip is shown.
                unlockTips.setText(SettingData.isFingerprintEnabled(getApplicationContext()) && fingerprintCompat.hasEnrolledFingerprints() ?
                        R.string.h4 : R.string.g4);
                break;
            case 1102:
                iconImageView.setImageResource(R.drawable.n4);
                unlockTitleText.setText(R.string.h2);
                unlockTips.setText(SettingData.isFingerprintEnabled(getApplicationContext()) && fingerprintCompat.hasEnrolledFingerprints() ?
                        R.string.h4 : R.string.g4);
                break;
            case 1103:
                componentName = ComponentName.unflattenFromString(getIntent().getStringExtra(
                        "extra_componentname"));

                PackageManager pm = this.getPackageManager();
                // Any failure here, such as NameNotFoundException for an uninstalled package, is
                // only logged, and the icon, title and tip keep their layout defaults.
                try
                {
                    ApplicationInfo lockedAppInfo = pm.getApplicationInfo(
                            componentName.getPackageName(), 0);
                    Drawable lockedAppIcon = pm.getApplicationIcon(lockedAppInfo);
                    String lockedAppName = pm.getApplicationLabel(lockedAppInfo).toString();

                    iconImageView.setImageDrawable(lockedAppIcon);
                    unlockTitleText.setText(lockedAppName);
                    unlockTips.setText(SettingData.isFingerprintEnabled(getApplicationContext()) && fingerprintCompat.hasEnrolledFingerprints() ?
                            R.string.h4 : R.string.g4);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 1104:
                iconImageView.setImageResource(R.drawable.U3);
                unlockTitleText.setText(R.string.Z);
                unlockTips.setText(SettingData.isFingerprintEnabled(getApplicationContext()) && fingerprintCompat.hasEnrolledFingerprints() ?
                        R.string.h4 : R.string.g4);
                break;
        }

        patternView = findViewById(R.id.r5);
        // The framework does not save or restore this view's state, so a partly drawn pattern does
        // not survive recreation.
        patternView.setSaveEnabled(false);
        patternView.setFocusable(false);
        patternView.setOnPatternListener(new UnlockPatternListener());

        // Loaded once per creation; a pattern changed elsewhere while this screen is open is not
        // seen.
        savedPattern = SettingData.getUnlockPattern(this);
    }
}
