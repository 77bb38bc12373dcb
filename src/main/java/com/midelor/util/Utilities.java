/*
 * Static helpers for an Android app: SDK-level flags, window and system bar setup, icon
 * rasterising, colour analysis, unit conversion and activity launches that fall back to a chooser.
 * Icon drawing shares one Canvas, one Rect and several Paints held in static fields.
 * createIconBitmap locks that Canvas and calls initStaticResources on first use, which sizes every
 * icon dimension from R.dimen.app_icon_size. The window helpers chain: setupWindow leads to
 * configureWindow and then setCutoutModeShortEdges, and applyWindowInsets leads to setupDecorView
 * and then applyInsetsPadding. Status bar text colour goes through a reflective vendor call first
 * and platform flags second.
 */
package com.midelor.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class Utilities {

    /**
     * Group 1 captures the text after any leading run of whitespace, Java space characters or
     * literal '|' characters; the '|' sits inside the character class, so it is matched as a
     * character rather than acting as alternation.
     */
    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /**
     * Each flag compares the running device's SDK_INT once, when the class loads, so checks
     * elsewhere cost only a field read.
     */
    public static final boolean isSdkAtLeast34 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    public static final boolean isSdkAtLeast33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    public static final boolean isSdkAtLeast31 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean isSdkAtLeast30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean isSdkAtLeast29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean isSdkAtLeast28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean isSdkAtLeast27 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    public static final boolean isSdkAtLeast26 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isSdkAtLeast25 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isSdkAtLeast24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isSdkAtLeast23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isSdkAtLeast22 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isSdkAtLeast21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isSdkAtLeast19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    // 你的最低 SDK Level 是否支持
    public static final boolean isSupported = true;
    public static final boolean isSdkAtLeast17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isSdkAtLeast18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Shared zero-length array, so callers that need an empty result don't allocate one.
     */
    public static final String[] emptyStrings = new String[0];

    public static final boolean ATLEAST_LOLLIPOP = isSdkAtLeast21;
    // View.isAttachedToWindow exists from API 19.
    public static final boolean o = isSdkAtLeast19;
    // RenderScript's ScriptIntrinsicBlur exists from API 17.
    public static final boolean q = isSdkAtLeast17;
    // When set, the theme tab activities also finish themselves on back.
    public static final boolean finishOnBack = false;
    // When set, a wallpaper readable with both text colours takes the colour from its hints.
    public static final boolean isBlackTransparentTrick = false;

    // 图标尺寸，首次使用时由 initStaticResources 填充
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    /**
     * Texture size is the size of the bitmap createIconBitmap allocates, and the fitted icon is
     * centred inside it; it stays -1 until initStaticResources runs.
     */
    public static int iconTextureWidth = -1;
    public static int iconTextureHeight = -1;

    private static float defaultScale = 1.0f;
    private static float largeScale = 1.2f;

    /**
     * These paints get their blur, colours and colour filter in initStaticResources, so they are
     * unconfigured until it has run.
     */
    private static final Paint blurPaint = new Paint();
    private static final Paint glowColorPressedPaint = new Paint();
    private static final Paint glowColorFocusedPaint = new Paint();
    private static final Paint disabledPaint = new Paint();
    /**
     * Scratch rect that saves a drawable's bounds while it is drawn; it is only touched under the
     * iconCanvas lock.
     */
    private static final Rect oldBounds = new Rect();
    /**
     * One canvas is reused for every icon; createIconBitmap synchronizes on it, so icon rendering
     * from several threads runs one call at a time.
     */
    private static final Canvas iconCanvas = new Canvas();

    static {
        // PaintFlagsDrawFilter(clear, set) removes dithering and forces bitmap filtering on every
        // paint drawn through this canvas, so scaled icon bitmaps are smoothed.
        iconCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Only static members; the private constructor prevents instances.
     */
    private Utilities() {}


    public static boolean extraFlagEnabled = false;

    /**
     * 尝试通过 MIUI 的私有方式设置黑色状态栏字体/图标。
     * 如果成功设置黑色状态栏，返回 true，否则 false。
     */
    public static boolean setMiuiDarkStatusBar(Window window, boolean dark) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                // The vendor LayoutParams class and its dark-mode constant are found by
                // reflection; on builds without them Class.forName or getField throws, the catch
                // swallows it and the method returns false, which lets applyStatusBarStyle fall
                // back.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // For a static field the object argument of getInt is ignored, so passing the
                // Class object works.
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask: a value equal to the mask sets the bit,
                // and a value of 0 with the same mask clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //设置状态栏黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //恢复状态栏白色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                // Once the vendor flag is set, the platform light-status-bar flag is applied as
                // well. In the dark branch setSystemUiVisibility replaces every other visibility
                // bit with that one flag, while the light branch clears only that bit and keeps
                // the rest.
                if (dark) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    //恢复状态栏白色字体
                    int uiVis = window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(uiVis);
                }
                // True means the reflective calls went through, whether or not the flags have a
                // visible effect.
                return true;
            } catch (Exception e) { }
        }
        // Reached for a null window or any reflective failure.
        return false;
    }
    private static long nanosPerSecond = 1000000000;

    /**
     * 将图标绘制到统一尺寸的位图中，保持宽高比并按 scale 缩放。
     */
    public static Bitmap createIconBitmap(Drawable icon, float scale, Context context) {
        Bitmap bitmap;
        // All shared scratch state, including iconCanvas, oldBounds and the static icon sizes, is
        // used under this lock.
        synchronized (iconCanvas) {
            // The first call sizes everything from the context's resources, so the context must be
            // usable at that point.
            if (iconWidth == -1) {
                initStaticResources(context);
            }
            int width = iconWidth;
            int height = iconHeight;

            // A PaintDrawable is given the target box as its intrinsic size, so the aspect-ratio
            // step below sees a square. A BitmapDrawable whose bitmap has no density is set to the
            // display density, so its intrinsic size is measured in screen pixels.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap source = bitmapDrawable.getBitmap();
                if (source != null && source.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Fits the longer side to the box and shrinks the shorter side. Example: a 48x48 box
            // and a 96x48 source give ratio 2.0, so height = 48 / 2 = 24 and width stays 48.
            // Square sources and non-positive intrinsic sizes keep the full box.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // 保持原图宽高比
                float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }

            int textureWidth = iconTextureWidth;
            int textureHeight = iconTextureHeight;

            bitmap = null;
            try {
                // An Error thrown during allocation, such as OutOfMemoryError, is caught here and
                // leaves bitmap null.
                bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            } catch (Error e) {
            }
            Canvas canvas = iconCanvas;
            canvas.setBitmap(bitmap);

            // Centres the fitted box in the texture: a 48x48 texture and a 48x24 box give left = 0
            // and top = 12.
            int left = (textureWidth - width) / 2;
            int top = (textureHeight - height) / 2;

            try {
                Rect bounds = oldBounds;
                // The caller's bounds are copied out and put back after drawing, so the drawable
                // is left as it was passed in.
                bounds.set(icon.getBounds());
                icon.setBounds(left, top, left + width, top + height);
                canvas.save();
                // Scales around the texture centre, using integer halves. A scale above 1 grows
                // the icon toward the edges, and a scale below 1 leaves a margin.
                canvas.scale(scale, scale, textureWidth / 2, textureHeight / 2);
                icon.draw(canvas);
                canvas.restore();
                icon.setBounds(bounds);
                // Detaching the bitmap stops the shared canvas from keeping a reference to the
                // returned bitmap.
                canvas.setBitmap(null);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 先找出得分最高的色相，再在该色相中找出饱和度与亮度得分最高的颜色。
     */
    public static int findDominantColorByHue(Bitmap bitmap, int samples) {
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        // Picks the stride so that about `samples` pixels are read. For a 100x100 bitmap with
        // samples 100, sqrt(10000 / 100) = 10, so every 10th pixel on both axes is read, 10x10 =
        // 100 reads. The stride is clamped to at least 1.
        int sampleStride = (int) Math.sqrt((height * width) / samples);
        if (sampleStride < 1) {
            sampleStride = 1;
        }

        float[] hsv = new float[3];
        // One bucket for each whole degree of hue, 0 to 359. Each bucket adds up saturation times
        // value, so grey, dark or pale pixels add little.
        float[] hueScoreHistogram = new float[360];
        int bestHue = -1;
        float highScore = -1;

        for (int y = 0; y < height; y += sampleStride) {
            for (int x = 0; x < width; x += sampleStride) {
                int argb = bitmap.getPixel(x, y);
                int alpha = 0xFF & (argb >> 24);
                // Pixels under half opacity (alpha below 128) are left out of the hue vote.
                if (alpha < 0x80) {
                    // 忽略透明像素
                    continue;
                }
                Color.colorToHSV(argb | 0xFF000000, hsv);
                int hue = (int) hsv[0];
                if (hue < 0 || hue >= hueScoreHistogram.length) {
                    continue;
                }
                float score = hsv[1] * hsv[2];
                hueScoreHistogram[hue] += score;
                // bestHue follows the running maximum, so a tie goes to the hue that reached that
                // score first. If every sampled pixel is translucent, bestHue stays -1.
                if (hueScoreHistogram[hue] > highScore) {
                    highScore = hueScoreHistogram[hue];
                    bestHue = hue;
                }
            }
        }

        // The second pass keeps only pixels of the winning hue and groups them by their saturation
        // and value.
        SparseArray<Float> rgbScores = new SparseArray<>();
        // Opaque black is returned when no sampled pixel has the winning hue, for example when
        // bestHue is still -1.
        int bestColor = 0xFF000000;
        highScore = -1;
        for (int y = 0; y < height; y += sampleStride) {
            for (int x = 0; x < width; x += sampleStride) {
                int rgb = bitmap.getPixel(x, y) | 0xFF000000;
                Color.colorToHSV(rgb, hsv);
                int hue = (int) hsv[0];
                if (hue == bestHue) {
                    float saturation = hsv[1];
                    float value = hsv[2];
                    // Saturation fills the low digits and value the higher ones: s = 0.5 and v =
                    // 0.8 give 50 + 8000 = 8050. The result is the pixel whose group total first
                    // became the highest.
                    int bucket = (int) (saturation * 100) + (int) (value * 10000);
                    float score = saturation * value;
                    Float oldTotal = rgbScores.get(bucket);
                    if (oldTotal != null) {
                        score += oldTotal;
                    }
                    rgbScores.put(bucket, score);
                    if (score > highScore) {
                        highScore = score;
                        bestColor = rgb;
                    }
                }
            }
        }
        return bestColor;
    }

    static int[] paletteColors = {
            Color.RED, Color.GREEN, Color.BLUE
    };
    static int colorIndex = 0;

    private static final int[] locationBuffer = new int[2];
    private static final int[] offsetBuffer = new int[2];
    private static final float[] floatBuffer = new float[2];
    private static final Matrix transformMatrix = new Matrix();
    private static final Matrix inverseMatrix = new Matrix();
    private static Rect tempRect = new Rect();
    private static final int[] tempPosition = new int[2];

    /**
     * Returns true if the point ({@param x}, {@param y}) lies in {@param v}, extended by {@param slop}
     */
    public static boolean isPointInView(View v, float x, float y, float slop) {
        // x and y are in the view's own coordinates, with (0, 0) at its top-left, and slop widens
        // every edge. For a 100-wide view with slop 10, x is accepted from -10 up to, but not
        // including, 110.
        return (x >= -slop) && (y >= -slop) && (x < (v.getWidth() + slop)) &&
                (y < (v.getHeight() + slop));
    }


    public static int dpToPx(float dp, DisplayMetrics metrics) {
        // applyDimension multiplies dp by metrics.density, and Math.round rounds to the nearest
        // pixel: 10dp at density 2.625 gives 26.25, which becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Same as dpToPx, for integer dp values.
     */
    public static int pxFromDp(int dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    public static int spToPx(float sp, DisplayMetrics metrics) {
        // SP units follow the user's font scale as well as the density, so the result changes with
        // the system text size setting.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    /**
     * 获取沉浸式所需 StatusBar 高度
     */
    public static int getStatusBarOffset(Context context){
        // Same value as getStatusBarHeight.
        return getStatusBarHeight(context);
    }


    public static Uri getUriFromFilePath(Context context,String path) {
        if (path == null) {
            Log.e("Launcher.Utilities","getUriFromFilePath: path is null");
            return null;
        }
        // Only API 29 and above query MediaStore; older versions return null without a query. The
        // DATA column must equal path exactly, and the first matching row's _ID is appended to the
        // external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + " = ? ",
                    new String[]{path},
                    null
            );
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    }
                } finally {
                    // The finally block closes the cursor both after the early return and when no
                    // row matched.
                    cursor.close();
                }
            }
        }
        return null; // 返回 null 表示未找到或 SDK 版本过低
    }

    public static boolean hasNavigationBar(Resources res) {
        /* android common */
        final int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the framework has no such resource, and that counts as no
        // navigation bar.
        boolean hasNav = resourceId > 0 && res.getBoolean(resourceId);

        // If the qemu.hw.mainkeys system property can be read, it overrides the resource: "1"
        // means no bar and "0" forces one. Any other value, or a failing reflective call, keeps
        // the resource answer.
        try {
            Class systemPropertiesClass = SystemProperties.class;
            Method get = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) get.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Throwable ignored) {}
        return hasNav;
    }

    public static int getNavigationBarHeight(Resources res) {
        final int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the dimension is missing or hasNavigationBar reports no bar, so callers
        // can add the result without checking first.
        if (resourceId > 0 && hasNavigationBar(res)) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id leaves the result at 0, and a lookup exception is only printed,
        // which also leaves 0.
        if (resourceId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static void setImmersiveWindow(Window window) {
        try {
            final View decorView = window.getDecorView();
            // The status bar is hidden by a window flag and by system UI flags. The flags are
            // OR-ed into the decor view's existing visibility, so bits set earlier survive. Any
            // exception is swallowed.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions | decorView.getSystemUiVisibility());
            // On API 28 and above the content may also extend into cutouts on the short edges of
            // the screen.
            if (isSdkAtLeast28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
        }
    }

    public static void setCutoutModeShortEdges(Window window) {
        // Does nothing below API 28, where layoutInDisplayCutoutMode does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }


    /**
     * Lets the window draw into the display cutout.
     */
    public static void configureWindow(Window window) {
        setCutoutModeShortEdges(window);
    }

    public static void setupWindow(Window window) {
        // Same effect as configureWindow.
        configureWindow(window);
    }

    /**
     * Lays the content out behind transparent status and navigation bars. The activity applies
     * the insets itself.
     */
    public static void configureSystemBars(Window window) {
        // With decorFitsSystemWindows false the framework stops padding the content for the bars.
        // The transparent bar colours then let the content drawn behind them show through.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setupWindowBars(Window window) {
        // Same effect as configureSystemBars.
        configureSystemBars(window);
    }

    /**
     * For an edge-to-edge activity: pads its decor view by the system bars and the cutout.
     */
    public static void setupDecorView(View decorView) {
        applyDefaultInsetsPadding(decorView);
    }

    public static void applyWindowInsets(View view) {
        // Same effect as setupDecorView.
        setupDecorView(view);
    }

    /**
     * The icon drawn at the given scale, as createIconBitmap does.
     */
    public static Bitmap drawableToBitmap(Drawable icon, int scale, Context context) {
        // The int scale is widened to float, so only whole-number scale factors can be passed
        // through this overload.
        return createIconBitmap(icon, scale, context);
    }

    public static void initStaticResources(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;

        // getDimension returns pixels for the current density, and the cast truncates. The same
        // value becomes both the drawn icon box and the texture size, so at scale 1 a square icon
        // fills its bitmap.
        int iconSize = (int) resources.getDimension(R.dimen.app_icon_size);
        iconHeight = iconSize;
        iconWidth = iconSize;
        iconTextureHeight = iconSize;
        iconTextureWidth = iconSize;

        // The blur radius is 5dp in pixels; at density 3 it is 15px.
        blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
        glowColorPressedPaint.setColor(0xFFFFC300);
        glowColorFocusedPaint.setColor(0xFFFF8E00);

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0.2 keeps a fifth of the colour, and alpha 0x88 (136 of 255) makes disabled
        // drawing about half opaque.
        cm.setSaturation(0.2f);
        disabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        disabledPaint.setAlpha(0x88);
    }

    public static boolean isXiaomiDevice() {
        String brand = Build.BRAND;
        // Case-sensitive comparison against two fixed brand strings; any other spelling or
        // capitalisation returns false.
        return "Xiaomi".equals(brand) || "Redmi".equals(brand);
    }

    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 判断当前是否开启了黑暗模式
    public static boolean isNightMode(Context context) {
        // 获取当前系统设置的主题模式
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 检查是否开启了黑暗模式
        boolean isDarkTheme = (nightMode == Configuration.UI_MODE_NIGHT_YES);
        return isDarkTheme;
    }

    private static Path clipPath;

    public static void setClipPath(Path clipPath) {
        Utilities.clipPath = clipPath;
    }

    /**
     * Pads both the top and the bottom, including the navigation bar inset.
     */
    public static void applyDefaultInsetsPadding(View view) {
        applyInsetsPadding(view, true);
    }
    /**
     * Each time insets are dispatched, the listener replaces all four paddings, so any padding set
     * on the view beforehand is overwritten.
     */
    public static void applyInsetsPadding(View view, boolean nav) {
        // A null view is ignored without registering anything.
        if (view == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // The top uses whichever is larger, the status bar or the cutout: a 24px status
                // bar with an 80px cutout gives 80px. Left and right come from the navigation bar
                // only.
                int topPadding = Math.max(sysBars.top, cutout.top);
                int bottomPadding = nav ? systemBarsInsets.bottom : 0; // 处理底部间距

                v.setPadding(systemBarsInsets.left, topPadding, systemBarsInsets.right, bottomPadding);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int request) {
        // 1. 先尝试解析出明确的真实 Activity
        ComponentName comp = intent.resolveActivity(activity.getPackageManager());
        boolean success = false;

        if (comp != null) {
            // 2. 先给原始 intent 设置真实组件名
            intent.setComponent(comp);
            // 3. 直接以 startActivityForResult 的方式真正打开
            try {
                activity.startActivityForResult(intent, request);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }

        if (!success) {
            // 4. 如果无法直接打开，则创建一个 chooser
            Intent chooser = Intent.createChooser(intent, "");
            try {
                activity.startActivityForResult(chooser, request);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        // 1. 先尝试解析出明确指向的 Activity（若有）
        ComponentName comp = intent.resolveActivity(context.getPackageManager());
        boolean success = false;
        if (comp != null) {
            // As in startActivityForResultSafely, the caller's intent is changed to point at the
            // resolved component.
            intent.setComponent(comp);
            try {
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }

        if (!success) {
            // 2. 如果直接打不开，用 chooser
            Intent chooser = Intent.createChooser(intent, "");
            try {
                context.startActivity(chooser);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * @return 0: 未设置
     *         1: 通过 MIUI 私有方法设置深色文字
     *         3: 通过系统 api 设置深色文字
     */
    public static int applyStatusBarStyle(Activity activity) {
        // The reflective call is tried first; only when it fails does API 23 and above set the
        // light-status-bar flag together with LAYOUT_FULLSCREEN, replacing any other visibility
        // bits. Between API 19 and 22 a failed reflective call returns 0, and no path returns 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkStatusBar(activity.getWindow(), true)){
                return 1;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }
        return 0;
    }

    public static void setActivityDarkStatusBar(Activity ctx, boolean isDarkStatusBar) {
        // A null activity or a missing window makes this a no-op.
        if (ctx == null) {
            return;
        }

        if (ctx.getWindow() == null) {
            return;
        }
        setWindowDarkStatusBar(ctx.getWindow(), isDarkStatusBar);
    }

    public static void setWindowDarkStatusBar(Window window, boolean isDarkStatusBar){
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();

        // 优先使用 WindowInsetsController 处理 Android 11+ 系统
        if (isSdkAtLeast30 && window.getInsetsController() != null) {
            WindowInsetsController controllerCompat = window.getInsetsController();
            if (controllerCompat != null) {
                if (isDarkStatusBar) {
                    // The mask is APPEARANCE_LIGHT_STATUS_BARS. A value of 0 clears that bit when
                    // isDarkStatusBar is true, and a value equal to the mask sets it when false.
                    controllerCompat.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    controllerCompat.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        } else {
            // 处理 Android 6.0 到 Android 10
            if (isSdkAtLeast23) {
                // Sets the whole visibility word to one of two fixed values, discarding flags set
                // earlier; below API 23 nothing changes.
                decorView.setSystemUiVisibility(isDarkStatusBar ? 0x80000400 : 0x80002400);
            }

        }
    }
}
