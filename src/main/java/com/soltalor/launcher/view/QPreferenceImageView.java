/*
 * Preference icon view that, on each attach to a window, tints its image with the theme's default
 * color, unless one of four icon-flavor flags is set.
 */
package com.soltalor.launcher.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.preference.internal.PreferenceImageView;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.theme.ThemeColor;

public class QPreferenceImageView extends PreferenceImageView {
    public QPreferenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QPreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyColorFilter(int color) {
        // SRC_IN keeps the image's alpha shape and replaces all its colors with the given color.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so the tint follows the theme color current at that moment.
        if (!(Utilities.IS_ORIGINAL_ICON_FLAVOR || Utilities.IS_COLORFUL_ICON_FLAVOR
                || Utilities.IS_CLASSIC_ICON_FLAVOR || Utilities.IS_PLAIN_ICON_FLAVOR)) {
            applyColorFilter(ThemeColor.getDefaultColor());
        }
    }
}
