/*
 * ImageView that, when the global round-rect flag is on, clips drawing to a rounded rectangle the
 * size of the view and draws the drawable itself through padding and the image matrix. The clip
 * path is cached and rebuilt only after a size change or setRadius marks it dirty. A nonzero
 * radius, read from a dimension resource at construction, sets all four corners; at zero the
 * per-corner fields, 14 each, are used instead.
 */
package com.soltalor.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

public class RoundRectImageView extends ImageView {
    Path clipPath;
    private boolean roundedEnabled = false;
    private int radius = 14;
    /**
     * Set by onSizeChanged and setRadius; tells onDraw to rebuild clipPath.
     */
    private boolean pathDirty = false;
    int topLeftRadius = 14;
    int topRightRadius = 14;
    int bottomRightRadius = 14;
    int bottomLeftRadius = 14;

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = (int) context.getResources().getDimension(R.dimen.l0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the flag off this behaves as a plain ImageView.
        if (!Utilities.IS_ROUND_RECT_IMAGE_ENABLED) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A drawable with zero intrinsic width or height draws nothing at all.
        if (w == 0 || h == 0) {
            return;
        }
        final Matrix imageMatrix = getImageMatrix();
        // When the matrix is null and top padding is zero, the drawable draws at its own bounds
        // with no rounding clip.
        if (imageMatrix == null && getPaddingTop() == 0 && getPaddingTop() == 0) {
            drawable.draw(canvas);
        } else {
            // The save count lets restoreToCount undo the clip, translate and concat together.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            if (pathDirty || clipPath == null) {
                clipPath = new Path();
                int topLeftRadius_;
                int topRightRadius_;
                int bottomLeftRadius_;
                int bottomRightRadius_;
                // Example: radius 0 with the default fields gives four 14-pixel corners.
                if (radius != 0) {
                    topLeftRadius_ = topRightRadius_ = bottomLeftRadius_ = bottomRightRadius_ = radius;
                } else {
                    topLeftRadius_ = topLeftRadius;
                    topRightRadius_ = topRightRadius;
                    bottomRightRadius_ = bottomRightRadius;
                    bottomLeftRadius_ = bottomLeftRadius;
                }
                // The path spans the whole view, padding ignored, so the corners sit on the view
                // bounds.
                int width_ = getWidth();
                int height_ = getHeight();
                int contentWidth = width_;
                int contentHeight = height_;
                clipPath.reset();
                clipPath.moveTo(topLeftRadius_, 0);
                // Each corner is a quadratic curve with its control point at the corner, e.g. from
                // (r,0) via (0,0) to (0,r), approximating a quarter circle.
                clipPath.quadTo(0, 0, 0, topLeftRadius_);
                clipPath.lineTo(0, contentHeight - bottomLeftRadius_);
                clipPath.quadTo(0, contentHeight, bottomLeftRadius_, contentHeight);
                clipPath.lineTo(contentWidth - bottomRightRadius_, contentHeight);
                clipPath.quadTo(contentWidth, contentHeight, contentWidth, contentHeight - bottomRightRadius_);
                clipPath.lineTo(contentWidth, topRightRadius_);
                clipPath.quadTo(contentWidth, 0, contentWidth - topRightRadius_, 0);
                clipPath.lineTo(topLeftRadius_, 0);
                clipPath.close();
                pathDirty = false;
            }
            canvas.clipPath(clipPath);
            final int compoundPaddingLeft = getPaddingLeft();
            final int compoundPaddingTop = getPaddingTop();
            // Translating after clipping keeps the clip in view coordinates while the drawable
            // shifts by the padding.
            canvas.translate(compoundPaddingLeft, compoundPaddingTop);
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pathDirty = true;
    }

    /**
     * Passing 0 switches to the per-corner values; the view is not invalidated, so the change
     * shows on the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        pathDirty = true;
    }
}
