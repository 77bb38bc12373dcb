/*
 * Fills a square the size of the bounds' diagonal with single characters from getText(), laid on a
 * grid and each one rotated. Each character is coloured by sampling a blurred copy of the
 * background creator's bitmap, and the whole square is black and turned by the settings angle. The
 * grid of positions, characters and angles is cached in settings.splats under a size-and-step key,
 * so later renders at the same size reuse it while the drawing order is shuffled each time. The
 * square is then cropped to the bounds' centre and stickers are added. Subclasses supply the text,
 * grid step, text size and font path.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.BitmapUtils;
import geometry.ColorPalette;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.Splat;
import options.SplatOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

abstract class TextSplatRenderer extends BitmapCreator {

    /**
     * Holds the latest createBitmap arguments, overwritten on each call.
     */
    private int[] colors;
    private Rect bounds;
    private Map extras;

    public TextSplatRenderer(Context paramContext, String paramString) {
        super(paramContext, paramString);
    }

    private char randomChar() {
        return getText().charAt(RandomUtils.randomInt(0, getText().length() - 1));
    }

    public abstract String getText();

    public abstract int getGridStep(int i);

    public abstract int getTextSize();

    public abstract String getFontPath();

    @Override
    public Bitmap createBitmap(Rect bounds, int[] colors, Map extras, Context context) {
        ArrayList<Splat> splats;
        this.context = context;
        this.bounds = bounds;
        this.extras = extras;
        this.colors = colors;
        SplatOptions settings = (SplatOptions) getSettings();
        int width = bounds.width();
        int height = bounds.height();
        // The square's side is the diagonal so the content still covers the bounds after any
        // rotation: bounds of 300 x 400 give a 500-pixel square.
        int diagonal = (int) Math.ceil(Math.sqrt(width * width + height * height));
        // Blurred background, scaled to cover the rotated canvas; text colors are sampled from it
        Bitmap background = BitmapUtils.scale(
                BitmapUtils.blur(context, settings.backgroundCreator.createBitmap(bounds, colors, extras, context), 25),
                diagonal, diagonal);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (settings.splats == null) {
            settings.splats = new HashMap<>();
        }
        int gridStep = getGridStep(settings.gridSize);
        int margin = gridStep * 3;
        // A 500-pixel side with grid step 40 gives the key "500x500|40". A changed size or step
        // builds a new grid, while older grids stay in the map.
        String key = diagonal + "x" + diagonal + "|" + gridStep;
        if (settings.splats.containsKey(key)) {
            splats = settings.splats.get(key);
        } else {
            splats = new ArrayList<>();
            settings.splats.put(key, splats);
        }
        // Rows and columns run from -margin to diagonal + margin inclusive: with side 500, step 40
        // and margin 120 that is 19 positions per axis, or 361 splats. i is the row (y) and j is
        // the column (x).
        if (splats.size() == 0) {
            for (int i = -margin; i <= diagonal + margin; i += gridStep) {
                int j = -margin;
                while (j <= diagonal + margin) {
                    float angle = RandomUtils.randomInt(1, 360);
                    char c = randomChar();
                    Splat splat = new Splat();
                    splat.x = j;
                    splat.y = i;
                    splat.character = c;
                    splat.angle = angle;
                    splats.add(splat);
                    j += gridStep;
                }
            }
        }
        // Only the first 150 shuffled indices are drawn, so each render shows a different random
        // subset of the cached grid.
        int[] order = RandomUtils.shuffledIndices(splats.size());
        Bitmap bitmap = Bitmap.createBitmap(diagonal, diagonal, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap);
        canvas2.rotate(settings.angle, canvas2.getWidth() / 2, canvas2.getHeight() / 2);
        int lastColor = colors[colors.length - 1];
        // -16777216 is 0xFF000000, so the square is filled opaque black before any text is drawn.
        int[] rgb = ColorPalette.toRgb(-16777216);
        canvas2.drawARGB(255, rgb[0], rgb[1], rgb[2]);
        paint.setAlpha(80);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), getFontPath());
        float textScale = getTextScale();
        Integer shadow = null;
        for (int index = 0; index < 150; index++) {
            int num = order[index];
            if (num != -1) {
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setTypeface(tf);
                textPaint.setTextSize(getHalfDimension(getTextSize()));
                order[index] = -1;
                Splat splat = splats.get(num);
                // Adding the margin moves the grid's origin from -margin to 0, and the same point
                // is used to sample the background colour.
                int x = splat.x + margin;
                int y = splat.y + margin;
                textPaint.setColor(BitmapUtils.getPixelColor(background, x, y, true));
                canvas2.save();
                float angle = splat.angle;
                // A zero angle or character falls back to a fresh random value at draw time, and
                // that value is not stored back into the splat.
                if (angle == 0.0f) {
                    angle = RandomUtils.randomInt(1, 360);
                }
                canvas2.rotate(angle, (float) x, (float) y);
                // The shadow threshold is 300 * getTextScale(). With the default 0.5 it is 150,
                // which index never reaches, so shadows appear only when a subclass returns a
                // smaller scale; 0.25, for example, starts them at index 75.
                if (((float) index) >= 300.0f * textScale) {
                    // The first shadowed character swaps in a fresh canvas on the same bitmap.
                    // This drops the settings-angle rotation for that character and for every
                    // later one.
                    if (shadow == null) {
                        canvas2.restore();
                        canvas2 = new Canvas(bitmap);
                        canvas2.save();
                        canvas2.rotate(angle, (float) x, (float) y);
                        shadow = 1;
                    }
                    // The shadow is offset by the radius times the sine and cosine of the
                    // character's angle, with colour 0xC0000000, which is black at 0xC0 alpha.
                    double radians = (double) angle * 3.141592653589793d / 180.0d;
                    float shadowRadius = getHalfDimension(3);
                    double sin = Math.sin(radians);
                    double cos = Math.cos(radians);
                    textPaint.setShadowLayer(shadowRadius, (float) (shadowRadius * sin), (float) (shadowRadius * cos), -1073741824);
                }
                char c = splat.character;
                if (c == 0) {
                    c = randomChar();
                }
                canvas2.drawText(c + "", (float) x, (float) y, textPaint);
                canvas2.restore();
            }
        }
        // A square no larger than the bounds is returned as it is, without stickers.
        if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
            return bitmap;
        }
        // The crop takes the centre: a 500-pixel square cropped to 300 x 400 bounds starts at
        // (100, 50).
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            paint.reset();
            paint.setAntiAlias(true);
            String[] stickerIds = PrefsUtils.getStickerIds(context).split("/");
            for (String idStr : stickerIds) {
                int stickerId = Integer.parseInt(idStr);
                if (stickerId != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[stickerId]);
                    int x = PrefsUtils.getStickerX(context, stickerId);
                    int y = PrefsUtils.getStickerY(context, stickerId);
                    int size = PrefsUtils.getStickerSize(context, stickerId);
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // Sticker y is rescaled from display height to the bounds height, while x and
                    // size are used unscaled.
                    int scaledY = y * height / dm.heightPixels;
                    Rect dst = new Rect(x, scaledY, x + size, scaledY + size);
                    canvas2.setBitmap(cropped);
                    canvas2.rotate(PrefsUtils.getStickerRotation(context, stickerId),
                            x + size / 2.0f, scaledY + size / 2.0f);
                    canvas2.drawBitmap(sticker, null, dst, paint);
                }

            }
        }
        return cropped;
    }

    @Override
    public Class getSettingsClass() {
        return SplatOptions.class;
    }

    /**
     * Uses the same density conversion with halving: 3 at density 2 gives ceil(6) / 2 = 3 pixels,
     * the shadow radius used above.
     */
    @Override
    public int getHalfDimension(int paramInt) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager localWindowManager = (WindowManager) this.context.getSystemService("window");
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        return (int) (Math.ceil(paramInt * localDisplayMetrics.density) / 2.0D);
    }

    @Override
    public SplatOptions createDefaultSettings() {
        SplatOptions localSplatOptions = new SplatOptions();
        // Random defaults; the text options are a copy of a TextOptionsProvider's default
        // settings.
        localSplatOptions.count = RandomUtils.randomInt(2, 10);
        localSplatOptions.customized = true;
        localSplatOptions.gridSize = SplatOptions.randomGridSize();
        localSplatOptions.angle = SplatOptions.randomAngle();
        localSplatOptions.blur = SplatOptions.randomBlur();
        localSplatOptions.backgroundCreator = ConfigHelper.getInstance(this.context).getCreator(null);
        localSplatOptions.textOptions = new TextOptionsProvider(this.context, null).createDefaultSettings().copy();
        return localSplatOptions;
    }

    /**
     * Default scale, whose only use here sets the shadow threshold to 150.
     */
    public float getTextScale() {
        return 0.5F;
    }
}
