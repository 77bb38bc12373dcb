/*
 * Lets the user preview and change icon scale, label text size, label color, label shadow and
 * two-line labels, for either the app drawer or the desktop as chosen by the "AppearanceType"
 * intent extra. onCreate loads four installed apps, places them as four preview icons in a one-row
 * CellLayout, then bindPreviews reads the saved values into fields and wires the controls, and
 * applyTextStyle applies size and color to the labels. The listener callbacks update those fields
 * and the previews live, and onPause writes the fields back under drawer or desktop keys. Both
 * seek bars snap to five steps that map to 80, 90, 100, 105 and 110 percent.
 */
package com.midelor.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.extra.preferencelib.preferences.colorpicker.ColorSwatchDrawable;
import com.midelor.AppInfo;
import com.midelor.BubbleTextView;
import com.soltalor.launcher.ActivityContext;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.WorkspaceHelper;
import com.midelor.IconCache;
import com.midelor.R;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;
import com.midelor.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/*
	This class takes care of text size and color, and icon size as well.
 */

public class IconAndLabelSet extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, Preference.OnPreferenceChangeListener,
        ActivityContext {

    private String logTag = "IconAndLabelSet";
    private int counter = 0;
    private boolean smallScreen = false;
    private int screenHeight;
    /**
     * Icon scale as a fraction such as 0.9, read in bindPreviews, changed in onProgressChanged and
     * saved in onPause.
     */
    float iconScale;
    float textSize; // multiplier
    /**
     * Last snapped position of the icon seek bar; onProgressChanged compares against it to stop
     * its own setProgress call from recursing.
     */
    private int iconScaleProgress;
    private int textSizeProgress;
    int textColorDark;
    int textColorLight;
    int defaultTextColorDark;
    int defaultTextColorLight;
    boolean textShadow;
    boolean textTwoLines;
    public final int defaultCellSize = 20;
    /**
     * Label size in sp at 100 percent; the five steps give 9.6, 10.8, 12, 12.6 and 14.4 sp.
     */
    public final int baseTextSize = 12;
    private int lineCount = 2;

    private Context context;
    private BubbleTextView previewIcon0;
    private BubbleTextView previewIcon1;
    private BubbleTextView previewIcon2;
    private BubbleTextView previewIcon3;
    /**
     * Holds AppInfo entries; onCreate and onProgressChanged index 0 to 3, so it needs at least
     * four entries.
     */
    private ArrayList appInfos;
    UserManagerCompat userManager;
    LauncherAppsCompat launcherApps;
    private IconCache iconCache;
    private CellLayout previewLayout;
    private CheckBox shadowCheckBox;
    private CheckBox twoLinesCheckBox;
    private SeekBar iconScaleSeekBar;
    private SeekBar textSizeSeekBar;
    private RelativeLayout darkRow;
    private RelativeLayout lightRow;
    private RelativeLayout extraRow;
    private ImageView darkColorSwatch;
    private ImageView lightColorSwatch;

    private TextView titleView;
    private TextView scaleLabel;
    private TextView darkLabel;
    private TextView shadowLabel;
    private TextView twoLinesLabel;
    private Toolbar toolbar;

    /**
     * Set in onCreate from the intent extra and picks which group of setting keys is read and
     * written.
     */
    private boolean drawerMode = true;
    private boolean pendingFlag = false;
    private String appearanceType = "drawer";

    // Maps the seek bar position to one of five scale percentages.
    public static int progressToScalePercent(SeekBar seekBar) {
        // Each step is a quarter of the max, and a position belongs to the step whose centre is
        // nearest; with max 100, incrementX is 25 and the bounds are 12, 37, 62 and 87, so 0–12
        // gives 80, 13–37 gives 90, 38–62 gives 100, 63–87 gives 105 and 88–100 gives 110. A
        // position outside 0..max matches no branch and is returned as it is.
        int result = seekBar.getProgress();
        int incrementX = seekBar.getMax() / 4;
        if (result >= 0 && result <= incrementX / 2) {
            result = 80;
        } else if (result > incrementX / 2 && result <= incrementX * 3 / 2) {
            result = 90;
        } else if (result > incrementX * 3 / 2 && result <= incrementX * 5 / 2) {
            result = 100;
        } else if (result > incrementX * 5 / 2 && result <= incrementX * 7 / 2) {
            result = 105;
        } else if (result > incrementX * 7 / 2 && result <= seekBar.getMax()) {
            result = 110;
        }
        return result;
    }

    /**
     * Reverse of progressToScalePercent; uses exact float equality, so a scale other than the five
     * listed values lands at position 0. With max 90, incrementX is 22 and 0.9, 1.0, 1.05 and 1.1
     * give 22, 44, 66 and 90.
     */
    private int scaleToProgress(SeekBar seekBar, float scale) {
        int result = 0;
        int incrementX = seekBar.getMax() / 4;
        if (scale == 0.8f) {
            result = 0;
        } else if (scale == 0.9f) {
            result = incrementX;
        } else if (scale == 1.0f) {
            result = incrementX * 2;
        } else if (scale == 1.05f) {
            result = incrementX * 3;
        } else if (scale == 1.1f) {
            result = seekBar.getMax();
        }
        return result;
    }

    // Snaps the seek bar position to the nearest of five steps.
    public static int snapProgress(SeekBar seekBar) {
        // Uses the same bounds as progressToScalePercent, so a snapped position always maps back
        // to the same percentage. With max 110, incrementX is 27 and the bounds are 13, 40, 67 and
        // 94, so a drag to 50 snaps to 54.
        int result = seekBar.getProgress();
        int incrementX = seekBar.getMax() / 4;
        if (result >= 0 && result <= incrementX / 2) {
            result = 0;
        } else if (result > incrementX / 2 && result <= incrementX * 3 / 2) {
            result = incrementX;
        } else if (result > incrementX * 3 / 2 && result <= incrementX * 5 / 2) {
            result = incrementX * 2;
        } else if (result > incrementX * 5 / 2 && result <= incrementX * 7 / 2) {
            result = incrementX * 3;
        } else if (result > incrementX * 7 / 2 && result <= seekBar.getMax()) {
            result = seekBar.getMax();
        }
        return result;
    }

    /**
     * Appends to the list onCreate has already created, walking every user profile's launchable
     * activities and returning as soon as four are collected. If fewer than four exist, the
     * shorter list is returned.
     */
    private ArrayList loadAppInfos() {
        final List<UserHandleCompat> profiles = userManager.getUserProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            final UserHandleCompat user = profiles.get(i);
            List<LauncherActivityInfoCompat> apps = launcherApps.getActivityList(null, user);
            for (LauncherActivityInfoCompat app : apps) {
                AppInfo info = new AppInfo(getApplicationContext(), app, user, iconCache);
                appInfos.add(info);
                if (appInfos.size() >= 4) {
                    return appInfos;
                }
            }
        }
        return appInfos;
    }

    /**
     * Needs smallScreen and the default colors set first, which onCreate does before calling this.
     * The chosen mode decides whether the drawer or the desktop keys are read into the fields.
     */
    private void bindPreviews(BubbleTextView icon0, BubbleTextView icon1, BubbleTextView icon2, BubbleTextView icon3) {
        if (drawerMode) {
            iconScale = SettingsProvider.getFloat(context, "ui_drawer_icon_scale", 1f);
            textSize = SettingsProvider.getFloat(context, "ui_drawer_text_size", 1f);
            textColorDark = SettingsProvider.getInt(context, "ui_drawer_text_color_dark", defaultTextColorDark);
            textColorLight = SettingsProvider.getInt(context, "ui_drawer_text_color_light", defaultTextColorLight);
            textShadow = SettingsProvider.getBoolean(context, "ui_drawer_text_shadow", false);
            textTwoLines = SettingsProvider.getBoolean(context, "ui_drawer_text_two_lines", false);
        } else {
            iconScale = SettingsProvider.getFloat(context, "ui_desktop_icon_scale", 1f);
            textSize = SettingsProvider.getFloat(context, "ui_desktop_text_size", 1f);
            textColorDark = SettingsProvider.getInt(context, "ui_desktop_text_color_dark", defaultTextColorDark);
            textColorLight = SettingsProvider.getInt(context, "ui_desktop_text_color_light", defaultTextColorLight);
            textShadow = SettingsProvider.getBoolean(context, "ui_desktop_text_shadow", false);
            textTwoLines = SettingsProvider.getBoolean(context, "ui_desktop_text_two_lines", false);
        }

        iconScaleSeekBar = findViewById(R.id.b0);
        textSizeSeekBar = findViewById(R.id.m0);
        // The max has to be changed before scaleToProgress runs, because the positions it returns
        // are fractions of the max.
        if (smallScreen) {
            iconScaleSeekBar.setMax(90);
            textSizeSeekBar.setMax(110);
        }
        iconScaleProgress = scaleToProgress(iconScaleSeekBar, iconScale);
        textSizeProgress = scaleToProgress(textSizeSeekBar, textSize);
        iconScaleSeekBar.setProgress(iconScaleProgress);
        textSizeSeekBar.setProgress(textSizeProgress);
        // The listeners are attached after setProgress, so placing the saved positions does not
        // reach onProgressChanged.
        iconScaleSeekBar.setOnSeekBarChangeListener(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);

        scaleLabel = findViewById(R.id.p0);
        if (context.getPackageName().equals("com.inew.launcher")) {
            scaleLabel.setTextColor(Color.parseColor("#4EBFF3"));
        }

        // dark text color
        darkRow = findViewById(R.id.e0);
        darkColorSwatch = findViewById(R.id.f0);
        darkLabel = findViewById(R.id.i0);
        darkRow.setOnClickListener(this);
        darkColorSwatch.setBackgroundColor(textColorDark);

        // light text color
        lightRow = findViewById(R.id.g0);
        lightColorSwatch = findViewById(R.id.h0);
        lightRow.setOnClickListener(this);
        lightColorSwatch.setBackgroundColor(textColorLight);
        // Only one color row is shown at a time; isDarkStyle picks it, and onClick and
        // onPreferenceChange use the same test to decide which color is being edited.
        if (isDarkStyle()) {
            darkRow.setVisibility(View.VISIBLE);
            lightRow.setVisibility(View.GONE);
        } else {
            darkRow.setVisibility(View.GONE);
            lightRow.setVisibility(View.VISIBLE);
        }

        // text shadow
        shadowCheckBox = findViewById(R.id.n0);
        shadowLabel = findViewById(R.id.o0);
        // The listener is attached before setChecked, so a saved value of true changes the box
        // state and onCheckedChanged pushes the shadow setting onto the already created preview
        // icons.
        shadowCheckBox.setOnCheckedChangeListener(this);
        shadowCheckBox.setChecked(textShadow);

        // two-lines text
        extraRow = findViewById(R.id.j0);
        twoLinesLabel = findViewById(R.id.l0);
        twoLinesCheckBox = findViewById(R.id.k0);
        // As with the shadow box, setChecked here runs onCheckedChanged when the saved value is
        // true, which switches the previews to two lines.
        twoLinesCheckBox.setOnCheckedChangeListener(this);
        twoLinesCheckBox.setChecked(textTwoLines);
    }

    private boolean isDarkStyle() {
        // Desktop mode is always treated as dark; drawer mode reads the drawer dark setting, with
        // a bool resource as its default.
        return !drawerMode || SettingsProvider.getBooleanCustomDefault(context, "ui_drawer_dark", R.bool.e);
    }

    private void applyTextStyle() {
        // Percent is divided as a double before multiplying, so 105 gives 1.05 × 12 = 12.6 sp.
        double newScalePercent = progressToScalePercent(textSizeSeekBar);
        float newSize = (float) (newScalePercent / 100) * baseTextSize;
        int textColor;
        // Text color comes from saved settings, not the fields; desktop mode always uses the dark
        // color key, matching isDarkStyle.
        if (drawerMode) {
            if (!isDarkStyle()) {
                textColor = SettingsProvider.getInt(context, "ui_drawer_text_color_light", defaultTextColorLight);
            } else {
                textColor = SettingsProvider.getInt(context, "ui_drawer_text_color_dark", defaultTextColorDark);
            }
        } else {
            textColor = SettingsProvider.getInt(context, "ui_desktop_text_color_dark", defaultTextColorDark);
        }

        previewIcon0.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        previewIcon1.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        previewIcon2.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        previewIcon3.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        previewIcon0.setTextColor(textColor);
        previewIcon1.setTextColor(textColor);
        previewIcon2.setTextColor(textColor);
        previewIcon3.setTextColor(textColor);
    }

    public void checkScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A screen counts as small when either dimension in raw pixels is at or below the limit,
        // for example 320 wide or 480 tall. This shortens the seek bars in bindPreviews and gives
        // the preview row a larger share of the height in onCreate.
        smallScreen = width <= 320 || screenHeight <= 480;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Both checkboxes share this listener and are told apart by view id; each branch updates
        // the previews at once and the matching field that onPause saves.
        if (button.getId() == R.id.n0) {
            if (previewIcon0 != null && previewIcon1 != null && previewIcon2 != null && previewIcon3 != null) {
                previewIcon0.setShadowsEnabled(isChecked);
                previewIcon1.setShadowsEnabled(isChecked);
                previewIcon2.setShadowsEnabled(isChecked);
                previewIcon3.setShadowsEnabled(isChecked);
            }
            textShadow = isChecked;
        } else if (button.getId() == R.id.k0) {
            // Single-line mode and the line limit are set together, so checked allows up to two
            // lines and unchecked returns to one.
            previewIcon0.setSingleLine(!isChecked);
            previewIcon1.setSingleLine(!isChecked);
            previewIcon2.setSingleLine(!isChecked);
            previewIcon3.setSingleLine(!isChecked);
            previewIcon0.setMaxLines(isChecked ? 2 : 1);
            previewIcon1.setMaxLines(isChecked ? 2 : 1);
            previewIcon2.setMaxLines(isChecked ? 2 : 1);
            previewIcon3.setMaxLines(isChecked ? 2 : 1);
            textTwoLines = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        // determine what is the original color
        int initialColor = isDarkStyle() ? textColorDark : textColorLight;
        try {
            ColorPickerPreference preference;
            // The picker preference is created only to show its dialog; its change listener sends
            // the chosen color to onPreferenceChange. Any exception while building or showing it
            // is printed and otherwise ignored.
            preference = new ColorPickerPreference(this);
            preference.setColor(initialColor);
            preference.setOnPreferenceChangeListener(this);
            preference.showDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // The layout has to be set before any findViewById call, including the ones in
        // setupToolbar.
        setContentView(R.layout.B);
        View root = getWindow().getDecorView();
        Utilities.applyInsetsPadding(root, false);
        setupToolbar();
        titleView = findViewById(R.id.c0);

        Intent intent = getIntent();
        appearanceType = intent.getStringExtra("AppearanceType");
        // The extra must be present, since equals is called on it; any value other than "drawer"
        // selects desktop mode.
        drawerMode = appearanceType.equals("drawer");
        checkScreenSize();

        context = getApplicationContext();
        // The title color is changed only when the app's package name matches this fixed value.
        if (context.getPackageName().equals("com.inew.launcher")) {
            titleView.setTextColor(Color.parseColor("#4EBFF3"));
        }

        appInfos = new ArrayList();
        userManager = UserManagerCompat.getInstance(context);
        launcherApps = LauncherAppsCompat.getInstance(context);
        iconCache = IconCache.getInstance(context);
        // Refreshes the icon cache's theme overlay data only when it is not yet loaded and the
        // theme package matches this fixed name, before the app icons are loaded.
        if (iconCache.themeColorSets == null
                && TextUtils.equals("com.welrovan.theme.wallpaper_adapter", iconCache.themePackage)) {
            iconCache.updateThemeOverlayPreview();
        }
        appInfos = loadAppInfos();

        previewLayout = findViewById(R.id.a0);
        // Four columns by one row, one cell per preview icon.
        previewLayout.setGridSize(4, 1);
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int div = smallScreen ? 5 : 6;
        // The row height is a fraction of the screen height, for example 800 px / 6 = 133 px on a
        // normal screen, or / 5 on a small one.
        layoutParams.height = screenHeight / div;
        previewLayout.setLayoutParams(layoutParams);
        // Only the drawer preview gets a background, transparent when the drawer has no card and
        // otherwise a dark or light color resource.
        if (drawerMode) {
            boolean noCard = SettingsProvider.getBooleanCustomDefault(context, "ui_drawer_no_card", R.bool.h);
            boolean darkMode = SettingsProvider.getBooleanCustomDefault(context, "ui_drawer_dark", R.bool.e);
            int color = noCard ? 0 : ContextCompat.getColor(context, darkMode ? R.color.e : R.color.j);
            ColorDrawable colorDrawable = new ColorDrawable(color);
            previewLayout.setBackground(colorDrawable);
        }
        boolean forDrawer = drawerMode ? true : false;
        previewIcon0 = (BubbleTextView) LayoutInflater.from(context).inflate(
                R.layout.j, null);
        // Each preview icon is bound to one loaded app and placed in its own column; the four ids
        // 2001 to 2004 keep the children apart within the layout.
        previewIcon0.bindAppInfo(context, (AppInfo) appInfos.get(0), forDrawer);
        int cellX = 0; int cellY = 0;
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
        previewLayout.addViewToCellLayout(previewIcon0, 0, 2001, lp, true);

        previewIcon1 = (BubbleTextView) LayoutInflater.from(context).inflate(
                R.layout.j, null);
        previewIcon1.bindAppInfo(context, (AppInfo) appInfos.get(1), forDrawer);
        cellX = 1; cellY = 0;
        lp = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
        previewLayout.addViewToCellLayout(previewIcon1, 0, 2002, lp, true);

        previewIcon2 = (BubbleTextView) LayoutInflater.from(context).inflate(
                R.layout.j, null);
        previewIcon2.bindAppInfo(context, (AppInfo) appInfos.get(2), forDrawer);
        cellX = 2; cellY = 0;
        lp = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
        previewLayout.addViewToCellLayout(previewIcon2, 0, 2003, lp, true);

        previewIcon3 = (BubbleTextView) LayoutInflater.from(context).inflate(
                R.layout.j, null);
        previewIcon3.bindAppInfo(context, (AppInfo) appInfos.get(3), forDrawer);
        cellX = 3; cellY = 0;
        lp = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
        previewLayout.addViewToCellLayout(previewIcon3, 0, 2004, lp, true);

        Resources res = context.getResources();
        int bool = 0;
        if (drawerMode)
            bool = SettingsProvider.getBoolean(context, "ui_drawer_dark", res.getBoolean(R.bool.e))?1:0;
        lineCount = (bool == 1) ? 2 : 1;
        // Default colors must be set before bindPreviews, which uses them as fallbacks for unsaved
        // colors.
        defaultTextColorDark = res.getColor(R.color.n);
        defaultTextColorLight = res.getColor(R.color.m);
        bindPreviews(previewIcon0, previewIcon1, previewIcon2, previewIcon3);
        applyTextStyle();

        // Back simply finishes, and onPause then saves the current choices.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the back dispatcher, so it finishes the screen the same way
                // the back key does.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Fields are written back on every pause in both modes, so leaving the screen keeps the
        // current choice.
        if (drawerMode) {
            SettingsProvider.putFloat(context, "ui_drawer_icon_scale", iconScale);
            SettingsProvider.putFloat(context, "ui_drawer_text_size", textSize);
            SettingsProvider.putInt(context, "ui_drawer_text_color_dark", textColorDark);
            SettingsProvider.putInt(context, "ui_drawer_text_color_light", textColorLight);
            SettingsProvider.putBoolean(context, "ui_drawer_text_shadow", textShadow);
            SettingsProvider.putBoolean(context, "ui_drawer_text_two_lines", textTwoLines);
        } else {
            SettingsProvider.putFloat(context, "ui_desktop_icon_scale", iconScale);
            SettingsProvider.putFloat(context, "ui_desktop_text_size", textSize);
            SettingsProvider.putInt(context, "ui_desktop_text_color_dark", textColorDark);
            SettingsProvider.putInt(context, "ui_desktop_text_color_light", textColorLight);
            SettingsProvider.putBoolean(context, "ui_desktop_text_shadow", textShadow);
            SettingsProvider.putBoolean(context, "ui_desktop_text_two_lines", textTwoLines);
        }
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The picked color is applied to all four labels at once.
        int color = (Integer) newValue;
        previewIcon0.setTextColor(color);
        previewIcon1.setTextColor(color);
        previewIcon2.setTextColor(color);
        previewIcon3.setTextColor(color);

        Resources r = getResources();
        // Density turns 5 dp into pixels for the swatch, for example 10 px at a density of 2.0.
        float scaling = r.getDisplayMetrics().density;
        // The dark swatch gets a swatch drawable behind a color image, while the light swatch only
        // changes its background color.
        if (isDarkStyle()) {
            textColorDark = color;
            ColorSwatchDrawable sw = new ColorSwatchDrawable((int) (5 * scaling));
            darkColorSwatch.setBackgroundDrawable(sw);
            ColorDrawable color_d = new ColorDrawable(color);
            darkColorSwatch.setImageDrawable(color_d);
        } else {
            lightColorSwatch.setBackgroundColor(color);
            textColorLight = color;
        }
        // Returning false tells the preference not to keep the value; the color lives only in the
        // fields until onPause writes it.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.b0) {
            // setProgress below calls this method again with the snapped position, which now
            // equals the stored one, so the early return ends that second call. Trace with max
            // 100: a drag to 30 snaps to 25, the scale becomes 0.9, and setProgress(25) calls back
            // with 25 and returns here.
            if (iconScaleProgress == progress) {
                return;
            }
            iconScaleProgress = snapProgress(seekBar);
            double newScalePercent = progressToScalePercent(seekBar);
            iconScale = (float) (newScalePercent / 100);
            seekBar.setProgress(iconScaleProgress);

            // Every preview uses the first app's bitmap size times the scale, for example a 192 px
            // icon at 0.9 gives 172 px. The bounds fix the drawn size, because
            // setCompoundDrawables uses the bounds as they are.
            int w = (int) (((AppInfo) appInfos.get(0)).iconBitmap.getWidth() * iconScale);
            int h = (int) (((AppInfo) appInfos.get(0)).iconBitmap.getHeight() * iconScale);
            Drawable d0 = com.midelor.Utilities.createIconDrawable(context, ((AppInfo) appInfos.get(0)).iconBitmap, drawerMode);
            d0.setBounds(0, 0, w, h);
            previewIcon0.setCompoundDrawables(null, d0, null, null);
            Drawable d1 = com.midelor.Utilities.createIconDrawable(context, ((AppInfo) appInfos.get(1)).iconBitmap, drawerMode);
            d1.setBounds(0, 0, w, h);
            previewIcon1.setCompoundDrawables(null, d1, null, null);
            Drawable d2 = com.midelor.Utilities.createIconDrawable(context, ((AppInfo) appInfos.get(2)).iconBitmap, drawerMode);
            d2.setBounds(0, 0, w, h);
            previewIcon2.setCompoundDrawables(null, d2, null, null);
            Drawable d3 = com.midelor.Utilities.createIconDrawable(context, ((AppInfo) appInfos.get(3)).iconBitmap, drawerMode);
            d3.setBounds(0, 0, w, h);
            previewIcon3.setCompoundDrawables(null, d3, null, null);
        } else if (seekBar.getId() == R.id.m0) {
            // Same guard as for the icon bar: the snapped setProgress call comes back with an
            // equal value and stops here.
            if (textSizeProgress == progress) {
                return;
            }
            textSizeProgress = snapProgress(seekBar);
            double newScalePercent = progressToScalePercent(seekBar);
            textSize = (float) (newScalePercent / 100);
            seekBar.setProgress(textSizeProgress);

            // Recomputed after snapping, though a snapped position maps to the same percentage as
            // before.
            newScalePercent = progressToScalePercent(seekBar);
            float newSize = (float) (newScalePercent / 100 * baseTextSize);
            previewIcon0.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
            previewIcon1.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
            previewIcon2.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
            previewIcon3.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Row visibility is worked out again each time the screen returns, since isDarkStyle reads
        // the saved drawer dark setting on every call.
        if (isDarkStyle()) {
            darkRow.setVisibility(View.VISIBLE);
            lightRow.setVisibility(View.GONE);
        } else {
            darkRow.setVisibility(View.GONE);
            lightRow.setVisibility(View.VISIBLE);
        }
        if (toolbar != null) {
            toolbar.setTitle(R.string.o);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The toolbar's navigation button goes through the same back path as the system back key, and
     * the status bar is set up afterwards because it styles this toolbar.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.M0);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        setupStatusBar();
    }

    void setupStatusBar() {
        // Runs only when a toolbar exists on Lollipop or later: the status bar turns transparent,
        // and the navigation icon is tinted white with SRC_IN so only its shape keeps the tint.
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            Drawable colorDrawable = toolbar.getNavigationIcon();
            if (colorDrawable != null)
                colorDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // The preview CellLayout sizes its cells from the device profile of the screen hosting it.
    @Override
    public DeviceProfile getDeviceProfile() {
        return LauncherAppState.getInstance(this).getInvariantDeviceProfile().portraitProfile;
    }

    @Override
    public Workspace getWorkspace() {
        // Delegates the workspace lookup to WorkspaceHelper with this activity.
        return WorkspaceHelper.getWorkspace(this);
    }
}
