/*
 * Builds a starburst wallpaper from random settings. createDefaultSettings picks a base color
 * index, a horizontal center and 400 rays; createBitmap reads these back through getSettings and
 * renders them. Each ray is a line from a center at half the bitmap height out to an end point
 * with a white dot, drawn over a darkened radial glow. The same scene is drawn again into one 1.5x
 * frame bitmap, shifted by a quarter of the target size, and that frame is passed to saveAsGif.
 * Stickers from preferences are then drawn onto the result, and each one also goes into its own
 * frame.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.ColorPalette;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;
import options.BaseOptions;
import options.StarburstStyleState;

import java.util.ArrayList;
import java.util.Map;

public class StarburstStyle extends BitmapCreator {

    public StarburstStyle(Context context, String name) {
        super(context, name);
        // Setting enabledFlag here makes createBitmap hand its frame to saveAsGif.
        this.enabledFlag = true;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        StarburstStyleState ss = new StarburstStyleState();
        ConfigHelper configHelper = ConfigHelper.getInstance(context);
        ss.config = configHelper.getDefaultColors(null);

        // This indexes the colors array passed to createBitmap, which uses it for both the
        // background and the glow.
        ss.colorIndex = RandomUtils.randomInt(0, 4);

        int W = ScreenMetrics.getScreenWidth(context);
        ScreenMetrics.getScreenHeight(context);

        // The center x is in screen pixels from ScreenMetrics, not in the size later passed to
        // createBitmap.
        int startX = RandomUtils.randomInt(0, W);
        ss.centerX = startX;

        // Rays 0-49 get the shorter radii. Rays 350-399 get long radii with near-horizontal end
        // points. Rays 50-349 get long radii with any direction.
        final int shortCount = 350;
        final int longCount = 50;
        final int totalLines = shortCount + longCount;

        ss.radii = new int[totalLines];
        ss.offsetX = new float[totalLines];
        ss.offsetY = new float[totalLines];

        // longest ray length depends on how close the center is to the edges
        int longDim;
        // Worked example with W = 1080: a center on either edge gives 945, x = 900 (past 675)
        // gives 765, x = 500 gives 405, and x = 100 (below 405) gives 945 - 100 = 845.
        if (startX == W || startX == 0) {
            longDim = 7 * W / 8;
        } else {
            if (startX > 5 * W / 8) {
                longDim = startX - W / 8;
            } else {
                longDim = 3 * W / 8;
                if (startX < longDim) {
                    longDim = 7 * W / 8 - startX;
                }
            }
        }
        // Half of longDim splits the two radius bands, so 845 gives 422 by integer division.
        int shortDim = longDim / 2;

        for (int i = 0; i < totalLines; i++) {
            // Rays 0-49 draw radii from 50 up to shortDim; every later ray draws from shortDim up
            // to longDim.
            if (i < longCount) {
                ss.radii[i] = RandomUtils.randomInt(50, shortDim);
            } else {
                ss.radii[i] = RandomUtils.randomInt(shortDim, longDim);
            }

            // Rays below 350 take any horizontal offset within their radius. The last 50 take one
            // within 15 pixels of the radius, flipped left half the time, so they point almost
            // sideways.
            if (i < shortCount) {
                ss.offsetX[i] = RandomUtils.randomFloat(-ss.radii[i], ss.radii[i], true);
            } else {
                ss.offsetX[i] = RandomUtils.randomInt(ss.radii[i] - 15, ss.radii[i]);
                boolean toLeft = RandomUtils.randomBoolean();
                if (toLeft) {
                    ss.offsetX[i] = -ss.offsetX[i];
                }
            }
            // offsetY puts the end point on the circle of radius r, so every ray has length r. For
            // example, r = 100 and offsetX = 60 give offsetY = 80, and a random sign then picks up
            // or down.
            ss.offsetY[i] = (float) Math.sqrt(ss.radii[i] * ss.radii[i] - ss.offsetX[i] * ss.offsetX[i]);
            if (RandomUtils.randomBoolean()) {
                ss.offsetY[i] = -ss.offsetY[i];
            }
        }

        return ss;
    }

    @Override
    public Class getSettingsClass() {
        return StarburstStyleState.class;
    }

    @Override
    public Bitmap createBitmap(Rect size, int[] colors, Map map, Context context) {
        // This replaces the shared context field that createDefaultSettings reads.
        this.context = context;

        StarburstStyleState ss = (StarburstStyleState) getSettings();

        int bw = size.width();
        int bh = size.height();
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The center y is always half the bitmap height; only x comes from the settings.
        canvas.drawColor(colors[ss.colorIndex]);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // frame bitmap is 1.5x the target size, content shifted by a quarter
        final int d = 3;
        // Worked example: a 1080x1920 target gives a 1620x2880 frame with offsets 270 and 480. The
        // frame center Hp/2 = 1440 equals bh/2 + offsetY, so the scene keeps its place after the
        // shift.
        final int Wp = bw * d / 2;
        final int Hp = bh * d / 2;

        final int offsetX = bw / 4;
        final int offsetY = bh / 4;

        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        Bitmap tBitmap = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
        Canvas tCanvas = new Canvas(tBitmap);
        tCanvas.drawColor(colors[ss.colorIndex]);

        final float radius = 70f;
        int[] c = new int[2];
        // The glow fades from a desaturated, darkened base color at the center to the plain base
        // color at radius 70, so its rim blends into the background.
        c[0] = ColorPalette.darken(ColorPalette.desaturate(colors[ss.colorIndex], 1.5f), 1.5f);
        c[1] = colors[ss.colorIndex];
        float[] stops = new float[]{0f, 1f};

        paint.setShader(new RadialGradient(ss.centerX, bh / 2f, radius, c, stops, Shader.TileMode.CLAMP));
        canvas.drawCircle(ss.centerX, bh / 2f, radius, paint);

        // This is the same glow, centered at the shifted point in the frame.
        c = new int[2];
        c[0] = ColorPalette.darken(ColorPalette.desaturate(colors[ss.colorIndex], 1.5f), 1.5f);
        c[1] = colors[ss.colorIndex];
        paint.setShader(new RadialGradient(ss.centerX + offsetX, Hp / 2f, radius, c, stops, Shader.TileMode.CLAMP));
        tCanvas.drawCircle(ss.centerX + offsetX, Hp / 2f, radius, paint);

        paint.setStrokeWidth(4f);
        int[] colors2;
        for (int i = 0; i < ss.radii.length; i++) {
            colors2 = new int[2];
            colors2[0] = 0x00000000;
            colors2[1] = 0xffffffff;
            // Each ray's gradient spans its own radius: it is transparent out to 10% of r, then
            // ramps to opaque white at the end point.
            float[] stops2 = new float[]{0.1f, 1f};

            paint.setShader(new RadialGradient (ss.centerX, bh / 2f, ss.radii[i], colors2, stops2, Shader.TileMode.CLAMP));
            // Alpha is set after the shader so the ray draws at 150 of 255. The setColor below
            // restores full alpha for the dot, which is why this must repeat on every pass.
            paint.setAlpha(150);
            canvas.drawLine(ss.centerX, bh / 2f, ss.centerX + ss.offsetX[i], bh / 2f + ss.offsetY[i], paint);

            colors2 = new int[2];
            colors2[0] = 0x00000000;
            colors2[1] = 0xffffffff;
            paint.setShader(new RadialGradient (ss.centerX + offsetX, Hp / 2f, ss.radii[i], colors2, stops2, Shader.TileMode.CLAMP));
            paint.setAlpha(150);
            tCanvas.drawLine(ss.centerX + offsetX, Hp / 2f, ss.centerX + ss.offsetX[i] + offsetX,
                    Hp / 2f + ss.offsetY[i], paint);

            // Clearing the shader makes the 8-pixel end dots solid white.
            paint.setShader(null);
            paint.setColor(0xffffffff);
            canvas.drawCircle(ss.centerX + ss.offsetX[i], bh / 2f + ss.offsetY[i], 8f, paint);
            tCanvas.drawCircle(ss.centerX + ss.offsetX[i] + offsetX, Hp / 2f + ss.offsetY[i], 8f, paint);
        }

        // The starburst yields only this one frame.
        bitmaps.add(tBitmap);

        if (enabledFlag) {
            saveAsGif(bitmaps, context);
        }

        // Sticker ids arrive as a slash-separated string. Id 0 is skipped, and a part that is not
        // a number throws NumberFormatException.
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            ArrayList<Bitmap> mBitmaps = new ArrayList<>();
            paint.reset();
            paint.setAntiAlias(true);
            String idStrings = PrefsUtils.getStickerIds(context);
            String[] steps = idStrings.split("/");
            int i;
            for (String idString : steps) {
                i = Integer.parseInt(idString);
                if (i != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[i]);
                    int sx = PrefsUtils.getStickerX(context, i);
                    int sy = PrefsUtils.getStickerY(context, i);
                    int mSize = PrefsUtils.getStickerSize(context, i);
                    // The stored y is scaled from display height to bitmap height. For example,
                    // 960 on a 1920-pixel display with bh 1080 becomes 540.
                    sy = sy * bh / context.getResources().getDisplayMetrics().heightPixels;
                    Rect dst = new Rect(sx, sy, sx + mSize, sy + mSize);
                    canvas.setBitmap(bitmap);
                    // The rotation pivots on the sticker's center before the sticker is drawn into
                    // dst.
                    canvas.rotate(PrefsUtils.getStickerRotation(context, i), sx + mSize / 2f, sy + mSize / 2f);
                    canvas.drawBitmap(sticker, null, dst, paint);

                    // Each sticker gets its own transparent frame. Its rectangle and rotation
                    // center move by the same quarter offsets as the scene.
                    Bitmap bbm = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
                    tCanvas.setBitmap(bbm);
                    tCanvas.rotate(PrefsUtils.getStickerRotation(context, i), sx + mSize / 2f + offsetX,
                            sy + mSize / 2f + offsetY);
                    Rect rect = new Rect(dst.left + offsetX, dst.top + offsetY, dst.right + offsetX, dst.bottom + offsetY);
                    tCanvas.drawBitmap(sticker, null, rect, paint);
                    mBitmaps.add(bbm);
                }
            }
            // saveStickerFrames runs only when at least one nonzero id produced a frame.
            if (CollectionUtils.isNotEmpty(mBitmaps)) {
                saveStickerFrames(mBitmaps, context);
            }
        }

        return bitmap;
    }
}
