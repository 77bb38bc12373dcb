/*
 * Renders a wallpaper of translucent bubbles over either a black fill or a two-tone linear
 * gradient, and at the same time builds the frames of an animated version. createBitmap reads the
 * stored BubbleParams, whose positions, radii, alphas and kinds come from createDefaultSettings.
 * It draws each bubble twice: onto a transparent layer that is later composited over the
 * background, and onto an enlarged GIF canvas shifted so the screen area sits in its middle. The
 * bubbles are split into thirds that become successive GIF frames after a background frame, with
 * the first third blurred. Stickers from preferences are then stamped onto the still image and
 * saved as separate frames.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.BitmapUtils;
import geometry.ColorPalette;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;
import options.BaseOptions;
import options.BubbleParams;
import resources.BubbleRes;

import java.util.ArrayList;
import java.util.Map;

public class BubbleBackground extends BitmapCreator {

    /**
     * Selects the look: 1 gives a black background and bubbles tinted with random wallpaper colors
     * at their full stored alpha; any other value gives the gradient background and white bubbles
     * at reduced alpha.
     */
    private int style;

    public BubbleBackground(Context context, String filePath, int style) {
        super(context, filePath);
        // Inherited flag checked at the end of createBitmap; while it is true, the collected
        // frames are passed to saveAsGif.
        enabledFlag = true;
        this.style = style;
    }

    /**
     * Produces a soft glow copy of a bubble image. The SRC_IN color filter replaces each pixel's
     * color with the given color while keeping that pixel's alpha, so the shape and its
     * transparency survive. The tinted copy is then run through BitmapUtils.blur with radius 5.
     * Returns null for a null source. createBitmap draws this copy 5 px larger on each side,
     * beneath the sharp tint copy.
     */
    public static Bitmap tintAndBlur(Context context, Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        image = BitmapUtils.blur(context, image, 5);

        return image;
    }

    /**
     * Same SRC_IN recoloring as tintAndBlur without the blur, giving the sharp bubble drawn on top
     * of its glow.
     */
    public static Bitmap tint(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return image;
    }

    @Override
    public Bitmap createBitmap(Rect bounds, int[] wallpaperColors, Map extras, Context context) {
        this.context = context;
        BubbleParams params = (BubbleParams) getSettings();
        params.options.enabled = false;
        int w = bounds.width();
        int h = bounds.height();
        Bitmap bitmap, originBitmap;
        // bitmap receives the background and finally the composited result. originBitmap is a
        // transparent layer that holds only bubbles, so the blur applied part-way through softens
        // bubbles without smearing the background.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        originBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        if (style == 1) {
            canvas.drawColor(Color.BLACK);
        } else {
            // The gradient runs from the chosen wallpaper color to a darkened copy of it, between
            // two points set in createDefaultSettings; colorIndex must be a valid index into
            // wallpaperColors.
            final LinearGradient linearGradient = new LinearGradient(params.gradientX0, params.gradientY0, params.gradientX1, params.gradientY1,
                    wallpaperColors[params.colorIndex], ColorPalette.darken(wallpaperColors[params.colorIndex], 0.8f), Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            canvas.drawRect(bounds, paint);
        }
        // From here on the main canvas draws into the bubble layer instead of the background.
        canvas.setBitmap(originBitmap);

        // GIF frames are 1.5 times as wide and 1.3 times as tall as the screen. With centerOffsetX
        // = 0.25w and centerOffsetY = 0.15h the w by h region lands exactly in the middle; for
        // example, w = 1080 gives 1620 px wide frames with 270 px margins.
        int width = (int) (w * 1.5f);
        int height = (int) (h * 1.3f);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Bitmap bitmapForGif = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasForGif = new Canvas(bitmapForGif);
        if (style == 1) {
            canvasForGif.drawColor(Color.BLACK);
        } else {
            // Reuses the gradient shader with unshifted screen coordinates, so the enlarged first
            // frame gets the gradient too; the shader is then cleared so bubbles are drawn with
            // plain colors.
            canvasForGif.drawRect(0, 0, width, height, paint);
            paint.setShader(null);
        }
        int centerOffsetX = (int) (w * 0.25f);
        int centerOffsetY = (int) (h * 0.15f);

        ArrayList<Bitmap> bubbles = new ArrayList<>();
        bubbles.add(BitmapFactory.decodeResource(context.getResources(), BubbleRes.firstBubble));
        bubbles.add(BitmapFactory.decodeResource(context.getResources(), BubbleRes.secondBubble));
        bubbles.add(BitmapFactory.decodeResource(context.getResources(), BubbleRes.thirdBubble));
        // Integer division cuts the bubbles into frame groups at indices bubbleCount/3 and
        // bubbleCount*2/3. With 7 bubbles the boundaries are 2 and 4, so the frames are the
        // background, bubbles 0 to 1, bubbles 2 to 3 and bubbles 4 to 6. With bubbleCount 0 the
        // loop never runs and no frame is collected.
        for (int i = 0; i < params.bubbleCount; i++) {
            // Blurs only what has been drawn so far, that is the first third. blur returns a new
            // bitmap, so the canvas has to be pointed at it again before later bubbles are drawn.
            // The GIF bitmap blurred here is the one added to the frame list just below.
            if (i == params.bubbleCount / 3) {
                originBitmap = BitmapUtils.blur(context, originBitmap, 1);
                canvas.setBitmap(originBitmap);
                bitmapForGif = BitmapUtils.blur(context, bitmapForGif, 1);
            }
            // Each boundary stores the finished frame and starts a fresh transparent one, so every
            // later frame holds only its own group of bubbles; at i == 0 the stored frame is the
            // background.
            if (i == 0) {
                if (bitmapForGif != null) bitmaps.add(bitmapForGif);
                bitmapForGif = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvasForGif.setBitmap(bitmapForGif);
            } else if (i == params.bubbleCount / 3) {
                if (bitmapForGif != null) bitmaps.add(bitmapForGif);
                bitmapForGif = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvasForGif.setBitmap(bitmapForGif);
            } else if (i == params.bubbleCount * 2 / 3) {
                if (bitmapForGif != null) bitmaps.add(bitmapForGif);
                bitmapForGif = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvasForGif.setBitmap(bitmapForGif);
            }

            int x = params.xs[i];
            int y = params.ys[i];

            // Kind 0 is a drawn circle; kinds 1 to 3 select one of the three bubble images.
            if (params.kinds[i] == 0) {
                float alpha;
                int color;
                if (style == 1) {
                    // The color is picked once per bubble, so the still image and the GIF frame
                    // show that bubble in the same color.
                    color = wallpaperColors[RandomUtils.randomInt(0, params.colorCount - 1)];
                    alpha = params.alphas[i];
                } else {
                    color = Color.WHITE;
                    // Example: a stored alpha of 0.6 becomes 0.2, which is paint alpha 51; the
                    // default alphas of 0.50 to 0.80 give 0.15 to 0.30.
                    alpha = params.alphas[i] / 2 - 0.1f;
                }
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 255));
                // SOLID blur keeps the circle fully filled and adds a 20 px soft halo outside its
                // edge.
                paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
                canvas.drawCircle(x, y, params.radii[i], paint);
                // Same circle, shifted by the centering offsets into GIF frame coordinates.
                canvasForGif.drawCircle(x + centerOffsetX, y + centerOffsetY, params.radii[i], paint);
            } else {
                paint.setAlpha((int) (params.alphas[i] * 255));
                // kinds[i] - 1 maps kinds 1 to 3 to list positions 0 to 2.
                Bitmap bitmap1 = bubbles.get(params.kinds[i] - 1);
                int color;
                if (style == 1) {
                    color = wallpaperColors[RandomUtils.randomInt(0, params.colorCount - 1)];
                } else {
                    color = Color.WHITE;
                    // Overrides the alpha set above with the halved value used for white bubbles.
                    paint.setAlpha((int) ((params.alphas[i] / 2 - 0.1f) * 255));
                }
                // The glow copy is drawn first, 5 px larger on every side, then the sharp tint on
                // top inside a square as wide as the bubble's diameter; the same pair is repeated
                // for the GIF frame with the centering offsets added.
                canvas.drawBitmap(tintAndBlur(context, bitmap1, color), null, new Rect(x - params.radii[i] - 5, y - params.radii[i] - 5, x + params.radii[i] + 5, y + params.radii[i] + 5), paint);
                canvas.drawBitmap(tint(bitmap1, color), null, new Rect(x - params.radii[i], y - params.radii[i], x + params.radii[i], y + params.radii[i]), paint);
                canvasForGif.drawBitmap(tintAndBlur(context, bitmap1, color), null,
                        new Rect(x + centerOffsetX - params.radii[i] - 5, y + centerOffsetY - params.radii[i] - 5, x + centerOffsetX + params.radii[i] + 5, y + centerOffsetY + params.radii[i] + 5), paint);
                canvasForGif.drawBitmap(tint(bitmap1, color), null,
                        new Rect(x + centerOffsetX - params.radii[i], y + centerOffsetY - params.radii[i], x + centerOffsetX + params.radii[i], y + centerOffsetY + params.radii[i]), paint);
            }

            // The last group is closed here, since no later boundary follows it.
            if (i == params.bubbleCount - 1) {
                if (bitmapForGif != null) bitmaps.add(bitmapForGif);
            }

        }

        // Composites the bubble layer over the background; the reset drops the mask filter, color
        // and alpha left over from the bubbles, so the layer is copied unaltered.
        canvas.setBitmap(bitmap);
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawBitmap(originBitmap, 0, 0, paint);

        if (enabledFlag) {
            saveAsGif(bitmaps, context);
        }

        // Stickers come from preferences as a slash-separated list of numeric ids; an id of 0 is
        // skipped, and a non-numeric entry makes Integer.parseInt throw. Each sticker is stamped
        // onto the still image and also rendered alone into its own frame for saveStickerFrames.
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
                // Only the vertical position is rescaled from display height to bitmap height; for
                // example, top 500 with h 1200 on a 2400 px tall display becomes 250. left is used
                // as stored.
                top = top * h / context.getResources().getDisplayMetrics().heightPixels;
                Rect destRect = new Rect(left, top, left + width1, top + width1);
                canvas.setBitmap(bitmap);
                // Rotation is about the sticker's own center, so it turns in place.
                canvas.rotate(PrefsUtils.getStickerRotation(context, id), (left + (float) width1 / 2), (top + (float) width1 / 2));
                canvas.drawBitmap(bitmapK, null, destRect, paint);

                // Sticker frames are transparent and GIF-sized, with the sticker moved by the same
                // centering offsets as the bubbles.
                Bitmap frameK = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvasForGif.setBitmap(frameK);
                canvasForGif.rotate(PrefsUtils.getStickerRotation(context, id), (left + centerOffsetX + (float) width1 / 2), (top + centerOffsetY + (float) width1 / 2));
                canvasForGif.drawBitmap(bitmapK, null, new Rect(left + centerOffsetX, top + centerOffsetY, destRect.right + centerOffsetX, destRect.bottom + centerOffsetY), paint);
                framesK.add(frameK);
            }

            // saveStickerFrames is called only when at least one non-zero id produced a frame.
            if (CollectionUtils.isNotEmpty(framesK)) saveStickerFrames(framesK, context);
        }

        return bitmap;
    }

    /**
     * Builds a random layout sized to the screen: between 5 and 15 bubbles, each with a radius of
     * 50 to 200 px, a center up to 100 px outside the screen edges, an alpha of 0.50 to 0.80 in
     * steps of 0.01, and a kind from 0 to 3. colorCount 5 and colorIndex 0 to 4 assume at least
     * five wallpaper colors. The gradient starts in the top half of the screen and ends in the
     * bottom half.
     */
    @Override
    public BaseOptions createDefaultSettings() {
        BubbleParams params = new BubbleParams();
        params.colorCount = 5;
        params.colorIndex = RandomUtils.randomInt(0, 4);
        params.options = ConfigHelper.getInstance(context).loadOptions(null);
        params.bubbleCount = RandomUtils.randomInt(5, 15);
        // Each of the five per-bubble arrays has bubbleCount entries, and createBitmap indexes
        // them by bubble number.
        params.xs = new int[params.bubbleCount];
        params.ys = new int[params.bubbleCount];
        params.radii = new int[params.bubbleCount];
        params.alphas = new float[params.bubbleCount];
        params.kinds = new int[params.bubbleCount];
        int screenWidth = ScreenMetrics.getScreenWidth(context);
        int screenHeight = ScreenMetrics.getScreenHeight(context);
        for (int i = 0; i < params.bubbleCount; i++) {
            params.radii[i] = RandomUtils.randomInt(50, 200);
            params.xs[i] = RandomUtils.randomCoordinate(-100, screenWidth + 100, true);
            params.ys[i] = RandomUtils.randomCoordinate(-100, screenHeight + 100, true);
            params.alphas[i] = RandomUtils.randomInt(50, 80) * 0.01f;
            params.kinds[i] = RandomUtils.randomInt(0, 3);
        }
        params.gradientX0 = RandomUtils.randomInt(0, screenWidth);
        params.gradientY0 = RandomUtils.randomInt(0, screenHeight / 2);
        params.gradientX1 = RandomUtils.randomInt(0, screenWidth);
        params.gradientY1 = RandomUtils.randomInt(screenHeight / 2, screenHeight);
        return params;
    }

    /**
     * Names the settings type; createBitmap casts getSettings() to the same BubbleParams.
     */
    @Override
    public Class getSettingsClass() {
        return BubbleParams.class;
    }

}
