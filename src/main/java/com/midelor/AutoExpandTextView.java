package com.midelor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.midelor.settings.SettingsProvider;

/** A label of the drawer that follows the drawer's text colour. */
public class AutoExpandTextView extends TextView {
    public AutoExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the drawer's text colour for its background (dark or light). */
    public void refreshTextColor() {
        int background = SettingsProvider.getInt(getContext(), "ui_drawer_background",
                getResources().getColor(R.color.f));
        setTextColor(Utilities.isDarkColor(background)
                ? SettingsProvider.getInt(getContext(), "ui_drawer_text_color_light", getResources().getColor(R.color.m))
                : SettingsProvider.getInt(getContext(), "ui_drawer_text_color_dark", getResources().getColor(R.color.n)));
    }
}
