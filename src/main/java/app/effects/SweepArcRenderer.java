/*
 * Paints two filled half-discs with sweep gradients onto a black result bitmap: one over the upper
 * right and one over the lower left, each cut from a circle 1.5 times the width across. It also
 * draws each half-disc alone into its own 1.5x-sized frame, shifted by a quarter of the size, and
 * passes both frames to saveAsGif. Stickers from preferences are then drawn onto the result and
 * into shifted frames. Colours are indexed modulo 5 from the stored colorIndex, so the colour
 * array needs at least five entries.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import options.BaseOptions;
import options.SweepOptions;

import java.util.ArrayList;
import java.util.Map;

public class SweepArcRenderer extends BitmapCreator {

    public SweepArcRenderer(Context paramContext, String paramString) {
        super(paramContext, paramString);
        enabledFlag = true;
    }

    @Override
    public Bitmap createBitmap(Rect bounds, int[] colors, Map paramMap, Context context) {
        this.context = context;
        SweepOptions sweepOptions = (SweepOptions) getSettings();
        int width = bounds.width();
        int height = bounds.height();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Frames start from opaque black too.
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int gifWidth = (int) (width * 1.5F);
        int gifHeight = (int) (1.5F * height);
        int shadowOffsetX = (int) (width * 0.25F);
        int shadowOffsetY = (int) (0.25F * height);
        ArrayList gifFrames = new ArrayList();

        // Frame 1: top-right arc
        Bitmap frame1 = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
        Canvas frame1Canvas = new Canvas(frame1);
        frame1Canvas.drawColor(Color.BLACK);
        // The gradient runs from the chosen colour to the next one at 0.63 of the sweep and back
        // again, so colorIndex 4 uses colours 4, 0, 4. Its centre is the canvas centre here and
        // the frame centre for the frame copy.
        paint.setShader(new SweepGradient((float) width / 2.0F, (float) height / 2.0F, new int[]{
                colors[sweepOptions.colorIndex], colors[(sweepOptions.colorIndex + 1) % 5], colors[sweepOptions.colorIndex]}, new float[]{
                0.2F, 0.63F, 0.95F}));
        // The oval spans x from -width/2 to width and y from height/2 - width to height/2 +
        // width/2, a circle of diameter 1.5 * width; width 400 and height 800 give -200..400 by
        // 0..600. Sweeping 180 degrees clockwise from 225 covers the top-right half. With the
        // default fill style and no centre point, the chord closes the arc into a half-disc.
        canvas.drawArc(-(float) width / 2.0F, (float) height / 2.0F - (float) width / 4.0F - (float) (width * 3) / 4.0F, width,
                (float) height / 2.0F - (float) width / 4.0F + (float) (width * 3) / 4.0F, 225.0F, 180.0F, false, paint);
        paint.setShader(new SweepGradient(frame1.getWidth() / 2.0F, frame1.getHeight() / 2.0F, new int[]{
                colors[sweepOptions.colorIndex], colors[(sweepOptions.colorIndex + 1) % 5], colors[sweepOptions.colorIndex]}, new float[]{
                0.2F, 0.63F, 0.95F}));
        // Frame 1 arc composition
        float frame1ArcX1 = -(float) width / 2.0F + shadowOffsetX;
        // Uses the same oval moved by the quarter-size offsets, which centres the canvas area
        // inside the 1.5x frame.
        float frame1ArcY1 = (float) height / 2.0F - (float) width / 4.0F - (float) (width * 3) / 4.0F + shadowOffsetY;
        float frame1ArcX2 = width + shadowOffsetX;
        float frame1ArcY2 = (float) height / 2.0F - (float) width / 4.0F + (float) (width * 3) / 4.0F + shadowOffsetY;
        frame1Canvas.drawArc(frame1ArcX1, frame1ArcY1, frame1ArcX2, frame1ArcY2, 225.0F, 180.0F, false, paint);
        gifFrames.add(frame1);

        // Frame 2: bottom-left arc
        paint.setShader(new SweepGradient((float) width / 2.0F, (float) height / 2.0F, new int[]{
                colors[(sweepOptions.colorIndex + 2) % 5], colors[(sweepOptions.colorIndex + 3) % 5]}, new float[]{0.13F, 0.5F}));
        // The second circle has the same size but is centred at (3 * width / 4, height / 2 + width
        // / 4), the mirror of the first about the canvas centre. It sweeps from 45 degrees, which
        // fills its lower-left half.
        canvas.drawArc(0.0F, (float) height / 2.0F + (float) width / 4.0F - (float) (width * 3) / 4.0F, (float) (width * 3) / 2.0F,
                (float) height / 2.0F + (float) width / 4.0F + (float) (width * 3) / 4.0F, 45.0F, 180.0F, false, paint);
        Bitmap frame2 = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
        // The frame canvas is pointed at the new bitmap instead of creating another canvas, and
        // the sticker frames below reuse it the same way.
        frame1Canvas.setBitmap(frame2);
        paint.setShader(new SweepGradient(frame2.getWidth() / 2.0F, frame2.getHeight() / 2.0F, new int[]{
                colors[(sweepOptions.colorIndex + 2) % 5], colors[(sweepOptions.colorIndex + 3) % 5]}, new float[]{0.13F, 0.5F}));
        // Frame 2 arc composition
        float frame2ArcX1 = 0.0F + shadowOffsetX;
        float frame2ArcY1 = (float) height / 2.0F + (float) width / 4.0F - (float) (width * 3) / 4.0F + shadowOffsetY;
        float frame2ArcX2 = (float) (width * 3) / 2.0F + shadowOffsetX;
        float frame2ArcY2 = (float) height / 2.0F + (float) width / 4.0F + (float) (width * 3) / 4.0F + shadowOffsetY;
        frame1Canvas.drawArc(frame2ArcX1, frame2ArcY1, frame2ArcX2, frame2ArcY2, 45.0F, 180.0F, false, paint);
        gifFrames.add(frame2);

        if (enabledFlag) {
            saveAsGif(gifFrames, context);
        }
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            ArrayList stickerFrames = new ArrayList();
            paint.reset();
            paint.setAntiAlias(true);
            // Uses the same sticker format as the circle effects: slash-separated integer ids,
            // with 0 skipped and y rescaled from display height to the bitmap height.
            String[] stickerIds = PrefsUtils.getStickerIds(context).split("/");
            for (String idStr : stickerIds) {
                int stickerId = Integer.parseInt(idStr);
                if (stickerId != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[stickerId]);
                    int x = PrefsUtils.getStickerX(context, stickerId);
                    int y = PrefsUtils.getStickerY(context, stickerId);
                    int size = PrefsUtils.getStickerSize(context, stickerId);
                    int scaledY = y * height / context.getResources().getDisplayMetrics().heightPixels;
                    Rect dst = new Rect(x, scaledY, x + size, scaledY + size);
                    canvas.setBitmap(result);
                    float rotation = PrefsUtils.getStickerRotation(context, stickerId);
                    float halfSize = size / 2.0F;
                    float centerX = x + halfSize;
                    float centerY = scaledY + halfSize;
                    canvas.rotate(rotation, centerX, centerY);
                    canvas.drawBitmap(sticker, null, dst, paint);
                    // Each sticker frame is 1.5x the canvas, and the quarter-size shift places the
                    // sticker where the canvas area lies inside it.
                    Bitmap stickerFrame = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
                    frame1Canvas.setBitmap(stickerFrame);
                    frame1Canvas.rotate(PrefsUtils.getStickerRotation(context, stickerId),
                            centerX + shadowOffsetX, centerY + shadowOffsetY);
                    frame1Canvas.drawBitmap(sticker, null,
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
    public BaseOptions createDefaultSettings() {
        SweepOptions sweepOptions = new SweepOptions();
        sweepOptions.backgroundCreator = ConfigHelper.getInstance(this.context).getCreator(null);
        // colorIndex picks the first gradient colour; the arcs use it and the next three
        // positions, wrapping at 5.
        sweepOptions.colorIndex = RandomUtils.randomInt(0, 4);
        return sweepOptions;
    }

    @Override
    public Class getSettingsClass() {
        return SweepOptions.class;
    }
}
