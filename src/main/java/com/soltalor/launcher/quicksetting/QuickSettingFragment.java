/*
 * Shows one page of a quick-setting flow and lets the user pick among radio options on it. The
 * page number comes from the fragment arguments. onCreateView reads the page, and onViewCreated
 * binds the views. refreshPage then shows the matching panel and checks the option that fits the
 * stored SettingsProvider values, or on page 5 the label of the resolved home activity. onClick
 * updates the radios and the selection fields, which stay in fields (drawerStyle, settingsChanged,
 * iconScale, useCustomHome) exposed to callers; nothing here writes them back to the settings
 * store.
 */
package com.soltalor.launcher.quicksetting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soltalor.launcher.R;
import com.soltalor.launcher.settings.SettingsProvider;

import java.util.List;

public class QuickSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated from the host activity and null before that, so refreshPage and
     * showPageHint must only run after it.
     */
    private Context context;
    private Resources resources;
    /**
     * Page number, expected 1 to 5; it stays 0 when no arguments or no key are given, and then
     * refreshPage and showPageHint do nothing.
     */
    private int currentPage;

    private View togglePanel;
    private View drawerStylePanel;
    private TextView titleText;
    private ImageView helpIcon;

    private RelativeLayout firstOptionRow;
    private RelativeLayout secondOptionRow;
    private RadioButton firstOptionRadio;
    private RadioButton secondOptionRadio;
    private ImageView firstPreviewImage;
    private ImageView secondPreviewImage;
    private TextView firstOptionTitle;
    private TextView secondOptionTitle;

    private RadioButton compactStyleRadio;
    private RadioButton sectionsStyleRadio;
    private RadioButton horizontalStyleRadio;
    private View compactStyleOption;
    private View sectionsStyleOption;
    private View horizontalStyleOption;

    // True when a non-default option is selected on the current page
    private boolean settingsChanged = false;
    /**
     * Selected drawer style key, one of vertical_compact, vertical_sections or horizontal. Page 3
     * loads it from the store and the style clicks replace it through setDrawerStyle.
     */
    private String drawerStyle = "vertical_compact";

    private View scalePanel;
    private View smallScaleOption;
    private View defaultScaleOption;
    private View largeIconOption;
    private RadioButton largeScaleRadio;
    private RadioButton defaultScaleRadio;
    private RadioButton smallScaleRadio;
    /**
     * Selected icon scale, kept to 0.9, 1.0 or 1.1 by page 4 of refreshPage and by the three scale
     * clicks.
     */
    public float iconScale = 1.0f;

    private View homePanel;
    /**
     * True when the custom home option is chosen; page 5 presets it from the label of the current
     * home activity.
     */
    public boolean useCustomHome;
    private RadioButton customHomeRadio;
    private RadioButton defaultHomeRadio;
    private View customHomeOption;
    private View defaultHomeOption;

    /**
     * Looks up the label of a MAIN/LAUNCHER activity matching the given application or activity
     * names, and returns the first match's label. It returns null when neither name pair is fully
     * non-null, when the package query throws, or when nothing matches.
     */
    private String getLauncherLabel(String appPackageName, String appClassName, String activityPackageName, String activityName) {
        // matchType picks which fields are compared: 1 compares only the application pair, 2 only
        // the activity pair, 3 either pair. For example, an application pair with a null activity
        // name ends at 1, a null application pair with a full activity pair ends at 2, and all
        // four names set ends at 3.
        int matchType;
        if ((appPackageName == null || appClassName == null) && activityPackageName != null && activityName != null) {
            matchType = 2;
        } else {
            matchType = 3;
        }

        if (appPackageName != null && appClassName != null && (activityPackageName == null || activityName == null)) {
            matchType = 1;
        }

        if (appPackageName != null && appClassName != null && activityPackageName != null && activityName != null) {
            matchType = 3;
        }

        // The lookup runs when the application pair or the activity pair is non-null. Otherwise
        // it returns null without querying.
        if ((appPackageName != null && appClassName != null) || (activityPackageName != null && activityName != null)) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager launcherPkgManager = null;
            List queryIntentActivities = null;

            // Any exception from getActivity or the query leaves one of the two values null, so
            // the loop is skipped and null is returned.
            try {
                launcherPkgManager = getActivity().getPackageManager();
                queryIntentActivities = launcherPkgManager.queryIntentActivities(intent, 0);
            } catch (Exception e) {
            }

            if (launcherPkgManager != null && queryIntentActivities != null) {
                // Returns the label of the first entry in query order whose compared fields equal
                // the given names; null entries are skipped.
                for (int i = 0; i < queryIntentActivities.size(); i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) queryIntentActivities.get(i);
                    if (resolveInfo != null) {
                        switch (matchType) {
                            case 1:
                                if (appClassName.equals(resolveInfo.activityInfo.applicationInfo.className) && appPackageName.equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                                    return resolveInfo.activityInfo.loadLabel(launcherPkgManager).toString();
                                }
                                break;
                            case 2:
                                if (activityName.equals(resolveInfo.activityInfo.name) && activityPackageName.equals(resolveInfo.activityInfo.packageName)) {
                                    return resolveInfo.activityInfo.loadLabel(launcherPkgManager).toString();
                                }
                                break;
                            case 3:
                                // With all four names set, a match on either the application pair
                                // or the activity pair is enough.
                                if ((appClassName.equals(resolveInfo.activityInfo.applicationInfo.className) && appPackageName.equals(resolveInfo.activityInfo.applicationInfo.packageName)) || (activityName.equals(resolveInfo.activityInfo.name) && activityPackageName.equals(resolveInfo.activityInfo.packageName))) {
                                    return resolveInfo.activityInfo.loadLabel(launcherPkgManager).toString();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the panel for currentPage, sets its title and option texts, and checks the radio that
     * matches the stored value. Pages 1 to 3 also set settingsChanged to true when the stored
     * value is not the first option; this method never sets it back to false.
     */
    private void refreshPage() {
        switch (currentPage) {
            case 1:
                togglePanel.setVisibility(View.VISIBLE);
                drawerStylePanel.setVisibility(View.GONE);
                firstPreviewImage.setImageResource(R.drawable.e4);
                secondPreviewImage.setImageResource(R.drawable.f4);
                firstOptionTitle.setText(resources.getString(R.string.P2));
                secondOptionTitle.setText(resources.getString(R.string.Q2));
                titleText.setText(resources.getString(R.string.O2));
                // When nothing is saved, the stored background defaults to R.color.h.
                int backgroundColor = SettingsProvider.readInt(context, "ui_drawer_background", getResources().getColor(R.color.h));
                // The second option is checked only when the stored color equals R.color.u and
                // differs from R.color.e; any other color checks the first option.
                if (getResources().getColor(R.color.e) == backgroundColor || getResources().getColor(R.color.u) != backgroundColor) {
                    firstOptionRadio.setChecked(true);
                    secondOptionRadio.setChecked(false);
                } else {
                    firstOptionRadio.setChecked(false);
                    secondOptionRadio.setChecked(true);
                    settingsChanged = true;
                }
                break;
            case 2:
                togglePanel.setVisibility(View.VISIBLE);
                drawerStylePanel.setVisibility(View.GONE);
                firstPreviewImage.setImageResource(R.drawable.d4);
                secondPreviewImage.setImageResource(R.drawable.c4);
                firstOptionTitle.setText(resources.getString(R.string.M2));
                secondOptionTitle.setText(resources.getString(R.string.L2));
                titleText.setText(resources.getString(R.string.K2));
                // A missing value counts as slide_up, so only a stored value other than slide_up
                // checks the second option.
                if (TextUtils.equals("slide_up", SettingsProvider.readString(context, "ui_drawer_animate", "slide_up"))) {
                    firstOptionRadio.setChecked(true);
                    secondOptionRadio.setChecked(false);
                } else {
                    firstOptionRadio.setChecked(false);
                    secondOptionRadio.setChecked(true);
                    settingsChanged = true;
                }
                break;
            case 3:
                togglePanel.setVisibility(View.GONE);
                drawerStylePanel.setVisibility(View.VISIBLE);
                titleText.setText(resources.getString(R.string.S2));
                // Any stored value other than vertical_compact or vertical_sections, an unknown
                // one included, checks the horizontal option, and drawerStyle keeps the stored
                // text as read.
                drawerStyle = SettingsProvider.readString(context, "ui_drawer_style", "vertical_compact");
                if (TextUtils.equals("vertical_compact", drawerStyle)) {
                    compactStyleRadio.setChecked(true);
                    sectionsStyleRadio.setChecked(false);
                    horizontalStyleRadio.setChecked(false);
                    break;
                } else if (TextUtils.equals("vertical_sections", drawerStyle)) {
                    compactStyleRadio.setChecked(false);
                    sectionsStyleRadio.setChecked(true);
                    horizontalStyleRadio.setChecked(false);
                    settingsChanged = true;
                    break;
                } else {
                    compactStyleRadio.setChecked(false);
                    sectionsStyleRadio.setChecked(false);
                    horizontalStyleRadio.setChecked(true);
                    settingsChanged = true;
                    break;
                }
            case 4:
                titleText.setText(resources.getString(R.string.H2));
                drawerStylePanel.setVisibility(View.GONE);
                togglePanel.setVisibility(View.GONE);
                scalePanel.setVisibility(View.VISIBLE);
                homePanel.setVisibility(View.GONE);
                float selectedScale = 1.0f;
                // The stored float is mapped to one of three steps by comparing it with 1.0. For
                // example, 0.85 checks the small option and sets iconScale to 0.9, while 1.25
                // checks the large option and sets 1.1.
                float iconScaleValue = SettingsProvider.readFloat(context, "ui_desktop_icon_scale", 1.0f);
                // Checked up front so the default stays checked if no branch matches, as with a
                // NaN value, which fails all three comparisons and leaves iconScale at 1.0.
                defaultScaleRadio.setChecked(true);
                if (iconScaleValue == 1.0f) {
                    defaultScaleRadio.setChecked(true);
                    smallScaleRadio.setChecked(false);
                    largeScaleRadio.setChecked(false);
                } else if (iconScaleValue < 1.0f) {
                    smallScaleRadio.setChecked(true);
                    defaultScaleRadio.setChecked(false);
                    largeScaleRadio.setChecked(false);
                    selectedScale = 0.9f;
                } else if (iconScaleValue > 1.0f) {
                    largeScaleRadio.setChecked(true);
                    smallScaleRadio.setChecked(false);
                    defaultScaleRadio.setChecked(false);
                    selectedScale = 1.1f;
                }
                iconScale = selectedScale;
                break;
            case 5:
                togglePanel.setVisibility(View.GONE);
                drawerStylePanel.setVisibility(View.GONE);
                homePanel.setVisibility(View.VISIBLE);
                titleText.setText(resources.getString(R.string.I2));

                // Resolves the activity that handles the HOME intent and looks up its launcher
                // label through getLauncherLabel.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                PackageManager pm = getActivity().getPackageManager();
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String defaultLauncherLabel =  getLauncherLabel(activityInfo.applicationInfo.packageName, activityInfo.applicationInfo.className, activityInfo.packageName, activityInfo.name);
                // Only a label equal to R.string.D checks the default option; a null label,
                // meaning no launcher entry matched, checks the custom option.
                if (getResources().getString(R.string.D).equals(defaultLauncherLabel)) {
                    defaultHomeRadio.setChecked(true);
                    useCustomHome = false;
                } else {
                    customHomeRadio.setChecked(true);
                    useCustomHome = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers this fragment for the help icon, the two toggle rows and the three drawer style
     * options; the scale and home options are registered in bindViews.
     */
    private void bindClickListeners() {
        this.helpIcon.setOnClickListener(this);
        this.firstOptionRow.setOnClickListener(this);
        this.secondOptionRow.setOnClickListener(this);
        this.compactStyleOption.setOnClickListener(this);
        this.sectionsStyleOption.setOnClickListener(this);
        this.horizontalStyleOption.setOnClickListener(this);
    }

    /**
     * Looks up every view that refreshPage and onClick use, and must run before refreshPage, which
     * dereferences these fields.
     */
    private void bindViews(View view) {
        this.togglePanel = view.findViewById(R.id.e1);
        this.drawerStylePanel = view.findViewById(R.id.d1);
        this.titleText = view.findViewById(R.id.b0);
        this.helpIcon = view.findViewById(R.id.y4);
        this.firstOptionRow = view.findViewById(R.id.t2);
        this.secondOptionRow = view.findViewById(R.id.F3);
        this.firstOptionRadio = view.findViewById(R.id.r2);
        this.firstOptionTitle = view.findViewById(R.id.s2);
        this.secondOptionRadio = view.findViewById(R.id.D3);
        this.secondOptionTitle = view.findViewById(R.id.E3);
        this.firstPreviewImage = view.findViewById(R.id.u2);
        this.secondPreviewImage = view.findViewById(R.id.G3);
        this.compactStyleRadio = view.findViewById(R.id.x3);
        this.sectionsStyleRadio = view.findViewById(R.id.y3);
        this.horizontalStyleRadio = view.findViewById(R.id.r3);
        this.compactStyleOption = view.findViewById(R.id.s5);
        this.sectionsStyleOption = view.findViewById(R.id.t5);
        this.horizontalStyleOption = view.findViewById(R.id.Q1);
        this.scalePanel = view.findViewById(R.id.a2);
        this.smallScaleOption = view.findViewById(R.id.w4);
        this.defaultScaleOption = view.findViewById(R.id.L2);
        this.largeIconOption = view.findViewById(R.id.l2);
        this.smallScaleOption.setOnClickListener(this);
        this.defaultScaleOption.setOnClickListener(this);
        this.largeIconOption.setOnClickListener(this);
        this.largeScaleRadio = view.findViewById(R.id.s3);
        this.defaultScaleRadio = view.findViewById(R.id.u3);
        this.smallScaleRadio = view.findViewById(R.id.w3);
        this.homePanel = view.findViewById(R.id.e4);
        this.customHomeRadio = view.findViewById(R.id.v3);
        this.defaultHomeRadio = view.findViewById(R.id.t3);
        this.customHomeOption = view.findViewById(R.id.X);
        this.defaultHomeOption = view.findViewById(R.id.Y);
        this.customHomeOption.setOnClickListener(this);
        this.defaultHomeOption.setOnClickListener(this);
        this.customHomeRadio.setOnClickListener(this);
        this.defaultHomeRadio.setOnClickListener(this);
    }

    /**
     * Maps 1, 2 and 3 to the drawer style keys; any other index leaves drawerStyle unchanged.
     */
    private void setDrawerStyle(int styleIndex) {
        if (styleIndex == 1) {
            drawerStyle = "vertical_compact";
            return;
        }
        if (styleIndex == 2) {
            drawerStyle = "vertical_sections";
        }
        else if (styleIndex == 3) {
            drawerStyle = "horizontal";
        }
    }

    /**
     * Shows a short toast with the help text for the current page when the help icon is tapped; a
     * page outside 1 to 5 shows nothing.
     */
    private void showPageHint() {
        switch (currentPage) {
            case 1:
                Toast.makeText(context, this.resources.getString(R.string.R2), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText(context, this.resources.getString(R.string.N2), Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Toast.makeText(context, this.resources.getString(R.string.T2), Toast.LENGTH_SHORT).show();
                return;
            case 4:
                Toast.makeText(context, this.resources.getString(R.string.U2), Toast.LENGTH_SHORT).show();
                return;
            case 5:
                Toast.makeText(context, this.resources.getString(R.string.J2), Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    /**
     * Returns the style picked on page 3, or the initial vertical_compact if neither page 3 nor a
     * style click has set it.
     */
    public String getDrawerStyle() {
        return drawerStyle;
    }

    /**
     * Reports whether the last choice made on pages 1 to 3 was a non-default option; scale and
     * home clicks do not change it.
     */
    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Dispatches on the view ids registered in bindViews and bindClickListeners. Each radio
        // group is kept to one checked button by clearing the others here by hand.
        int id = view.getId();
        if (id == R.id.w4) {
            smallScaleRadio.setChecked(true);
            defaultScaleRadio.setChecked(false);
            largeScaleRadio.setChecked(false);
            iconScale = 0.9f;
        } else if (id == R.id.y4) {
            showPageHint();
        } else if (id == R.id.F3) {
            if (firstOptionRadio.isChecked()) {
                firstOptionRadio.setChecked(false);
            }
            secondOptionRadio.setChecked(true);
            // Picking the second toggle option marks the settings as changed, and picking the
            // first option (t2 below) clears the flag.
            settingsChanged = true;
        } else if (id == R.id.Q1) {
            compactStyleRadio.setChecked(false);
            sectionsStyleRadio.setChecked(false);
            horizontalStyleRadio.setChecked(true);
            setDrawerStyle(3);
            // Horizontal and sections are non-default styles, so both set the flag.
            settingsChanged = true;
        } else if (id == R.id.L2) {
            smallScaleRadio.setChecked(false);
            defaultScaleRadio.setChecked(true);
            largeScaleRadio.setChecked(false);
            iconScale = 1.0f;
        } else if (id == R.id.X || id == R.id.v3) {
            customHomeRadio.setChecked(true);
            defaultHomeRadio.setChecked(false);
            useCustomHome = true;
        } else if (id == R.id.Y || id == R.id.t3) {
            customHomeRadio.setChecked(false);
            defaultHomeRadio.setChecked(true);
            useCustomHome = false;
        } else if (id == R.id.l2) {
            smallScaleRadio.setChecked(false);
            defaultScaleRadio.setChecked(false);
            largeScaleRadio.setChecked(true);
            iconScale = 1.1f;
        } else if (id == R.id.s5) {
            compactStyleRadio.setChecked(true);
            sectionsStyleRadio.setChecked(false);
            horizontalStyleRadio.setChecked(false);
            setDrawerStyle(1);
            // Compact is the default style, so choosing it clears the flag.
            settingsChanged = false;
        } else if (id == R.id.t2) {
            if (secondOptionRadio.isChecked()) {
                secondOptionRadio.setChecked(false);
            }
            firstOptionRadio.setChecked(true);
            settingsChanged = false;
        } else if (id == R.id.t5) {
            compactStyleRadio.setChecked(false);
            sectionsStyleRadio.setChecked(true);
            horizontalStyleRadio.setChecked(false);
            setDrawerStyle(2);
            settingsChanged = true;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is missing.
            this.currentPage = args.getInt("quick_setting_current_page_key");
        }
        return layoutInflater.inflate(R.layout.V0, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and resources are set before bindViews and refreshPage read them. Listeners are
        // added last, after refreshPage has preset the radios.
        this.context = getActivity();
        this.resources = this.context.getResources();
        bindViews(view);
        refreshPage();
        bindClickListeners();
    }
}
