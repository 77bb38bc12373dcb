/*
 * Keeps background, foreground and monochrome layers for callers and draws the first two as one
 * masked icon. inflate parses the XML into three drawables and hands them to setLayers. On O and
 * later, setLayers wraps background and foreground in a platform AdaptiveIconDrawable that then
 * serves bounds, drawing, size, alpha, filter and mask. Before O, onBoundsChange rebuilds a
 * circular mask and enlarged layer bounds, and draw clips to that mask. The monochrome layer is
 * stored but not drawn, and the overrides that touch layers check platform first so the two paths
 * never mix.
 */
package adaptive;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An adaptive icon whose layers stay readable, monochrome included. It reads the
 * &lt;adaptive-icon&gt; XML itself, so inflation works on any release. From Android O it draws
 * and masks through the platform AdaptiveIconDrawable; before that it draws the layers itself,
 * each a quarter of the icon larger on every side, clipped to a circle.
 */
public class AdaptiveIconDrawableCompat extends Drawable {
    /**
     * Namespace used to read android:drawable from a layer tag's attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * The visible part of a layer: 72 of its 108 units.
     */
    private static final float VIEWPORT_SCALE = 1f / (1f + 2 * 0.25f);

    private Drawable background;
    private Drawable foreground;
    private Drawable monochrome;
    /**
     * The platform AdaptiveIconDrawable on O and later, null before.
     */
    private Drawable platform;
    /**
     * Only built and used before O; from O on, getIconMask returns the platform mask instead.
     */
    private final Path legacyMask = new Path();

    public AdaptiveIconDrawableCompat() {
    }

    public AdaptiveIconDrawableCompat(Drawable background, Drawable foreground) {
        setLayers(background, foreground, null);
    }

    /**
     * Reads an &lt;adaptive-icon&gt; root with &lt;background&gt;, &lt;foreground&gt; and
     * &lt;monochrome&gt; children, each given by android:drawable or by one nested drawable. The
     * parser may stand at the document start or on the root tag. Any other root throws.
     */
    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // Skips the document start and any non-tag events, so the parser may be positioned either
        // before the root or on it.
        int type = parser.getEventType();
        while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            type = parser.next();
        }
        // Reaching the document end without any start tag also throws here, with a null name.
        if (type != XmlPullParser.START_TAG || !"adaptive-icon".equals(parser.getName())) {
            throw new XmlPullParserException("Not an adaptive icon: " + parser.getName());
        }
        Drawable bg = null;
        Drawable fg = null;
        Drawable mono = null;
        // The loop ends at the root's own end tag. Only tags exactly one level below the root
        // count as layers, so deeper content is not mistaken for one.
        final int rootDepth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > rootDepth)) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() != rootDepth + 1) {
                continue;
            }
            String name = parser.getName();
            Drawable layer = null;
            // 0 means the tag has no android:drawable, so the first nested element is inflated
            // instead.
            int id = attrs.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
            if (id != 0) {
                layer = r.getDrawable(id, theme);
            } else {
                final int layerDepth = parser.getDepth();
                // Walks into the layer tag to its first child start tag and inflates it. The break
                // hands control back to the outer loop, which skips any further content because it
                // lies deeper than rootDepth + 1.
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                        && (type != XmlPullParser.END_TAG || parser.getDepth() > layerDepth)) {
                    if (type == XmlPullParser.START_TAG) {
                        layer = Drawable.createFromXmlInner(r, parser, attrs, theme);
                        break;
                    }
                }
            }
            // An unknown child tag is parsed and dropped; a repeated tag overwrites the earlier
            // layer.
            if ("background".equals(name)) {
                bg = layer;
            } else if ("foreground".equals(name)) {
                fg = layer;
            } else if ("monochrome".equals(name)) {
                mono = layer;
            }
        }
        // Layers missing from the XML stay null.
        setLayers(bg, fg, mono);
    }

    private void setLayers(Drawable bg, Drawable fg, Drawable mono) {
        background = bg;
        foreground = fg;
        monochrome = mono;
        // AdaptiveIconDrawable exists only from API 26, and it takes only background and
        // foreground, so monochrome lives here alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            platform = new AdaptiveIconDrawable(bg, fg);
            // Copies any bounds already set, because the new platform drawable starts with empty
            // bounds.
            platform.setBounds(getBounds());
        } else {
            // Called directly because setBounds skips onBoundsChange when the bounds are
            // unchanged, which would leave the new layers unsized.
            onBoundsChange(getBounds());
        }
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getForeground() {
        return foreground;
    }

    public Drawable getMonochrome() {
        return monochrome;
    }

    /**
     * The icon outline in the current bounds.
     */
    public Path getIconMask() {
        if (platform != null) {
            return ((AdaptiveIconDrawable) platform).getIconMask();
        }
        return legacyMask;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (platform != null) {
            platform.setBounds(bounds);
            return;
        }
        legacyMask.reset();
        // The radius is half the shorter side, so a non-square box gets a circle touching its
        // short edges: 100x80 at the origin gives centre (50, 40) and radius 40.
        legacyMask.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
        // Each layer grows by a quarter of the size on every side. A 96 px icon gives dx = 24 and
        // layers 144 px wide, so the view shows 96/144 = 2/3 of each layer, the same as 72 of 108
        // units.
        int dx = bounds.width() / 4;
        int dy = bounds.height() / 4;
        Rect layerBounds = new Rect(bounds.left - dx, bounds.top - dy, bounds.right + dx, bounds.bottom + dy);
        if (background != null) {
            background.setBounds(layerBounds);
        }
        if (foreground != null) {
            foreground.setBounds(layerBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (platform != null) {
            platform.draw(canvas);
            return;
        }
        // The save count lets the clip be undone exactly, so the mask does not spill into later
        // drawing on the canvas.
        int save = canvas.save();
        canvas.clipPath(legacyMask);
        if (background != null) {
            background.draw(canvas);
        }
        if (foreground != null) {
            foreground.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        if (platform != null) {
            return platform.getIntrinsicWidth();
        }
        // Takes the larger of the two layers. A missing layer counts as -1, Drawable's value for
        // no intrinsic size.
        int w = Math.max(background != null ? background.getIntrinsicWidth() : -1,
                foreground != null ? foreground.getIntrinsicWidth() : -1);
        // Scales the layer size down to the visible part: 108 × 2/3 truncates to 72.
        return w <= 0 ? -1 : (int) (w * VIEWPORT_SCALE);
    }

    @Override
    public int getIntrinsicHeight() {
        if (platform != null) {
            return platform.getIntrinsicHeight();
        }
        int h = Math.max(background != null ? background.getIntrinsicHeight() : -1,
                foreground != null ? foreground.getIntrinsicHeight() : -1);
        return h <= 0 ? -1 : (int) (h * VIEWPORT_SCALE);
    }

    @Override
    public void setAlpha(int alpha) {
        // On the platform path the platform drawable passes alpha to its layers; otherwise each
        // layer gets it here. The monochrome layer is left unchanged in both cases.
        if (platform != null) {
            platform.setAlpha(alpha);
            return;
        }
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (foreground != null) {
            foreground.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (platform != null) {
            platform.setColorFilter(colorFilter);
            return;
        }
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
        if (foreground != null) {
            foreground.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the mask is always see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
