/*
 * Builds icon views for app shortcuts placed at anchor points. The points come either from a
 * PathThemeStyleHelper chosen by a FreeStyleItemBean's name, or from a list the caller supplies.
 * getItem matches a position against the FreeStyleAppInfo entries in items. createItemView then
 * finds the matching ShortcutInfo in apps and either hands the icon to the theme helper or
 * reshapes the bitmap through maskBitmap, which classifies the icon with computeScale and redraws
 * it through a static canvas and a static mask drawable. The themed constructor leaves points
 * null, the point-list constructor leaves itemBean and themeHelper null, and most methods branch
 * on which one is set.
 */
package com.midelor.freestyle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelor.ShortcutInfo;
import com.midelor.compat.ComponentKey;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;
import com.midelor.freestyle.bean.FreeStyleItemBean;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {
    /**
     * When non-null, point positions and the item count come from the theme helper, and
     * setItemCount has no effect.
     */
    public FreeStyleItemBean itemBean;
    /**
     * Default kept by the themed constructor; the point-list constructor replaces it with the
     * number of points.
     */
    private int itemCount = 13;
    private boolean showLabels = false;
    /**
     * Returned by getSettingValue; stays -1 when the instance is built from an item bean.
     */
    private int styleIndex = -1;
    /**
     * Elements are cast to ShapeView.PointPosition in getPointPosition; null for themed instances.
     */
    private ArrayList points;
    private PathThemeStyleHelper themeHelper;
    private int slot;
    FreeStyleWidgetView widgetView;
    private int columns;
    /**
     * Loaded on the first masked icon and rescaled to that icon's size; later icons redraw it at
     * their own bounds. Both branches of maskBitmap share it, so each use resets its paint mode.
     */
    public static BitmapDrawable maskDrawable;
    /**
     * One canvas reused by every masking call and re-targeted with setBitmap each time; maskBitmap
     * holds its lock while drawing.
     */
    private static final Canvas sharedCanvas = new Canvas();
    public CustomShapeTemplate(Context context, FreeStyleItemBean itemBean) {
        super(context);
        this.itemBean = itemBean;
        themeHelper = new PathThemeStyleHelper(context);
        themeHelper.setTheme(context, itemBean.getName());
    }

    /**
     * The point count becomes both the initial and the largest allowed item count.
     */
    public CustomShapeTemplate(Context context, ArrayList points, int columns, int styleIndex) {
        super(context);
        this.points = points;
        this.itemCount = points.size();
        this.columns = columns;
        this.styleIndex = styleIndex;
    }

    /**
     * Returns null when no entry in apps has both the key's component and its user, so getItem
     * yields no view for an unlisted app.
     */
    private View createItemView(ComponentKey componentKey) {
        ShortcutInfo shortcutInfo = null;
        for (ShortcutInfo info : apps) {
            if (componentKey.componentName.equals(info.componentName)
                    && componentKey.user.getUser().equals(info.userHandle)) {
                shortcutInfo = info;
                break;
            }
        }

        if (shortcutInfo == null) return null;
        View parent = null;
        // Only modes 0 and 1 inflate a layout, and the lookups below need one of them.
        switch (mode) {
            case 1:
                parent = View.inflate(context, R.layout.freestyle_item_dock, null);
                break;
            case 0:
                parent = View.inflate(context, R.layout.freestyle_item_desk, null);
                break;
        }
        ImageView icon = parent.findViewById(R.id.item_icon);
        TextView text = parent.findViewById(R.id.item_label);
        // The ComponentKey is tagged on both the container and the icon, so handlers on either
        // view can recover the app.
        parent.setTag(componentKey);
        icon.setTag(componentKey);
        // A theme that has back drawables, paths or a single path draws the icon itself; otherwise
        // the raw icon goes through maskBitmap. setScale tests the same condition.
        if (themeHelper != null && (CollectionUtils.isNotEmpty(themeHelper.backDrawables)
                || CollectionUtils.isNotEmpty(themeHelper.getPaths())
                || themeHelper.getPath() != null)) {
            themeHelper.bindIcon(icon);
        } else {
            icon.setImageBitmap(maskBitmap(context, shortcutInfo.icon));
        }
        parent.setOnTouchListener(touchListener);
        if (showLabels) {
            text.setText(shortcutInfo.title);
        } else {
            text.setVisibility(View.GONE);
        }
        return parent;
    }

    // Counts opaque pixels along the center lines and diagonals to estimate the icon's shape and scale.
    public static float[] computeScale(Bitmap bitmap) {
        // The middle column is sampled over width steps, so the bitmap must be at least as tall as
        // it is wide.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int d1 = 0;
        int d2 = 0;
        int h = 0;
        int v = 0;

        // A pixel counts only with alpha 200 or more. h and v are opaque counts along the middle
        // row and column; d1 and d2 cover the first half of each diagonal, from the top-left and
        // bottom-left corners.
        for (int i = 0; i < width; i++) {
            int alpha;
            int pixel = bitmap.getPixel(i, (height / 2));
            if (pixel != Color.TRANSPARENT) {
                alpha = Color.alpha(pixel);
                if (alpha >= 200) {
                    h++;
                }
            }
            int pixel1 = bitmap.getPixel((width / 2), i);
            if (pixel1 != Color.TRANSPARENT) {
                alpha = Color.alpha(pixel1);
                if (alpha >= 200) {
                    v++;
                }
            }
            if (i < (width / 2)) {
                int pixel2 = bitmap.getPixel(i, i);
                if (pixel2 != Color.TRANSPARENT) {
                    alpha = Color.alpha(pixel2);
                    if (alpha >= 200) {
                        d1++;
                    }
                }
                int pixel3 = bitmap.getPixel(i, (width - 1 - i));
                if (pixel3 != Color.TRANSPARENT) {
                    alpha = Color.alpha(pixel3);
                    if (alpha >= 200) {
                        d2++;
                    }
                }
            }
        }
        // Doubling the half-diagonal counts estimates the full diagonals, assuming the icon is
        // symmetric about its center.
        d1 = d1 * 2;
        d2 = d2 * 2;
        float scale = 0.908f;
        // scale_1 starts as the shorter center span divided by the longer; scale_2 is the smaller
        // share of width or height those spans cover. Example: 100×100 with h 90 and v 80 gives
        // 0.889 and 0.8.
        float scale_1 = Math.min(h, v) * 1F / Math.max(h, v);
        double scale_2 = Math.min(h * 1F / width, v * 1F / height);

        float rectScale = 0.819f;
        // Each of the three checks from here can force scale_1 to rectScale, which maskBitmap
        // treats as below its 0.83 threshold.
        if (scale_2 < 0.782) {
            scale_1 = rectScale;
        }
        if (scale_1 != rectScale && (Math.abs(d1 - d2) > 20)) {
            scale_1 = rectScale;
        }

        // Example: a square filling 100×100 has h = v = d1 = d2 = 100, and 100 − 141.4 is not
        // above 10, so its ratio stays 1. A diamond touching the edge midpoints has d1 = d2 = 50,
        // and 100 − 70.7 ≈ 29 forces rectScale.
        if (scale_1 != rectScale && (Math.abs(h - v) <= 10 || Math.abs(d1 - d2) <= 12)
                && Math.min(h, v) - Math.min(d1, d2) * 1.414 > 10) {
            scale_1 = rectScale;
        }
        // Enlargement that stretches the shorter opaque span across the width, times 0.908; width
        // 100 with min(h, v) 80 gives 1.135. If either center line has no opaque pixel, scale_2 is
        // 0 and forces rectScale, and this division gives infinity, which maskBitmap's first
        // branch never reads.
        float itemScale = width * 1F / Math.min(h, v) * scale;

        return new float[]{scale_1, itemScale};
    }

    /**
     * Returns a new ARGB_8888 bitmap of the input's size; the input is only drawn from.
     */
    public static Bitmap maskBitmap(Context context, Bitmap bitmap) {
        Rect viewRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float[] scales = computeScale(bitmap);
        float scale = scales[0];
        float launcherScale = scales[1];
        synchronized (sharedCanvas) {
            // Every forced rectScale (0.819) lands here, as does any center-span ratio under 0.83.
            if (scale < 0.83f) {
                BitmapDrawable originalBitmap = new BitmapDrawable(bitmap);
                originalBitmap.setBounds(viewRect);
                Bitmap originalIcon = Bitmap.createBitmap(viewRect.width(), viewRect.height(), Bitmap.Config.ARGB_8888);
                sharedCanvas.setBitmap(originalIcon);
                sharedCanvas.save();
                // Shrinks the icon to 75% around its center, so the white mask drawn next shows
                // around it.
                sharedCanvas.scale(0.75f, 0.75f, viewRect.width() / 2, viewRect.height() / 2);
                originalBitmap.draw(sharedCanvas);
                sharedCanvas.restore();
                if (maskDrawable == null) {
                    maskDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.freestyle_icon_mask);
                    Bitmap maskBitmap = maskDrawable.getBitmap();
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                    maskDrawable = new BitmapDrawable(maskBitmap);
                }
                if (maskDrawable != null) {
                    maskDrawable.setBounds(viewRect);
                    maskDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    // DST_OVER draws the white-tinted mask only where the icon left pixels
                    // transparent, giving it a white backing in the mask's shape.
                    maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    maskDrawable.draw(sharedCanvas);
                }

                return originalIcon;
            } else {
                BitmapDrawable originalBitmap = new BitmapDrawable(bitmap);
                originalBitmap.setBounds(viewRect);
                Bitmap originalIcon = Bitmap.createBitmap(viewRect.width(), viewRect.height(), Bitmap.Config.ARGB_8888);
                sharedCanvas.setBitmap(originalIcon);
                sharedCanvas.save();
                // Enlarges the icon by computeScale's second value, so its opaque area reaches the
                // mask's edges before clipping.
                sharedCanvas.scale(launcherScale, launcherScale, viewRect.width() / 2, viewRect.height() / 2);
                originalBitmap.draw(sharedCanvas);
                sharedCanvas.restore();
                if (maskDrawable == null) {
                    maskDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.freestyle_icon_mask);
                    Bitmap maskBitmap = maskDrawable.getBitmap();
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                    maskDrawable = new BitmapDrawable(maskBitmap);
                }
                if (maskDrawable != null) {
                    maskDrawable.setBounds(viewRect);
                    // DST_IN keeps icon pixels only where the mask is opaque, so only the mask's
                    // alpha matters and a white filter left by the other branch has no visible
                    // effect.
                    maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    maskDrawable.draw(sharedCanvas);
                }

                return originalIcon;
            }
        }
    }

    /**
     * Returns the column count given to the point-list constructor, or 0 for themed instances.
     */
    @Override
    public int getShape() {
        return columns;
    }

    @Override
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Example: asking for 20 with 13 points gives 13. Themed instances ignore the call because
     * getItemCount reads the theme's points.
     */
    @Override
    public void setItemCount(int itemCount) {
        if (itemBean != null) return;
        this.itemCount = Math.min(itemCount, points.size());
    }

    @Override
    public void setWidgetView(FreeStyleWidgetView widgetView) {
        this.widgetView = widgetView;
    }

    @Override
    public int getSettingValue() {
        return styleIndex;
    }

    /**
     * Themed positions come from the helper's PointF list; otherwise the stored element is
     * returned as is. A position past the list's end throws.
     */
    @Override
    public ShapeView.PointPosition getPointPosition(int position) {
        if (itemBean != null) {
            PointF pointF = (PointF) themeHelper.getPoints().get(position);
            return new ShapeView.PointPosition(pointF.x, pointF.y);
        }
        return (ShapeView.PointPosition) points.get(position);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Each view is a square, a sixth of the screen width capped at 58 dp; 1080 px at density 3
     * gives min(180, 174) = 174. A slot whose app is missing from apps yields null. A slot with no
     * entry gets the empty placeholder, using a random add drawable when the theme provides one.
     */
    @Override
    public View getItem(int position) {
        int itemSize = (screenWidth / 6);
        itemSize = Math.min(itemSize, ScreenUtils.INSTANCE.dpToPx(58));

        for (FreeStyleAppInfo info : (List<FreeStyleAppInfo>) items) {
            if (info.getPosition() == position) {
                View view = createItemView(info.componentKey);
                if (view == null) return null;
                view.setScaleY(scale);
                view.setScaleX(scale);
                view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
                view.setOnClickListener(clickListener);
                view.setId(position);
                return view;
            }
        }
        View view = View.inflate(context, R.layout.freestyle_item_empty, null);
        if (themeHelper != null) {
            BitmapDrawable bitmapDrawable = themeHelper.getRandomAddDrawable();
            if (bitmapDrawable != null) ((ImageView) view).setImageDrawable(bitmapDrawable);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        view.setOnClickListener(clickListener);
        view.setId(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        return view;
    }

    /**
     * For themed instances the count is the theme's point count, whatever setItemCount received.
     */
    @Override
    public int getItemCount() {
        if (itemBean != null) {
            return themeHelper.getPoints().size();
        }
        return itemCount;
    }

    /**
     * A theme background image replaces the computed shape mask.
     */
    @Override
    public void applyShape(ImageView imageView) {
        if (themeHelper != null && themeHelper.getPathBackground() != null) {
            imageView.setImageDrawable(themeHelper.getPathBackground());
            return;
        }
        ShapeHelper.applyShapeMask(this, imageView);
    }

    @Override
    public void setPadding(int slot) {
        this.slot = slot;
    }

    @Override
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /**
     * Themes that draw icons themselves stay at scale 1, whatever value is requested.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(themeHelper != null && (CollectionUtils.isNotEmpty(themeHelper.backDrawables)
                || CollectionUtils.isNotEmpty(themeHelper.getPaths())
                || themeHelper.getPath() != null) ? 1.0f : scale);
    }
}
