/*
 * Themes launcher app icons. setTheme loads a named theme's bitmaps from a downloaded folder or
 * from bundled assets under "love/<theme>/": backs, a mask, overlays, colour-keyed shape sets and
 * add icons. It also parses the theme's "pathString" JSON into outlines, points and relations.
 * bindIcon takes an ImageView tagged with a ComponentKey, themes the matching launcher icon on a
 * background thread and posts the result back to the main looper. applyThemeStyle chooses the back
 * and overlay bitmaps and hands them to composeIconWithPath or composeIcon, which scale the icon
 * into the mask's transparent window and cut it out with PorterDuff modes. iconBounds,
 * invertedDrawable, the hue tables and the static offsets are worked out on first use and reset by
 * setTheme.
 */
package com.midelor.freestyle.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.lib.request.PrefUtils;
import com.midelor.compat.ComponentKey;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ColorExtractor;
import com.midelor.util.IOUtil;
import com.midelor.util.IconNormalizer;
import com.midelor.util.PathUtils;
import com.midelor.util.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathThemeStyleHelper {
    /**
     * Static, so every instance shares these values. They give how far the centre of the mask's
     * transparent window sits from the mask's centre, as a fraction of its size.
     * composeIconWithPath sets them and setTheme zeroes them. Example: bounds with left 10 and
     * width 60 on a 100-wide mask give (10 + 30) / 100 - 0.5 = -0.1.
     */
    public static float iconOffsetX;
    public static float iconOffsetY;
    /**
     * Holds up to four iconback*.png bitmaps from setTheme. Without shape sets, applyThemeStyle
     * picks one at random for each icon.
     */
    public final ArrayList backDrawables = new ArrayList();
    /**
     * The theme's iconmask.png, or null. applyThemeStyle passes it as the cut-out shape (upon) to
     * composeIconWithPath and as srcIcon to composeIcon.
     */
    public BitmapDrawable iconMask = null;
    /**
     * One Path per string in the JSON "paths" array, in file order.
     */
    private final ArrayList paths = new ArrayList<Path>();
    /**
     * Built from the flat JSON "points" array, read as x,y pairs.
     */
    private final ArrayList points = new ArrayList<PointF>();
    private float pathOffsetY = 0.1f;
    /**
     * Maps a point index to a list of ints. It is filled only when the "relation" array has
     * exactly one entry per point.
     */
    private final SparseArray relations = new SparseArray<ArrayList<Integer>>();
    /**
     * addItems, decorations and decorationIds hold the ints of "add_item", "draw_decoration" and
     * "draw_decoration_id".
     */
    private final ArrayList addItems = new ArrayList<>();
    private final ArrayList decorations = new ArrayList<>();
    private final ArrayList decorationIds = new ArrayList<>();
    private String pathColor = "0xFFFFFFFF";
    /**
     * Maps a ComponentKey to a CacheEntry. bindIcon creates entries, and loadIcon fills them on a
     * background thread.
     */
    private final HashMap entryCache = new HashMap();
    private final Context context;
    /**
     * Bound to the main looper, so bitmaps produced on background threads reach views on the UI
     * thread.
     */
    private final Handler handler;
    /**
     * Maps each hue key (0, 60, 120, 180, 240, 320) to a back shape; getBackDrawable builds it
     * lazily. getBackDrawable reorders hues, which holds the same keys, on every call.
     */
    protected SparseArray backByHue = new SparseArray();
    protected ArrayList hues = new ArrayList();
    /**
     * These are the overlay counterparts of backByHue and hues, used by getUponDrawable.
     */
    private final SparseArray uponByHue = new SparseArray();
    private final ArrayList uponHues = new ArrayList();
    /**
     * Parsed from "all_path"; it is null when the key is empty or parsing fails.
     */
    private Path path;
    /**
     * Holds the iconback_*_type_var_shape bitmaps, keyed by file name without ".png". setTheme
     * fills the map only when the black shape exists.
     */
    protected HashMap shapeDrawables;
    /**
     * Holds the overlay shape set, keyed and filled like shapeDrawables but for iconupon_* files.
     */
    private HashMap uponShapes;
    private String themeName;
    private BitmapDrawable invertedDrawable = null;// 图标反向Drawable，减少创建
    /**
     * The mask's or overlay's transparent window, grown by one pixel on each side. A width of 0
     * means not yet measured, and the next compose call measures it.
     */
    private Rect iconBounds = new Rect();
    /**
     * From "bg_scale"; it falls back to 0.82 when absent or not positive.
     */
    private float bgScale;
    private Drawable pathBackground;
    /**
     * Holds up to four iconupon*.png overlays, picked at random when no overlay shape set applies.
     */
    private ArrayList uponDrawables = new ArrayList();
    private BitmapDrawable folderBackground;
    /**
     * Holds up to four icon_add*.png bitmaps, served by getRandomAddDrawable.
     */
    private ArrayList addDrawables;

    public PathThemeStyleHelper(Context context) {
        this.context = context;
        // Uses the main looper, not the caller's, so the constructor may run on any thread while
        // posts still reach the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private Bitmap applyThemeStyle(Context context, Bitmap src) {
        // The "none" theme returns the original bitmap, not a copy.
        if (TextUtils.equals(themeName, "none")) {
            return src;
        }

        if (src == null) {
            return null;
        }
        // A new Random is made per call, so each icon gets its own independent pick among the
        // loaded backs.
        BitmapDrawable pathBackDrawable = null;
        if (backDrawables.size() > 0) {
            pathBackDrawable = (BitmapDrawable) backDrawables.get(new Random().nextInt(backDrawables.size()));
        }

        Bitmap pathBackBitmap = null;
        Bitmap maskBitmap = null;
        Bitmap pathUponBitmap = null;

        BitmapDrawable pathUponDrawable = null;
        if (uponDrawables.size() > 0) {
            pathUponDrawable = (BitmapDrawable) uponDrawables.get(new Random().nextInt(uponDrawables.size()));
        }

        BitmapDrawable maskBgDrawable = iconMask;
        if (maskBgDrawable != null) {
            maskBitmap = maskBgDrawable.getBitmap();
        }

        HashMap pathUponShapes = uponShapes;

        // Back branch: used when a random back or a shape set exists. If neither exists, a mask
        // alone leads to composeIcon, and with no mask the icon is only redrawn.
        if (pathBackDrawable != null || (shapeDrawables != null && shapeDrawables.size() > 0)) {
            // A non-empty shape set takes priority over the random back, so the back follows the
            // icon's colour.
            if (shapeDrawables != null && shapeDrawables.size() > 0) {
                // 获取和icon亮度、色相比较近的back
                pathBackBitmap = ((BitmapDrawable) getBackDrawable(src)).getBitmap();
            } else {
                pathBackBitmap = pathBackDrawable.getBitmap();
            }
            if (pathUponShapes != null && pathUponShapes.size() > 0) {
                // 获取和icon亮度、色相比较近的upon
                pathUponBitmap = ((BitmapDrawable) getUponDrawable(src)).getBitmap();
            } else if (pathUponDrawable != null) {
                pathUponBitmap = pathUponDrawable.getBitmap();
            }
            // composeIconWithPath recycles its srcIcon, so it is given a mutable ARGB_8888 copy
            // and src stays usable. If the copy fails, the icon is returned unthemed.
            Bitmap maskIcon = null;
            try {
                maskIcon = src.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return src;
            }
            Bitmap resultBitmap = null;
            try {
                // Argument mapping: the back is drawn as the full background, the icon copy is
                // inset and cut, the overlay is drawn on top, and the mask both sets the window
                // and punches holes. 0.80 is the icon scale used when there is no mask.
                resultBitmap = composeIconWithPath(pathBackBitmap, maskIcon,
                        pathUponBitmap, maskBitmap, 0.80f, false);
            } catch (Exception e) {
            }
            // A null result, from an exception or a recycled input, falls through to return the
            // untouched src.
            if (resultBitmap != null) {
                return resultBitmap;
            }
        } else if (maskBgDrawable != null) {
            Bitmap upon = null;
            if (pathUponShapes != null && pathUponShapes.size() > 0) {
                // 获取和icon亮度、色相比较近的upon
                upon = ((BitmapDrawable) getUponDrawable(src)).getBitmap();
            } else if (pathUponDrawable != null) {
                upon = pathUponDrawable.getBitmap();
            }
            Bitmap maskIcon = null;
            try {
                maskIcon = src.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return src;
            }

            Bitmap resultBitmap = composeIcon(maskIcon, maskBitmap, upon);
            if (resultBitmap != null) {
                return resultBitmap;
            }
        } else {
            // With no back and no mask, the icon is only re-rendered through
            // Utilities.drawableToBitmap with a scale argument of 1.
            src = Utilities.drawableToBitmap(new BitmapDrawable(context.getResources(), src), 1, context);
        }
        return src;
    }

    private BitmapDrawable getAssetsDrawable(AssetManager assetManager, String fileName) {
        // A downloaded copy of a theme file takes precedence over the bundled asset
        if (fileName.startsWith("love/")) {
            // Strips the prefix to get the name inside the downloaded folder, so
            // "love/foo/iconback.png" becomes "foo/iconback.png".
            String relativeName = fileName.replaceFirst("love/", "");
            File fileTemp = PrefUtils.INSTANCE.getLoveWallpaperDirPath(context, relativeName);
            if (fileTemp.exists()) {
                try {
                    InputStream in = new FileInputStream(fileTemp);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    IOUtil.closeStream(in);
                    return new BitmapDrawable(bitmap);
                } catch (Exception e) {
                }
            }
        }
        // Falls back to the bundled asset. AssetManager.open throws for a missing file, which
        // yields null, and setTheme treats null as "not in this theme".
        try {
            InputStream in = assetManager.open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            IOUtil.closeStream(in);
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
        }
        return null;
    }

    private Drawable getBackDrawable(Bitmap bitmap) {
        // The dominant colour comes first. When none is found, the fallback colour is used, so
        // mainColor always holds some colour.
        int mainColor = ColorExtractor.findDominantColor(bitmap);
        if (mainColor == ColorExtractor.NO_COLOR) {
            mainColor = ColorExtractor.findFallbackColor(bitmap);
        }
        // Forces alpha to 255 so the colour is treated as fully opaque before the HSV conversion.
        mainColor |= 0xff000000;

        float[] rgb = new float[3];
        // Despite its name, the array receives hue in [0, 360), saturation and value, each of the
        // last two in [0, 1].
        Color.colorToHSV(mainColor, rgb);

        Drawable drawable = null;
        // Dark icons, with value at or below 0.25, get the black shape whatever their hue.
        if (rgb[2] <= 0.25) {
            drawable = (Drawable) shapeDrawables.get("iconback_black_type_var_shape");
        } else {
            // Pale, bright icons get the white shape: saturation under 0.2 and value over 0.75.
            if (rgb[1] < 0.2 && rgb[2] > 0.75) {
                drawable = (Drawable) shapeDrawables.get("iconback_white_type_var_shape");
            } else {
                final int hue = (int) rgb[0];
                // The table is built once per theme, since setTheme clears it. Colours missing
                // from the theme are stored as null and skipped by the search below.
                if (backByHue.size() == 0) {
                    backByHue.put(0, shapeDrawables.get("iconback_red_type_var_shape"));
                    backByHue.put(60, shapeDrawables.get("iconback_yellow_type_var_shape"));
                    backByHue.put(120, shapeDrawables.get("iconback_green_type_var_shape"));
                    backByHue.put(180, shapeDrawables.get("iconback_cyan_type_var_shape"));
                    backByHue.put(240, shapeDrawables.get("iconback_blue_type_var_shape"));
                    backByHue.put(320, shapeDrawables.get("iconback_purple_type_var_shape"));
                    hues.add(0);
                    hues.add(60);
                    hues.add(120);
                    hues.add(180);
                    hues.add(240);
                    hues.add(320);
                }
                // Sorts the hue keys by circular distance to the icon's hue. Example: hue 350 is
                // 10 from 0 (since 350 is over 180, it counts as 360 - 350) and 30 from 320, so
                // the red key comes first.
                Collections.sort(hues, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer one, Integer other) {
                        int diff1 = Math.abs(one - hue);
                        int diff2 = Math.abs(other - hue);
                        int diff = diff1 > 180 ? 360 - diff1 : diff1;
                        diff -= (diff2 > 180 ? 360 - diff2 : diff2);
                        return diff;
                    }
                });
                // Takes the nearest key that has a shape. An absent colour therefore passes to the
                // next nearest one.
                for (int i = 0; i < hues.size(); i++) {
                    Integer resolvedHue = (Integer) hues.get(i);
                    drawable = (Drawable) backByHue.get(resolvedHue);
                    if (drawable != null) {
                        break;
                    }
                }
            }
        }
        // Fallback order is white shape, black shape, then a random plain back. The result is null
        // only when all three are missing.
        if (drawable == null) {
            drawable = (Drawable) shapeDrawables.get("iconback_white_type_var_shape");
        }
        if (drawable == null) {
            drawable = (Drawable) shapeDrawables.get("iconback_black_type_var_shape");
        }
        if (drawable == null && !this.backDrawables.isEmpty()) {
            drawable = (Drawable) backDrawables.get(new Random().nextInt(backDrawables.size()));
        }
        return drawable;
    }

    /**
     * Same colour matching as getBackDrawable, applied to uponShapes. The last fallback is a
     * random entry from uponDrawables.
     */
    private Drawable getUponDrawable(Bitmap bitmap) {
        int mainColor = ColorExtractor.findDominantColor(bitmap);
        if (mainColor == ColorExtractor.NO_COLOR) {
            mainColor = ColorExtractor.findFallbackColor(bitmap);
        }
        mainColor |= 0xff000000;

        float[] rgb = new float[3];
        Color.colorToHSV(mainColor, rgb);

        Drawable drawable = null;
        if (rgb[2] <= 0.25) {
            drawable = (Drawable) uponShapes.get("iconupon_black_type_var_shape");
        } else {
            if (rgb[1] < 0.2 && rgb[2] > 0.75) {
                drawable = (Drawable) uponShapes.get("iconupon_white_type_var_shape");
            } else {
                final int hue = (int) rgb[0];
                if (uponByHue.size() == 0) {
                    uponByHue.put(0, uponShapes.get("iconupon_red_type_var_shape"));
                    uponByHue.put(60, uponShapes.get("iconupon_yellow_type_var_shape"));
                    uponByHue.put(120, uponShapes.get("iconupon_green_type_var_shape"));
                    uponByHue.put(180, uponShapes.get("iconupon_cyan_type_var_shape"));
                    uponByHue.put(240, uponShapes.get("iconupon_blue_type_var_shape"));
                    uponByHue.put(320, uponShapes.get("iconupon_purple_type_var_shape"));
                    uponHues.add(0);
                    uponHues.add(60);
                    uponHues.add(120);
                    uponHues.add(180);
                    uponHues.add(240);
                    uponHues.add(320);
                }
                Collections.sort(uponHues, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer one, Integer other) {
                        int diff1 = Math.abs(one - hue);
                        int diff2 = Math.abs(other - hue);
                        int diff = diff1 > 180 ? 360 - diff1 : diff1;
                        diff -= (diff2 > 180 ? 360 - diff2 : diff2);
                        return diff;
                    }
                });
                for (int i = 0; i < uponHues.size(); i++) {
                    Integer resolvedHue = (Integer) uponHues.get(i);
                    drawable = (Drawable) uponByHue.get(resolvedHue);
                    if (drawable != null) {
                        break;
                    }
                }
            }
        }
        if (drawable == null) {
            drawable = (Drawable) uponShapes.get("iconupon_white_type_var_shape");
        }
        if (drawable == null) {
            drawable = (Drawable) uponShapes.get("iconupon_black_type_var_shape");
        }
        if (drawable == null) {
            if (uponDrawables.size() > 0) {
                drawable = (Drawable) uponDrawables.get(new Random().nextInt(uponDrawables.size()));
            }
        }
        return drawable;
    }

    /**
     * Returns [0]: 1 if the opaque extent is alike on both axes, else -1;
     * [1]: scale factor; [2]: 1 if the shape looks round, else -1;
     * [3]: the corner color if all four corners agree, else -1.
     */
    public static float[] analyzeIcon(Bitmap bitmap) {
        // Returns all zeros when the bitmap is null or recycled.
        float[] rlt = new float[4];
        if (bitmap != null && !bitmap.isRecycled()) {
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            double endLeft = 0;
            boolean endLeftFlag = false;
            double originLeft = 0;
            boolean originLeftFlag = false;
            int alphaWthHcount = 0;
            int alphaHthWcount = 0;
            int mainColor = -1;
            // Scans the diagonal up to min(w, h), sampling the middle row, the middle column and
            // the pixel (i, i) at each step.
            for (int i = 0; i < w && i < h; i++) {
                int colorWidth = bitmap.getPixel(i, h / 2);
                // Counts strongly opaque pixels (alpha at least 200) across the middle row. The
                // next count does the same down the middle column.
                if (colorWidth != 0 && Color.alpha(colorWidth) >= 200)
                    alphaWthHcount++;
                int colorHeight = bitmap.getPixel(w / 2, i);
                if (colorHeight != 0 && Color.alpha(colorHeight) >= 200)
                    alphaHthWcount++;

                // originLeft counts the transparent pixels at the top of the middle column before
                // the first visible one, which is the shape's top inset.
                if (i < w / 2) {
                    if (!originLeftFlag && Color.alpha(colorHeight) == 0) {
                        originLeft += 1;
                    } else {
                        originLeftFlag = true;
                    }
                }

                int colorEndLine = bitmap.getPixel(i, i);
                if (i < w / 2) {
                    if (!endLeftFlag && Color.alpha(colorEndLine) == 0) {
                        // endLeft is the distance from the corner along the 45-degree diagonal, i
                        // times the square root of 2, up to the last transparent diagonal pixel.
                        endLeft = ((double) i / Math.cos(Math.PI / 4));
                    } else {
                        // At the first visible diagonal pixel, the code samples four points 4
                        // pixels further in, mirrored into each corner. If their red, green and
                        // blue each vary by at most 5, the top-left sample becomes the corner
                        // colour.
                        if (!endLeftFlag) {
                            int offset = 4;
                            if (i + offset >= w) {
                                offset = 0;
                            }
                            // getPixel throws for coordinates outside the bitmap. The catch leaves
                            // mainColor unchanged, and the corner search still ends.
                            try {
                                int color = bitmap.getPixel(i + offset, i + offset);
                                int offsetLR = w - i - offset;
                                int offsetUB = h - i - offset;
                                int colorLeftUp = color;
                                int colorRightUp = bitmap.getPixel(offsetLR, i + offset);
                                int colorLeftBottom = bitmap.getPixel(i + offset, offsetUB);
                                int colorBottomRight = bitmap.getPixel(offsetLR, offsetUB);
                                int maxRed = Math.max(Math.max(Color.red(colorLeftUp), Color.red(colorLeftBottom)),
                                        Math.max(Color.red(colorRightUp), Color.red(colorBottomRight)));
                                int minRed = Math.min(Math.min(Color.red(colorLeftUp), Color.red(colorLeftBottom)),
                                        Math.min(Color.red(colorRightUp), Color.red(colorBottomRight)));
                                int maxBlue = Math.max(Math.max(Color.blue(colorLeftUp), Color.blue(colorLeftBottom)),
                                        Math.max(Color.blue(colorRightUp), Color.blue(colorBottomRight)));
                                int minBlue = Math.min(Math.min(Color.blue(colorLeftUp), Color.blue(colorLeftBottom)),
                                        Math.min(Color.blue(colorRightUp), Color.blue(colorBottomRight)));
                                int maxGreen = Math.max(Math.max(Color.green(colorLeftUp), Color.green(colorLeftBottom)),
                                        Math.max(Color.green(colorRightUp), Color.green(colorBottomRight)));
                                int minGreen = Math.min(Math.min(Color.green(colorLeftUp), Color.green(colorLeftBottom)),
                                        Math.min(Color.green(colorRightUp), Color.green(colorBottomRight)));
                                boolean maxR = Math.abs(maxRed - minRed) <= 5;
                                boolean maxBG = Math.abs(maxBlue - minBlue) <= 5;
                                boolean maxGG = Math.abs(maxGreen - minGreen) <= 5;
                                if (maxR && maxBG && maxGG)
                                    mainColor = color;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            endLeftFlag = true;
                        }
                    }
                }
            }
            // Compares the radius measured along the diagonal with the one measured from the top.
            // Example: a 100-pixel circle gives an endLeft of about 19.8, so 70.7 - 19.8 truncates
            // to 50, matching 50 - 0 = 50, and the shape reads as round. A full square gives about
            // 70 against 50 and reads as not round.
            double left = w / Math.cos(Math.PI / 4);
            int endDiameter = (int) (left / 2 - endLeft);
            int originDiameter = (int) (w / 2 - originLeft);
            if (Math.abs(endDiameter - originDiameter) < 4) {
                rlt[2] = 1;
            } else {
                rlt[2] = -1;
            }
            // Both coverage ratios must agree within 0.01 and exceed 0.45 for the extent to count
            // as alike on both axes.
            float alp = alphaWthHcount * 1.0f / w;
            float alpH = alphaHthWcount * 1.0f / h;
            if (Math.abs(alp - alpH) < 0.01f && Math.min(alp, alpH) > 0.45f) {
                rlt[0] = 1;
            } else {
                rlt[0] = -1;
            }
            // The scale is 1.05 divided by the smaller coverage, times 1.3 for round shapes.
            // Example: 80 of 100 pixels gives 1.3125, and if round, 1.70625.
            float min = Math.min(alphaHthWcount, alphaWthHcount) * 1.0f / h;
            float space = 1.05f / min;
            rlt[1] = space;
            if (rlt[2] == 1f) {
                rlt[1] = space * 1.3f;
            }
            // Keeps -1 when the corners disagree; as an ARGB int, -1 is opaque white.
            rlt[3] = mainColor;
        }
        return rlt;
    }

    /**
     * Runs on the main thread through handler and assumes the view is an ImageView.
     */
    private static void setBitmapOnView(View view, CacheEntry entry) {
        ((ImageView) view).setImageBitmap(entry.bitmap);
    }

    /**
     * Runs on a background thread. It resolves the component's launcher activity for the key's
     * user, renders its icon at density 480 and keeps both the plain and themed bitmaps. When the
     * activity does not resolve, entry.bitmap stays null, so a later bindIcon tries again.
     */
    private void loadIcon(ComponentKey cacheKey, CacheEntry entry, View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(cacheKey.componentName);
        LauncherActivityInfoCompat info = LauncherAppsCompat.getInstance(context).resolveActivity(intent, cacheKey.user);
        if (info != null) {
            Bitmap bitmap = entry.sourceBitmap = Utilities.drawableToBitmap(info.getIcon(context, 480), 1, context);
            entry.bitmap = applyThemeStyle(context, bitmap);
            handler.post(() -> setBitmapOnView(view, entry));
        }
    }

    // Draws srcBitmap into position and, unless ini is set, punches shapeBitmap out of it
    protected static Bitmap cutOutBitmap(Bitmap srcBitmap,
                                         Bitmap shapeBitmap, Rect position, boolean ini) {

        // With no source or no shape, the source is returned as is and not recycled.
        if (srcBitmap == null || shapeBitmap == null) {
            return srcBitmap;
        }
        if (shapeBitmap.isRecycled()) {
            return srcBitmap;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Paint paint = new Paint();
        // The output always matches the source's size, whatever the position rectangle is.
        Bitmap maskedBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvaTempMasked = new Canvas(maskedBitmap);
        canvaTempMasked.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect mSrcRect = new Rect(0, 0, width, height);
        Rect mDesRect = new Rect(0, 0, width, height);

        // Scales the whole source into position, which may be smaller than the output and
        // off-centre.
        canvaTempMasked.drawBitmap(srcBitmap, mSrcRect, position, paint);
        if (!ini) {
            Rect rect = new Rect(0, 0, shapeBitmap.getWidth(),
                    shapeBitmap.getHeight());
            maskedBitmap.setHasAlpha(true);
            // DST_OUT erases the drawn source wherever the shape is opaque. The shape is stretched
            // over the whole output, so only its transparent window lets the source show.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvaTempMasked.drawBitmap(shapeBitmap, rect, mDesRect, paint);

        }
        // The source is recycled once drawn, so callers must not use srcBitmap after a call that
        // reaches this point.
        if (!srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        return maskedBitmap;
    }

    public void bindIcon(View view) {
        if (view instanceof ImageView) {
            // The view's tag must be a ComponentKey. Untagged views are ignored.
            ComponentKey cacheKey = (ComponentKey) view.getTag();
            if (cacheKey == null) return;
            CacheEntry entry = (CacheEntry) entryCache.get(cacheKey);
            // A ready themed bitmap is set synchronously. Otherwise each call starts a background
            // load for the key's shared entry.
            if (entry != null && entry.bitmap != null) {
                ((ImageView) view).setImageBitmap(entry.bitmap);
            } else {
                if (entry == null) {
                    entry = new CacheEntry();
                    entryCache.put(cacheKey, entry);
                }
                CacheEntry finalEntry = entry;
                AsynHttpRequest.runInBackground(() -> loadIcon(cacheKey, finalEntry, view));
            }
        }
    }

    /**
     * Returns null when the theme had no icon_add*.png files.
     */
    public BitmapDrawable getRandomAddDrawable() {
        if (CollectionUtils.isNotEmpty(addDrawables)) {
            return (BitmapDrawable) addDrawables.get(new Random().nextInt(addDrawables.size()));
        }
        return null;
    }

    public Drawable getPathBackground() {
        return pathBackground;
    }

    /** The theme's slot paths ("paths" of pathString). */
    public ArrayList getPaths() {
        return paths;
    }

    /** The theme's whole outline ("all_path" of pathString), or null. */
    public Path getPath() {
        return path;
    }

    public ArrayList getPoints() {
        return points;
    }

    public Bitmap composeIcon(Bitmap src, final Bitmap srcIcon, Bitmap shadowIcon) {
        if (src != null && srcIcon != null && !srcIcon.isRecycled()) {
            // Here src is the icon, srcIcon the mask and shadowIcon the overlay.
            float[] space = analyzeIcon(src);
            // On the first call of a theme, the code paints white, then erases it through the mask
            // with DST_OUT, which leaves the mask inverted. That is kept as invertedDrawable, and
            // its bounds become iconBounds.
            if (iconBounds.width() == 0) {
                Bitmap bitmap = Bitmap.createBitmap(srcIcon.getWidth(), srcIcon.getHeight(),
                        Bitmap.Config.ARGB_8888);
                bitmap.setDensity(srcIcon.getDensity());
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawColor(0xFFFFFFFF);
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(srcIcon, 0, 0, paint);

                invertedDrawable = new BitmapDrawable(context.getResources(), bitmap);
                IconNormalizer iconNormalizer = IconNormalizer.getInstance(context);
                Rect[] mTempRectArray = iconNormalizer.getBounds(bitmap);
                iconBounds = mTempRectArray[0];
                iconBounds.top -= 1;
                iconBounds.left -= 1;
                iconBounds.right += 1;
                iconBounds.bottom += 1;
            }

            float scaleW = 1f, scaleH = 1f;
            // Each ratio is the window's share of the mask divided by the content's share of the
            // icon. Example: a window 80 of 100 wide and content 60 of 120 wide give 0.8 / 0.5 =
            // 1.6.
            if (iconBounds.width() != 0) {
                Rect[] mTempRectArray = IconNormalizer.getInstance(context).getBounds(src);
                float scaleWidth = iconBounds.width() * 1f / srcIcon.getWidth()
                        / (mTempRectArray[0].width() * 1f / src.getWidth());
                float scaleHeight = iconBounds.height() * 1f / srcIcon.getHeight()
                        / (mTempRectArray[0].height() * 1f / src.getHeight());
                scaleW = Math.max(scaleWidth, scaleHeight);
                scaleH = Math.min(scaleWidth, scaleHeight);
            }

            Canvas canvas = new Canvas();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            // Full-bleed icons that are not round are scaled up by the larger ratio with no
            // backdrop. All others are shrunk by the smaller ratio times 0.8 over a tinted
            // backdrop.
            if (space[0] > 0 && space[2] != 1) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(src);
                bitmapDrawable.setBounds(rect);
                Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                canvas.save();
                canvas.scale(scaleW, scaleW, rect.width() / 2, rect.height() / 2);
                bitmapDrawable.draw(canvas);
                canvas.restore();
                BitmapDrawable maskDrawable = new BitmapDrawable(srcIcon);
                maskDrawable.setBounds(rect);
                // Erases whatever falls under the mask's opaque parts, so only the window stays.
                maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                maskDrawable.draw(canvas);
                if (shadowIcon != null) {
                    int shadowIconW = shadowIcon.getWidth(),
                            shadowIconH = shadowIcon.getHeight();
                    Rect mSrcRect = new Rect(0, 0, shadowIconW, shadowIconH);
                    // The overlay is stretched over the whole output, on top of the cut icon.
                    canvas.drawBitmap(shadowIcon, mSrcRect, rect, null);
                }
                return bitmap;
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(src);
                bitmapDrawable.setBounds(rect);
                Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                canvas.save();
                // The inverted mask is tinted with the corner colour from analyzeIcon and drawn
                // before scaling, so it fills the window at full size behind the icon.
                if (invertedDrawable != null) {
                    invertedDrawable.setBounds(rect);
                    invertedDrawable.setColorFilter((int) space[3], PorterDuff.Mode.SRC_ATOP);
                    invertedDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    invertedDrawable.draw(canvas);
                }
                canvas.scale(scaleH * 0.80f, scaleH * 0.80f, rect.width() / 2, rect.height() / 2);
                bitmapDrawable.draw(canvas);
                canvas.restore();
                BitmapDrawable maskDrawable = new BitmapDrawable(srcIcon);
                maskDrawable.setBounds(rect);
                maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                maskDrawable.draw(canvas);
                if (shadowIcon != null) {
                    int shadowIconW = shadowIcon.getWidth(),
                            shadowIconH = shadowIcon.getHeight();
                    Rect mSrcRect = new Rect(0, 0, shadowIconW, shadowIconH);
                    canvas.drawBitmap(shadowIcon, mSrcRect, rect, null);
                }
                return bitmap;
            }
        }
        return src;
    }

    public Bitmap composeIconWithPath(Bitmap src, final Bitmap srcIcon,
                                      Bitmap shadowIcon, Bitmap upon, float defaultSpace, boolean isOverlay) {
        // With no back, the overlay is returned (possibly null). A missing icon, or a recycled
        // overlay, yields null.
        if (src == null || src.isRecycled()) {
            return shadowIcon;
        }
        if (srcIcon == null || srcIcon.isRecycled()) {
            return null;
        }
        if (shadowIcon != null && shadowIcon.isRecycled()) {
            return null;
        }
        // The output always has the icon's size. Back, mask and overlay are all stretched to it.
        int iW = srcIcon.getWidth();
        int iH = srcIcon.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(iW, iH,
                Bitmap.Config.ARGB_8888);
        // On the first call with a mask, its window is measured as in composeIcon and the static
        // offsets are derived from the window's centre.
        if (iconBounds.width() == 0 && upon != null) {
            Bitmap tempBitmap = Bitmap.createBitmap(upon.getWidth(),
                    upon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(0xFFFFFFFF);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(upon, null, new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight()), paint);

            IconNormalizer iconNormalizer = IconNormalizer.getInstance(context);
            Rect[] mTempRectArray = iconNormalizer.getBounds(tempBitmap);
            iconBounds = mTempRectArray[0];
            iconBounds.top -= 1;
            iconBounds.left -= 1;
            iconBounds.right += 1;
            iconBounds.bottom += 1;

            iconOffsetY = 1f * (iconBounds.top + (iconBounds.height() >> 1)) / upon.getHeight() - 0.5f;
            iconOffsetX = 1f * (iconBounds.left + (iconBounds.width() >> 1)) / upon.getWidth() - 0.5f;
        }

        float scale;
        // With a mask, the scale matches the icon's content to the window. Icon sizes are capped
        // at IconNormalizer's icon size, the larger ratio is used, and the scale is cut by 0.8
        // when analyzeIcon finds the extent unlike on the two axes. Without a mask, defaultSpace
        // is used.
        if (iconBounds.width() != 0 && upon != null) {
            IconNormalizer iconNormalizer = IconNormalizer.getInstance(context);
            Rect[] mTempRectArray = iconNormalizer.getBounds(srcIcon);
            float w = iW < iconNormalizer.getIconSize() ? iW : iconNormalizer.getIconSize();
            float h = iH < iconNormalizer.getIconSize() ? iH : iconNormalizer.getIconSize();
            float scaleWidth = iconBounds.width() * 1f / upon.getWidth()
                    / (mTempRectArray[0].width() * 1f / w);
            float scaleHeight = iconBounds.height() * 1f / upon.getHeight()
                    / (mTempRectArray[0].height() * 1f / h);
            scale = Math.max(scaleWidth, scaleHeight);
            float[] analyResult = analyzeIcon(srcIcon);
            if (analyResult[0] != 1) {
                scale *= 0.8f;
            }
        } else {
            scale = defaultSpace;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();

        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // Rounded up, so a 100-pixel icon at scale 0.7 becomes a 70-pixel rectangle.
        int scale9patchW = (int) Math.ceil(iW * scale);
        int scale9patchH = (int) Math.ceil(iH * scale);

        Rect paintPosition = new Rect(0, 0, srcW, srcH);
        Rect mSrcIconRect = new Rect(0, 0, iW, iH);
        Rect mSrcRect = new Rect(0, 0,
                srcIcon.getWidth(), srcIcon.getHeight());
        // Without a mask, the icon is centred at defaultSpace. Example: 192 pixels at 0.8 gives
        // 153 and the rectangle (19, 19, 172, 172).
        int overlayW = (int) (srcIcon.getWidth() * defaultSpace);
        int overlayH = (int) (srcIcon.getHeight() * defaultSpace);
        Rect mTempOverlayRect = new Rect((iW - overlayW) / 2,
                (iH - overlayH) / 2, (iW + overlayW) / 2,
                (iH + overlayH) / 2);
        int iconPosX = 0;
        int iconPosY = 0;
        if (upon != null) {
            iconPosX = (int) Math.ceil(iW * iconOffsetX);
            iconPosY = (int) Math.ceil(iH * iconOffsetY);
        }
        // The scaled rectangle is centred, then moved by the window's offset. Example: 100 pixels,
        // scale 0.7 and iconOffsetX 0.05 give left 15 + 5 = 20 and right 85 + 5 = 90.
        Rect mTempArbitraryRect = new Rect((iW - scale9patchW) / 2 + iconPosX,
                (iH - scale9patchH) / 2 + iconPosY, (iW + scale9patchW) / 2 + iconPosX,
                (iH + scale9patchH) / 2 + iconPosY);
        // In overlay mode, SRC_IN recolours the back with the icon's dominant colour while keeping
        // the back's alpha.
        if (isOverlay) {//只设置图标的颜色
            int color = ColorExtractor.findDominantColor(srcIcon);
            if (color == ColorExtractor.NO_COLOR){
                color = ColorExtractor.findFallbackColor(srcIcon);
            }
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(src, paintPosition, mSrcIconRect, paint);
        // Clears the tint so the icon and overlay keep their own colours.
        paint.setColorFilter(null);
        // With a mask, cutOutBitmap places the icon in the window and recycles srcIcon. Without
        // one, it returns srcIcon unchanged, which is then drawn into the centred rectangle.
        // mSrcRect was taken earlier, before any recycling.
        Bitmap maskedBitmap = cutOutBitmap(srcIcon, upon, mTempArbitraryRect, false);
        if (upon != null) {
            canvas.drawBitmap(maskedBitmap, mSrcRect, mSrcRect, paint);
        } else {
            canvas.drawBitmap(maskedBitmap, mSrcRect, mTempOverlayRect, paint);
        }
        if (shadowIcon != null) {
            int shadowIconW = shadowIcon.getWidth(),
                    shadowIconH = shadowIcon.getHeight();
            Rect paintSrcRect = new Rect(0, 0, shadowIconW, shadowIconH);
            canvas.drawBitmap(shadowIcon, paintSrcRect, mSrcIconRect, paint);
        }
        // Recycles srcIcon in both branches, so callers must pass a bitmap they no longer need.
        if (!srcIcon.isRecycled()) {
            srcIcon.recycle();
        }
        return bitmap;
    }

    public void setTheme(Context context, String theme) {
        // Drops everything derived from the previous theme, including the hue tables and the
        // measured window. The first compose call after a theme change re-measures.
        themeName = theme;
        uponByHue.clear();
        uponHues.clear();
        backByHue.clear();
        hues.clear();
        iconBounds.setEmpty();
        relations.clear();
        invertedDrawable = null;
        iconOffsetX = 0;
        iconOffsetY = 0;
        pathOffsetY = 0.1f;
        bgScale = 0.82f;
        pathColor = "";
        pathBackground = null;
        paths.clear();
        points.clear();
        addItems.clear();
        decorations.clear();
        decorationIds.clear();
        relations.clear();
        path = null;

        // These built-in theme names return after the reset without loading any files.
        if (TextUtils.equals(theme, "none") || TextUtils.equals(theme, "circle")
                || TextUtils.equals(theme, "circle_two") || TextUtils.equals(theme, "circle_three")) {
            return;
        }

        final AssetManager assetManager = context.getAssets();
        try {
            folderBackground = getAssetsDrawable(assetManager, "love/" + theme + "/folder_background_drawable.png");
            BitmapDrawable drawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback.png");
            // backDrawables is cleared here and refilled with the zero to four backs that exist.
            backDrawables.clear();
            if (drawable != null) {
                backDrawables.add(drawable);
            }
            Drawable drawable1 = getAssetsDrawable(assetManager, "love/" + theme + "/iconback1.png");
            if (drawable1 != null) {
                backDrawables.add(drawable1);
            }
            Drawable drawable2 = getAssetsDrawable(assetManager, "love/" + theme + "/iconback2.png");
            if (drawable2 != null) {
                backDrawables.add(drawable2);
            }
            Drawable drawable3 = getAssetsDrawable(assetManager, "love/" + theme + "/iconback3.png");
            if (drawable3 != null) {
                backDrawables.add(drawable3);
            }

            iconMask = getAssetsDrawable(assetManager, "love/" + theme + "/iconmask.png");
            Drawable bDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_black_type_var_shape.png");
            if (shapeDrawables == null) {
                shapeDrawables = new HashMap();
            }
            shapeDrawables.clear();
            // Colour shapes are read only when the black shape exists. An empty shapeDrawables
            // therefore routes applyThemeStyle to the random backs.
            if (bDrawable != null) {
                shapeDrawables.put("iconback_black_type_var_shape", bDrawable);
                Drawable dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_white_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_white_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_red_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_red_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_yellow_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_yellow_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_green_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_green_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_cyan_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_cyan_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_blue_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_blue_type_var_shape", dDrawable);
                }

                dDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconback_purple_type_var_shape.png");
                if (dDrawable != null) {
                    shapeDrawables.put("iconback_purple_type_var_shape", dDrawable);
                }
            }

            Drawable uDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_black_type_var_shape.png");
            if (uponShapes == null) {
                uponShapes = new HashMap();
            }
            uponShapes.clear();
            // Overlay shapes follow the same rule, keyed on the black overlay shape.
            if (uDrawable != null) {
                uponShapes.put("iconupon_black_type_var_shape", uDrawable);
                Drawable eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_white_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_white_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_red_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_red_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_yellow_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_yellow_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_green_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_green_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_cyan_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_cyan_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_blue_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_blue_type_var_shape", eDrawable);
                }

                eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon_purple_type_var_shape.png");
                if (eDrawable != null) {
                    uponShapes.put("iconupon_purple_type_var_shape", eDrawable);
                }
            }

            if (uponDrawables == null) {
                uponDrawables = new ArrayList();
            }
            uponDrawables.clear();
            Drawable eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon.png");
            if (eDrawable != null) {
                uponDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon1.png");
            if (eDrawable != null) {
                uponDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon2.png");
            if (eDrawable != null) {
                uponDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/iconupon3.png");
            if (eDrawable != null) {
                uponDrawables.add(eDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (addDrawables == null) {
                addDrawables = new ArrayList();
            }
            addDrawables.clear();
            Drawable eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/icon_add.png");
            if (eDrawable != null) {
                addDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/icon_add1.png");
            if (eDrawable != null) {
                addDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/icon_add2.png");
            if (eDrawable != null) {
                addDrawables.add(eDrawable);
            }
            eDrawable = getAssetsDrawable(assetManager, "love/" + theme + "/icon_add3.png");
            if (eDrawable != null) {
                addDrawables.add(eDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream pathStream = null;
        BufferedReader pathStringReader = null;
        try {
            // A pathString in the downloaded theme folder overrides the bundled one.
            File themeJSonDir = PrefUtils.INSTANCE.getLoveWallpaperDirPath(context, theme);
            File file = new File(themeJSonDir, "pathString");
            if (file.exists()) {
                pathStream = new FileInputStream(file);
            } else {
                pathStream = assetManager.open("love/" + theme + "/pathString");
            }
            pathStringReader = new BufferedReader(new InputStreamReader(pathStream));
            StringBuffer buffer = new StringBuffer();
            String temp;
            JSONObject jsonObject;
            // Lines are joined without separators before the text is parsed as one JSON object.
            while ((temp = pathStringReader.readLine()) != null) {
                buffer.append(temp);
            }
            String info = new String(buffer);
            jsonObject = new JSONObject(info);
            String p = jsonObject.optString("all_path");
            if (!TextUtils.isEmpty(p)) {
                path = PathUtils.parsePath(p);
            }
            JSONArray array = jsonObject.optJSONArray("paths");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Path path = PathUtils.parsePath(array.optString(i));
                    paths.add(path);
                }
            }
            array = jsonObject.optJSONArray("points");
            // Points are read as x,y pairs and skipped entirely when the count is odd. Example:
            // [10, 20, 30, 40] gives (10, 20) and (30, 40).
            if (array != null && array.length() % 2 == 0) {
                for (int i = 0; i < array.length(); i = i + 2) {
                    float x = (float) array.optDouble(i);
                    float y = (float) array.optDouble(i + 1);
                    points.add(new PointF(x, y));
                }
            }
            bgScale = (float) jsonObject.optDouble("bg_scale", 0.82f);
            if (bgScale <= 0) {
                bgScale = 0.82f;
            }
            // offset_y and path_color replace the reset values only when their keys are present.
            if (jsonObject.has("offset_y")) {
                pathOffsetY = (float) jsonObject.optDouble("offset_y", 0.1f);
            }
            if (jsonObject.has("path_color")) {
                pathColor = jsonObject.optString("path_color", "");
            }
            if (jsonObject.has("relation")) {
                JSONArray relationArray = jsonObject.getJSONArray("relation");
                // A relation array whose length differs from the point count is ignored.
                if (relationArray.length() == points.size()) {
                    relations.clear();
                    for (int i = 0; i < relationArray.length(); i++) {
                        JSONArray a = relationArray.optJSONArray(i);
                        ArrayList<Integer> list = new ArrayList<>();
                        relations.put(i, list);
                        // A non-array entry makes optJSONArray return null, so a.length() throws
                        // and the catch below runs.
                        for (int j = 0; j < a.length(); j++) {
                            list.add(a.optInt(j));
                        }
                    }
                }
            }
            if (jsonObject.has("add_item")) {
                JSONArray addItemArray = jsonObject.getJSONArray("add_item");
                for (int i = 0; i < addItemArray.length(); i++) {
                    int a = addItemArray.optInt(i);
                    addItems.add(a);
                }
            }
            if (jsonObject.has("draw_decoration")) {
                JSONArray decoArray = jsonObject.getJSONArray("draw_decoration");
                for (int i = 0; i < decoArray.length(); i++) {
                    int a = decoArray.optInt(i);
                    decorations.add(a);
                }
            }
            if (jsonObject.has("draw_decoration_id")) {
                JSONArray decoIdsArray = jsonObject.getJSONArray("draw_decoration_id");
                for (int i = 0; i < decoIdsArray.length(); i++) {
                    int a = decoIdsArray.optInt(i);
                    decorationIds.add(a);
                }
            }
        } catch (Exception e) {
            // A missing file or bad JSON clears only path and paths. Points and other values
            // parsed before the failure stay.
            paths.clear();
            path = null;
        } finally {
            // Closes the reader and then the stream, whether or not parsing succeeded.
            if (pathStringReader != null) {
                IOUtil.closeReader(pathStringReader);
            }
            if (pathStream != null) {
                IOUtil.closeStream(pathStream);
            }
        }

        try {
            pathBackground = getAssetsDrawable(assetManager, "love/" + theme + "/pathBackground.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sourceBitmap holds the plain rendered icon and bitmap the themed one. A null bitmap means
     * the icon is not loaded yet.
     */
    private static class CacheEntry {
        Bitmap sourceBitmap;
        Bitmap bitmap;
    }
}
