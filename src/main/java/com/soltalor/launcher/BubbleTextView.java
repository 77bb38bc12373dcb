package com.soltalor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.midelor.IconCache;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.model.PackageItemInfo;
import com.soltalor.launcher.weatherIcon.WeatherIcon;
import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;

/**
 * An icon with its label under it: an app or shortcut on the desktop, the dock or a folder. As a
 * weather icon it passes the weather effects on to its icon drawable.
 */
public class BubbleTextView extends WeatherIcon {
    private Drawable icon;
    private float iconScale = 1f;
    private float baseTextSize;
    private boolean textVisible = true;
    private CharSequence label;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseTextSize = getTextSize();
    }

    /** Shows info's icon and title (in the container it is in), and keeps info as the tag (what a tap starts). */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, long container) {
        Bitmap bitmap = info.getIcon(iconCache);
        if (bitmap != null) {
            setIcon(new FastBitmapDrawable(bitmap));
        }
        // In the dock the label shows only with dock labels on, as for its all-apps button.
        boolean hideLabel = container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && !SettingData.isDockLabelEnabled(getContext());
        setText(hideLabel ? "" : info.title);
        if (info.contentDescription != null) {
            setContentDescription(info.contentDescription);
        }
        // No profile before a Launcher is made (the grid preview can draw icons without one).
        DeviceProfile profile = Launcher.sDeviceProfile;
        if (profile != null && profile.mCustomFont != null) {
            setTypeface(profile.mCustomFont, profile.mFontWeight);
        }
        setShadowsEnabled(SettingsProvider.readBoolean(getContext(), "ui_desktop_text_shadow", false)
                || SettingData.isFontShadowsEnabled(getContext()));
        setTag(info);
    }

    /** Shows a package's icon and label (a section of the widget list). */
    public void applyFromPackageItemInfo(PackageItemInfo info) {
        if (info.iconBitmap != null) {
            setIcon(new FastBitmapDrawable(info.iconBitmap));
        }
        setText(info.title);
        if (info.contentDescription != null) {
            setContentDescription(info.contentDescription);
        }
        setTag(info);
    }

    /** The icon's edge in pixels: the profile's icon size, times the icon scale. */
    private int getIconSize() {
        ActivityContext activity = WorkspaceHelper.lookupActivityContext(getContext());
        int size = activity != null && activity.getDeviceProfile() != null
                ? activity.getDeviceProfile().iconSizePx : 0;
        if (size <= 0) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());
        }
        return Math.round(size * iconScale);
    }

    /** Shows the current icon of the item this view shows. */
    public void refreshIcon() {
        if (getTag() instanceof ShortcutInfo) {
            Bitmap bitmap = ((ShortcutInfo) getTag()).iconBitmap;
            if (bitmap != null) {
                setIcon(new FastBitmapDrawable(bitmap));
            }
        }
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
        if (drawable != null) {
            int size = getIconSize();
            drawable.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(null, drawable, null, null);
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void setWeatherIconDrawInfo(WeatherIconDrawInfo info) {
        super.setWeatherIconDrawInfo(info);
        if (icon instanceof FastBitmapDrawable) {
            ((FastBitmapDrawable) icon).setWeatherIconDrawInfo(info);
        }
    }

    public void setIconScale(float scale) {
        iconScale = scale;
        setIcon(icon);
    }

    /** Scales the label's text size from the inflated size; unit is unused (pixels). */
    public void applyTextScale(float scale, int unit) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
    }

    public void setShadowsEnabled(boolean enabled) {
        if (enabled) {
            setShadowLayer(4f, 0f, 1f, Color.argb(0xAA, 0, 0, 0));
        } else {
            setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }

    /** Hides or shows the label, keeping it for later. */
    public void setTextVisibility(boolean visible) {
        if (visible == textVisible) {
            return;
        }
        textVisible = visible;
        if (visible) {
            setText(label);
        } else {
            label = getText();
            setText("");
        }
    }

    /** Shows an app of the app list (icon and title), and keeps it as the tag. */
    public void applyFromAppInfo(com.midelor.AppInfo info) {
        if (info.iconBitmap != null) {
            setIcon(new FastBitmapDrawable(info.iconBitmap));
        }
        setText(info.title);
        setTag(info);
    }
}
