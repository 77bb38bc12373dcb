/*
 * Renders colored, optionally textured and shadowed lines onto a square whose side is the target
 * rect's diagonal, then crops the centre to the rect. createDefaultSettings builds the random
 * ScatterSettings that createBitmap later reads through getSettings: stroke widths, flags, scales,
 * shifts and texture names. While drawing the still image, createBitmap also draws each line onto
 * its own rotated layer and collects those layers as frames for saveAsGif. When sticker
 * preferences are on, it stamps sticker resources onto the result and onto separate sticker
 * frames.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import options.BaseOptions;
import options.ScatterSettings;
import geometry.BitmapCreator;
import geometry.ColorPalette;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.TextureUtils;

import java.util.ArrayList;
import java.util.Map;

public class ScatterBitmapEffect extends BitmapCreator {
    public ScatterBitmapEffect(Context context, String settingsJson) {
        super(context, settingsJson);
        // Setting enabledFlag to true here makes createBitmap pass its collected line frames to
        // saveAsGif.
        enabledFlag = true;
    }

    @Override
    public Bitmap createBitmap(Rect rect, int[] palette, Map overrides, Context context) {
        this.context = context;
        ArrayList frames = new ArrayList();
        ScatterSettings scatterSettings = (ScatterSettings) getSettings();
        int width = rect.width();
        int height = rect.height();
        // The square's side is the rect's diagonal, so the rotated drawing still covers the whole
        // rect; a 300x400 rect gives 500, and the final crop starts at (100, 50).
        int diagonal = (int) Math.ceil(Math.sqrt((width * width) + (height * height)));
        // Each animation layer is 1.5 by 1.3 times the rect, and layerSize is that layer's
        // diagonal so the layer survives rotation; for 300x400 this gives a 450x520 layer, a
        // layerSize of 688, and shiftX and shiftY of 75 and 60.
        int layerWidth = (int) (width * 1.5f);
        int layerHeight = (int) (height * 1.3f);
        int shiftX = (int) (width * 0.25f);
        int layerSize = (int) Math.ceil(Math.sqrt((layerWidth * layerWidth) + (layerHeight * layerHeight)));
        ArrayList stripes = new ArrayList();
        int shiftY = (int) (height * 0.15f);
        // There is one stripe per strokeWidths entry; scales, shifts and texts are read modulo
        // their length, so they may be shorter, and a one-color palette paints every stripe alike.
        for (int index = 0; index < scatterSettings.strokeWidths.length; index++) {
            Stripe stripe = new Stripe();
            stripe.color = palette[index % palette.length];
            stripe.strokeWidth = getHalfDimension(scatterSettings.strokeWidths[index]);
            int shadowSize = getHalfDimension(20);
            stripe.shadowOffset = shadowSize / 2;
            stripe.shadowRadius = shadowSize;
            stripes.add(stripe);
            // lineX sits at yOffset + height plus the stroke width times the scale, while lineY
            // scales the distance from the square's centre by the shift; a negative lineY falls
            // back to half the rect height.
            int lineX = (int) ((scatterSettings.yOffset + height) + stripe.strokeWidth * scatterSettings.scales[index % scatterSettings.scales.length]);
            int lineY = (int) ((diagonal / 2 + scatterSettings.xOffset + stripe.strokeWidth) * scatterSettings.shifts[index % scatterSettings.shifts.length]);
            if (lineY < 0) {
                lineY = height / 2;
            }
            // With an empty flipped array, even indices become vertical lines and odd ones
            // horizontal; otherwise flipped is read by index directly, so it needs an entry per
            // stroke width, as createDefaultSettings provides.
            if (scatterSettings.flipped.length == 0 ? index % 2 == 0 : scatterSettings.flipped[index]) {
                stripe.startX = lineX;
                stripe.startY = 0;
                stripe.endX = lineX;
                stripe.endY = diagonal;
                stripe.text = scatterSettings.texts[index % scatterSettings.texts.length];
            } else {
                stripe.startX = 0;
                stripe.startY = lineY;
                stripe.endX = diagonal;
                stripe.endY = lineY;
                stripe.text = scatterSettings.texts[index % scatterSettings.texts.length];
            }
        }
        // This extra stripe runs vertically through the center with a stroke width of diagonal, so it
        // covers the whole square (endY stays 0). It goes last in the list and is drawn first,
        // which makes it the background.
        Stripe backgroundStripe = new Stripe();
        backgroundStripe.color = RandomUtils.randomColor(palette);
        backgroundStripe.text = scatterSettings.texts[0];
        int center = diagonal / 2;
        backgroundStripe.startX = center;
        backgroundStripe.endX = center;
        backgroundStripe.startY = diagonal;
        backgroundStripe.shadowOffset = 0;
        backgroundStripe.shadowRadius = 0;
        backgroundStripe.strokeWidth = diagonal;
        stripes.add(backgroundStripe);
        Bitmap square = Bitmap.createBitmap(diagonal, diagonal, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        Bitmap backgroundFrame = Bitmap.createBitmap(diagonal, diagonal, Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundFrame);
        ArrayList usedColors = new ArrayList();
        // Both canvases get an opaque fill: black on tablets, otherwise the last palette color,
        // which is also recorded in usedColors.
        if (DeviceUtils.isTablet(context)) {
            canvas.drawARGB(255, 0, 0, 0);
            backgroundCanvas.drawARGB(255, 0, 0, 0);
        } else {
            int backgroundColor = palette[palette.length - 1];
            int[] rgb = ColorPalette.toRgb(backgroundColor);
            usedColors.add(Integer.valueOf(backgroundColor));
            canvas.drawARGB(255, rgb[0], rgb[1], rgb[2]);
            backgroundCanvas.drawARGB(255, rgb[0], rgb[1], rgb[2]);
        }
        // backgroundFrame holds only the fill and enters frames first, ahead of the per-stripe
        // layers.
        frames.add(backgroundFrame);
        // The rotation about the square's centre has to be set before the draw loop so that every
        // line comes out tilted by angle.
        canvas.rotate(scatterSettings.angle, center, center);
        backgroundCanvas.rotate(scatterSettings.angle, layerSize, layerSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Paint texturePaint = new Paint();
        texturePaint.setAntiAlias(true);
        texturePaint.setStyle(Paint.Style.FILL);
        // An alpha of 200 on texturePaint lets the stripe color show through the texture drawn
        // over it.
        texturePaint.setAlpha(200);
        // The shadow color comes from overrides when it holds a shadowColor Integer; otherwise a
        // fixed default is used.
        int shadowColor = overrides.containsKey("shadowColor") ? ((Integer) overrides.get("shadowColor")).intValue() : -1073741824;
        // Walking the list backwards paints stripes in reverse order, so earlier settings entries
        // end up on top of later ones.
        int index = stripes.size() - 1;
        while (index >= 0) {
            Stripe stripe = (Stripe) stripes.get(index);
            new StringBuilder("createBitmapImpl: stripe.startX=").append(stripe.startX);
            paint.setColor(stripe.color);
            if (!usedColors.contains(Integer.valueOf(stripe.color))) {
                usedColors.add(Integer.valueOf(stripe.color));
            }
            paint.setStrokeWidth(stripe.strokeWidth);
            // The shadow is set on the shared paint only when shadowOffset is above zero; the
            // background stripe has 0 and is drawn before any shadow exists, and later stripes
            // keep whatever shadow was last set.
            if (stripe.shadowOffset > 0) {
                paint.setShadowLayer(stripe.shadowRadius, stripe.shadowOffset, stripe.shadowOffset, shadowColor);
            }
            // Each stripe also gets its own transparent layer rotated about its centre, where the
            // line is moved right by shiftX and down by 0.15 of the height (60 for a 400-pixel
            // rect); the centred layerWidth x layerHeight crop becomes the next frame.
            Bitmap layer = Bitmap.createBitmap(layerSize, layerSize, Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layer);
            layerCanvas.rotate(scatterSettings.angle, layerSize / 2, layerSize / 2);
            layerCanvas.drawLine(stripe.startX + shiftX, (float) (stripe.startY + (height * 0.3d) / 2.0d), stripe.endX + shiftX, (float) (stripe.endY + (height * 0.3d) / 2.0d), paint);
            canvas.drawLine(stripe.startX, stripe.startY, stripe.endX, stripe.endY, paint);
            // A texture name adds a second pass, with a tiling bitmap shader at the same stroke
            // width, on both the square and the layer.
            if (TextureUtils.isTexture(stripe.text)) {
                texturePaint.setShader(new BitmapShader(TextureUtils.loadTexture(context, stripe.text), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                texturePaint.setStrokeWidth(stripe.strokeWidth);
                canvas.drawLine(stripe.startX, stripe.startY, stripe.endX, stripe.endY, texturePaint);
                layerCanvas.drawLine(stripe.startX + shiftX, (float) (stripe.startY + (height * 0.3d) / 2.0d), stripe.endX + shiftX, (float) (stripe.endY + (height * 0.3d) / 2.0d), texturePaint);
            }
            frames.add(Bitmap.createBitmap(layer, (layerSize - layerWidth) / 2, (layerSize - layerHeight) / 2, layerWidth, layerHeight));
            index--;
        }
        // The returned bitmap is the rect-sized centre of the square, cropped before any sticker
        // is drawn.
        Bitmap bitmap = Bitmap.createBitmap(square, (diagonal - width) / 2, (diagonal - height) / 2, width, height);
        if (this.enabledFlag) {
            saveAsGif(frames, context);
        }
        // Stickers need both stickersEnabled and the stored preference; otherwise the plain crop
        // is returned.
        if (!this.stickersEnabled) {
            return bitmap;
        }
        if (!PrefsUtils.isPrefEnabled(context)) {
            return bitmap;
        }
        ArrayList stickerFrames = new ArrayList();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Sticker ids are stored joined by slashes; id 0 is skipped, and a non-numeric id makes
        // parseInt throw.
        for (String stickerId : PrefsUtils.getStickerIds(context).split("/")) {
            int id = Integer.parseInt(stickerId);
            if (id != 0) {
                Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[id]);
                int stickerX = PrefsUtils.getStickerX(context, id);
                int stickerY = PrefsUtils.getStickerY(context, id);
                int stickerSize = PrefsUtils.getStickerSize(context, id);
                // The stored Y is scaled from the display height to the bitmap height, so 960 on a
                // 1920-pixel screen becomes 200 for a 400-pixel rect; X and size are used
                // unscaled.
                stickerY = (stickerY * height) / context.getResources().getDisplayMetrics().heightPixels;
                Rect stickerRect = new Rect(stickerX, stickerY, stickerX + stickerSize, stickerY + stickerSize);
                // The same canvas is pointed at the cropped bitmap and rotated about the sticker's
                // centre before the sticker is drawn.
                canvas.setBitmap(bitmap);
                float pivotX = stickerX + (stickerSize / 2.0f);
                float pivotY = stickerY + (stickerSize / 2.0f);
                canvas.rotate(PrefsUtils.getStickerAngle(context, id), pivotX, pivotY);
                canvas.drawBitmap(sticker, null, stickerRect, paint);
                // Each sticker also gets its own layer-sized frame, shifted by shiftX and shiftY
                // so it lines up with the line frames.
                Bitmap stickerFrame = Bitmap.createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888);
                Canvas stickerCanvas = new Canvas(stickerFrame);
                stickerCanvas.rotate(PrefsUtils.getStickerAngle(context, id), pivotX + shiftX, pivotY + shiftY);
                stickerCanvas.drawBitmap(sticker, null, new Rect(stickerRect.left + shiftX, stickerRect.top + shiftY, stickerRect.right + shiftX, stickerRect.bottom + shiftY), paint);
                stickerFrames.add(stickerFrame);
            }
        }
        // Sticker frames are saved only when at least one sticker was drawn.
        if (!CollectionUtils.isNotEmpty(stickerFrames)) {
            return bitmap;
        }
        saveStickerFrames(stickerFrames, context);
        return bitmap;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        ScatterSettings scatterSettings = new ScatterSettings();
        // count sizes texts, while strokeWidths and flipped share a separate random length, so the
        // number of stripes drawn does not follow count.
        scatterSettings.count = RandomUtils.randomInt(2, 10);
        scatterSettings.angle = randomAngle();
        scatterSettings.yOffset = randomOffset();
        scatterSettings.texts = new String[scatterSettings.count];
        int randomInt = RandomUtils.randomInt(3, 5);
        scatterSettings.strokeWidths = new int[randomInt];
        scatterSettings.flipped = new boolean[randomInt];
        for (int i = 0; i < randomInt; i++) {
            scatterSettings.strokeWidths[i] = ScatterSettings.randomStrokeWidth();
            scatterSettings.flipped[i] = RandomUtils.randomBoolean();
        }
        // There are ten scales and ten shifts, which createBitmap reuses cyclically.
        scatterSettings.scales = new float[10];
        scatterSettings.shifts = new float[10];
        for (randomInt = 0; randomInt < 10; randomInt++) {
            scatterSettings.scales[randomInt] = ScatterSettings.randomScale();
            scatterSettings.shifts[randomInt] = ScatterSettings.randomScale();
        }
        // When randomChance(0.8f) passes, each text slot picks its own texture; otherwise a single
        // pick fills every slot. hasText becomes true once any pick is non-empty.
        if (RandomUtils.randomChance(0.8f)) {
            for (randomInt = 0; randomInt < scatterSettings.count; randomInt++) {
                String pickTexture = TextureUtils.pickTexture(this.context, 0.2f);
                scatterSettings.texts[randomInt] = pickTexture;
                if (!TextUtils.isEmpty(pickTexture)) {
                    scatterSettings.hasText = true;
                }
            }
        } else {
            String pickTexture2 = TextureUtils.pickTexture(this.context, 0.2f);
            if (!TextUtils.isEmpty(pickTexture2)) {
                scatterSettings.hasText = true;
            }
            for (randomInt = 0; randomInt < scatterSettings.count; randomInt++) {
                scatterSettings.texts[randomInt] = pickTexture2;
            }
        }
        return scatterSettings;
    }

    @Override
    public Class getSettingsClass() {
        return ScatterSettings.class;
    }

    public int randomAngle() {
        return ScatterSettings.randomAngle();
    }

    public int randomOffset() {
        return ScatterSettings.randomOffset();
    }

    /**
     * This is a plain holder, filled and consumed only inside createBitmap, with endpoints in
     * square coordinates.
     */
    private class Stripe {
        public int color;
        public int shadowOffset;
        public int shadowRadius;
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        public String text;
        public int strokeWidth;
    }
}
