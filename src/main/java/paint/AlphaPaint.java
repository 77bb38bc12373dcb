/*
 * Paint whose constructors can preset a color and a Porter-Duff transfer mode, which ignores text
 * locale lists, and whose setAlpha clamps its input to 0–255.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {
    public AlphaPaint() {
    }

    public AlphaPaint(int color) {
        super(color);
    }

    public AlphaPaint(int color, PorterDuff.Mode mode) {
        super(color);
        super.setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super.setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setTextLocales(LocaleList localeList) {
    }

    @Override
    public void setAlpha(int value) {
        // Below API level R the clamped alpha replaces the color's top byte and keeps its low 24
        // bits: 300 clamps to 255, and 0x00112233 becomes 0xFF112233.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int alpha = MathUtils.clamp(value, 0, 255);
            int color = this.getColor();
            int newColor = color & 16777215 | alpha << 24;
            super.setColor(newColor);
        } else {
            int alpha = MathUtils.clamp(value, 0, 255);
            super.setAlpha(alpha);
        }
    }
}
