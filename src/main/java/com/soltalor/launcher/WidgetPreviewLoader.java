package com.soltalor.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Makes the pictures the widget list shows: a widget's preview image (or its icon when it has
 * none), a shortcut's activity icon. Results are drawn at most maxSize pixels wide and high.
 */
public class WidgetPreviewLoader {
    private final Context context;

    public WidgetPreviewLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The preview of info, or null when the widget has no picture at all. */
    public Bitmap getPreview(LauncherAppWidgetProviderInfo info, int maxSize) {
        Drawable drawable = null;
        if (info.isCustomWidget) {
            int res = info.previewImage != 0 ? info.previewImage : info.icon;
            if (res != 0) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), res, null);
            }
        } else {
            try {
                drawable = info.loadPreviewImage(context, 0);
                if (drawable == null) {
                    drawable = info.loadIcon(context, 0);
                }
            } catch (RuntimeException e) {
                drawable = null;
            }
        }
        return toBitmap(drawable, maxSize);
    }

    /** The icon of a shortcut activity. */
    public Bitmap getPreview(PackageManager pm, ResolveInfo info, int maxSize) {
        return toBitmap(info.loadIcon(pm), maxSize);
    }

    private static Bitmap toBitmap(Drawable drawable, int maxSize) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().getWidth() <= maxSize
                && ((BitmapDrawable) drawable).getBitmap().getHeight() <= maxSize) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxSize;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxSize;
        float scale = Math.min(1f, maxSize / (float) Math.max(w, h));
        w = Math.max(1, Math.round(w * scale));
        h = Math.max(1, Math.round(h * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
