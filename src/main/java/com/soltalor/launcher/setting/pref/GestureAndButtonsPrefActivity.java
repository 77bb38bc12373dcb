/*
 * Presents the launcher's gesture settings as a preference screen, giving each gesture preference
 * a click listener and a summary naming its current action. onCreate loads the XML, wires the
 * action bar's up area and the nine preferences, then fills the summaries. onResume fills them
 * again, so a choice made on another screen shows on return. refreshSummaries reads each gesture's
 * action index from GestureSettings and hands it to setSummaryFor, which maps it to a label from a
 * string array and treats two indices specially. onCreateOptionsMenu pads the action bar and
 * colors the status bar according to API level.
 */
package com.soltalor.launcher.setting.pref;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.soltalor.launcher.R;
import com.soltalor.launcher.gesture.AppChooserActivity;
import com.soltalor.launcher.settings.GestureSettings;
import com.soltalor.launcher.util.DelimitedStringUtils;
import com.midelor.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;

public class GestureAndButtonsPrefActivity extends PreferenceActivity
{
    /**
     * Each field stays null when its key is missing from the XML, and refreshSummaries skips the
     * null ones.
     */
    private Preference        swipeDownPref;
    private Preference        swipeUpPref;
    private Preference        pinchInPref;
    private Preference        pinchOutPref;
    private Preference        desktopDoubleTapPref;
    private Preference        twoFingersUpPref;
    private Preference        twoFingersDownPref;
    private Preference        twoFingersRotateCcwPref;
    private Preference        twoFingersRotateCwPref;

    private boolean gestureSetupDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls, which return null until the screen is loaded.
        addPreferencesFromResource(R.xml.guesture_buttons_setting);
        ActionBar actionBar = getActionBar();
        // The list divider and padding below are set only when an action bar exists, because they
        // sit inside this check.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            /**add non-partial-transparent divider in PreferenceActivity*/
            getListView().setDividerHeight(1);
            getListView().setPadding(0, 0, 0, 0);

            View object = findViewById(android.R.id.home);
            if (object != null) {
                UpClickListener backClickListener = new UpClickListener(this);

                // The listener goes on the grandparent when the home view's parent is a
                // FrameLayout inside a LinearLayout. It goes on that FrameLayout when the
                // grandparent is something else, and on the home view itself when the parent is
                // not a FrameLayout. So the widest matching container responds to taps.
                ViewParent parent =  object.getParent();
                if (parent instanceof FrameLayout) {
                    ViewGroup actionBarContainer = (ViewGroup) parent.getParent();
                    if (actionBarContainer instanceof LinearLayout)
                        actionBarContainer.setOnClickListener(backClickListener);
                    else
                        ((FrameLayout)parent).setOnClickListener(backClickListener);
                } else {
                    object.setOnClickListener(backClickListener);
                }
            }
        }
        // Keys must match those in the XML; the setting names passed to setSummaryFor later use a
        // "_string" suffix instead.
        swipeDownPref = findPreference("pref_guesture_swipe_down");

        if (swipeDownPref != null)
            swipeDownPref.setOnPreferenceClickListener(new SwipeDownClickListener(this));

        swipeUpPref = findPreference("pref_guesture_swipe_up");

        if (swipeUpPref != null)
            swipeUpPref.setOnPreferenceClickListener(new SwipeUpClickListener(this));

        pinchInPref = findPreference("pref_guesture_pinch_in");

        if (pinchInPref != null)
            pinchInPref.setOnPreferenceClickListener(new PinchInClickListener(this));

        pinchOutPref = findPreference("pref_guesture_pinch_out");

        if (pinchOutPref != null)
            pinchOutPref.setOnPreferenceClickListener(new PinchOutClickListener(this));

        desktopDoubleTapPref = findPreference("pref_guesture_desktop_double_tap");
        if (desktopDoubleTapPref != null)
            desktopDoubleTapPref.setOnPreferenceClickListener(new DesktopDoubleTapClickListener(this));

        twoFingersUpPref = findPreference("pref_guesture_two_fingers_up");
        if (twoFingersUpPref != null)
            twoFingersUpPref.setOnPreferenceClickListener(new TwoFingersUpClickListener(this));

        twoFingersDownPref = findPreference("pref_guesture_two_fingers_down");
        if (twoFingersDownPref != null)
            twoFingersDownPref.setOnPreferenceClickListener(new TwoFingersDownClickListener(this));

        twoFingersRotateCcwPref = findPreference("pref_guesture_two_fingers_rotate_ccw");
        if (twoFingersRotateCcwPref != null)
            twoFingersRotateCcwPref.setOnPreferenceClickListener(new TwoFingersRotateCcwClickListener(this));

        twoFingersRotateCwPref = findPreference("pref_guesture_two_fingers_rotate_cw");
        if (twoFingersRotateCwPref != null)
            twoFingersRotateCwPref.setOnPreferenceClickListener(new TwoFingersRotateCwClickListener(this));

        // onResume runs this again, so on first display the summaries are filled twice.
        refreshSummaries();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Exceptions are swallowed because adjustActionBarPadding casts and dereferences
            // framework views that may be missing or of another type.
            adjustActionBarPadding(getWindow(), getResources());
        } catch (Exception e) {/**/}

        int actionBarColor = ContextCompat.getColor(this, R.color.ProfileBG_1);

        // API 19 and 20 allow a translucent status bar but lack setStatusBarColor, so a colored
        // view is placed under the bar by hand; API 21 and up color the bars directly.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            final String statusBarHeightResourceName = "status_bar_height";
            // Any failure in this block is printed and the remaining steps are skipped, leaving
            // the window as it was at that point.
            try {
                Window window = getWindow();
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                int statusBarHeight = 0;
                try {
                    final int sbResourceId = getResources().getIdentifier(statusBarHeightResourceName, "dimen", "android");
                    statusBarHeight = sbResourceId > 0 ? getResources().getDimensionPixelSize(sbResourceId) : 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Example with statusBarHeight 48: on the first call the content child has margin
                // 0 and a different height, so its top margin becomes 48 plus the action bar
                // height. A 48-pixel colored view is then inserted at index 0. On later calls
                // child 0 is that inserted view, whose height equals 48, so the margin is left
                // alone and the view is only recolored.
                View topView = viewGroup.getChildAt(0);
                if (topView != null) {
                    FrameLayout.LayoutParams topViewLayoutParams = (FrameLayout.LayoutParams) topView.getLayoutParams();
                    if (topViewLayoutParams != null &&
                            topViewLayoutParams.topMargin < statusBarHeight &&
                            topViewLayoutParams.height != statusBarHeight) {
                        ViewCompat.setFitsSystemWindows(topView, false);
                        topViewLayoutParams.topMargin = statusBarHeight + getActionBar().getHeight();
                        topView.setLayoutParams(topViewLayoutParams);
                    }
                }

                // Read again after the margin step; a child 0 whose height equals the status-bar
                // height is taken to be the view inserted by an earlier call.
                View statusBarView = viewGroup.getChildAt(0);
                if (statusBarView != null && statusBarView.getLayoutParams() != null &&
                        statusBarView.getLayoutParams().height == statusBarHeight) {
                    statusBarView.setBackgroundColor(actionBarColor);
                } else {
                    statusBarView = new View(this);
                    ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
                    statusBarView.setBackgroundColor(actionBarColor);
                    viewGroup.addView(statusBarView, 0, lparams);
                }
             } catch (Exception e) { e.printStackTrace(); }
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                Window w = getWindow();
                // Translucent flags must be cleared and system bar backgrounds enabled, or the
                // colors set below are not drawn.
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(actionBarColor);
                w.setNavigationBarColor(actionBarColor);
            } catch (Exception ignored) {
            } catch (NoSuchMethodError ignored) { }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (gestureSetupDone && preference != pinchInPref && preference != pinchOutPref
                && preference != desktopDoubleTapPref && preference != twoFingersUpPref) {
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** Adds left padding to the action bar title and its up icon. */
    public static void adjustActionBarPadding(Window window, Resources resources) {
        final String TITLE = "action_bar_title";
        // Framework-internal ids are looked up by name through the system resources; 0 means no
        // such id exists on this platform.
        int id = Resources.getSystem().getIdentifier(TITLE, "id", "android");
        if (id > 0)
            ((TextView) window.findViewById(id)).setPadding(DensityUtils.dpToPx(35F, resources.getDisplayMetrics()), 0, 0, 0);

        final String HOME = "up";
        ImageView imageView = null;
        // Below API 19 the up icon is found by position rather than by id: action_bar, its first
        // child, that child's second child, then its first child, which must be an ImageView. Any
        // missing step ends the method before the icon is padded.
        if (Build.VERSION.SDK_INT < 19) {
            final String ACTION_BAR = "action_bar";
            id = Resources.getSystem().getIdentifier(ACTION_BAR, "id", "android");

            if (id <= 0) {
                return;
            }

            ViewGroup action_bar = (ViewGroup) window.findViewById(id);
            if (action_bar == null) {
                return;
            }

            if (action_bar.getChildAt(0) == null) {
                return;
            }

            ViewGroup action_bar_wrapper = (ViewGroup) action_bar.getChildAt(0);
            if (action_bar_wrapper.getChildAt(1) == null) {
                return;
            }

            ViewGroup title_wrapper = (ViewGroup) action_bar_wrapper.getChildAt(1);
            if ((title_wrapper.getChildAt(0) == null) || !(title_wrapper.getChildAt(0) instanceof ImageView)) {
                return;
            }
            imageView = (ImageView) title_wrapper.getChildAt(0);
        } else {
            id = Resources.getSystem().getIdentifier(HOME, "id", "android");
            if (id <= 0) {
                return;
            }
            imageView = (ImageView) window.findViewById(id);
        }

        // On API 19 and up, imageView is whatever findViewById returned, so a missing up view
        // throws here; onCreateOptionsMenu catches it.
        imageView.setPadding(DensityUtils.dpToPx(20F, resources.getDisplayMetrics()), 0, 0, 0);
    }

    private void refreshSummaries() {
        final String [] strings = getResources().getStringArray(R.array.guesture_button_settings_map);
        // Fallback index used when showing the stored one throws; 0 takes the plain array lookup
        // in setSummaryFor. For example, a stored index past the array's end throws
        // ArrayIndexOutOfBoundsException, and the summary then shows strings[0].
        final int noOp = 0;
        if (swipeDownPref != null) {
            final int index = GestureSettings.getSwipeDownAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_swipe_down_string", swipeDownPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_swipe_down_string", swipeDownPref, strings);
            }
        }
        if (swipeUpPref != null) {
            final int index = GestureSettings.getSwipeUpAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_swipe_up_string", swipeUpPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_swipe_up_string", swipeUpPref, strings);
            }
        }
        if (pinchInPref != null) {
            final int index = GestureSettings.getPinchInAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_pinch_in_string", pinchInPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_pinch_in_string", pinchInPref, strings);
            }
        }
        if (pinchOutPref != null) {
            final int index = GestureSettings.getPinchOutAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_pinch_out_string", pinchOutPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_pinch_out_string", pinchOutPref, strings);
            }
        }
        if (desktopDoubleTapPref != null) {
            final int index = GestureSettings.getDesktopDoubleTapAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_desktop_double_tap_string", desktopDoubleTapPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_desktop_double_tap_string", desktopDoubleTapPref, strings);
            }
        }
        if (twoFingersUpPref != null) {
            final int index = GestureSettings.getTwoFingersUpAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_two_fingers_up_string", twoFingersUpPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_two_fingers_up_string", twoFingersUpPref, strings);
            }
        }
        if (twoFingersDownPref != null) {
            final int index = GestureSettings.getTwoFingersDownAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_two_fingers_down_string", twoFingersDownPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_two_fingers_down_string", twoFingersDownPref, strings);
            }
        }
        if (twoFingersRotateCcwPref != null) {
            final int index = GestureSettings.getTwoFingersRotateCcwAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_two_fingers_rotate_ccw_string", twoFingersRotateCcwPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_two_fingers_rotate_ccw_string", twoFingersRotateCcwPref, strings);
            }
        }
        if (twoFingersRotateCwPref != null) {
            final int index = GestureSettings.getTwoFingersRotateCwAction(this);
            try {
                setSummaryFor(this, index, "pref_guesture_two_fingers_rotate_cw_string", twoFingersRotateCwPref, strings);
            } catch (Exception exception) {
                setSummaryFor(this, noOp, "pref_guesture_two_fingers_rotate_cw_string", twoFingersRotateCwPref, strings);
            }
        }
    }

    /**
     * Any index other than 6 or 7 indexes strings directly, so a negative or too-large index
     * throws to the caller, which refreshSummaries catches.
     */
    public static void setSummaryFor(Context context, int index, String prefix, Preference summaryPref, String[] strings) {
        // 6: stored value split into fields, 7: shortcut intent URI
        if (index == 6) {
            // Reads the stored string by the prefix and shows its third field; with fewer than
            // three fields the exception is swallowed and the summary keeps its previous text.
            String[] values = DelimitedStringUtils.split(GestureSettings.getGestureActionString(context, prefix));
            if (values != null)
                try {
                    summaryPref.setSummary(values[2]);
                } catch (Exception exception) {/**/}
        } else if (index == 7) {
            // Reads by the preference key rather than the prefix and shows the shortcut name
            // stored in the parsed intent. It falls back to the array's entry 7 when that extra is
            // absent or the URI cannot be parsed.
            final String uri = GestureSettings.getGestureIntentUri(context, summaryPref.getKey());
            String name = null;
            try {
                name = Intent.parseUri(uri, 0).getStringExtra("shortcut_extra_name");
                if (name == null) { name = strings[index]; }
            } catch (URISyntaxException e) { name = strings[index];
            }
            summaryPref.setSummary(name);
        } else { summaryPref.setSummary(strings[index]); }
    }

    public static void openAppChooser(Activity activity, Preference pref) {
        AppChooserActivity.start(activity, pref.getKey());
    }

    public static void start(Context context) {
        // Adds no new-task flag, so it is meant to be called with an Activity context.
        Intent intent = new Intent(context, GestureAndButtonsPrefActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preference references are cleared; refreshSummaries checks each one for null before
        // use.
        swipeDownPref = null;
        swipeUpPref = null;
        pinchInPref = null;
        pinchOutPref = null;
        desktopDoubleTapPref = null;
        twoFingersUpPref = null;
        twoFingersDownPref = null;
        twoFingersRotateCcwPref = null;
        twoFingersRotateCwPref = null;
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Rereads every gesture's action so a change made on another screen, such as the app
        // chooser, appears on return.
        refreshSummaries();
        MobclickAgent.onResume(this);
    }
}
