/*
 * Renders a rotated composition of shaded circles and flat rectangles over a diagonal gradient,
 * and also produces GIF frames that add one shape at a time. createDefaultSettings builds a
 * shuffled list of shapes whose coordinates are relative to the image center. createBitmap draws
 * them on a square canvas large enough to stay covered after rotation, then crops the screen-sized
 * middle. Each drawn shape gets its own transparent frame after a background frame, and a final
 * frame may hold every outline. Stickers from preferences are stamped onto the cropped image and
 * saved as separate frames.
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
import android.graphics.drawable.GradientDrawable;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.ColorPalette;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ShapeParams;
import options.BaseOptions;
import options.RayParams;

import java.util.ArrayList;
import java.util.Map;

public class RayBackground extends BitmapCreator {

    /**
     * Sets the inherited flag that makes createBitmap hand its frames to saveAsGif.
     */
    public RayBackground(Context context, String filePath) {
        super(context, filePath);
        enabledFlag = true;
    }

    /**
     * 獨立光線
     */
    private ShapeParams createRayParams() {
        // Rectangle (type 1) whose edges are offsets from the image center: left and top fall in
        // -1300 to -200, and right and bottom in 200 to 1300. The rectangle therefore covers the
        // center, and each side spans 400 to 2600 px.
        ShapeParams shapeParams = new ShapeParams();
        shapeParams.type = 1;

        shapeParams.left = RandomUtils.randomBetween(-1300, -200);
        shapeParams.right = RandomUtils.randomBetween(200, 1300);

        shapeParams.top = RandomUtils.randomBetween(-1300, -200);
        shapeParams.bottom = RandomUtils.randomBetween(200, 1300);

        return shapeParams;
    }

    private static int randomOpacity() {
        return RayParams.randomAlpha();
    }

    private static int randomRadius() {
        // Circle radii are taken from 400 to 800 px.
        return RandomUtils.randomInt(400, 800);
    }

    /**
     * 獨立圓
     */
    private ShapeParams createCircleParams() {
        ShapeParams shapeParams = new ShapeParams();
        shapeParams.type = 0;

        // The center is offset up to 1.5 radii from the image center on each axis; for example,
        // radius 600 allows -900 to 900.
        shapeParams.radius = randomRadius();
        shapeParams.centerX = RandomUtils.randomInt((int) (-shapeParams.radius * 1.5), (int) (shapeParams.radius * 1.5));
        shapeParams.centerY = RandomUtils.randomInt((int) (-shapeParams.radius * 1.5), (int) (shapeParams.radius * 1.5));

        return shapeParams;
    }

    /**
     * Places a circle in the quadrant given by the signs of x and y (each -1 or 1), with the
     * center between 0.5 and 1.5 radii from the image center along each axis. For x = 1 and radius
     * 400 the bounds come out as 600 and 200, so they are swapped to give the range 200 to 600;
     * for x = -1 they are already -600 to -200.
     */
    private ShapeParams createCellParams(int x, int y) {
        ShapeParams shapeParams = new ShapeParams();
        shapeParams.type = 0;

        shapeParams.radius = randomRadius();
        int rangeL = (int) (x * shapeParams.radius * 1.5);
        int rangeR = (int) (x * shapeParams.radius * 0.5);
        if (rangeL > rangeR) {
            int t = rangeL;
            rangeL = rangeR;
            rangeR = t;
        }
        shapeParams.centerX = RandomUtils.randomInt(rangeL, rangeR);
        int rangeT = (int) (y * shapeParams.radius * 1.5);
        int rangeB = (int) (y * shapeParams.radius * 0.5);
        if (rangeT > rangeB) {
            int t = rangeT;
            rangeT = rangeB;
            rangeB = t;
        }
        shapeParams.centerY = RandomUtils.randomInt(rangeT, rangeB);

        return shapeParams;
    }

    @Override
    public Bitmap createBitmap(Rect bounds, int[] wallpaperColors, Map extras, Context context) {
        this.context = context;
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        RayParams params = (RayParams) getSettings();
        int w = bounds.width();
        int h = bounds.height();

        // The square's side is the screen diagonal rounded up, so the centered w by h crop stays
        // covered at any rotation; for example, 1080 by 1920 gives ceil(2202.9) = 2203. The GIF
        // square uses the diagonal of the enlarged 1.5w by 1.3h frame in the same way, which is
        // 2976 for that screen.
        int width = (int) Math.ceil(Math.sqrt((w * w + h * h)));
        int widthDynamic = (int) (w * 1.5f);
        int heightDynamic = (int) (h * 1.3f);
        int widthForGif = (int) Math.ceil(Math.sqrt((widthDynamic * widthDynamic + heightDynamic * heightDynamic)));
        ArrayList<Integer> colors = new ArrayList<>();
        Bitmap originBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBitmap);
        Bitmap bitmapForGif = Bitmap.createBitmap(widthForGif, widthForGif, Bitmap.Config.ARGB_8888);
        Canvas canvasForGif = new Canvas(bitmapForGif);
        // The gradient goes from the first wallpaper color to the brightest one darkened by 0.2,
        // top-left to bottom-right. It is drawn into both squares before any rotation, so the
        // background itself is not turned.
        int brighterColor = ColorPalette.darken(ColorPalette.brightestColor(wallpaperColors), 0.2f);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                wallpaperColors[0],
                brighterColor,
        });
        gradientDrawable.setBounds(new Rect(0, 0, width, width));
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setGradientCenter(0, 0);
        gradientDrawable.setDither(true);
        gradientDrawable.draw(canvas);
        gradientDrawable.setBounds(new Rect(0, 0, widthForGif, widthForGif));
        gradientDrawable.setDither(true);
        gradientDrawable.draw(canvasForGif);
        // Shape coordinates are relative to the square's center, so each gets centerOffset (or
        // centerOffsetForGif) added; the rotation about that same center tilts every shape drawn
        // afterwards.
        int centerOffset = width / 2;
        int centerOffsetForGif = widthForGif / 2;
        canvas.rotate(params.rotation, centerOffset, centerOffset);
        canvasForGif.rotate(params.rotation, centerOffsetForGif, centerOffsetForGif);
        // The background square is the first GIF frame.
        bitmaps.add(bitmapForGif);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        int color = 0x78000000;
        // With dropShadow, every filled shape casts a 40 px blurred shadow offset 5 px right and
        // down.
        if (params.dropShadow)
            paint.setShadowLayer(40, 5, 5, color);
        Paint paintStroke = new Paint();
        paintStroke.setAntiAlias(true);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(params.strokeWidth);
        for (int i = 0; i < params.shapes.length; i++) {
            ShapeParams shapeParams = params.shapes[i];
            // Colors cycle through wallpaperColors by shape index, so with three colors shapes 0,
            // 3 and 6 share one.
            color = wallpaperColors[i % wallpaperColors.length];
            if (!colors.contains(color))
                colors.add(color);

            boolean shadowEnabled = params.shadowEnabled;
            paintStroke.setColor(color);

            if (shadowEnabled) {
                paint.setColor(color);
                // setAlpha after setColor replaces the color's own alpha with the stored opacity.
                paint.setAlpha(params.alpha);

            } else {
                paint.setColor(color);
                paint.setAlpha(params.alpha);
            }

            // Each drawn shape goes into a fresh transparent square rotated like the main canvas,
            // so every frame holds only that one shape.
            bitmapForGif = Bitmap.createBitmap(widthForGif, widthForGif, Bitmap.Config.ARGB_8888);
            canvasForGif = new Canvas(bitmapForGif);
            canvasForGif.rotate(params.rotation, centerOffsetForGif, centerOffsetForGif);

            if (shapeParams.type == 0) {
                int cxR = shapeParams.centerX;
                int cxL = shapeParams.centerX;
                int cxK = shapeParams.centerX;
                int cyT = shapeParams.centerY;
                int cyB = shapeParams.centerY;
                int cyK = shapeParams.centerY;
                float ox1 = cxR + centerOffset;
                float ox2 = cxL + centerOffset;
                float oxK = cxK + centerOffsetForGif;
                float oy1 = cyT + centerOffset;
                float oy2 = cyB + centerOffset;
                float oyK = cyK + centerOffsetForGif;
                float out = ox1;
                float out2 = oy1;

                // 引入半径
                float radius = shapeParams.radius + 50;

                // Radial shading goes from the full color at the center to darken(0.6) at 80% of
                // the radius and darken(0.3) at the edge. Its center sits 50 px below the circle's
                // and its radius is 50 px larger, so the lit part is shifted downward.
                int[] colors2 = {
                        color,
                        ColorPalette.darken(color, 0.6f),
                        ColorPalette.darken(color, 0.3f),
                };

                float[] positions = {0f, 0.8f, 1f};
                paint.setShader(new RadialGradient(out, out2 + 50, radius, colors2, positions, Shader.TileMode.CLAMP));
                canvas.drawCircle(ox1, oy1, shapeParams.radius, paint);
                canvas.drawCircle(ox2, oy2, shapeParams.radius, paint);
                paint.setShader(new RadialGradient(oxK, oyK + 50, radius, colors2, positions, Shader.TileMode.CLAMP));
                canvasForGif.drawCircle(oxK, oyK, shapeParams.radius, paint);
                canvasForGif.drawCircle(oxK, oyK, shapeParams.radius, paint);
                // The outline alpha is set to 100 only after a circle; a rectangle leaves the
                // stroke at the color's own alpha.
                paintStroke.setAlpha(100);

                // Per-shape outlines appear only when outlineOnShapes is set and outlineHidden is
                // not; otherwise the pass after the loop may draw them all at once.
                if (params.outlineOnShapes && !params.outlineHidden) {
                    canvas.drawCircle(ox1, oy1, shapeParams.radius, paintStroke);
                    canvasForGif.drawCircle(oxK, oyK, shapeParams.radius, paintStroke);
                }

            } else if (shapeParams.type == 1) {
                int reL = shapeParams.left;
                int reLK = shapeParams.left;

                int reT = shapeParams.top;
                int reLT = shapeParams.top;

                int reR = shapeParams.right;
                int reRK = shapeParams.right;

                int reB = shapeParams.bottom;
                int reRB = shapeParams.bottom;

                float ox1 = reL + centerOffset;
                float oxK = reLK + centerOffsetForGif;
                float oy1 = reT + centerOffset;
                float oyK = reLT + centerOffsetForGif;
                float ox3 = reR + centerOffset;
                float oxK2 = reRK + centerOffsetForGif;
                float oy3 = reB + centerOffset;
                float oyK2 = reRB + centerOffsetForGif;
                // Rectangles are flat, so any shader left by a previous circle is cleared.
                paint.setShader(null);
                canvas.drawRect(ox1, oy1, ox3, oy3, paint);
                canvasForGif.drawRect(oxK, oyK, oxK2, oyK2, paint);
                if (params.outlineOnShapes && !params.outlineHidden) {
                    canvas.drawRect(ox1, oy1, ox3, oy3, paintStroke);
                    canvasForGif.drawRect(oxK, oyK, oxK2, oyK2, paintStroke);
                }
                // a rectangle also skips the shape that follows it
                i++;
            }

            bitmaps.add(bitmapForGif);
        }
        // The last GIF frame is the same rotated square as the shape frames. It is added even when no outlines are drawn.
        bitmapForGif = Bitmap.createBitmap(widthForGif, widthForGif, Bitmap.Config.ARGB_8888);
        canvasForGif = new Canvas(bitmapForGif);
        canvasForGif.rotate(params.rotation, centerOffsetForGif, centerOffsetForGif);
        // Runs only when outlines are neither per-shape nor hidden, and outlines every shape in
        // the list, including any the main loop passed over. The stroke keeps the color and alpha
        // left by the last shape handled above.
        if (!params.outlineOnShapes && !params.outlineHidden) {
            for (ShapeParams shape : params.shapes) {
                int reL = shape.left;
                int reLK = shape.left;

                int reT = shape.top;
                int reLT = shape.top;

                int reR = shape.right;
                int reRK = shape.right;

                int reB = shape.bottom;
                int reRB = shape.bottom;
                if (shape.type == 0) {
                    int cxR = shape.centerX;
                    int cxK = shape.centerX;
                    int cyT = shape.centerY;
                    int cyK = shape.centerY;
                    float ox1 = cxR + centerOffset;
                    float oxK = cxK + centerOffsetForGif;
                    float oy1 = cyT + centerOffset;
                    float oyK = cyK + centerOffsetForGif;
                    int out = shape.radius;
                    int outK = shape.radius;

                    canvas.drawCircle(ox1, oy1, out, paintStroke);
                    canvasForGif.drawCircle(oxK, oyK, outK, paintStroke);
                } else if (shape.type == 1) {

                    int ox1 = reL + centerOffset;
                    int oxK = reLK + centerOffsetForGif;
                    int oy1 = reT + centerOffset;
                    int oyK = reLT + centerOffsetForGif;
                    int ox3 = reR + centerOffset;
                    int oxK2 = reRK + centerOffsetForGif;
                    int oy3 = reB + centerOffset;
                    int oyK2 = reRB + centerOffsetForGif;

                    canvas.drawRect(ox1, oy1, ox3, oy3, paintStroke);
                    canvasForGif.drawRect(oxK, oyK, oxK2, oyK2, paintStroke);
                }
            }
        }
        bitmaps.add(bitmapForGif);

        // Crops the unrotated middle w by h region; for a 2203 px square and a 1080 by 1920 screen
        // the crop starts at (561, 141).
        Bitmap bitmap = Bitmap.createBitmap(originBitmap, (width - w) / 2, (width - h) / 2, w, h);

        if (enabledFlag) {
            saveAsGif(bitmaps, context);
        }

        // Same sticker handling as the still image path: slash-separated numeric ids, 0 skipped,
        // and top rescaled from display height to h. The still image receives each sticker rotated
        // about its own center.
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            ArrayList<Bitmap> framesK = new ArrayList<>();
            paint.reset();
            paint.setAntiAlias(true);
            String ids = PrefsUtils.getStickerIds(context);
            String[] array = ids.split("/");
            for (String str : array) {
                int id = Integer.parseInt(str);
                if (id == 0) continue;
                Bitmap bitmapK = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[id]);
                int left = PrefsUtils.getStickerLeft(context, id);
                int top = PrefsUtils.getStickerTop(context, id);
                int width1 = PrefsUtils.getStickerSize(context, id);
                top = top * h / context.getResources().getDisplayMetrics().heightPixels;
                Rect destRect = new Rect(left, top, left + width1, top + width1);
                canvas.setBitmap(bitmap);
                canvas.rotate(PrefsUtils.getStickerRotation(context, id), (left + (float) width1 / 2), (top + (float) width1 / 2));
                canvas.drawBitmap(bitmapK, null, destRect, paint);

                // Unlike the shape frames, sticker frames use the non-square 1.5w by 1.3h size.
                // The 0.25w and 0.15h margins put the screen region in the middle, for example 270
                // and 288 px for a 1080 by 1920 screen.
                Bitmap frameK = Bitmap.createBitmap(widthDynamic, heightDynamic, Bitmap.Config.ARGB_8888);
                Canvas canvasK = new Canvas(frameK);
                int leaveForGifHorizontal = (int) (w * 0.25f);
                int leaveForGifVertical = (int) (h * 0.15f);
                canvasK.rotate(PrefsUtils.getStickerRotation(context, id), (left + leaveForGifHorizontal + (float) width1 / 2), (top + leaveForGifVertical + (float) width1 / 2));
                canvasK.drawBitmap(bitmapK, null, new Rect(left + leaveForGifHorizontal, top + leaveForGifVertical, destRect.right + leaveForGifHorizontal, destRect.bottom + leaveForGifVertical), paint);
                framesK.add(frameK);
            }

            // Frames are saved only if some non-zero id produced one.
            if (CollectionUtils.isNotEmpty(framesK)) saveStickerFrames(framesK, context);
        }

        return bitmap;
    }

    /**
     * Randomizes the look: colorCount 2 to 8, stroke width 1 to 5, and the rotation, variant,
     * shadow, opacity and outline switches from RayParams helpers.
     */
    @Override
    public BaseOptions createDefaultSettings() {
        RayParams params = new RayParams();
        params.colorCount = RandomUtils.randomInt(2, 8);

        params.rotation = RayParams.randomRotation();

        params.strokeWidth = RandomUtils.randomInt(1, 5);
        params.variant = RayParams.randomVariant();
        params.shadowEnabled = RayParams.randomShadowEnabled();

        params.alpha = randomOpacity();

        params.dropShadow = RayParams.randomDropShadow();
        params.outlineHidden = RayParams.randomOutlineHidden();
        params.outlineOnShapes = RayParams.randomOutlineOnShapes();

        ShapeParams[] shapes;
        int count;

        // Uses 5 plus randomInt(0, 3) shapes: one circle per quadrant, then a rectangle, then
        // extras that are circles when chance(0.7f) holds and rectangles otherwise.
        count = RandomUtils.randomInt(0, 3) + 5;
        shapes = new ShapeParams[count];

        shapes[0] = createCellParams(-1, -1);
        shapes[1] = createCellParams(-1, 1);
        shapes[2] = createCellParams(1, -1);
        shapes[3] = createCellParams(1, 1);
        shapes[4] = createRayParams();

        for (int i = 5; i < count; i++) {
            shapes[i] = RandomUtils.chance(0.7f) ? createCircleParams() : createRayParams();
        }
        params.shapes = new ShapeParams[shapes.length];
        // Copies the shapes in the order given by shuffledIndices, so the quadrant circles and the
        // first rectangle are not always drawn first; the order decides which shapes paint over
        // others and which frame each lands in.
        int[] indexMap = RandomUtils.shuffledIndices(shapes.length);
        for (int i = 0; i < shapes.length; i++) {
            params.shapes[i] = shapes[indexMap[i]];
        }

        return params;
    }

    /**
     * Names the settings type; createBitmap casts getSettings() to RayParams.
     */
    @Override
    public Class getSettingsClass() {
        return RayParams.class;
    }

}
