/*
 * Builds one looping animator per dot that writes its scale into a shared array, and draw reads
 * that array to size three circles centred in the target view.
 */
package widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.ramdomwallpapertest.view.Indicator;

import java.util.ArrayList;

/** Three dots in a row that grow and shrink one after another. */
public class IndicatorAnimator extends Indicator {

    private final float[] scales = {1f, 1f, 1f};

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Delays of 0, 120 and 240ms stagger the dots; ValueAnimator applies the start delay
            // only before the first cycle, so the offset carries through every repeat.
            animator.setStartDelay(120L * i);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                }
            });
            animators.add(animator);
        }
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float width = getTarget().getWidth();
        float height = getTarget().getHeight();
        float gap = 4f;
        // Three diameters plus two gaps fill the shorter side, 6r + 8 = min: width 100 and height
        // 40 give r ≈ 5.33 and centres at about 35.3, 50 and 64.7.
        float radius = (Math.min(width, height) - gap * 2) / 6f;
        float x = width / 2f - radius * 2 - gap;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(x + i * (radius * 2 + gap), height / 2f, radius * scales[i], paint);
        }
    }
}
