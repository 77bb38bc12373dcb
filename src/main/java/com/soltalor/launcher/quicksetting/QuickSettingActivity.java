/*
 * Runs a multi-step setup wizard. onCreate reads the launch extras, binds views, resets state and
 * places the first page. After that, the back and next buttons call navigate to move pageIndex and
 * showPage to display that step's fragment. pageFragments caches fragments by list position, and
 * pageOverrides maps a step to the page number given to a new QuickSettingFragment, so each mode
 * shows a different subset of pages. On next from the last step, navigate turns each page's
 * choices into SettingsProvider writes and goes home. An optional policy panel sets the static
 * policyAccepted, which onDestroy reads.
 */
package com.soltalor.launcher.quicksetting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltalor.launcher.ActivityContext;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherClings;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.WorkspaceHelper;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.PrivacyPolicyActivity;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.OsUtil;
import com.soltalor.launcher.wallpaperrecommendation.WallpaperRecommendHelper;
import com.midelor.launcherguide.BringToFrontActivity;
import com.midelor.launcherguide.HomeReset;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.AsynHttpRequest;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;

import overlay.OverlayConstants;

public class QuickSettingActivity extends ToolBarActivity implements View.OnClickListener, ActivityContext {

    /**
     * Argument key under which showPage passes the remapped page number to a new
     * QuickSettingFragment.
     */
    private static final String QUICK_SETTING_CURRENT_PAGE_KEY = "quick_setting_current_page_key";
    /**
     * Set true in onCreate and set false only when navigate backs out of step 0.
     */
    public static boolean isRunning = false;
    private Resources resources;
    private Button backButton;
    private Button nextButton;
    private ProgressRectView progressView;
    /**
     * Number of the last step: navigate treats pageIndex == pageCount as final, so steps run from
     * 0 to pageCount, and the progress view draws pageCount+1 slices. addFirstPage may lower it to
     * 3.
     */
    private int pageCount = 5;
    private int pageIndex;
    private View policyView;
    private View bottomBar;
    private FragmentManager fragmentManager;
    /**
     * Position i holds the fragment for step i once it has been visited. The theme-shape clicks in
     * onClick also append to it.
     */
    private ArrayList pageFragments;
    /**
     * Maps a step index to a page number; a step with no entry uses its own index as the page
     * number.
     */
    private HashMap pageOverrides = new HashMap();
    private LinearLayout contentLayout;
    private ThemeSelectFragment themeSelectFragment;
    boolean showPolicy;
    boolean darkMode = false;
    boolean onlyThemeShape;
    long lastBringToFrontTime;
    /**
     * Static, so it outlives this instance. The policy "yes" button sets it and onDestroy reads
     * it.
     */
    public static boolean policyAccepted;

    /**
     * A requestCode of 0 starts the activity without asking for a result.
     */
    public static void start(Activity context, boolean showPolicy, boolean onlyThemeShape, int requestCode) {
        Intent starter = new Intent(context, QuickSettingActivity.class);
        starter.putExtra("extra_show_policy", showPolicy);
        starter.putExtra("extra_only_theme_shape", onlyThemeShape);
        if (requestCode != 0) {
            context.startActivityForResult(starter, requestCode);
        } else {
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. bindViews finds the buttons and the progress view and sets darkMode.
        // initState then configures those views and creates the fragment manager and list, which
        // addFirstPage needs.
        setContentView(R.layout.U0);
        com.midelor.util.Utilities.setImmersiveWindow(getWindow());
        this.resources = getResources();
        this.showPolicy = getIntent().getBooleanExtra("extra_show_policy", false);
        this.onlyThemeShape = getIntent().getBooleanExtra("extra_only_theme_shape", false);
        bindViews();
        initState();
        addFirstPage();
        isRunning = true;
    }

    @Override
    public void setupWindowInsets(@Nullable View root) {
        View view = findViewById(R.id.I3);
        if (view != null) {
            if (darkMode) {
                super.setupWindowInsets(view);
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat WindowInsets) {
                        Insets systemInsets = WindowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                        Insets cutoutInsets = WindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                        Insets navigationBarsInsets = WindowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        int navHeight = navigationBarsInsets.bottom;
                        // The top padding takes the larger of the status bar and the cutout; for
                        // example, 24 and 32 give 32.
                        int statusHeight = Math.max(systemInsets.top, cutoutInsets.top);
                        if (QuickSettingActivity.this.bottomBar != null) {
                            QuickSettingActivity.this.bottomBar.setPadding(0, 0, 0, navHeight);
                        }
                        v.setPadding(navigationBarsInsets.left, statusHeight, navigationBarsInsets.right, 0);
                        // The insets are returned unconsumed, so child views still receive them.
                        return WindowInsets;
                    }
                });
            }
        }
    }

    private void initState() {
        this.pageIndex = 0;
        this.fragmentManager = getSupportFragmentManager();
        if (this.progressView != null) {
            // Sets the default count of 5 here; addFirstPage sets it again once the mode has
            // chosen pageCount.
            this.progressView.setCount(this.pageCount);
        }
        if (this.backButton != null) {
            this.backButton.setText(this.resources.getString(R.string.H3));
            this.backButton.setOnClickListener(this);
        }
        if (this.nextButton != null) {
            this.nextButton.setText(this.resources.getString(R.string.R1));
            this.nextButton.setOnClickListener(this);
        }
        this.pageFragments = new ArrayList();
    }

    /**
     * Adds nothing to outState and does not call super.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Places the step-0 page and picks the page plan for the mode. The onlyThemeShape branch
     * returns early, which leaves pageCount at 5 and pageOverrides empty.
     */
    private void addFirstPage() {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if (this.onlyThemeShape) {
            ThemeIconShape2Fragment themeIconShape2Fragment = new ThemeIconShape2Fragment();
            themeIconShape2Fragment.showSettings = true;
            transaction.replace(R.id.m3, themeIconShape2Fragment);
            themeIconShape2Fragment.setThemeInfo(new ThemeSelectFragment.ThemeInfo(ThemeUtil.getThemePackageName(this), R.string.D, "se", R.drawable.T2));
            transaction.commit();
            this.pageFragments.add(themeIconShape2Fragment);
            return;
        }
        // The same flags make bindViews set darkMode, so this guide branch always runs with the
        // bottom bar hidden.
        if (Utilities.IS_THEME_GUIDE || Utilities.IS_THEME_GUIDE_ALT || Utilities.IS_THEME_GUIDE_EXTRA
                || Utilities.IS_THEME_GUIDE_EXTENDED || Utilities.IS_WALLPAPER_SELECT_GUIDE
                || Utilities.IS_WALLPAPER_RECOMMEND_GUIDE) {
            if (Utilities.IS_ICON_SIZE_GUIDE) {
                ThemeIconSizeFragment themeIconSizeFragment = new ThemeIconSizeFragment();
                transaction.replace(R.id.m3, themeIconSizeFragment);
                transaction.commit();
                this.pageFragments.add(themeIconSizeFragment);
            } else if (Utilities.IS_WALLPAPER_RECOMMEND_GUIDE) {
                // This branch places no fragment and commits nothing; it only starts wallpaper
                // caching.
                WallpaperRecommendHelper.cacheFlowerBirdWallpapers(this);
            } else if (Utilities.IS_WALLPAPER_SELECT_GUIDE) {
                WallpaperSelectFragment wallpaperSelectFragment = new WallpaperSelectFragment();
                transaction.replace(R.id.m3, wallpaperSelectFragment);
                this.pageFragments.add(wallpaperSelectFragment);
                transaction.commit();
            } else {
                this.themeSelectFragment = new ThemeSelectFragment();
                transaction.replace(R.id.m3, this.themeSelectFragment);
                transaction.commit();
                this.pageFragments.add(this.themeSelectFragment);
            }
            // The guide pages have no steps to show, so the progress bar is hidden.
            this.progressView.setVisibility(View.GONE);
        } else {
            QuickSettingWelcomeFragement firstPage = new QuickSettingWelcomeFragement();
            transaction.replace(R.id.m3, firstPage);
            transaction.commit();
            this.pageFragments.add(firstPage);
            // FULL maps steps 1 to 5 onto themselves. DRAWER shows steps 1 to 3 as pages 2, 3 and
            // 5, and STYLE shows them as pages 3, 4 and 5. With none of these flags set, the map
            // stays empty and pageCount stays 5.
            if (Utilities.IS_QUICK_SETTING_FULL) {
                this.pageOverrides.put(1, 1);
                this.pageOverrides.put(2, 2);
                this.pageOverrides.put(3, 3);
                this.pageOverrides.put(4, 4);
                this.pageOverrides.put(5, 5);
                this.pageCount = 5;
            } else if (Utilities.IS_QUICK_SETTING_DRAWER) {
                this.pageCount = 3;
                this.pageOverrides.put(1, 2);
                this.pageOverrides.put(2, 3);
                this.pageOverrides.put(3, 5);
            } else if (Utilities.IS_QUICK_SETTING_STYLE) {
                this.pageCount = 3;
                this.pageOverrides.put(1, 3);
                this.pageOverrides.put(2, 4);
                this.pageOverrides.put(3, 5);
            }
        }
        if (this.progressView != null) {
            this.progressView.setCount(this.pageCount);
        }
    }

    @Override
    public DragLayer getDragLayer() {
        // This activity has no drag layer, so callers get null.
        return null;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        // Always the portrait profile, whatever the current orientation.
        return LauncherAppState.getInstance(this).getInvariantDeviceProfile().portraitProfile;
    }

    @Override
    public Workspace getWorkspace() {
        return WorkspaceHelper.getWorkspace(this);
    }

    @Override
    public Drawable createDrawableFromBitmap(Bitmap bitmap) {
        return WorkspaceHelper.createDrawable(this, bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast goes only to this app's package, and only once acceptance has been
        // recorded in this process.
        if (policyAccepted) {
            Intent intent = new Intent();
            intent.setAction("quick_setting_destroy");
            intent.setPackage("com.soltalor.launcher");
            sendBroadcast(intent);
        }
        // Cleared on every destroy, whether or not the policy was accepted.
        OverlayConstants.current = null;
    }

    private void bindViews() {
        Window window = getWindow();
        this.bottomBar = findViewById(R.id.l3);
        this.contentLayout = findViewById(R.id.I3);
        this.policyView = findViewById(R.id.X2);
        this.backButton = findViewById(R.id.q2);
        this.nextButton = findViewById(R.id.C3);
        this.progressView = findViewById(R.id.j3);
        // True exactly when addFirstPage takes its guide branch.
        this.darkMode = Utilities.IS_THEME_GUIDE || Utilities.IS_THEME_GUIDE_ALT || Utilities.IS_THEME_GUIDE_EXTRA
                || Utilities.IS_THEME_GUIDE_EXTENDED || Utilities.IS_WALLPAPER_RECOMMEND_GUIDE
                || Utilities.IS_WALLPAPER_SELECT_GUIDE;
        if (this.darkMode) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A two-colour linear gradient set on the window's decor view.
            gradientDrawable.setColors(new int[]{-1, -1314305});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            window.getDecorView().setBackground(gradientDrawable);
            TextView tvGoogleWallpaper = findViewById(R.id.E4);
            tvGoogleWallpaper.setTextColor(Color.BLACK);
            // Hiding the bottom bar removes the back and next buttons, so the guide pages are not
            // stepped through navigate.
            this.bottomBar.setVisibility(View.GONE);
            this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Returning here skips building the links, so the yes and no views get no listeners when
        // the panel is hidden.
        if (this.onlyThemeShape || !this.showPolicy) {
            this.policyView.setVisibility(View.GONE);
            return;
        }
        final String privacy = getResources().getString(R.string.G2);
        final String termsOfService = getResources().getString(R.string.K3);
        String content = getResources().getString(R.string.J3);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        // J3 must contain the G2 and K3 strings verbatim. indexOf returns -1 otherwise, and
        // setSpan rejects a negative start. Example: "Read Privacy Policy" with "Privacy Policy"
        // gives start 5 and end 19.
        int start = content.indexOf(privacy);
        int end = privacy.length() + start;
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Intent intent = new Intent(QuickSettingActivity.this, PrivacyPolicyActivity.class);
                // The two links both open PrivacyPolicyActivity and differ only in the action,
                // plus the package set on the second intent.
                intent.setAction("Privacy_Policy");
                QuickSettingActivity.this.startActivity(intent);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startTerms = content.indexOf(termsOfService);
        int endTerms = termsOfService.length() + startTerms;
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Intent intent = new Intent(QuickSettingActivity.this, PrivacyPolicyActivity.class);
                intent.setAction("terms_of_service");
                intent.setPackage("com.soltalor.launcher");
                QuickSettingActivity.this.startActivity(intent);
            }
        }, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both links get the same colour, chosen by darkMode, and an underline.
        spannableString.setSpan(new ForegroundColorSpan(this.darkMode ? -14194177 : -2130706433), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(this.darkMode ? -14194177 : -2130706433), startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textViewContent = findViewById(R.id.A4);
        TextView textViewYes = findViewById(R.id.C4);
        TextView textViewNo = findViewById(R.id.B4);
        ImageView imgToolbarLogo = findViewById(R.id.D4);
        if (this.darkMode) {
            if (imgToolbarLogo != null) {
                imgToolbarLogo.setImageResource(R.drawable.O2);
            }
            textViewContent.setTextColor(Color.BLACK);
            textViewYes.setBackgroundResource(R.drawable.x5);
            textViewYes.setTextColor(Color.WHITE);
            textViewNo.setTextColor(Color.BLACK);
        } else if (imgToolbarLogo != null) {
            // Outside dark mode the logo is sized 74dp square, converted to pixels for the current
            // display.
            ViewGroup.LayoutParams params = imgToolbarLogo.getLayoutParams();
            params.width = Utilities.pxFromDp(74.0f, this.resources.getDisplayMetrics());
            params.height = Utilities.pxFromDp(74.0f, this.resources.getDisplayMetrics());
        }
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        textViewContent.setText(spannableString);
        textViewYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Records acceptance and hands UMConfigure.init to AsynHttpRequest.execute before
                // hiding the panel.
                QuickSettingActivity.policyAccepted = true;
                LauncherClings.markPolicyAccepted(QuickSettingActivity.this);
                AsynHttpRequest.execute(new Runnable() {
                    public void run() {
                        UMConfigure.init(QuickSettingActivity.this, 1, null);
                    }
                }, null);
                QuickSettingActivity.getPolicyView(QuickSettingActivity.this).setVisibility(View.GONE);
                // Wallpaper-recommend mode places no page of its own, so accepting ends the
                // activity.
                if (Utilities.IS_WALLPAPER_RECOMMEND_GUIDE) {
                    QuickSettingActivity.this.finish();
                }
            }
        });
        // OR-ing the underline flag keeps the existing flags.
        textViewNo.getPaint().setFlags(textViewNo.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining takes the same exit path as exitLauncher: a broadcast, then finish.
                QuickSettingActivity.this.exitLauncher(v);
            }
        });
    }

    private void exitLauncher(View v) {
        // The package restriction limits delivery to receivers in this app; finish runs right
        // after sending.
        Intent closeIntent = new Intent("com.soltalor.launcher.broadcast.action_exit_launcher");
        closeIntent.setPackage("com.soltalor.launcher");
        sendBroadcast(closeIntent);
        finish();
    }

    static View getBottomBar(QuickSettingActivity activity) {
        return activity.bottomBar;
    }

    static View getPolicyView(QuickSettingActivity activity) {
        return activity.policyView;
    }

    /**
     * Reuses the cached fragment when step index already has one, which keeps that page's choices
     * for the final step. Otherwise it creates a QuickSettingFragment and appends it. For example,
     * in DRAWER mode the first visit to step 2 with two cached fragments creates one for page 3 at
     * position 2.
     */
    private void showPage(int index) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        Object fragment;
        if (this.pageFragments.size() > index) {
            fragment = this.pageFragments.get(index);
            transaction.replace(R.id.m3, (Fragment) fragment);
        } else {
            fragment = new QuickSettingFragment();
            transaction.replace(R.id.m3, (Fragment) fragment);
            Bundle bundle = new Bundle();
            if (this.pageOverrides.containsKey(index)) {
                // Only the local copy is remapped; pageIndex is left unchanged.
                index = (int) this.pageOverrides.get(index);
            }
            bundle.putInt(QUICK_SETTING_CURRENT_PAGE_KEY, index);
            ((Fragment) fragment).setArguments(bundle);
            this.pageFragments.add(fragment);
        }
        transaction.commit();
    }

    /**
     * true means back. Backing out of step 0 finishes with RESULT_OK, and pageIndex stays 0
     * for the showPage call that follows.
     */
    private void navigate(boolean showLastPage) {
        if (!showLastPage) {
            // On the last step, every entry after position 0 is cast to QuickSettingFragment, so
            // any other type there throws. Branches go by the page number the step showed (list
            // position i remapped through pageOverrides, as showPage did).
            if (this.pageIndex == pageCount) {
                // Starts at 1 to skip the step-0 page, which is not a QuickSettingFragment.
                for (int i = 1; i < this.pageFragments.size(); i++) {
                    QuickSettingFragment fragment = (QuickSettingFragment) this.pageFragments.get(i);
                    int page = this.pageOverrides.containsKey(i) ? (int) this.pageOverrides.get(i) : i;
                    // A page left unchanged writes the default values; a changed page writes the
                    // alternatives.
                    if (!fragment.isSettingsChanged()) {
                        if (page == 1) {
                            SettingsProvider.putInt(this, "ui_drawer_background", getResources().getColor(R.color.h));
                        } else if (page == 2) {
                            SettingsProvider.putString(this, "ui_drawer_animate", "slide_up");
                        } else if (page == 3) {
                            SettingsProvider.putString(this, "ui_drawer_style", "vertical_compact");
                            SettingsProvider.putBoolean(this, "ui_drawer_style_compact", true);
                            SettingsProvider.putBoolean(getApplicationContext(), "ui_drawer_scroll_direction", false);
                        }
                    } else if (page == 1) {
                        SettingsProvider.putInt(this, "ui_drawer_background", getResources().getColor(R.color.u));
                    } else if (page == 2) {
                        SettingsProvider.putString(this, "ui_drawer_animate", "circle");
                    } else if (page == 3) {
                        // For a changed page 3, only the vertical_sections and horizontal styles
                        // write anything; any other style leaves the drawer settings as they were.
                        String style = ((QuickSettingFragment) this.pageFragments.get(i)).getDrawerStyle();
                        if (TextUtils.equals("vertical_sections", style)) {
                            SettingsProvider.putString(this, "ui_drawer_style", "vertical_sections");
                            SettingsProvider.putBoolean(this, "ui_drawer_style_compact", false);
                        } else {
                            if (TextUtils.equals("horizontal", style)) {
                                SettingsProvider.putString(this, "ui_drawer_style", "horizontal");
                                SettingsProvider.putBoolean(this, "ui_drawer_style_compact", true);
                                SettingsProvider.putBoolean(this, "ui_horizontal_scrubber", true);
                            }
                        }
                    }
                    // Pages 4 and 5 are handled whether or not isSettingsChanged is true.
                    if (page == 4) {
                        SettingsProvider.setFloat(this, "ui_desktop_icon_scale", fragment.iconScale);
                        SettingsProvider.setFloat(this, "ui_drawer_icon_scale", fragment.iconScale);
                    } else if (page == 5) {
                        if (fragment.useCustomHome) {
                            if (!SettingsActivity.isDefaultLauncher(this)) {
                                HomeReset.setDefaultHome(this);
                                // Returning here skips the remaining pages, launchHome and the
                                // button updates. pageIndex stays at pageCount, so the next press
                                // runs the whole loop again.
                                return;
                            }
                        }
                    }
                }
                // pageIndex is not advanced, so the showPage call that follows shows the last
                // step's cached fragment again.
                OsUtil.launchHome(this);
            } else {
                this.pageIndex++;
            }
        } else if (this.pageIndex == 0) {
            isRunning = false;
            setResult(RESULT_OK);
            finish();
        } else {
            this.pageIndex--;
        }
        // This also runs after finish on step 0. setCurStep does not redraw, so each branch calls
        // invalidate.
        if (this.pageIndex == 0) {
            this.backButton.setText(this.resources.getString(R.string.H3));
            this.nextButton.setText(this.resources.getString(R.string.R1));
            this.progressView.setCurStep(this.pageIndex);
            this.progressView.invalidate();
        } else if (this.pageIndex == this.pageCount) {
            this.backButton.setText(this.resources.getString(R.string.B2));
            this.nextButton.setText(this.resources.getString(R.string.A));
            this.progressView.setCurStep(this.pageIndex);
            this.progressView.invalidate();
        } else {
            this.backButton.setText(this.resources.getString(R.string.B2));
            this.nextButton.setText(this.resources.getString(R.string.R1));
            this.progressView.setCurStep(this.pageIndex);
            this.progressView.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key does nothing unless onlyThemeShape is set; otherwise the wizard
        // moves only through its buttons.
        if (this.onlyThemeShape) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // q2 and C3 are the back and next buttons bound in bindViews. navigate must run first so
        // that showPage gets the updated pageIndex.
        if (id == R.id.q2) {
            navigate(true);
            showPage(this.pageIndex);
        } else if (id == R.id.C3) {
            navigate(false);
            showPage(this.pageIndex);
        } else if (id == R.id.L5) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            ThemeIconShape2Fragment themeIconShape2Fragment = new ThemeIconShape2Fragment();
            themeIconShape2Fragment.setThemeInfo(new ThemeSelectFragment.ThemeInfo(ThemeUtil.getThemePackageName(this), R.string.D, "se", R.drawable.T2));
            transaction.replace(R.id.m3, themeIconShape2Fragment);
            this.pageFragments.add(themeIconShape2Fragment);
            transaction.commit();
        } else if (id == R.id.S4) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            ThemeIconShapeFragment themeIconShapeFragment = new ThemeIconShapeFragment();
            // Needs themeSelectFragment, which is set only by the theme-select branch of
            // addFirstPage.
            themeIconShapeFragment.setThemeInfo(this.themeSelectFragment.getSelectedTheme());
            transaction.replace(R.id.m3, themeIconShapeFragment);
            this.pageFragments.add(themeIconShapeFragment);
            transaction.commit();
        } else if (id == R.id.W1) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            ThemeIconShapeFragment themeIconShapeFragment = new ThemeIconShapeFragment();
            themeIconShapeFragment.setThemeInfo(new ThemeSelectFragment.ThemeInfo(ThemeUtil.getThemePackageName(this), R.string.D, "se", R.drawable.T2));
            transaction.replace(R.id.m3, themeIconShapeFragment);
            this.pageFragments.add(themeIconShapeFragment);
            transaction.commit();
        }
    }

    /**
     * Like start, but it sets no onlyThemeShape extra, so onCreate reads it as false.
     */
    public static void startWithPolicy(Activity context, boolean showPolicy, int requestCode) {
        Intent intent = new Intent(context, QuickSettingActivity.class);
        intent.putExtra("extra_show_policy", showPolicy);
        if (requestCode != 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    protected void onResume() {
        super.onResume();
        // Fires at most once per 1000 ms. lastBringToFrontTime starts at 0, so the first resume
        // always fires; a resume 600 ms later does not.
        if (Utilities.IS_BRING_TO_FRONT && System.currentTimeMillis() - this.lastBringToFrontTime > 1000) {
            BringToFrontActivity.start(this);
            this.lastBringToFrontTime = System.currentTimeMillis();
        }
    }

    protected void onStop() {
        super.onStop();
        // When no policy panel is shown, leaving the screen ends the wizard; with the panel shown,
        // the activity stays alive.
        if (!this.showPolicy) {
            finish();
        }
    }
}
