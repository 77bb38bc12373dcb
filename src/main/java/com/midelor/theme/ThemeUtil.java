/*
 * Loads an icon theme's mapping from app components to drawable names, along with its back, upon,
 * mask, colour-upon and scale entries, and draws themed icons from them. applyTheme picks the
 * theme package and filter resource, builds a package context, then clears and refills the
 * per-instance maps through reloadIconData. getIconName, loadIcon and tintIcon read those maps
 * afterwards. tintIcon chooses a back, upon and mask and passes bitmaps to the static renderers,
 * which share static mask bounds and offsets computed once per theme. Static helpers read and
 * write the chosen theme's preferences.
 */
package com.midelor.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.midelor.IconCache;
import com.midelor.Utilities;
import com.midelor.prefs.PrefHelper;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ColorExtractor;
import com.midelor.util.IconNormalizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import iconpack.IconProvider;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;

/**
 * Tiện ích đa năng dành cho Theme, cung cấp các hàm thao tác với XML, Bitmap cũng như quy tắc cho việc sẽ lấy icon nào trong theme
 */
public class ThemeUtil implements IconProvider {
    /**
     * Prefix put in front of category titles read from the theme's drawable list, so that headers
     * sit in the same set as drawable names; for example, the title "Social" is stored as
     * "<>Social".
     */
    public static final String DRAWABLE_CATEGORY_HEADER_PREFIX = "<>";

    /**
     * Root folder that loadIcon searches before external storage; paths are built as root +
     * "/.Theme/" + pack + "/" + name + ".png", then with ".ThemePlay" in place of ".Theme".
     */
    public static String themeRootPath = "";

    /**
     * Padded bounds of the mask's opening, shared by all instances. Slot 0 is the outer box; slot
     * 1, the inner box, is filled only by renderThemedIcon. An empty slot 0 makes the next render
     * recompute both from its mask, and reloadIconData empties them for each new theme.
     */
    public static Rect[] iconBounds = new Rect[]{new Rect(), new Rect()};
    /**
     * How far the opening's centre sits from the bitmap centre, as a fraction of the mask size,
     * set together with iconBounds in renderThemedIcon. For example, opening left 20 and width 150
     * on a 192-wide mask gives (20 + 75) / 192 - 0.5, about -0.005.
     */
    public static float iconOffsetX = 0f;
    public static float iconOffsetY = 0f;
    static int themeVersion = 0;

    /**
     * The mask inverted onto white, built by composeThemedIcon on the call that measures
     * iconBounds[0]. It is then tinted and drawn behind the icons that branch shrinks.
     */
    private static BitmapDrawable backgroundDrawable = null;

    // Paint dùng để vẽ upon
    private static Paint defaultPaint;

    static {
        // Anti-aliased, filtered and dithered paint that composeThemedIcon uses to stretch the
        // upon layer over the icon.
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setFilterBitmap(true);
        defaultPaint.setDither(true);
    }

    /**
     * Drawable names from the filter's item entries and from the theme's drawable list, plus
     * category headers. In reverse mapping, a non-empty set makes applyTheme skip reloadIconData.
     */
    private final HashSet<String> drawableNames = new HashSet<>();
    /**
     * Read from the theme's scale entry and passed by tintIcon to renderThemedIcon as maskRatio.
     * It keeps its previous value when the entry is missing or not a number, because
     * reloadIconData does not reset it.
     */
    private float iconScale = 1f;
    // Ánh xạ tên icon => tên drawable tương ứng
    private HashMap iconMap;
    // Yếu tố back và upon
    private ArrayList backDrawables;
    /**
     * Filled only while empty, so the first iconupon element of a load decides the list;
     * getUponDrawable picks from it at random.
     */
    private ArrayList uponDrawables;
    // bản đồ icon
    private HashMap colorIconMap;
    /**
     * Colour upon drawables keyed by their image name; pickDrawableByColor sorts these keys by the
     * colour words they contain.
     */
    private HashMap colorUponMap;
    // Icon mask
    private Drawable maskDrawable;
    /**
     * When true, iconMap goes from component to drawable; when false the map is reversed, so a
     * drawable used by several components keeps only the last one listed.
     */
    private boolean forwardMapping; // Ánh xạ tên icon or drawable?
    // Ánh xạ lịch
    private HashMap calendarPrefixes;
    /**
     * Context for the theme package, made by applyTheme; every lookup of a resource by name in
     * this class resolves against it.
     */
    private Context context;
    /**
     * Package whose resources hold the theme: the launcher's own package for built-in themes and
     * the fallback, otherwise the installed theme's package.
     */
    private String themePackage;
    /**
     * Built once by the constructor and used only by loadAppFilterFromAssets; it stays null if the
     * factory cannot build a parser.
     */
    private DocumentBuilder xmlBuilder;
    /**
     * Created lazily and shared by getBackDrawable and getUponDrawable for the picks they cache.
     */
    private Random random;
    /**
     * Set by applyTheme for the fallback theme only. Backs, the mask and some upon images then
     * come from IconCache by themeName instead of from resources.
     */
    public boolean internalTheme;
    /**
     * The stored theme file name, or, when overrideThemeName is set, the package string passed to
     * applyTheme on its fallback branch; IconCache lookups use it.
     */
    private String themeName;
    // Sử dụng cho việc: Cung cấp (đồng bộ) các loại icon back và upon dựa trên tên ứng dụng
    private HashMap backCache;
    /**
     * Like the back cache, maps the first character of a key to the upon chosen for it;
     * reloadIconData clears both caches.
     */
    private HashMap uponCache;
    /**
     * Optional effect processor. When set, tintIcon, loadIcon and renderThemedIcon use it to
     * reshape or process bitmaps.
     */
    private IconEffectProcessor iconProcessor;
    /**
     * Package of the last applyTheme call; it is set before loading and reset to null when loading
     * throws.
     */
    private String lastPackage;
    /**
     * When true, the fallback branch of applyTheme uses the passed package string as themeName.
     */
    public boolean overrideThemeName = false;
    /**
     * Base name of the XML filter resource. The value appfilter_android_l marks the fallback
     * theme, and with it tintIcon and loadIcon skip shape rendering.
     */
    private String appFilterName = "appfilter";
    /**
     * Maps the hue anchors 0, 60, 120, 180, 240 and 320 to colour upon drawables, or to null.
     * pickDrawableByColor fills it once per load, and reloadIconData clears it.
     */
    private SparseArray hueDrawables = new SparseArray();
    /**
     * The same six anchors as a list, which pickDrawableByColor re-sorts on every call by distance
     * to the icon's hue.
     */
    private ArrayList hueKeys = new ArrayList();

    /**
     * @param forwardMapping Có ánh xạ (tên ứng dụng thành tên icon), hoặc ngược lại (tên icon thành tên ứng dụng)?
     */
    public ThemeUtil(boolean forwardMapping) {
        // Only the XML parser is built here; no theme data exists until applyTheme runs.
        createXmlBuilder();
        this.forwardMapping = forwardMapping;
    }

    /**
     * Phân tích bitmap để biết nó là ảnh unthemed hay themed icon.
     */
    public static float[] analyzeIcon(Bitmap bmp) {
        // Slot 0 is 1 when the middle row and middle column are equally and mostly opaque and the
        // diagonal margin is longer than the straight one. Slot 1 is a content scale factor, slot
        // 2 is 1 when the straight and diagonal margins match, and slot 3 is a sampled background
        // colour. A null or recycled bitmap gives four zeros.
        float[] tunes = new float[4];
        if (bmp == null || bmp.isRecycled()) {
            return tunes;
        }

        int height = bmp.getHeight();
        int width = bmp.getWidth();

        // Pixels with alpha below this are not counted as opaque in the middle-row and
        // middle-column tallies.
        final int MIN_ALPHA = 200;

        int numNonZeroH = 0, numNonZeroV = 0;
        double percentOfEmptyH = 0;
        boolean ltrBreak = false;

        double percentOfEmptyV = 0;
        boolean lttbBreak = false;
        int sampleColor = Color.WHITE;

        // Runs min(width, height) steps, reading the middle row and middle column for opaque
        // counts and the main diagonal from the top-left corner for its leading transparent run.
        for (int x = 0; x < width && x < height; x++) {
            int temp = bmp.getPixel(x, height / 2);
            if (temp != 0 && Color.alpha(temp) >= MIN_ALPHA) {
                numNonZeroH++;
            }
            // temp now holds the middle-column pixel. The run counted just below is therefore the
            // fully transparent pixels down the centre column from the top, ending at the first
            // pixel with any alpha or at half the width.
            temp = bmp.getPixel(width / 2, x);
            if (temp != 0 && Color.alpha(temp) >= MIN_ALPHA) {
                numNonZeroV++;
            }
            if (x < width / 2) {
                if (!ltrBreak && Color.alpha(temp) == 0) {
                    percentOfEmptyH++;
                } else {
                    ltrBreak = true;
                }
            }

            int lttbPixel = bmp.getPixel(x, x);
            if (lttbPixel != 0) {
                int alpha = Color.alpha(lttbPixel);
            }
            // While the diagonal is still transparent, its length so far is x / cos 45°, that is x
            // times √2. It stops updating at the first pixel with alpha.
            if (x < width / 2) {
                if (!lttbBreak && Color.alpha(lttbPixel) == 0) {
                    double percent = (double) x / Math.cos(Math.PI / 4);
                    percentOfEmptyV = percent;
                } else {
                    if (!lttbBreak) {
                        // At the first non-transparent diagonal pixel, four points 4 px inside
                        // that corner and its three mirror corners are sampled. If each channel
                        // differs by at most 5 across the four, the first point becomes the
                        // background colour; otherwise the colour stays white.
                        int c1 = bmp.getPixel(x + 4, x + 4);
                        int c2 = bmp.getPixel(width - x - 4, x + 4);
                        int c3 = bmp.getPixel(x + 4, height - x - 4);
                        int c4 = bmp.getPixel(width - x - 4, height - x - 4);

                        int rMax = Math.max(Math.max(Color.red(c1), Color.red(c3)), Math.max(Color.red(c2), Color.red(c4)));
                        int rMin = Math.min(Math.min(Color.red(c1), Color.red(c3)), Math.min(Color.red(c2), Color.red(c4)));
                        int bMax = Math.max(Math.max(Color.blue(c1), Color.blue(c3)), Math.max(Color.blue(c2), Color.blue(c4)));
                        int bMin = Math.min(Math.min(Color.blue(c1), Color.blue(c3)), Math.min(Color.blue(c2), Color.blue(c4)));
                        int gMax = Math.max(Math.max(Color.green(c1), Color.green(c3)), Math.max(Color.green(c2), Color.green(c4)));
                        int gMin = Math.min(Math.min(Color.green(c1), Color.green(c3)), Math.min(Color.green(c2), Color.green(c4)));

                        if (Math.abs(rMax - rMin) <= 5 && Math.abs(bMax - bMin) <= 5 && Math.abs(gMax - gMin) <= 5) {
                            sampleColor = c1;
                        }
                    }
                    lttbBreak = true;
                }
            }
        }
        // Half the diagonal of a square whose side is width, that is width times √2 / 2; for width
        // 100 this is 70.7.
        double maxPercentOfEmptyH = width / Math.cos(Math.PI / 4) / 2d;

        // Content depth from the first opaque pixel to the centre, along the column and along the
        // diagonal. With width 100, a full square gives 50 and 70: they differ by 20, so slot 2 is
        // -1, and the ratio is 1.41. A centred circle of radius 50 gives about 50 and 50, so slot
        // 2 is 1.
        double numEmptyH = width / 2 - percentOfEmptyH;
        double numEmptyV = maxPercentOfEmptyH - percentOfEmptyV;

        int numChennels = Math.abs((int) numEmptyH - (int) numEmptyV);

        // nearly the same number of empty pixels in the straight and diagonal directions
        tunes[2] = numChennels < 4 ? 1 : -1;

        // bitmap pixels count ratio
        float whRatio = numNonZeroH * 1.0f / width;
        // whRatio and hwRatio are the opaque shares of the middle row and the middle column. A
        // full square gives 1 and 1, so with the ratio 1.41 above, slot 0 becomes 1.
        float hwRatio = numNonZeroV * 1.0f / height;
        float _ratio = Math.abs(whRatio - hwRatio);

        // diagonal vs. straight empty distance
        double four_five = numEmptyV / numEmptyH;

        // nearly have same pixels counts around the bounding box of the icon
        tunes[0] = _ratio < .01f && Math.min(whRatio, hwRatio) > .45f && four_five > 1.2f ? 1 : -1;

        // size ratio of the icon content
        tunes[1] = 1.05f / (Math.min(numNonZeroV, numNonZeroH) * 1.0f / height);

        // if the mask needs scaling, scale more
        if (tunes[2] == 1) {
            // For example, a smaller opaque count of 105 over height 150 gives 1.05 / 0.7 = 1.5 in
            // slot 1, raised here to 1.95 when the shape counts as round.
            tunes[1] *= 1.3f;
        }

        // the icon background color
        tunes[3] = sampleColor;

        return tunes;
    }

    // trả về TRUE nếu ứng dụng với PackageName được cung cấp được cài đặt trên thiết bị, ngược lại FALSE
    public static boolean isPackageInstalled(Context context, String pkg) {
        // Any failure of the package lookup, including an unknown name, is reported as not
        // installed.
        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Draws an icon into a mask-only theme. It returns the icon itself when the icon or mask is
     * missing. Otherwise it returns a new bitmap of the icon's size: the icon is either enlarged
     * and cut by the mask, or shrunk onto a tinted copy of the mask's opening, and then the upon
     * bitmap is stretched over the whole result.
     */
    public static Bitmap composeThemedIcon(Context context, Bitmap icon, Bitmap mask, Bitmap upon) {
        if (icon == null || mask == null || mask.isRecycled()) {
            // no themed icon
            return icon;
        }
        float[] tuner = analyzeIcon(icon);

        // The opening is measured once per theme. Painting white, then applying DST_OUT with the
        // mask, leaves white only where the mask is transparent; the normalizer's outer bounds of
        // that area, grown by 1 px per side, become iconBounds[0].
        if (iconBounds[0].width() == 0) {
            Bitmap background = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(background);
            bgCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // extrapolation of the mask in the transparent area to the whole bitmap
            bgCanvas.drawColor(Color.WHITE);
            Paint temp = new Paint();
            temp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            bgCanvas.setDensity(mask.getDensity());
            bgCanvas.drawBitmap(mask, 0, 0, temp);
            backgroundDrawable = new BitmapDrawable(context.getResources(), background);

            Rect[] results = IconNormalizer.getInstance(context).getBounds(background);
            iconBounds[0] = results[0];
            iconBounds[0].top--;
            iconBounds[0].left--;
            iconBounds[0].right++;
            iconBounds[0].bottom++;
        }

        // draw themed icon
        float scale0 = 1;
        float scale1 = 1;

        if (iconBounds[0].width() != 0) {
            Rect[] iconBounds_ = IconNormalizer.getInstance(context).getBounds(icon);

            // The opening's share of the mask divided by the content's share of the icon. For
            // example, an opening of 160 out of 192 (0.83) over content of 96 out of 192 (0.5)
            // gives 1.67. The larger of the width and height ratios is kept in scale0 and the
            // smaller in scale1.
            scale0 = iconBounds[0].width() * 1.0f / mask.getWidth() / (iconBounds_[0].width() * 1.0f / icon.getWidth());
            float scale2 = iconBounds[0].height() * 1.0f / mask.getHeight() / (iconBounds_[0].height() * 1.0f / icon.getHeight());

            scale1 = Math.min(scale0, scale2);
            scale0 = Math.max(scale0, scale2);
        }

        Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());

        // Icons that count as full but not round (slot 0 positive, slot 2 not 1) are enlarged by
        // scale0 about the centre so their content covers the opening, then cut by the mask.
        if (tuner[0] > 0 && tuner[2] != 1) {
            BitmapDrawable appIcon = new BitmapDrawable(icon);
            appIcon.setBounds(rect);

            Bitmap build = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(build);

            canvas.save();
            canvas.scale(scale0, scale0, rect.width() / 2f, rect.height() / 2f);
            // Shifts the drawing by the opening's offset from the mask centre, so an opening that
            // sits off centre in the mask still receives the icon.
            canvas.translate(iconBounds[0].centerX() - mask.getWidth() / 2f, iconBounds[0].centerY() - mask.getHeight() / 2f);

            // Set density để tránh sử dụng bitmap ban đầu không được scale
            canvas.setDensity(icon.getDensity());
            appIcon.draw(canvas);
            canvas.restore();

            // erase the "unthemed" background but not the icon itself
            BitmapDrawable maskDrawable = new BitmapDrawable(mask);
            maskDrawable.setBounds(rect);
            maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskDrawable.draw(canvas);

            if (upon != null) {
                int width = upon.getWidth();
                int height = upon.getHeight();

                // The upon bitmap is stretched from its own size to the full icon size, whatever
                // its proportions.
                canvas.drawBitmap(upon, new Rect(0, 0, width, height), rect, defaultPaint);
            }

            return build;
        }

        // COPY original icon
        BitmapDrawable appIcon = new BitmapDrawable(icon);
        appIcon.setBounds(rect);

        Bitmap build = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(build);

        canvas.save();

        // Other icons sit on the inverted mask. SRC_ATOP with the slot 3 colour keeps the mask's
        // alpha and replaces its colour, which stays white when no uniform corner colour was
        // found.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(rect);
            backgroundDrawable.setColorFilter((int) tuner[3], PorterDuff.Mode.SRC_ATOP);
            backgroundDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            backgroundDrawable.draw(canvas);
        }

        // Shrinks the icon to 80% of the smaller scale, leaving a band of the tinted background
        // around it; for example, scale1 1.5 gives 1.2.
        float skalaX = scale1 * 0.8f;
        canvas.scale(skalaX, skalaX, rect.width() / 2f, rect.height() / 2f);
        canvas.translate(iconBounds[0].centerX() - mask.getWidth() / 2f, iconBounds[0].centerY() - mask.getHeight() / 2f);
        appIcon.draw(canvas);

        canvas.restore();

        if (upon != null) {
            int width = upon.getWidth();
            int height = upon.getHeight();
            canvas.drawBitmap(upon, new Rect(0, 0, width, height), rect, defaultPaint);
        }

        return build;
    }

    /**
     * Layers the back, the masked icon and the upon into a new bitmap of the icon's size. Without
     * a back it returns the icon itself; a recycled icon or upon returns null. maskRatio is used
     * as-is when there is no mask. Before returning, the foreground (the icon, or the processor
     * output that replaced it) is recycled, so callers must not use the icon they passed
     * afterwards.
     */
    public static Bitmap renderThemedIcon(Context context, IconEffectProcessor processor, Bitmap back, Bitmap icon, Bitmap upon, Bitmap mask, float maskRatio) {
        if (back == null || back.isRecycled()) {
            // Không có back, trả về icon gốc
            return icon;
        }

        if (icon == null || icon.isRecycled()) {
            return null;
        }

        if (upon != null && upon.isRecycled()) {
            return null;
        }

        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The first render after a reset measures the opening. The normalizer's outer and inner
        // bounds, each grown by 2 px per side, replace the shared array, and the opening's centre
        // offset is stored as a fraction of the mask size.
        if (iconBounds[0].width() == 0 && mask != null) {

            Bitmap background = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(background);
            bgCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // extrapolation of the mask in the transparent area to the whole bitmap
            bgCanvas.drawColor(Color.WHITE);
            bgCanvas.setDensity(mask.getDensity());
            Paint temp = new Paint();
            temp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            bgCanvas.drawBitmap(mask, 0, 0, temp);
            iconBounds = IconNormalizer.getInstance(context).getBounds(background);
            iconBounds[0].top -= 2;
            iconBounds[1].top -= 2;
            iconBounds[0].left -= 2;
            iconBounds[1].left -= 2;
            iconBounds[0].right += 2;
            iconBounds[1].right += 2;
            iconBounds[0].bottom += 2;
            iconBounds[1].bottom += 2;

            iconOffsetY = (iconBounds[0].top + (iconBounds[0].height() >> 1)) / (float) mask.getHeight() - 0.5f;
            iconOffsetX = (iconBounds[0].left + (iconBounds[0].width() >> 1)) / (float) mask.getWidth() - 0.5f;
        }

        float scale = 1.0f;
        float scale1 = maskRatio;
        boolean applyNormalMask = false;
        Bitmap foreground = icon;
        if (iconBounds[0].width() != 0 && mask != null) {
            IconNormalizer ic = IconNormalizer.getInstance(context);
            Rect[] iconBounds1 = ic.getBounds(icon);

            // Each scale compares the opening's share of the mask with the content's share of the
            // icon, with the icon size capped at the normalizer's icon size. For example, an
            // opening of 160 out of 192 and content of 100 out of 120 give 0.83 / 0.83 = 1.0.
            scale = iconBounds[0].width() * 1.0f / mask.getWidth() / (iconBounds1[0].width() * 1.0f / Math.min(ic.getIconSize(), icon.getWidth()));
            float scale2 = iconBounds[0].height() * 1.0f / mask.getHeight() / (iconBounds1[0].height() * 1.0f / Math.min(ic.getIconSize(), icon.getHeight()));

            scale = Math.max(scale, scale2);
            float scale3 = iconBounds[1].width() * 1.0f / mask.getWidth() / (iconBounds1[1].width() * 1.0f / Math.min(ic.getIconSize(), icon.getWidth()));
            float scale4 = iconBounds[1].height() * 1.0f / mask.getHeight() / (iconBounds1[1].height() * 1.0f / Math.min(ic.getIconSize(), icon.getHeight()));

            scale1 = Math.max(scale3, scale4);
            // An inner scale above 1.8 falls back to the outer scale; otherwise the larger of the
            // two is used, so 1.3 and 1.1 give 1.3.
            if (scale1 > 1.80f) {
                // the inner bounds scale is too large, use the outer one
                scale1 = scale;
            } else {
                scale1 = Math.max(scale1, scale);
            }

            float[] tuner = Utilities.analyzeIconShape(icon);

            // When the scale is over 0.8, the shape counts as round or full, a processor exists
            // and effects are enabled, the processed bitmap becomes the foreground at scale 1 and
            // is later cut by the mask. Because the assignment sits inside the condition, a null
            // result falls to the else branch with the original icon.
            if (scale1 > 0.8f && (tuner[2] == 1 || tuner[0] == 1) && processor != null && Utilities.iconEffectEnabled
                    && (foreground = processor.processIcon(icon)) != null) {
                tuner[0] = 1;
                tuner[2] = 0;
                applyNormalMask = true;
                tuner[1] = 1;
                scale1 = 1.00f;
            } else {
                applyNormalMask = true;
                foreground = icon;
            }

            // Round shapes reduce the outer scale by 0.05 and use it for the foreground; for
            // example, 1.0 becomes 0.95.
            if (tuner[2] == 1) {
                scale -= 0.05f;
                scale1 = scale;
            }

            // Shapes not flagged as full are placed at 80% of the outer scale with no mask cut,
            // then scaled again by maskRatio into the centred rectangle. Full shapes keep scale1,
            // are cut by the mask and are drawn in place.
            if (tuner[0] != 1) {
                scale1 = 0.8f * scale;
            } else {
                applyNormalMask = false;
            }
        }
        // icon /mask/ upon

        final Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint alphaPaint = new Paint();
        int backWidth = back.getWidth();
        int backHeight = back.getHeight();
        // Foreground size after scaling, rounded up; for example, 192 px at 0.8 gives ceil(153.6)
        // = 154.
        int fgWidth = (int) Math.ceil(foreground.getWidth() * scale1);
        int fgHeight = (int) Math.ceil(foreground.getHeight() * scale1);
        Rect rectBack = new Rect(0, 0, backWidth, backHeight);
        Rect rectFore = new Rect(0, 0, width, height);
        Rect rectForeground = new Rect(0, 0, foreground.getWidth(), foreground.getHeight());
        int maskWidth = (int) (foreground.getWidth() * maskRatio);
        int maskHeight = (int) (foreground.getHeight() * maskRatio);
        // Rectangle of maskRatio size centred in the icon; width 192 and ratio 0.8 give 153 px,
        // running from 19 to 172.
        Rect rectNormalMask = new Rect((width - maskWidth) / 2, (height - maskHeight) / 2, (maskWidth + width) / 2, (maskHeight + height) / 2);
        int offsetY = 0;
        int offsetX = 0;
        // The opening offset applies only with a mask. For example, an offset of -0.005 on 192 px
        // gives ceil(-0.96), which is 0.
        if (mask != null) {
            offsetY = (int) Math.ceil(height * iconOffsetY);
            offsetX = (int) Math.ceil(width * iconOffsetX);
        }
        // The scaled foreground box, centred on the mask opening rather than on the bitmap centre.
        Rect rectForegroundMask = new Rect((width - fgWidth) / 2 + offsetX, (height - fgHeight) / 2 + offsetY, (fgWidth + width) / 2 + offsetX, (fgHeight + height) / 2 + offsetY);
        // draw back
        canvas.drawBitmap(back, rectBack, rectFore, alphaPaint);

        // draw icon mask + scale ratio
        Bitmap tempForeground = applyMaskBitmap(foreground, mask, rectForegroundMask, applyNormalMask);
        // With a mask and the normal-mask mode off, the masked bitmap is already in its final
        // place and is copied 1:1. Otherwise it is scaled into the maskRatio rectangle. Without a
        // mask, applyMaskBitmap returns the foreground unchanged, so only this rescale applies.
        if (mask != null && !applyNormalMask) {
            canvas.drawBitmap(tempForeground, rectForeground, rectForeground, alphaPaint);
        } else {
            canvas.drawBitmap(tempForeground, rectForeground, rectNormalMask, alphaPaint);
        }

        // draw upon
        if (upon != null) {
            int uponWidth = upon.getWidth();
            int uponHeight = upon.getHeight();
            canvas.drawBitmap(upon, new Rect(0, 0, uponWidth, uponHeight), rectFore, alphaPaint);
        }

        // In tintIcon's flow, the foreground is the mutable copy of the original icon or the
        // processor's output.
        if (!foreground.isRecycled()) {
            foreground.recycle();
        }
        return result;
    }

    /**
     * Returns the icon unchanged when the icon or mask is missing. Otherwise it draws the whole
     * icon into rectFore on a new bitmap of the icon's size and, unless narrowCrop is set, erases
     * it wherever the mask, stretched to the full bitmap, is opaque.
     */
    private static Bitmap applyMaskBitmap(Bitmap icon, Bitmap mask, Rect rectFore, boolean narrowCrop) {
        if (icon == null || mask == null || mask.isRecycled()) {
            return icon;
        }

        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap resultMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultMask);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint alphaPaint = new Paint();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        Rect rectFore1 = new Rect(0, 0, width, height);
        canvas.drawBitmap(icon, rectFore1, rectFore, alphaPaint);

        // draw mask
        if (!narrowCrop) {
            Rect rectMask = new Rect(0, 0, maskWidth, maskHeight);
            resultMask.setHasAlpha(true);
            alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mask, rectMask, rectFore1, alphaPaint);
        }
        return resultMask;
    }

    /**
     * Chia icons dựa vào file appfilter trong theme
     */
    private void loadAppFilterFromAssets() throws IOException, SAXException {

        // Reader that reloadIconData uses when the pull parser fails. The filter comes from the
        // theme context's assets, or from a raw resource of the theme package, through the DOM
        // builder.
        InputStream in = openAssetOrRawStream(context, "appfilter.xml");

        Element root;
        try {
            root = xmlBuilder.parse(in).getDocumentElement();
        } finally {
            if (in != null) in.close();
        }
        // lấy các thành phần item kèm theo mapping names và icons tương ứng
        NodeList components = root.getElementsByTagName("item");
        // Each item adds one map entry. In reverse mapping, a later item with the same drawable
        // replaces the earlier component.
        for (int i = 0; i < components.getLength(); i++) {
            Element component = (Element) components.item(i);
            String componentName = component.getAttribute("component");
            String drawableName = component.getAttribute("drawable");
            if (forwardMapping) {
                iconMap.put(componentName, drawableName);
            } else {
                iconMap.put(drawableName, componentName);
            }
        }
        // append Calendar Inform
        NodeList calendarList = root.getElementsByTagName("calendar");
        // Only the first calendar element is read. In forward mapping the 31 puts overwrite one
        // key, ending at prefix + 31; in reverse mapping, prefix1 through prefix31 each map to the
        // component.
        if (calendarList.getLength() > 0) {
            Element calendar = (Element) calendarList.item(0);
            String componentName = calendar.getAttribute("component");
            String prefix = calendar.getAttribute("prefix");
            calendarPrefixes.put(componentName, prefix);

            for (int i = 1; i <= 31; i++) {
                if (forwardMapping) {
                    iconMap.put(componentName, prefix + i);
                } else {
                    iconMap.put(prefix + i, componentName);
                }
            }
        }

        // iconback
        NodeList bglist = root.getElementsByTagName("iconback");
        // lấy tất cả drawable trong thẻ iconback đầu tiên
        if (bglist.getLength() > 0) {
            // Loaded only while the list is empty. Every attribute of the first iconback element
            // names one drawable in the theme package, and drawables that cannot be loaded are
            // skipped.
            if (CollectionUtils.isEmpty(backDrawables)) {
                backDrawables = new ArrayList(4);
                PackageManager pm = context.getPackageManager();
                Resources res = null;
                try {
                    res = pm.getResourcesForApplication(themePackage);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Element bg = (Element) bglist.item(0);
                NamedNodeMap container = bg.getAttributes();
                for (int i = 0; i < container.getLength(); i++) {
                    String imageName = bg.getAttribute(container.item(i).getNodeName());
                    int id = res.getIdentifier(imageName, "drawable", themePackage);
                    Drawable background = loadDrawable(res, id);
                    if (background != null) {
                        backDrawables.add(background);
                    }
                }
            }
        }


        // upon
        NodeList uponlist = root.getElementsByTagName("iconupon");
        if (uponlist.getLength() > 0) {
            // Same rule as the back list, applied to the first iconupon element.
            if (CollectionUtils.isEmpty(uponDrawables)) {
                uponDrawables = new ArrayList();
                PackageManager pm = context.getPackageManager();
                Resources res = null;
                try {
                    res = pm.getResourcesForApplication(themePackage);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Element bg = (Element) uponlist.item(0);
                NamedNodeMap container = bg.getAttributes();
                for (int i = 0; i < container.getLength(); i++) {
                    String imageName = bg.getAttribute(container.item(i).getNodeName());
                    int id = res.getIdentifier(imageName, "drawable", themePackage);
                    Drawable iconupon = loadDrawable(res, id);
                    if (iconupon != null) {
                        uponDrawables.add(iconupon);
                    }
                }
            }
        }

        NodeList maskList = root.getElementsByTagName("iconmask");
        // Only the first attribute of the first iconmask element is read, and only while no mask
        // has been loaded.
        if (maskList.getLength() > 0 && maskDrawable == null) {
            PackageManager pm = context.getPackageManager();
            Resources res = null;
            try {
                res = pm.getResourcesForApplication(themePackage);
            } catch (PackageManager.NameNotFoundException e) {
            }
            Element bg = (Element) maskList.item(0);
            NamedNodeMap container = bg.getAttributes();
            String imageName = bg.getAttribute(container.item(0).getNodeName());
            int id = res.getIdentifier(imageName, "drawable", themePackage);
            maskDrawable = loadDrawable(res, id);
        }

        // The first attribute of the first scale element sets iconScale; a missing element or a
        // bad number is swallowed and the old value is kept.
        NodeList scaleList = root.getElementsByTagName("scale");
        if (scaleList != null) {
            try {
                Element scale = (Element) scaleList.item(0);
                NamedNodeMap container = scale.getAttributes();
                String scaleStr = scale.getAttribute(container.item(0).getNodeName());
                iconScale = Float.parseFloat(scaleStr);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the named XML resource of the theme package with a pull parser and fills the same
     * state as the asset reader, plus drawableNames. A failure to find or open the resource
     * propagates to reloadIconData, which then uses the asset reader.
     */
    private void loadAppFilterResource(String type) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(type, "xml", themePackage);

        XmlPullParser parser = context.getResources().getXml(id);
        int eventType;
        try {
            parser.next();
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Each START_TAG is handled by its name. An exception inside one element moves on to the
        // next event, and a failure to advance ends the loop.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG && tag != null) {
                    if (tag.equals("item")) {
                        String componentName = parser.getAttributeValue(null, "component");
                        String drawableName = parser.getAttributeValue(null, "drawable");
                        if (forwardMapping) {
                            iconMap.put(componentName, drawableName);
                        } else {
                            iconMap.put(drawableName, componentName);
                        }
                        if (drawableName != null) {
                            drawableNames.add(drawableName);
                        }
                    } else if (tag.equals("iconback")) {
                        // Backs are loaded only while the list is empty. Internal themes take them
                        // from IconCache by themeName; other themes take them from resources,
                        // skipping names with no resource id.
                        if (CollectionUtils.isEmpty(backDrawables)) {
                            int total = parser.getAttributeCount();
                            backDrawables = new ArrayList(total);
                            for (int i = 0; i < total; i++) {
                                String imageName = parser.getAttributeValue(i);
                                Drawable background = null;
                                if (internalTheme) {
                                    background = IconCache.loadThemeIcon(imageName, themeName);
                                } else {
                                    int id2 = resources.getIdentifier(imageName, "drawable", themePackage);
                                    background = id2 != 0 ? loadDrawable(resources, id2) : null;
                                }
                                if (background != null) {
                                    backDrawables.add(background);
                                }
                            }
                        }
                    } else if (tag.equals("iconupon")) {
                        if (CollectionUtils.isEmpty(uponDrawables)) {
                            int total = parser.getAttributeCount();
                            uponDrawables = new ArrayList(total);
                            for (int i = 0; i < total; i++) {
                                String imageName = parser.getAttributeValue(i);
                                int id2 = resources.getIdentifier(imageName, "drawable", themePackage);
                                Drawable iconupon = null;
                                // Upons fall back to IconCache only for internal themes whose
                                // resource lookup found nothing; all other cases load by id.
                                if (id2 == 0 && internalTheme) {
                                    iconupon = IconCache.loadThemeIcon(imageName, themeName);
                                } else {
                                    iconupon = loadDrawable(resources, id2);
                                }

                                if (iconupon != null) {
                                    uponDrawables.add(iconupon);

                                    // This exact image name is added 32 times in total, giving it
                                    // that many entries in the random pick made by
                                    // getUponDrawable.
                                    if (TextUtils.equals("f4_iconupon_empty", imageName)) {
                                        for (int n = 0; n < 31; n++) {
                                            uponDrawables.add(iconupon);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (tag.equals("iconuponcolor")) {
                        // Loaded only while the map is empty; the key is the image name, which
                        // pickDrawableByColor searches for colour words.
                        if (CollectionUtils.isMapEmpty(colorUponMap)) {
                            int total = parser.getAttributeCount();
                            colorUponMap = new HashMap();
                            for (int i = 0; i < total; i++) {
                                String imageName = parser.getAttributeValue(i);
                                int id2 = resources.getIdentifier(imageName, "drawable", themePackage);
                                Drawable iconupon = null;
                                if (id2 == 0 && internalTheme) {
                                    iconupon = IconCache.loadThemeIcon(imageName, themeName);
                                } else {
                                    iconupon = loadDrawable(resources, id2);
                                }
                                if (iconupon != null) {
                                    colorUponMap.put(imageName, iconupon);
                                }
                            }
                        }
                    } else if (tag.equals("iconmask")) {
                        // Only the first attribute is read, and only while no mask is loaded, so
                        // the first iconmask element of a load decides the mask.
                        if (maskDrawable == null) {
                            String imageName = parser.getAttributeValue(0);
                            if (internalTheme) {
                                maskDrawable = IconCache.loadThemeIcon(imageName, themeName);
                            } else {
                                int id2 = resources.getIdentifier(imageName, "drawable", themePackage);
                                if (id2 != 0)
                                    maskDrawable = loadDrawable(resources, id2);
                            }
                        }
                    } else if (tag.equals("scale")) {
                        // Here every scale element is read, so a later one overwrites an earlier
                        // one; an unparsable value is ignored.
                        String scaleStr = parser.getAttributeValue(0);
                        try {
                            iconScale = Float.parseFloat(scaleStr);
                        } catch (Exception e) {
                        }
                    } else if (tag.equals("calendar")) {
                        // Every calendar element is read here, not just the first, and its days
                        // are mapped with the same 1 to 31 rule as the asset reader.
                        String componentName = parser.getAttributeValue(null, "component");
                        String prefix = parser.getAttributeValue(null, "prefix");
                        calendarPrefixes.put(componentName, prefix);

                        for (int i = 1; i <= 31; i++) {
                            if (forwardMapping) {
                                iconMap.put(componentName, prefix + i);
                            } else {
                                iconMap.put(prefix + i, componentName);
                            }
                        }
                    }
                }
                eventType = parser.next();
            } catch (Exception e) {
                try {
                    eventType = parser.next();
                } catch (Exception e2) {
                    break;
                }
            }
        }
    }

    /**
     * Reads the theme's drawable XML resource. Item entries add their drawable name and category
     * entries add a prefixed header to the set, which keeps no order.
     */
    private void parseDrawableNames() {
        int id = context.getResources().getIdentifier("drawable", "xml", themePackage);

        XmlPullParser parser = context.getResources().getXml(id);
        int eventType;
        try {
            parser.next();
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG && tag != null) {
                    if (tag.equals("item")) {
                        String drawableName = parser.getAttributeValue(null, "drawable");
                        drawableNames.add(drawableName);
                    } else if (tag.equals("category")) {
                        String catTitle = parser.getAttributeValue(null, "title");
                        drawableNames.add(DRAWABLE_CATEGORY_HEADER_PREFIX + catTitle);
                    }
                }
                eventType = parser.next();
            } catch (Exception e) {
            }
        }
    }

    public static void setHadChangedTheme(Context context, boolean has) {
        // Writes through PrefHelper under its named preference file; the getters below read the
        // default shared preferences.
        PrefHelper
                .getInstance(context)
                .putBoolean(PrefHelper.getPrefName(context), "pref_had_change_theme", has);
    }

    public static void setThemeFileName(Context context, String name) {
        PrefHelper
                .getInstance(context)
                .putString(PrefHelper.getPrefName(context), "theme_file_name", name);
    }

    public static void setThemeName(Context context, String name) {
        PrefHelper
                .getInstance(context)
                .putString(PrefHelper.getPrefName(context), "theme_name", name);
    }

    public static void setThemePackageName(Context context, String pkgName) {
        PrefHelper
                .getInstance(context)
                .putString(PrefHelper.getPrefName(context), "pref_theme_package_name", pkgName);
    }

    /**
     * The theme package the launcher applies, as the system style picker's themed-icon switch
     * (GridCustomizationsProvider) sets it; the launcher reloads its icons with it.
     */
    public static void setLastThemePackage(Context context, String pkgName) {
        setThemePackageName(context, pkgName);
    }

    public static String getLastThemePackage(Context context) {
        return getThemePackageName(context);
    }

    /**
     * The theme package kept aside while themed icons are on; "" when there is none.
     */
    public static void setThemePackageBackup(Context context, String pkgName) {
        PrefHelper
                .getInstance(context)
                .putString(PrefHelper.getPrefName(context), "pref_theme_package_backup", pkgName);
    }

    // get information
    public static boolean hadChangedTheme(Context context) {
        // Defaults to true when the value was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_had_change_theme", true);
    }

    public static String getThemeFileName(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Empty string when no theme file name has been stored.
        return prefs.getString("theme_file_name", "");
    }

    public static String getThemeName(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString("theme_name", "");
    }

    public static String getThemePackageName(Context context) {

        // The default is the app's package name with androidL appended, replaced by a fixed
        // built-in theme name for four specific app packages. It is written on the first read, so
        // later reads return the stored value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String defaultName = "";
        String packageName = context.getPackageName();

        defaultName = packageName + "androidL";

        if (TextUtils.equals(packageName, "com.soltalor.launcher")) {
            defaultName = "com.soltalor.launcher.s20";
        } else if (TextUtils.equals(packageName, "com.t13.launcher")) {
            defaultName = "com.welrovan.color.theme_surface_1";
        } else if (TextUtils.equals(packageName, "com.time.launcher")) {
            defaultName = "com.welrovan.color.theme_surface_1";
        } else if (TextUtils.equals(packageName, "com.rose.launcher")) {
            defaultName = "com.welrovan.flower_theme_4";
        }

        if (!prefs.contains("pref_theme_package_name")) {
            prefs.edit()
                    .putString("pref_theme_package_name", defaultName)
                    .apply();
        }

        return prefs.getString("pref_theme_package_name", defaultName);
    }

    /**
     * Day of the month as text, from 1 to 31 in the device's default time zone; any failure gives
     * "31", so calendar icons still resolve to a name.
     */
    private String getDayOfMonthString() {
        try {
            Calendar instance = Calendar.getInstance();
            return instance.get(Calendar.DAY_OF_MONTH) + "";
        } catch (Exception e) {
        }
        return "31";
    }


    // PRIVATE =======================
    private void reloadIconData(String appFilterName) throws IOException, SAXException {

        // Clears every per-theme map, list and cache, plus the shared iconBounds, so the renderers
        // re-measure the new mask and pickDrawableByColor rebuilds its colour anchors. iconScale
        // is not reset.
        if (iconMap == null) iconMap = new HashMap(20);
        else iconMap.clear();
        if (uponDrawables != null) uponDrawables.clear();
        if (backDrawables != null) backDrawables.clear();
        if (colorUponMap != null) colorUponMap.clear();
        if (backCache != null) backCache.clear();
        if (uponCache != null) uponCache.clear();
        colorIconMap = null;
        hueDrawables.clear();
        hueKeys.clear();
        iconBounds[0].setEmpty();
        iconBounds[1].setEmpty();
        maskDrawable = null;

        drawableNames.clear();
        if (calendarPrefixes == null) calendarPrefixes = new HashMap(20);
        else calendarPrefixes.clear();

        // The pull-parser reader is tried first. Any exception it lets through switches to the
        // asset or raw reader, whose IO and parse errors propagate to applyTheme.
        try {
            loadAppFilterResource(appFilterName);
        } catch (Exception e) {
            loadAppFilterFromAssets();
        }
    }

    /**
     * Exceptions such as a missing drawable resource leave the set empty or partial; with an empty
     * set, applyTheme goes on to load the filter.
     */
    private void reloadDrawableNames() {
        drawableNames.clear();
        try {
            parseDrawableNames();
        } catch (Exception e) {
        }
    }

    private void createXmlBuilder() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external general and parameter entities when the parser supports those
                // features; otherwise the builder is made without them.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser không hỗ trợ các tùy chọn này
            }
            xmlBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ignored) {
        }
    }

    // PUBLIC ================

    public void setIconProcessor(IconEffectProcessor iconProcessor) {
        this.iconProcessor = iconProcessor;
    }

    public boolean hasIconMask() {
        return maskDrawable != null;
    }

    // Load các loại icon khác nhau từ theme
    @Override
    public void applyTheme(Context context, String themePackage) {
        // Re-applying the same package name returns immediately, so nothing reloads until a
        // different package is passed or the last load failed.
        if (TextUtils.equals(lastPackage, themePackage)) {
            return;
        }
        // Recorded before loading so a repeat call returns early; the catch at the end clears it
        // again if loading throws.
        lastPackage = themePackage;
        this.appFilterName = "appfilter";
        internalTheme = false;
        // The stored file name, unless the fallback branch below replaces it.
        themeName = getThemeFileName(context);

        // KHỞI TẠO CÁC BIẾN sẽ được sử dụng trong ThemeUtil
        if (!themePackage.equalsIgnoreCase("androidL")
                && (isPackageInstalled(context, themePackage)
                || TextUtils.equals(themePackage, "com.soltalor.launcher")
                || TextUtils.equals(themePackage, "com.soltalor.launcher_unity")
                || TextUtils.equals(themePackage, "com.soltalor.launcher.s8")
                || TextUtils.equals(themePackage, "com.soltalor.launcher.s8_unity")
                || TextUtils.equals(themePackage, "com.soltalor.launcher.s20")
                || TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_1")
                || TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_2")
                || TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_3")
                || TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_4")
                || TextUtils.equals(themePackage, "com.welrovan.color.theme_material_1")
                || TextUtils.equals(themePackage, "com.welrovan.flower_theme_1")
                || TextUtils.equals(themePackage, "com.welrovan.flower_theme_2")
                || TextUtils.equals(themePackage, "com.welrovan.flower_theme_3")
                || TextUtils.equals(themePackage, "com.welrovan.flower_theme_4")
                || TextUtils.equals(themePackage, "com.welrovan.flower_theme_5")
                || TextUtils.equals(themePackage, "com.welrovan.theme.internal_13")
                || TextUtils.equals(themePackage, "com.welrovan.theme.wallpaper_adapter"))) {
            // theme có sẵn trong launcher dùng package của launcher
            this.themePackage = context.getPackageName();
            // Each built-in theme name selects its own filter resource inside the launcher's
            // package. An installed package that is not on the list reaches the final else, where
            // it becomes the theme package and keeps the default filter.
            if (TextUtils.equals(themePackage, "com.soltalor.launcher")
                    || TextUtils.equals(themePackage, "com.soltalor.launcher_unity")) {
                this.appFilterName = "appfilter";
            } else if (TextUtils.equals(themePackage, "com.soltalor.launcher.s8")
                    || TextUtils.equals(themePackage, "com.soltalor.launcher.s8_unity")) {
                this.appFilterName = "appfilter_android_s8";
            } else if (TextUtils.equals(themePackage, "com.soltalor.launcher.s20")) {
                this.appFilterName = "appfilter_android_s20";
            } else if (TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_1")) {
                this.appFilterName = "appfilter_android_sf_1";
            } else if (TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_2")) {
                this.appFilterName = "appfilter_android_sf_2";
            } else if (TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_3")) {
                this.appFilterName = "appfilter_android_sf_3";
            } else if (TextUtils.equals(themePackage, "com.welrovan.color.theme_surface_4")) {
                this.appFilterName = "appfilter_android_sf_4";
            } else if (TextUtils.equals(themePackage, "com.welrovan.color.theme_material_1")) {
                this.appFilterName = "appfilter_android_mt_1";
            } else if (TextUtils.equals(themePackage, "com.welrovan.flower_theme_1")) {
                this.appFilterName = "appfilter_android_f_1";
            } else if (TextUtils.equals(themePackage, "com.welrovan.flower_theme_2")) {
                this.appFilterName = "appfilter_android_f_2";
            } else if (TextUtils.equals(themePackage, "com.welrovan.flower_theme_3")) {
                this.appFilterName = "appfilter_android_f_3";
            } else if (TextUtils.equals(themePackage, "com.welrovan.flower_theme_4")) {
                this.appFilterName = "appfilter_android_f_4";
            } else if (TextUtils.equals(themePackage, "com.welrovan.flower_theme_5")) {
                this.appFilterName = "appfilter_android_f_5";
            } else if (TextUtils.equals(themePackage, "com.welrovan.theme.wallpaper_adapter")) {
                this.appFilterName = "appfilter_android_wallpaper_adapter";
            } else if (TextUtils.equals(themePackage, "com.welrovan.theme.internal_13")) {
                this.appFilterName = "appfilter_internal_13";
            } else {
                // theme được cài đặt riêng
                this.themePackage = themePackage;
            }
        } else {
            // Fallback for androidL, or for a package that is neither installed nor on the list:
            // the launcher's own package with the appfilter_android_l filter, taking images from
            // IconCache by themeName.
            this.themePackage = context.getPackageName();
            this.appFilterName = "appfilter_android_l";
            internalTheme = true;
            if (overrideThemeName) {
                themeName = themePackage;
            }
        }
        try {
            // Reading another package's resources needs a package context. On a lookup failure the
            // context from an earlier call is kept, and the caller's context is used only when
            // none was ever set.
            if (TextUtils.equals(context.getPackageName(), this.themePackage)) {
                this.context = context;
            } else {
                this.context = context.createPackageContext(this.themePackage, Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (this.context == null) {
            this.context = context;
        }

        // TẠO BẢN ĐỒ CHO MỘT THEME
        try {
            // In reverse mapping, a non-empty drawable list is enough, and reloadIconData is not
            // run.
            if (!forwardMapping) {
                reloadDrawableNames();
                // đã có danh sách drawable thì không cần tải appfilter
                if (!CollectionUtils.isEmpty(drawableNames)) {
                    return;
                }
            }
            reloadIconData(this.appFilterName);
        } catch (Exception e) {
            lastPackage = null;
        }
    }

    // return: String: tên được cung cấp (drawable)
    @Override
    public String getIconName(ComponentName componentName) {
        // Keys are matched against ComponentName.toString(), which has the form
        // ComponentInfo{package/class}, so filter entries must be written that way. Returns null
        // before any theme loads or when the component has no entry.
        if (iconMap == null) return null;
        if (iconMap.containsKey(componentName.toString()))
            return (String) iconMap.get(componentName.toString());
        return null;
    }

    @Override
    public Drawable tintIcon(Context context, Drawable orginal, String drawableName) {
        // Trường hợp dán icon không phải là gốc
        if (!TextUtils.equals(appFilterName, "appfilter_android_l")) {
            if (iconProcessor != null && IconShapePrefs.isEnabled(context)) {
                if (orginal instanceof BitmapDrawable) {
                    RenderOptions renderOptions = new RenderOptions();
                    renderOptions.shape = IconShapePrefs.getShape(context);
                    Bitmap appIconResult = iconProcessor.renderIcon(context, "", "", ((BitmapDrawable) orginal).getBitmap(), renderOptions);
                    if (appIconResult != null) {
                        return new BitmapDrawable(appIconResult);
                    }
                }
            }
        }


        // drawableName chooses the back and upon by its first character; all three theme drawables
        // are cast to BitmapDrawable.
        BitmapDrawable backDrawable = (BitmapDrawable) getBackDrawable(drawableName);
        BitmapDrawable uponDrawable = (BitmapDrawable) getUponDrawable(drawableName);
        BitmapDrawable maskDrawable = (BitmapDrawable) getMaskDrawable();
        HashMap<String, Drawable> uponColorDrawable = getColorUponMap();
        float iconScale = getIconScale();

        // With a back, the icon is copied as a mutable bitmap first, because renderThemedIcon
        // recycles its foreground. An original that is not a bitmap is returned unchanged.
        if (backDrawable != null) {
            Bitmap back = backDrawable.getBitmap();
            Bitmap _mask = maskDrawable == null ? null : maskDrawable.getBitmap();
            Bitmap _icon;
            try {
                _icon = ((BitmapDrawable) orginal).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return orginal;
            }

            Bitmap _upon = null; // không có upon drawable dưới dạng bitmap
            // A theme with colour upons picks one by the icon's dominant colour; otherwise the
            // upon chosen by name is used.
            if (CollectionUtils.isMapNotEmpty(uponColorDrawable)) {
                Drawable drawable = pickDrawableByColor(_icon);
                _upon = drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;

            } else if (uponDrawable != null) {
                _upon = uponDrawable.getBitmap();
            }
            Bitmap resultIcon = renderThemedIcon(context, iconProcessor, back, _icon, _upon, _mask, iconScale);


            // renderThemedIcon returns null for a recycled icon or upon, and the default icon is
            // returned in that case.
            if (resultIcon != null) {
                return new BitmapDrawable(context.getResources(), resultIcon);

            } else {
                return IconCache.getDefaultDrawable();
            }
        } else if (maskDrawable != null) {
            // With a mask but no back, the processor may replace the copy first; then
            // composeThemedIcon enlarges and cuts the icon, or shrinks it into the opening.
            Bitmap _mask = maskDrawable.getBitmap();
            Bitmap _icon;
            try {
                _icon = ((BitmapDrawable) orginal).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                return orginal;
            }

            Bitmap _upon = null; // Upon icon cho trường hợp drawable
            if (uponColorDrawable != null && uponColorDrawable.size() > 0) { // Color upon (Slim)
                Drawable drawable = pickDrawableByColor(_icon);
                _upon = drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;

            } else if (uponDrawable != null) {
                _upon = uponDrawable.getBitmap();
            }

            if (iconProcessor != null) {
                Bitmap finalIcon = iconProcessor.processIcon(_icon);
                if (finalIcon != null) {
                    _icon = finalIcon;
                }
            }

            Bitmap resultIcon = composeThemedIcon(context, _icon, _mask, _upon);

            if (resultIcon == null) {
                resultIcon = ((BitmapDrawable) IconCache.getDefaultDrawable()).getBitmap();
            }

            return new BitmapDrawable(resultIcon);
        } else {
            // theme không có back và mask
            Bitmap rendered = Utilities.createIconBitmap(orginal, context);

            // With neither a back nor a mask, the icon is only redrawn through
            // Utilities.createIconBitmap.
            return new BitmapDrawable(rendered);
        }
    }

    @Override
    public Drawable loadIcon(Context context, String drawableName, String namePack) {
        // Looks up a PNG by drawable name in four folders and then in the theme package's
        // resources; a null name or pack returns null straight away.
        if (drawableName == null || namePack == null) {
            return null;
        }
        // Under themeRootPath, .Theme is tried before .ThemePlay; for example,
        // root/.Theme/pack/icon.png, then root/.ThemePlay/pack/icon.png.
        String iconPath = themeRootPath + "/.Theme/" + namePack + "/" + drawableName + ".png";
        String iconPath2 = themeRootPath + "/.ThemePlay/" + namePack + "/" + drawableName + ".png";
        Drawable drawable = null;
        try {
            File mIconFile = new File(iconPath);

            if (!mIconFile.exists()) {
                mIconFile = new File(iconPath2);
                iconPath = iconPath2;
            }

            if (mIconFile.exists()) {
                drawable = Drawable.createFromPath(iconPath);
            }
        } catch (Exception e) {
        }
        // The same two folders are searched under external storage when the root gave nothing.
        if (drawable == null) {
            String SDIconPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            iconPath = SDIconPath + "/.Theme/" + namePack + "/" + drawableName + ".png";
            iconPath2 = SDIconPath + "/.ThemePlay/" + namePack + "/" + drawableName + ".png";
            try {
                File mIconFile = new File(iconPath);

                if (!mIconFile.exists()) {
                    mIconFile = new File(iconPath2);
                    iconPath = iconPath2;
                }

                if (mIconFile.exists()) {
                    drawable = Drawable.createFromPath(iconPath);
                }
            } catch (Exception e) {
            }
        }
        // The last source is the theme package's drawable resource, loaded through IconCache for
        // the screen density; an empty name returns null here.
        if (drawable == null) {
            try {
                PackageManager manager = context.getPackageManager();
                Resources appResources = manager.getResourcesForApplication(themePackage);
                if (TextUtils.isEmpty(drawableName)) {
                    return null;
                }
                int id = appResources.getIdentifier(drawableName, "drawable", themePackage);
                if (id != 0) {
                    drawable = IconCache.loadDrawableForDensity(appResources, id);
                }
            } catch (Exception e) {
            }
        }


        // A null result, or one that is not a bitmap, is returned without shape rendering.
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }

        // Applies the same icon shape rule as tintIcon; a null render keeps the loaded drawable.
        if (!TextUtils.equals(appFilterName, "appfilter_android_l")) {
            if (iconProcessor != null && IconShapePrefs.isEnabled(context)) {
                RenderOptions renderOptions = new RenderOptions();
                renderOptions.shape = IconShapePrefs.getShape(context);
                Bitmap appIconResult = iconProcessor.renderIcon(context, "", "", ((BitmapDrawable) drawable).getBitmap(), renderOptions);
                if (appIconResult != null) {
                    return new BitmapDrawable(appIconResult);
                }
            }
        }

        return drawable;
    }

    @Override
    public String getPackageName() {
        return themePackage;
    }

    public String getCalendarIconName(String componentName) {
        // The prefix plus today's day; for example, prefix "cal_" on the 7th gives "cal_7". The
        // name is returned only when the theme package has a drawable with it.
        String prefix = (String) (calendarPrefixes != null ? calendarPrefixes.get(componentName) : null);
        if (prefix != null) {
            String drawableName = prefix + getDayOfMonthString();
            int id = context.getResources().getIdentifier(drawableName, "drawable", themePackage);
            if (id > 0) {
                return drawableName;
            }
        }
        return null;
    }

    public Drawable loadDrawable(Resources resources, int id) {
        Drawable drawable = null;
        try {
            // Returns null when the id has no drawable; other exceptions propagate to the caller.
            drawable = resources.getDrawable(id);
        } catch (Resources.NotFoundException ignored) {
        }
        return drawable;
    }

    public HashSet<String> getDrawableNames() {
        // Returns the live set, which each reload clears and refills.
        return drawableNames;
    }

    public String getDrawableName(String compoName) {
        if (iconMap == null) return null;
        // Looks up the raw key: a component string in forward mapping, a drawable name in reverse
        // mapping.
        if (iconMap.containsKey(compoName)) return (String) iconMap.get(compoName);
        return null;
    }

    public Drawable getFolderBackground(Context context) {
        // Only internal themes have a folder background, loaded from IconCache under the last
        // applied package name; other themes return null.
        return internalTheme ? IconCache.loadThemeIcon("folder_background_drawable", lastPackage) : null;
    }

    // luôn trả về BG Drawable cho một ứng dụng cụ thể, có hỗ trợ lưu cache
    public Drawable getBackDrawable(String key) {
        Drawable result;
        // An empty key with backs available gets a fresh random back on every call, and the pick
        // is not cached.
        if (TextUtils.isEmpty(key) && CollectionUtils.isNotEmpty(backDrawables)) {
            int size = backDrawables.size();
            result = (Drawable) backDrawables.get(new Random().nextInt(size));
            return result;
        }
        // Other keys share a back by their first character; for example, "com.a" and "chat" both
        // get the back cached under "c". A single back is returned without caching, and no backs
        // give null.
        String firstChar = "";
        if (!TextUtils.isEmpty(key)) {
            firstChar = String.valueOf(key.charAt(0));
        }
        if (backCache == null) {
            backCache = new HashMap();
        }
        Drawable cache = (Drawable) backCache.get(firstChar);
        if (cache != null) {
            return cache;
        }
        if (backDrawables == null) {
            return null;
        }
        int size = backDrawables.size();
        if (size == 0) {
            return null;
        }
        Drawable drawable;
        if (size == 1) {
            drawable = (Drawable) backDrawables.get(0);
            return drawable;
        }
        if (random == null) {
            random = new Random();
        }
        drawable = (Drawable) backDrawables.get(random.nextInt(size));
        backCache.put(firstChar, drawable);
        return drawable;
    }

    public InputStream openAssetOrRawStream(Context appContext, String key) {
        InputStream in = null;
        // Tries the context's assets first, then a raw resource of that name in the theme package.
        // Returns null when both fail, so callers must allow for a null stream.
        try {
            in = appContext.getAssets().open(key);
        } catch (Exception e2) {
            try {
                int resourceId = appContext.getResources().getIdentifier(key, "raw", themePackage);
                in = appContext.getResources().openRawResource(resourceId);
            } catch (Exception e3) {
            }
        }
        return in;
    }

    /**
     * Chọn upon drawable theo màu chủ đạo của icon
     */
    public Drawable pickDrawableByColor(Bitmap icon) {
        // Takes the dominant colour, or the average colour when none dominates, and forces it
        // fully opaque before converting to HSV.
        int color = ColorExtractor.findDominantColor(icon);

        color = color == ColorExtractor.NO_COLOR ? ColorExtractor.findAverageColor(icon) : color;
        color = 0xff000000 | color;
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        Drawable mDrawable = null;
        // Built once per theme load. Each colour upon key is assigned to the first word it contains,
        // checked in the order white, black, red, yellow, green, cyan, blue, purple. A key containing
        // both "white" and "red" counts as white.
        if (colorIconMap == null) {
            colorIconMap = new HashMap();

            if (colorUponMap == null) {
                colorUponMap = new HashMap();
            }
            Set<String> set = colorUponMap.keySet();


            if (set.size() > 0) {
                for (String key : set) {
                    if (key == null) {
                        continue;
                    }
                    if (key.contains("white")) {
                        colorIconMap.put("white", key);
                    } else if (key.contains("black")) {
                        colorIconMap.put("black", key);
                    } else if (key.contains("red")) {
                        colorIconMap.put("red", key);
                    } else if (key.contains("yellow")) {
                        colorIconMap.put("yellow", key);
                    } else if (key.contains("green")) {
                        colorIconMap.put("green", key);
                    } else if (key.contains("cyan")) {
                        colorIconMap.put("cyan", key);
                    } else if (key.contains("blue")) {
                        colorIconMap.put("blue", key);
                    } else if (key.contains("purple")) {
                        colorIconMap.put("purple", key);
                    }
                }
            }
        }

        // Dark colours (value at most 0.25) take the black upon, and pale, bright ones (saturation
        // below 0.2, value above 0.75) take the white one; all other colours go by hue.
        if (hsv[2] <= 0.25) {
            mDrawable = (Drawable) colorUponMap.get(colorIconMap.get("black"));
        } else if (hsv[1] < 0.2 && hsv[2] > 0.75) {
            mDrawable = (Drawable) colorUponMap.get(colorIconMap.get("white"));
        } else {
            final int hue = (int) hsv[0];
            // Anchors are filled once per theme load; an anchor whose colour has no upon stays null and is
            // skipped below.
            if (hueDrawables.size() == 0) {
                hueDrawables.put(0, (Drawable) colorUponMap.get(colorIconMap.get("red")));
                hueDrawables.put(60, (Drawable) colorUponMap.get(colorIconMap.get("yellow")));
                hueDrawables.put(120, (Drawable) colorUponMap.get(colorIconMap.get("green")));
                hueDrawables.put(180, (Drawable) colorUponMap.get(colorIconMap.get("cyan")));
                hueDrawables.put(240, (Drawable) colorUponMap.get(colorIconMap.get("blue")));
                hueDrawables.put(320, (Drawable) colorUponMap.get(colorIconMap.get("purple")));
                hueKeys.add(0);
                hueKeys.add(60);
                hueKeys.add(120);
                hueKeys.add(180);
                hueKeys.add(240);
                hueKeys.add(320);
            }


            /* Sắp xếp các hue theo khoảng cách tới hue của icon */
            Collections.sort(hueKeys, new Comparator<Integer>() {
                @Override
                public int compare(Integer h1, Integer h2) {
                    // Uses circular hue distance, so hue 350 is 10 from 0. For hue 200 the anchors
                    // sort as 180 (20), 240 (40), 120 (80), 320 (120), 60 (140), 0 (160).
                    int hDrawable1 = Math.abs(h1 - hue);
                    hDrawable1 = hDrawable1 > 180 ? 360 - hDrawable1 : hDrawable1;
                    int hDrawable2 = Math.abs(h2 - hue);
                    hDrawable2 = hDrawable2 > 180 ? 360 - hDrawable2 : hDrawable2;
                    return hDrawable1 - hDrawable2;
                }
            });
            /* Lấy drawable đầu tiên có sẵn theo thứ tự đã sắp xếp */
            for (int i = 0; i < hueKeys.size(); i++) {
                // The nearest anchor that has a drawable wins; for hue 200, a theme with no cyan
                // upon gets the blue one.
                int key = (Integer) hueKeys.get(i);
                mDrawable = (Drawable) hueDrawables.get(key);
                if (mDrawable != null) {
                    break;
                }
            }
        }
        // Trường hợp do mặc định không có màu được chỉ định trong appfilter, mặc định sẽ là upon trắng
        if (mDrawable == null) {
            mDrawable = (Drawable) colorUponMap.get(colorIconMap.get("white"));
        }
        if (mDrawable == null) {
            mDrawable = (Drawable) colorUponMap.get(colorIconMap.get("black"));
        }

        // When no colour upon was found, the per-name list is used with an empty key.
        if (mDrawable == null) {
            return getUponDrawable("");
        }
        return mDrawable;
    }

    public Drawable getMaskDrawable() {
        return maskDrawable;
    }

    public float getIconScale() {
        return this.iconScale;
    }

    public Drawable getAppDrawerIcon(Context context) {
        // Resolves with the theme's own context rather than the argument. A mapped name with no
        // resource falls back to the IconCache image "allapps" for the stored theme file; no
        // mapping gives null.
        if (iconMap != null && iconMap.get(":LAUNCHER_ACTION_APP_DRAWER") != null) {
            Resources resources = this.context.getResources();
            int id = resources.getIdentifier((String) iconMap.get(":LAUNCHER_ACTION_APP_DRAWER"), "drawable", themePackage);
            return id > 0 ? loadDrawable(resources, id) : IconCache.loadThemeIcon("allapps", getThemeFileName(context));
        }
        return null;
    }

    public HashMap getColorUponMap() {
        return colorUponMap;
    }

    // random upon Drawable cho một ứng dụng cụ thể, có hỗ trợ lưu cache
    public Drawable getUponDrawable(String key) {
        Drawable result;
        // A non-empty list gives a fresh random upon on every call, whatever the key.
        if (CollectionUtils.isNotEmpty(uponDrawables)) {
            result = (Drawable) uponDrawables.get(new Random().nextInt(uponDrawables.size()));
            return result;
        }

        // An empty key is treated as "a", and picks are cached by first character like the backs.
        char firstChar = 'a';
        if (!TextUtils.isEmpty(key)) {
            firstChar = key.charAt(0);
        }

        if (uponCache == null) {
            uponCache = new HashMap();
        }

        Drawable _upon = (Drawable) uponCache.get(String.valueOf(firstChar));

        if (_upon != null) {
            return _upon;
        }

        if (uponDrawables == null) {
            return null;
        }

        int _size = uponDrawables.size();
        if (_size == 0) {
            return null;
        }
        if (_size == 1) {
            result = (Drawable) uponDrawables.get(0);
            return result;
        }
        if (random == null) {
            random = new Random();
        }
        result = (Drawable) uponDrawables.get(random.nextInt(_size));
        uponCache.put(String.valueOf(firstChar), result);
        return result;
    }
}
