/*
 * Draws icon, and openIcon when present, rotated about the bounds' centre by progress times
 * maxRotation, where progress runs from 0 (closed) to 1 (open). open and close animate progress
 * from its current value, so reversing mid-way continues from where the icon is. Each animation
 * frame stores the new progress and invalidates the drawable to redraw. With openIcon present the
 * two icons cross-fade by progress; without it, icon only turns.
 */
package drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A menu button's icon that turns as its menu opens: icon turns by up to maxRotation degrees
 * while it fades into openIcon (when there is one).
 */
public class RotatingIconDrawable extends Drawable {
    private final Drawable icon;
    private final Drawable openIcon;
    private float maxRotation = 90f;
    /** 0 closed, 1 open. */
    private float progress;
    private ValueAnimator animator;

    public RotatingIconDrawable(Drawable icon, Drawable openIcon) {
        this.icon = icon;
        this.openIcon = openIcon;
    }

    public void setMaxRotation(float degrees) {
        maxRotation = degrees;
        invalidateSelf();
    }

    /** Turns to the open state over duration ms. */
    public void open(int duration) {
        animateTo(1f, duration);
    }

    /** Turns back to the closed state over duration ms. */
    public void close(int duration) {
        animateTo(0f, duration);
    }

    private void animateTo(float target, int duration) {
        // Cancelling the running animator keeps its updates from overwriting progress alongside
        // the new one.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress lets a half-open icon close from its present angle.
        animator = ValueAnimator.ofFloat(progress, target);
        // The full duration applies even from partway; a reversal at progress 0.5 spends the whole
        // duration on half the distance.
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Both icons share the bounds so they overlap exactly while cross-fading.
        if (icon != null) {
            icon.setBounds(bounds);
        }
        if (openIcon != null) {
            openIcon.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        // At progress 0.5 and maxRotation 90 the canvas turns 45 degrees.
        canvas.rotate(progress * maxRotation, b.exactCenterX(), b.exactCenterY());
        if (openIcon == null) {
            if (icon != null) {
                icon.draw(canvas);
            }
        } else {
            if (icon != null) {
                // The two alphas sum to about 255: at progress 0.25 icon gets 191 and openIcon 63.
                icon.setAlpha((int) (255 * (1 - progress)));
                icon.draw(canvas);
            }
            openIcon.setAlpha((int) (255 * progress));
            openIcon.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means there is no intrinsic size; only icon's size is reported, never openIcon's.
        return icon == null ? -1 : icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes to both icons so they stay matched through the cross-fade.
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
        if (openIcon != null) {
            openIcon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
