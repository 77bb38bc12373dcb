/*
 * Renders concentric rings of filled circles whose radii grow from a start radius by repeating
 * stroke widths until they pass twice the bounds' diagonal, cycling through the given colours.
 * createBitmap reads the random layout stored by createDefaultSettings (centre shift, per-ring
 * offsets, edge alignment, strokes, shadow) and paints every circle, largest first, onto one
 * result bitmap. It also builds one 1.5x-sized frame per circle for saveAsGif. Stickers from
 * preferences are then drawn onto the result and onto their own shifted frames. getHalfDimension
 * reads this.context, which createBitmap assigns before any scaling.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import options.ShwirlOptions;

import java.util.ArrayList;
import java.util.Map;

public class ShwirlCircleRenderer
        extends BitmapCreator {

    private final int maxRadius = 150;
    private final int minRadius = 50;
    private final int innerRadius = 50;

    public ShwirlCircleRenderer(Context paramContext, String paramString) {
        super(paramContext, paramString);
        enabledFlag = true;
    }

    private int getBaseSize() {
        return ShwirlOptions.randomStartRadius();
    }

    public int randomStroke() {
        return ShwirlOptions.randomStrokeWidth();
    }

    public int toPixelsScaled(double paramDouble) {
        return getHalfDimension((int) paramDouble);
    }

    @Override
    public Bitmap createBitmap(Rect bounds, int[] colors, Map paramMap, Context context) {
        this.context = context;
        ArrayList frames = new ArrayList();
        ShwirlOptions shwirlOptions = (ShwirlOptions) getSettings();
        int width = bounds.width();
        int height = bounds.height();
        // Each GIF frame is 1.5 times the canvas, and the quarter-size offsets centre the canvas
        // area inside it: width 1000 gives a 1500-wide frame with 250 pixels on either side.
        int gifWidth = (int) (width * 1.5F);
        int gifHeight = (int) (1.5F * height);
        int shadowOffsetX = (int) (width * 0.25F);
        int shadowOffsetY = (int) (0.25F * height);
        int diagonal = (int) Math.ceil(Math.sqrt(width * width + height * height));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ArrayList circles = new ArrayList();

        // Collect circles with growing radius until they cover twice the diagonal
        int i = 0;
        // arcRadius starts in unscaled units and grows by scaled stroke widths, and each circle
        // stores it scaled again. The outer loop reruns the colour pass until the radius exceeds
        // twice the diagonal, and the inner break stops mid-pass so no further circle is added
        // once that limit is passed.
        int arcRadius = shwirlOptions.startRadius;
        while (arcRadius <= diagonal * 2) {
            // Colour k also picks stroke k modulo the stroke count, so with 3 colours and 2
            // strokes the widths go 0, 1, 0 and restart at 0 in the next pass.
            for (int k = 0; k < colors.length; ++k) {
                int randY = height / 2 + (int) Math.ceil(shwirlOptions.shiftY * height) + shwirlOptions.offsetsY[i];
                int randX;
                // Edge-aligned rings are centred on the left edge when flipped, or on the right
                // edge otherwise, at a shifted and offset height. The other layout shifts and
                // offsets x instead and pins y to the top or bottom edge.
                if (shwirlOptions.edgeAligned) {
                    if (shwirlOptions.flipped) randX = 0; else randX = width;
                } else {
                    randX = width / 2 + (int) Math.ceil(shwirlOptions.shiftX * width) + shwirlOptions.offsetsX[i];
                    if (shwirlOptions.flipped) randY = 0; else randY = height;
                }
                Circle circle = new Circle();
                circle.color = colors[k];
                circle.x = getHalfDimension(randX);
                circle.y = getHalfDimension(randY);
                circle.radius = (getHalfDimension(arcRadius));
                circles.add(circle);
                arcRadius += getHalfDimension(shwirlOptions.strokes[k % shwirlOptions.strokes.length]);
                if (arcRadius > diagonal * 2) {
                    break;
                }
                // The index wraps at 50 to match the 50-entry offset arrays built in
                // createDefaultSettings, and it only advances when a pass is not cut short.
                i = (i + 1) % 50;
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getHalfDimension(2));
        int count = circles.size();
        float blurRadius = 0.0F;
        float blurOffsetX = 0.0F;
        float blurOffsetY = 0.0F;
        if (shwirlOptions.shadow) {
            // The blur radius is 0.7 of the shadow size, truncated to int before scaling: size 14
            // gives 9.8, which is scaled as 9. The shadow is offset by half that radius on both
            // axes.
            blurRadius = toPixelsScaled(shwirlOptions.shadowSize * 0.7D);
            blurOffsetX = (float) (blurRadius / 2.0D);
            blurOffsetY = blurOffsetX;
        }
        // Circles are drawn from the last and largest down to the first, so each smaller circle
        // covers the middle of the one before and leaves a visible ring of stroke width.
        for (int shadowCount = count - 1; shadowCount >= 0; --shadowCount) {
            RandomUtils.advance();
            Circle circle = (Circle) circles.get(shadowCount);
            paint.setColor(circle.color);
            paint.setStyle(Paint.Style.FILL);
            if (shwirlOptions.shadow) {
                // The shadow uses the configured colour at 0xC0 alpha. Once set, it stays on the
                // paint for every later circle.
                paint.setShadowLayer(blurRadius, blurOffsetX, blurOffsetY,
                        (shwirlOptions.shadowColor & 0x00FFFFFF) | 0xC0000000);
            }
            // Each frame holds only the current circle, shifted by the size difference divided by
            // 1.7 horizontally and 1.68 vertically. Width 1000 with a 1500-wide frame moves it
            // about 294 pixels right, and the list ends with one frame per circle in drawing
            // order.
            Bitmap frame = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
            Canvas frameCanvas = new Canvas(frame);
            // Draw main composition
            canvas.drawCircle(circle.x, circle.y, circle.radius, paint);
            double offsetX = (float) circle.x;
            double offsetY = (float) circle.y;
            frameCanvas.drawCircle((float) (offsetX + (gifWidth - width) / 1.7),
                    (float) (offsetY + (gifHeight - height) / 1.68), circle.radius, paint);
            frames.add(frame);
        }
        if (enabledFlag) {
            saveAsGif(frames, context);
        }
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            ArrayList stickerFrames = new ArrayList();
            paint.reset();
            paint.setAntiAlias(true);
            // Sticker ids are a slash-separated list of integers: a non-numeric entry makes
            // Integer.parseInt throw, and id 0 is skipped.
            String[] stickerIds = PrefsUtils.getStickerIds(context).split("/");
            for (String idStr : stickerIds) {
                int stickerId = Integer.parseInt(idStr);
                if (stickerId != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[stickerId]);
                    int x = PrefsUtils.getStickerX(context, stickerId);
                    int y = PrefsUtils.getStickerY(context, stickerId);
                    int size = PrefsUtils.getStickerSize(context, stickerId);
                    // The stored y is in display pixels and is rescaled to the bitmap height,
                    // while x is used unscaled. For example, y 960 on a 1920-pixel-high display
                    // with a 1000-pixel bitmap lands at 500.
                    int scaledY = y * height / context.getResources().getDisplayMetrics().heightPixels;
                    Rect dst = new Rect(x, scaledY, x + size, scaledY + size);
                    canvas.setBitmap(result);
                    float rotation = PrefsUtils.getStickerRotation(context, stickerId);
                    float halfSize = size / 2.0F;
                    float centerX = x + halfSize;
                    float centerY = scaledY + halfSize;
                    canvas.rotate(rotation, centerX, centerY);
                    canvas.drawBitmap(sticker, null, dst, paint);
                    // The sticker frame repeats the placement shifted by the quarter-size offsets,
                    // so it lands where the canvas area sits inside the larger frame.
                    Bitmap stickerFrame = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
                    Canvas stickerCanvas = new Canvas(stickerFrame);
                    stickerCanvas.rotate(PrefsUtils.getStickerRotation(context, stickerId),
                            centerX + shadowOffsetX, centerY + shadowOffsetY);
                    stickerCanvas.drawBitmap(sticker, null,
                            new Rect(dst.left + shadowOffsetX, dst.top + shadowOffsetY,
                                    dst.right + shadowOffsetX, dst.bottom + shadowOffsetY),
                            paint);
                    stickerFrames.add(stickerFrame);
                }
            }
            if (CollectionUtils.isNotEmpty(stickerFrames)) {
                saveStickerFrames(stickerFrames, context);
            }
        }
        return result;
    }

    @Override
    public Class getSettingsClass() {
        return ShwirlOptions.class;
    }

    /**
     * Converts dp to pixels using the display density, rounds up, then halves and truncates: 5 at
     * density 3 gives ceil(15) / 2 = 7.
     */
    @Override
    public int getHalfDimension(int paramInt) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return (int) (Math.ceil(paramInt * metrics.density) / 2.0D);
    }

    @Override
    public ShwirlOptions createDefaultSettings() {
        // Builds a random layout: strokes holds count entries, while both offset arrays always
        // hold 50, each a randomInt(50, 150) magnitude with a random sign.
        ShwirlOptions shwirlOptions = new ShwirlOptions();
        shwirlOptions.edgeAligned = (RandomUtils.randomBoolean());
        shwirlOptions.flipped = (RandomUtils.randomBoolean());
        shwirlOptions.startRadius = getBaseSize();
        shwirlOptions.count = randomStrokeCount();
        shwirlOptions.customized = false;
        shwirlOptions.strokes = new int[shwirlOptions.count];
        shwirlOptions.offsetsX = new int[50];
        shwirlOptions.offsetsY = new int[50];
        // Subtracting 0.5 centres the shift factors on zero, so the ring centre can move either
        // way by a fraction of the size.
        shwirlOptions.shiftX = (RandomUtils.randomFloat() - 0.5F);
        shwirlOptions.shiftY = (RandomUtils.randomFloat() - 0.5F);
        shwirlOptions.shadow = RandomUtils.chance(0.3F);
        // Shadow size and colour are only set when the shadow is enabled, and createBitmap reads
        // them only under the same flag.
        if (shwirlOptions.shadow) {
            shwirlOptions.shadowSize = RandomUtils.randomInt(10, 20);
            shwirlOptions.shadowColor = (RandomUtils.randomBoolean() ? Color.WHITE : Color.BLACK);
        }
        int i;
        if (RandomUtils.randomBoolean()) {
            for (i = 0; i < shwirlOptions.count; i++) {
                shwirlOptions.strokes[i] = randomStroke();
            }
        } else {
            // This branch draws and discards one stroke value before filling the array.
            randomStroke();
            for (i = 0; i < shwirlOptions.count; i++) {
                shwirlOptions.strokes[i] = randomStroke();
            }
        }
        for (i = 0; i < 50; i++) {
            shwirlOptions.offsetsX[i] = (RandomUtils.randomSign() * RandomUtils.randomInt(50, 150));
            shwirlOptions.offsetsY[i] = (RandomUtils.randomSign() * RandomUtils.randomInt(50, 150));
        }
        return shwirlOptions;
    }

    public int randomStrokeCount() {
        return RandomUtils.randomInt(2, 5);
    }

    /**
     * Holds one ring, with x, y and radius already scaled by getHalfDimension.
     */
    private class Circle {

        public int color;
        public int x;
        public int y;
        public int radius;

        private Circle() {
        }
    }
}
