package com.midelor;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import androidx.core.graphics.ColorUtils;

import com.midelor.theme.ThemeUtil;
import com.midelor.util.ColorExtractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;

/**
 * Static helpers of the drawer, the icon cache and the settings screens: SDK checks, unit
 * conversion, icon bitmaps and view geometry. com.soltalor.launcher.Utilities forwards the helpers
 * it shares with this class.
 */
public final class Utilities {
    private static final String TAG = "Utilities";

    // Strips leading and trailing whitespace, including Java space characters such as U+00A0.
    private static final Pattern TRIM_PATTERN =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");

    // Layout directions (relative compound drawables) exist from API 17.
    public static final boolean SUPPORTS_RTL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isSdkAtLeast18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isSdkAtLeast22 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Icon shapes follow adaptive icons, which start with Oreo. The three names are the same
     * argument of IconShapeSettingActivity.start, where ThemeIconShape2Fragment passes ATLEAST_OREO.
     */
    public static final boolean SUPPORT_ADAPTIVE_ICON = ATLEAST_OREO;
    public static final boolean SHAPE_ENABLED = SUPPORT_ADAPTIVE_ICON;
    public static final boolean ICON_SHAPE_ENABLED = SUPPORT_ADAPTIVE_ICON;

    /**
     * When set, the drawer search bar keeps its hint while searching.
     */
    public static final boolean KEEP_SEARCH_HINT = false;

    /**
     * Turns on the icon effect processor. The icon cache builds it only under nanosPerSecond (the
     * same switch), and icon shapes are applied through it, so it stays on.
     */
    public static final boolean iconEffectEnabled = true;
    public static final boolean nanosPerSecond = iconEffectEnabled;

    /**
     * Icon size in pixels from the last device profile (setIconSize). 0 until a profile is known.
     */
    public static float baseIconSize;

    private Utilities() {}

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setIconSize(int size) {
        baseIconSize = size;
    }

    /**
     * The profile's icon size once set, otherwise the platform launcher icon size.
     */
    private static int getIconSize(Context context) {
        if (baseIconSize > 0) {
            return (int) baseIconSize;
        }
        return context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /**
     * The icon drawn by com.midelor.util.Utilities at scale 1: aspect ratio kept, centred.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        return com.midelor.util.Utilities.createIconBitmap(icon, 1f, context);
    }

    /**
     * Returns the bitmap itself when it already has the icon size, otherwise a resized copy.
     */
    public static Bitmap createIconBitmapFromBitmap(Bitmap icon, Context context) {
        final int size = getIconSize(context);
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    /**
     * A FastBitmapDrawable, so icon views get its pressed and brightness effects.
     */
    public static FastBitmapDrawable createIconDrawable(Bitmap icon) {
        FastBitmapDrawable d = new FastBitmapDrawable(icon);
        d.setFilterBitmap(true);
        return d;
    }

    /**
     * applyStyle tells drawer icons (true) from desktop previews (false); both get the same
     * drawable.
     */
    public static FastBitmapDrawable createIconDrawable(Context context, Bitmap icon, boolean applyStyle) {
        return createIconDrawable(icon);
    }

    /**
     * Icon of the "unity" themes: the icon at 80% on a rounded square of the icon's dominant
     * colour, so every icon gets the same outline. The result has the icon's size.
     */
    public static Bitmap createUnityIcon(Context context, Bitmap icon, int color) {
        // IconCache passes the entry's colour, which a new entry does not have yet (0).
        if (color == ColorExtractor.NO_COLOR || color == ColorExtractor.INVALID_COLOR) {
            color = ColorExtractor.findDominantColor(icon);
        }
        final int width = icon.getWidth();
        final int height = icon.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        // Corner radius is 30% of the short side, e.g. 58 px for a 192 px icon.
        float radius = Math.min(width, height) * 0.3f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        float insetX = width * 0.1f;
        float insetY = height * 0.1f;
        // Its own paint: the colour's alpha must not fade the icon.
        canvas.drawBitmap(icon, null, new RectF(insetX, insetY, width - insetX, height - insetY),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Icon of the "androidL" (Android N) theme, the built-in default: the app's own icon, cut to
     * the stored shape only while the user has shaping on and the processor has a result. color
     * is the icon's dominant colour, which this plain style does not use.
     */
    public static Bitmap createAndroidLIcon(Context context, Bitmap icon, int color, IconEffectProcessor processor) {
        Bitmap shaped = null;
        if (processor != null && icon != null && IconShapePrefs.isShapeEnabled(context)) {
            shaped = processor.processIcon(icon);
        }
        return shaped != null ? shaped : icon;
    }

    /**
     * Icon of the wallpaper-adapter theme (themed icons). A single-colour glyph (mono with isMono)
     * is tinted foreground and drawn over the shape filled with background; shape is on a 100x100
     * box, and null gives a circle. An icon with no such glyph keeps its colours and is only cut
     * to the shape. The result has the icon's size; never null for a non-null icon.
     */
    public static Bitmap createColorAdaptedIcon(Bitmap icon, Bitmap mono, boolean isMono, Context context,
                                                IconEffectProcessor processor, int background, int foreground, Path shape) {
        if (icon == null) {
            return null;
        }
        if (mono == null || !isMono) {
            if (processor != null && shape != null) {
                RenderOptions options = new RenderOptions();
                options.shapePath = shape;
                Bitmap shaped = processor.renderIcon(context, "", "", icon, options);
                if (shaped != null) {
                    return shaped;
                }
            }
            return icon;
        }
        final int width = icon.getWidth();
        final int height = icon.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(background);
        if (shape != null) {
            Path scaled = new Path();
            Matrix matrix = new Matrix();
            matrix.setScale(width / 100f, height / 100f);
            shape.transform(matrix, scaled);
            canvas.drawPath(scaled, paint);
        } else {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        }

        // The glyph keeps its alpha and takes the foreground colour.
        Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        glyphPaint.setColorFilter(new PorterDuffColorFilter(foreground, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mono, null, new Rect(0, 0, width, height), glyphPaint);
        return result;
    }

    /**
     * Same four values as ThemeUtil.analyzeIcon.
     */
    public static float[] analyzeIconShape(Bitmap bmp) {
        return ThemeUtil.analyzeIcon(bmp);
    }

    /**
     * PNG bytes of the bitmap for the icon database, or null when it cannot be written.
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        // Sized for an uncompressed ARGB bitmap, so the stream never grows.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            return null;
        }
    }

    /**
     * For example ("rowid", {1, 2, 3}) gives "rowid IN (1, 2, 3)".
     */
    public static String createDbSelectionQuery(String columnName, Iterable<?> values) {
        return String.format(Locale.ENGLISH, "%s IN (%s)", columnName, TextUtils.join(", ", values));
    }

    /**
     * Strips whitespace and Java space characters from both ends. null gives null.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        return TRIM_PATTERN.matcher(s).replaceAll("$1");
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return pxFromDp(dp, metrics);
    }

    public static int pxFromSp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
    }

    /**
     * Returns true if the point (x, y), in the view's own coordinates, lies in the view extended by
     * slop on every side. The right and bottom edges are exclusive.
     */
    public static boolean pointInView(View v, float x, float y, float slop) {
        return x >= -slop && y >= -slop && x < (v.getWidth() + slop)
                && y < (v.getHeight() + slop);
    }

    public static boolean isPointInView(View v, float x, float y, float slop) {
        return pointInView(v, x, y, slop);
    }

    /**
     * Maps a point in root's coordinates into descendant's, through each view's position, the
     * parents' scroll and any transform. coord is overwritten with the rounded result.
     */
    public static void mapCoordsToDescendant(View descendant, View root, int[] coord) {
        ArrayList<View> ancestorChain = new ArrayList<>();
        View v = descendant;
        while (v != root && v != null) {
            ancestorChain.add(v);
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }

        float[] pt = {coord[0], coord[1]};
        Matrix inverse = new Matrix();
        // From the child of root down to the descendant.
        for (int i = ancestorChain.size() - 1; i >= 0; i--) {
            View view = ancestorChain.get(i);
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                pt[0] += ((View) parent).getScrollX();
                pt[1] += ((View) parent).getScrollY();
            }
            pt[0] -= view.getLeft();
            pt[1] -= view.getTop();
            view.getMatrix().invert(inverse);
            inverse.mapPoints(pt);
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
    }

    /**
     * Tablets are devices whose smallest width is at least 600dp.
     */
    public static boolean isTablet(Resources res) {
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLongScreen(Activity activity) {
        int longness = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_LONG_MASK;
        return longness == Configuration.SCREENLAYOUT_LONG_YES;
    }

    /**
     * Dark when the relative luminance is below one half, e.g. pure red (0.21) is dark and yellow
     * (0.93) is light. Alpha is ignored.
     */
    public static boolean isDarkColor(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * True when the system's global search activity belongs to an installed and enabled package.
     */
    public static boolean isSearchAppEnabled(Context context) {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        ComponentName searchActivity = searchManager == null ? null : searchManager.getGlobalSearchActivity();
        if (searchActivity == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(searchActivity.getPackageName(), 0);
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a suggestion's target, a link or market URI, in whatever app handles it. Throws when
     * nothing does; the drawer catches that.
     */
    public static void openSuggestionTarget(Context context, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
