/*
 * A switch preference that tints its icon and switch to the theme and, for one key, restyles its
 * title and summary. onBindViewHolder caches the row's icon and switch views and tints them.
 * syncSummaryView, which the base class runs while binding, picks the summary text, hides the
 * summary when there is none, and for pref_set_default_launcher colours the row by whether the
 * summary equals string resource D.
 */
package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.theme.ThemeColor;

public class CheckBoxPreference extends SwitchPreference {

    private ImageView iconView;
    /**
     * Reassigned on every bind, so it always points at the switch of the row bound most recently.
     */
    public View switchView;

    public CheckBoxPreference(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public CheckBoxPreference(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * The icon gets the colour filter only when all four icon ROM flags are false. The switch is
     * tinted only when SUPPORTS_SWITCH_TINT is set and the widget really is a Switch.
     */
    private void applyTint(int defaultColor) {
        if(iconView!=null) {
            if (!Utilities.IS_THEME_ICON_ROM && !Utilities.IS_SYSTEM_ICON_ROM && !Utilities.IS_VENDOR_ICON_ROM && !Utilities.IS_CUSTOM_ICON_ROM) {
                iconView.setColorFilter(defaultColor);
            }
        }
        if(switchView instanceof Switch){
            if(Utilities.SUPPORTS_SWITCH_TINT) {
                ((Switch) switchView).setTrackTintList(ThemeColor.createTrackTintList());
                ((Switch) switchView).setThumbTintList(ThemeColor.createTintList());
            }
        }
    }

public void updateSummary(View view){
        TextView summaryView = view.findViewById(android.R.id.summary);
        TextView titleView = view.findViewById(android.R.id.title);
        if(summaryView == null){
            return;
        }

        // The state-specific text wins over the general summary. For example, a checked preference
        // with an empty summaryOn and a summary of "X" shows "X".
        boolean useDefaultSummary = true;
        final boolean newPreferenceState = isChecked();
        final CharSequence newSummaryOn = getSummaryOn();
        final CharSequence newSummaryOff = getSummaryOff();
        if (newPreferenceState && !TextUtils.isEmpty(newSummaryOn)) {
            summaryView.setText(newSummaryOn);
            useDefaultSummary = false;
        } else if (!newPreferenceState && !TextUtils.isEmpty(newSummaryOff)) {
            summaryView.setText(newSummaryOff);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            final CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }

        // The summary is hidden only when none of the three texts was non-empty.
        final int newVisibility = useDefaultSummary ? View.GONE : View.VISIBLE;
        // Visibility is touched only when it differs from the current value.
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
        if (TextUtils.equals(getKey(),"pref_set_default_launcher")) {
            // Reads whatever text the view now holds: the text just set, or the earlier text if
            // nothing was set above.
            String summaryText = summaryView.getText().toString();
            String unSelected = getContext().getResources().getString(R.string.D);
            ImageView backgroundView = view.findViewById(R.id.f4);
            if ( backgroundView != null ) {
                // On a match the row takes colours w and A, and on hint devices it shows the
                // summary with a single-line title. Otherwise title and summary turn red, and on
                // hint devices the summary is hidden and the title is replaced by string s2 across
                // several lines.
                if (TextUtils.equals(unSelected, summaryText)) {
                    titleView.setTextColor(getContext().getResources().getColor(R.color.w));
                    summaryView.setTextColor(getContext().getResources().getColor(R.color.A));
                    if( Utilities.IS_HINT_TITLE_ROM || Utilities.IS_HINT_TITLE_DEVICE || Utilities.IS_HINT_TITLE_VENDOR){
                        summaryView.setVisibility(View.VISIBLE);
                        titleView.setSingleLine(true);
                    }
                } else {
                    titleView.setTextColor(Color.RED);
                    summaryView.setTextColor(Color.RED);
                    if( Utilities.IS_HINT_TITLE_ROM || Utilities.IS_HINT_TITLE_DEVICE || Utilities.IS_HINT_TITLE_VENDOR){
                        summaryView.setVisibility(View.GONE);
                        titleView.setSingleLine(false);
                        titleView.setText(titleView.getContext().getResources().getString(R.string.s2));
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base class binds the row first, so the icon and switch views exist before they are
        // looked up.
        super.onBindViewHolder(holder);

        iconView = holder.itemView.findViewById(android.R.id.icon);
        switchView = holder.itemView.findViewById(android.R.id.switch_widget);

        // Tinting runs on every bind because a row may be rebound to freshly found views.
        applyTint(ThemeColor.getDefaultColor());
    }

    @Override
    protected void syncSummaryView(PreferenceViewHolder holder) {
        // The base class writes the standard summary first; updateSummary then overrides its text,
        // visibility and colours.
        super.syncSummaryView(holder);
        updateSummary(holder.itemView);
    }

}
