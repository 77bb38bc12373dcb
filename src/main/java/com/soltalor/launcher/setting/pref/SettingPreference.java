/*
 * Shows a preference row that can hide one text view and tints the row icon with the theme color
 * on each bind. Both constructors read the same boolean attribute, defaulting to true;
 * onBindViewHolder applies it and caches the icon view so setIconTint can recolor it later.
 */
package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.theme.ThemeColor;

public class SettingPreference extends Preference {
    /**
     * When false, the view with id R.id.L0 is set to GONE on bind.
     */
    private boolean visible;
    private ImageView iconView;
    public SettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.f3);
        visible = attributes.getBoolean(R.styleable.f3_g3, true);
        attributes.recycle();
    }

    public SettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.f3);
        visible = attributes.getBoolean(R.styleable.f3_g3, true);
        attributes.recycle();
    }

    /**
     * @param tint icon 染色颜色
     */
    public void setIconTint(int tint) {
        // Does nothing before the first bind or when ICON_TINT_ENABLED is off; SRC_IN paints the
        // tint wherever the icon is opaque.
        if (Utilities.ICON_TINT_ENABLED && iconView != null) {
            iconView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View itemView = holder.itemView;

        View primaryTextView = itemView.findViewById(R.id.L0);
        // Replaced on each bind, so later tint calls reach the most recently bound row.
        iconView = itemView.findViewById(android.R.id.icon);

        if (primaryTextView != null) {
            primaryTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // 默认染色为主题色
        setIconTint(ThemeColor.getDefaultColor());
    }
}
