/*
 * Lets the user choose a search bar background style, logo, voice logo and colour, showing each
 * choice in a live preview and saving it to SettingsProvider. onCreate inflates the layout, then
 * bindViews wires the views and listeners, then loadSettings reads the stored values and drives
 * the first preview; loadSettings needs the views from bindViews. Radio group, spinner and colour
 * picker callbacks update the shared fields and call the updateX methods that redraw the preview.
 * The voice logo and colour are saved as soon as they change. In onPause the background, colour
 * and logo are saved and a broadcast restricted to this package is sent.
 */
package com.welrovan.searchstyle;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.midelor.ToolbarActivity;
import com.midelor.colorpicker.ColorPickerPreference;
import com.midelor.colorpicker.ui.TestStateDrawable;
import com.midelor.util.Utilities;

import java.util.Calendar;

import v5.ColorRes;
import v5.DeviceUtils;
import v5.DrawableRes;
import v5.IdRes;
import v5.SearchBarDrawable;
import v5.ThemeAdapter;
import v5.ThemeInfo;
import com.soltalor.launcher.settings.SettingsProvider;
import x5.DisplayUtils;

public class SearchStyleActivity extends ToolbarActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Background style 0 to 5: 3 and 4 show the framed date preview with altBarDrawable, 5 shows
     * the alternate layout, and the rest show barContainer with barDrawable.
     */
    private int backgroundType;
    private int searchBarColor;
    /**
     * Logo index 0 to 6 into logoResourceIds; logos 0, 2 and 4 are shown untinted, and the others
     * are tinted.
     */
    private int logoType;
    /**
     * Spinner position, also an index into drawables; 0 means no voice icon, and tinted logos read
     * the entry at this index plus 3.
     */
    private int voiceLogoType;

    /**
     * Set to this in onCreate before any drawable is loaded through it.
     */
    private Context appContext;

    private int[] logoResourceIds;
    private int[] drawableResourceIds;
    /**
     * Voice logo drawables loaded once in loadSettings, in the same order as the voice_logos
     * array, so later updates index them instead of reloading.
     */
    private Drawable[] drawables;

    private RelativeLayout barContainer;
    private FrameLayout barFrame;
    private ImageView searchIconView;
    private ImageView iconPreview;
    private ImageView leftIconPreview;
    private FrameLayout framePreview;
    private FrameLayout pickColorButton;
    private RelativeLayout alternateLayout;
    private RadioGroup backgroundGroup;
    private RadioGroup logoGroup;
    private TextView dateText;
    private TextView subtitleText;
    private ImageView backgroundPreview;
    private ImageView micPreview;
    private ImageView voicePreview;
    private ImageView colorPreview;
    private Spinner voiceLogoSpinner;

    /**
     * The layout params object of barFrame, changed in place by updateLogoPreview and then set
     * back on the frame.
     */
    private FrameLayout.LayoutParams logoLayoutParams;
    private SearchBarDrawable barDrawable;
    private SearchBarDrawable altBarDrawable;

    /**
     * Reads each entry of a typed-array resource as a resource ID, using 0 for an entry that is
     * not a resource, then recycles the TypedArray as the API requires.
     */
    private int[] getResourceIds(int arrayResId) {
        TypedArray typedArray = getResources().obtainTypedArray(arrayResId);
        int length = typedArray.length();
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            ids[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return ids;
    }

    /**
     * Maps a stored background type to its radio button ID; values outside 0 to 5 return 0.
     */
    private int getBackgroundRadioId(int backgroundType) {
        switch (backgroundType) {
            default:
                return 0;
            case 0:
                return IdRes.background_type_0;
            case 1:
                return IdRes.background_type_1;
            case 2:
                return IdRes.background_type_2;
            case 3:
                return IdRes.background_type_3;
            case 4:
                return IdRes.background_type_4;
            case 5:
                return IdRes.background_type_5;
        }
    }

    /**
     * Maps a stored logo index to its radio button ID; values outside 0 to 6 return 0.
     */
    private int getLogoRadioId(int logo) {
        switch (logo) {
            default:
                return 0;
            case 0:
                return IdRes.logo_type_0;
            case 1:
                return IdRes.logo_type_1;
            case 2:
                return IdRes.logo_type_2;
            case 3:
                return IdRes.logo_type_3;
            case 4:
                return IdRes.logo_type_4;
            case 5:
                return IdRes.logo_type_5;
            case 6:
                return IdRes.logo_type_6;
        }
    }

    private void loadSettings() {
        logoResourceIds = getResourceIds(ThemeInfo.search_logos);
        drawableResourceIds = getResourceIds(ThemeInfo.voice_logos);

        drawables = new Drawable[drawableResourceIds.length];
        for (int i = 0; i < drawableResourceIds.length; i++) {
            drawables[i] = ContextCompat.getDrawable(this, drawableResourceIds[i]);
        }

        // Defaults when nothing is stored: background 1, logo 0 and voice logo 1.
        backgroundType = SettingsProvider.getInt(this, "ui_desktop_search_bar_background", 1);
        searchBarColor = SettingsProvider.getInt(this, "ui_desktop_search_bar_color",
                getResources().getColor(ColorRes.search_bar_default_color));
        logoType = SettingsProvider.getInt(this, "ui_desktop_search_bar_logo", 0);
        voiceLogoType = SettingsProvider.getInt(this, "ui_desktop_search_bar_voice_logo", 1);

        voiceLogoSpinner.setSelection(voiceLogoType);

        // Both bar drawables are built before the radio groups are checked below, because check
        // fires onCheckedChanged, which reaches updateLogoPreview and updateBarPreview, and both
        // use them.
        barDrawable = new SearchBarDrawable(this, backgroundType, searchBarColor, logoType);
        altBarDrawable = new SearchBarDrawable(this, backgroundType, searchBarColor, logoType);

        // The logo group is checked before the background group; by then backgroundType already
        // holds the loaded value, so logo handling picks the right layout branch.
        logoGroup.check(getLogoRadioId(logoType));
        backgroundGroup.check(getBackgroundRadioId(backgroundType));
        colorPreview.setImageDrawable(new TestStateDrawable(getResources(), searchBarColor));

        updateLogoPreview(logoType);
        updateVoiceLogo(voiceLogoType);
        updateBarPreview();
        updateDateText();
    }

    private void bindViews() {
        barContainer = findViewById(IdRes.search_bar_container);
        iconPreview = findViewById(IdRes.search_bar_logo);
        leftIconPreview = findViewById(IdRes.search_bar_voice);
        framePreview = findViewById(IdRes.search_bar_date_frame);
        searchIconView = findViewById(IdRes.search_icon);
        barFrame = findViewById(IdRes.search_bar_frame);
        dateText = findViewById(IdRes.date_text);
        subtitleText = findViewById(IdRes.subtitle_text);
        alternateLayout = findViewById(IdRes.alternate_layout);
        backgroundPreview = findViewById(IdRes.alternate_logo);
        voicePreview = findViewById(IdRes.alternate_voice);
        micPreview = findViewById(IdRes.alternate_mic);

        backgroundGroup = findViewById(IdRes.background_group);
        backgroundGroup.setOnCheckedChangeListener(this);

        pickColorButton = findViewById(IdRes.pick_color_button);
        pickColorButton.setOnClickListener(this);

        colorPreview = findViewById(IdRes.color_preview);

        logoGroup = findViewById(IdRes.logo_group);
        logoGroup.setOnCheckedChangeListener(this);

        // Kept so later changes to the logo frame's width and height can be set back with
        // setLayoutParams.
        logoLayoutParams = (FrameLayout.LayoutParams) barFrame.getLayoutParams();

        voiceLogoSpinner = findViewById(IdRes.voice_logo_spinner);
        View divider = findViewById(IdRes.bottom_divider);
        // The divider is optional in the layout and is added to the toolbar activity's padding
        // list only if it exists.
        if (divider != null) getPaddingBottomViews().add(divider);

        final String[] voiceLogoNames = getResources().getStringArray(ThemeInfo.voice_logo_names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, ThemeAdapter.spinner_item, voiceLogoNames);

        voiceLogoSpinner.setPopupBackgroundResource(DrawableRes.spinner_popup_background);
        voiceLogoSpinner.setAdapter(adapter);
        // The spinner position is saved as is and used directly as an index into drawables, so
        // voice_logo_names must list entries in the same order as voice_logos.
        voiceLogoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedOption = voiceLogoNames[position];
                voiceLogoType = position;
                SettingsProvider.putInt(SearchStyleActivity.this,
                        "ui_desktop_search_bar_voice_logo", voiceLogoType);
                updateVoiceLogo(voiceLogoType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Replaces the logo preview with a tinted copy in a fixed colour; logos 0, 2 and 4 return
     * early and keep the untinted drawable already set.
     */
    private void applyLogoTint() {
        if (logoType == 0 || logoType == 2 || logoType == 4) return;

        // Logo 6 uses its plain variant unless the background is 3 or 4.
        Drawable logoDrawable = (logoType == 6 && backgroundType != 3 && backgroundType != 4)
                ? ContextCompat.getDrawable(appContext, DrawableRes.logo_type_6_plain)
                : ContextCompat.getDrawable(appContext, logoResourceIds[logoType]);

        iconPreview.setBackgroundDrawable(tintDrawable(logoDrawable, -4342339));
    }

    /**
     * Fills the two date lines of the preview from the current date. Calendar.MONTH is 0-based and
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday gives weekDays[3].
     */
    private void updateDateText() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);

        String dateFormat;
        String detailFormat;
        String dateString;
        String detailString;

        // Background 3 uses the alternate name arrays and formats, with month and day on the first
        // line and weekday and year on the second; the other styles use weekday and day, then year
        // and month.
        if (backgroundType == 3) {
            String[] weekDays = getResources().getStringArray(ThemeInfo.week_days_alt);
            String[] monthNames = getResources().getStringArray(ThemeInfo.months_alt);
            dateFormat = getResources().getString(DeviceUtils.date_format_alt);
            detailFormat = getResources().getString(DeviceUtils.detail_format_alt);
            dateString = String.format(dateFormat, monthNames[month], dayOfMonth);
            detailString = String.format(detailFormat, weekDays[dayOfWeek - 1], year);
        } else {
            String[] weekDays = getResources().getStringArray(ThemeInfo.week_days);
            String[] monthNames = getResources().getStringArray(ThemeInfo.months);
            dateFormat = getResources().getString(DeviceUtils.date_format);
            detailFormat = getResources().getString(DeviceUtils.detail_format);
            dateString = String.format(dateFormat, weekDays[dayOfWeek - 1], dayOfMonth);
            detailString = String.format(detailFormat, year, monthNames[month]);
        }

        dateText.setText(dateString);
        subtitleText.setText(detailString);
    }

    /**
     * Draws the logo and mic icons of the alternate layout used by background 5: logos 0, 2 and 4
     * keep their own colours with the plain mic, and others take the tinted mic, with both icons
     * tinted in searchBarColor.
     */
    private void applyAlternateStyle(int logo) {
        Drawable micIcon;
        Drawable logoIcon = ContextCompat.getDrawable(appContext, logoResourceIds[logo]);
        Drawable voiceIcon = drawables[voiceLogoType];

        if (logo == 0 || logo == 2 || logo == 4) {
            micIcon = ContextCompat.getDrawable(appContext, DrawableRes.alternate_mic);
            backgroundPreview.setBackgroundDrawable(logoIcon);
        } else {
            backgroundPreview.setBackgroundDrawable(tintDrawable(logoIcon, searchBarColor));
            micIcon = ContextCompat.getDrawable(appContext, DrawableRes.alternate_mic_tinted);
            backgroundPreview.setBackgroundDrawable(tintDrawable(logoIcon, searchBarColor));
            micIcon = tintDrawable(micIcon, searchBarColor);
        }

        micPreview.setBackgroundDrawable(micIcon);
    }

    /**
     * Redraws the bar for the current background and colour; styles 3 and 4 also refresh the date
     * text, whose wording depends on whether the style is 3.
     */
    private void updateBarPreview() {
        if (backgroundType == 3 || backgroundType == 4) {
            altBarDrawable.setStyle(backgroundType, searchBarColor);
            barFrame.setBackgroundDrawable(altBarDrawable);
            updateDateText();
        } else if (backgroundType == 5) {
            // Style 5 has no bar drawable, so a colour change shows only through the tinted
            // alternate icons.
            applyAlternateStyle(logoType);
        } else {
            barDrawable.setStyle(backgroundType, searchBarColor);
            barContainer.setBackgroundDrawable(barDrawable);
        }
    }

    /**
     * Visibility is switched first, so the logo and bar updates act on the layout that is now
     * shown.
     */
    private void onBackgroundChanged(int backgroundType) {
        updateVisibility(backgroundType);
        updateLogoPreview(logoType);
        updateBarPreview();
    }

    /**
     * Logo indexes past the end of logoResourceIds are ignored and leave logoType unchanged.
     */
    private void updateLogoPreview(int logo) {
        if (logo >= logoResourceIds.length) return;

        logoType = logo;

        if (backgroundType == 3) {
            // In style 3, logos 2 to 5 get a 100dp-wide frame and logos 0, 1 and 6 get 80dp; the
            // height is 50dp in every case.
            logoLayoutParams.width = (logo < 2 || logo > 5)
                    ? DisplayUtils.dpToPx(80f, getResources().getDisplayMetrics())
                    : DisplayUtils.dpToPx(100f, getResources().getDisplayMetrics());
            logoLayoutParams.height = DisplayUtils.dpToPx(50f, getResources().getDisplayMetrics());
            barFrame.setLayoutParams(logoLayoutParams);
            applyLogoTint();
            altBarDrawable.setLogo(logoType);
        } else if (backgroundType == 4) {
            logoLayoutParams.height = DisplayUtils.dpToPx(50f, getResources().getDisplayMetrics());
            logoLayoutParams.width = DisplayUtils.dpToPx(80f, getResources().getDisplayMetrics());
            barFrame.setLayoutParams(logoLayoutParams);
            applyLogoTint();
            // In style 4 the frame stays 80dp wide, and logos 2 to 5 are drawn through setWideLogo
            // instead of setLogo.
            if (logoType >= 2 && logoType <= 5) {
                altBarDrawable.setWideLogo(logoType);
            } else {
                altBarDrawable.setLogo(logoType);
            }
        } else if (backgroundType == 5) {
            applyAlternateStyle(logo);
        } else {
            if (logoType == 6) {
                iconPreview.setBackgroundDrawable(
                        ContextCompat.getDrawable(appContext, DrawableRes.logo_type_6_plain));
            } else {
                iconPreview.setBackgroundDrawable(
                        ContextCompat.getDrawable(appContext, logoResourceIds[logo]));
            }
            // After the plain logo, so a tinted logo replaces it.
            applyLogoTint();
        }
    }

    /**
     * Only one of the three preview containers is visible at a time, matching the branches in
     * updateBarPreview.
     */
    private void updateVisibility(int backgroundType) {
        if (backgroundType == 3 || backgroundType == 4) {
            alternateLayout.setVisibility(View.GONE);
            barContainer.setVisibility(View.GONE);
            framePreview.setVisibility(View.VISIBLE);
        } else if (backgroundType == 5) {
            barContainer.setVisibility(View.GONE);
            framePreview.setVisibility(View.GONE);
            alternateLayout.setVisibility(View.VISIBLE);
        } else {
            barContainer.setVisibility(View.VISIBLE);
            framePreview.setVisibility(View.GONE);
            alternateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 clears both voice previews. Untinted logos (0, 2 and 4) show drawables[n]; other
     * logos show drawables[n + 3] with a fixed tint, so voice logo 1 with logo 3 uses
     * drawables[4].
     */
    private void updateVoiceLogo(int voiceLogoType) {
        if (voiceLogoType == 0) {
            leftIconPreview.setBackgroundDrawable(null);
            voicePreview.setBackgroundDrawable(null);
        } else if (logoType == 0 || logoType == 2 || logoType == 4) {
            leftIconPreview.setBackgroundDrawable(drawables[voiceLogoType]);
            voicePreview.setBackgroundDrawable(drawables[voiceLogoType]);
        } else {
            leftIconPreview.setBackgroundDrawable(
                    tintDrawable(drawables[voiceLogoType + 3], -4342339));
            voicePreview.setBackgroundDrawable(
                    tintDrawable(drawables[voiceLogoType + 3], -4342339));
        }
    }

    /**
     * Opens the colour dialog, starting from the stored colour or the picker default.
     */
    private void showColorPicker() {
        ColorPickerPreference pickerPref = new ColorPickerPreference(this);
        pickerPref.setKey("ui_desktop_search_bar_color");
        pickerPref.setAlphaSliderEnabled(true);
        pickerPref.setColor(SettingsProvider.getColor(this,
                "ui_desktop_search_bar_color", ColorRes.picker_default_color));
        pickerPref.showPickerDialog();
        pickerPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        // The new colour is saved right away rather than waiting for onPause, and
                        // returning true accepts the change.
                        searchBarColor = (Integer) newValue;
                        SettingsProvider.putInt(SearchStyleActivity.this,
                                "ui_desktop_search_bar_color", searchBarColor);
                        colorPreview.setImageDrawable(
                                new TestStateDrawable(getResources(), searchBarColor));
                        updateBarPreview();
                        return true;
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchStyleActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tints the wrapped drawable returned by DrawableCompat.wrap, which is what callers must use.
     */
    private Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    /**
     * An unknown checked ID leaves the field unchanged, but the preview is still refreshed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int groupId = group.getId();
        if (groupId == IdRes.background_group) {
            if (checkedId == IdRes.background_type_0) backgroundType = 0;
            else if (checkedId == IdRes.background_type_1) backgroundType = 1;
            else if (checkedId == IdRes.background_type_2) backgroundType = 2;
            else if (checkedId == IdRes.background_type_3) backgroundType = 3;
            else if (checkedId == IdRes.background_type_4) backgroundType = 4;
            else if (checkedId == IdRes.background_type_5) backgroundType = 5;
            onBackgroundChanged(backgroundType);
        } else if (groupId == IdRes.logo_group) {
            if (checkedId == IdRes.logo_type_0) logoType = 0;
            else if (checkedId == IdRes.logo_type_1) logoType = 1;
            else if (checkedId == IdRes.logo_type_2) logoType = 2;
            else if (checkedId == IdRes.logo_type_3) logoType = 3;
            else if (checkedId == IdRes.logo_type_4) logoType = 4;
            else if (checkedId == IdRes.logo_type_5) logoType = 5;
            else if (checkedId == IdRes.logo_type_6) logoType = 6;
            updateLogoPreview(logoType);
            // A logo change also redraws the voice icon, because updateVoiceLogo picks tinted or
            // untinted icons by logoType.
            updateVoiceLogo(voiceLogoType);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.pick_color_button) {
            showColorPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(ThemeAdapter.activity_search_style);
        Utilities.applyWindowInsets(getWindow().getDecorView());

        // bindViews must run before loadSettings, which sets spinner, radio group and image view
        // state on the bound views.
        appContext = this;
        bindViews();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still passes the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The voice logo is not written here because the spinner listener saves it as soon as it
        // changes.
        SettingsProvider.putInt(this, "ui_desktop_search_bar_background", backgroundType);
        SettingsProvider.putInt(this, "ui_desktop_search_bar_color", searchBarColor);
        SettingsProvider.putInt(this, "ui_desktop_search_bar_logo", logoType);

        // Let the launcher know the search bar style changed
        Intent broadcast = new Intent();
        broadcast.setAction("search_style_action");
        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void applyToolbarTextColor(int color) {
        // The requested colour is ignored, and the toolbar text is always white.
        super.applyToolbarTextColor(Color.WHITE);
    }
}
