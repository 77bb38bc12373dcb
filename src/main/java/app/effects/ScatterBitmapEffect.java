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

/**
 * Draws thick straight lines over a full background stripe, rotated by the settings angle. Each
 * line is also rendered to its own frame for saveAsGif.
 */
public class ScatterBitmapEffect extends BitmapCreator {
    public ScatterBitmapEffect(Context context, String str) {
        super(context, str);
        enabledFlag = true;
    }

    @Override
    public Bitmap createBitmap(Rect rect, int[] palette, Map overrides, Context context) {
        this.context = context;
        ArrayList arrayList = new ArrayList();
        ScatterSettings scatterSettings = (ScatterSettings) getSettings();
        int width = rect.width();
        int height = rect.height();
        int ceil = (int) Math.ceil(Math.sqrt((double) ((width * width) + (height * height))));
        // Frames are 1.5 times width by 1.3 times height. shiftX (0.25 * width) and shiftY (0.15 *
        // height) are half the extra size, so the visible rect sits centered in each frame. The
        // height * 0.3 / 2 terms below equal shiftY.
        int layerWidth = (int) (((float) width) * 1.5f);
        int layerHeight = (int) (((float) height) * 1.3f);
        int shiftX = (int) (((float) width) * 0.25f);
        int layerSize = (int) Math.ceil(Math.sqrt((double) ((layerWidth * layerWidth) + (layerHeight * layerHeight))));
        ArrayList arrayList2 = new ArrayList();
        int shiftY = (int) (((float) height) * 0.15f);
        for (int index = 0; index < scatterSettings.strokeWidths.length; index++) {
            Stripe stripe = new Stripe();
            stripe.color = palette[index % palette.length];
            // Colors cycle through the palette. Widths and shadow sizes pass through
            // getHalfDimension, so at density 2 the shadow radius is 20 and the offset is 10.
            stripe.strokeWidth = getHalfDimension(scatterSettings.strokeWidths[index]);
            int shadowSize = getHalfDimension(20);
            stripe.shadowOffset = shadowSize / 2;
            stripe.shadowRadius = shadowSize;
            arrayList2.add(stripe);
            // scales, shifts and texts are read modulo their lengths, so any non-zero length
            // works. A negative lineY falls back to height / 2.
            int lineX = (int) (((float) (scatterSettings.yOffset + height)) + stripe.strokeWidth * scatterSettings.scales[index % scatterSettings.scales.length]);
            int lineY = (int) ((ceil / 2 + scatterSettings.xOffset + stripe.strokeWidth) * scatterSettings.shifts[index % scatterSettings.shifts.length]);
            if (lineY < 0) {
                lineY = height / 2;
            }
            // A true flipped entry gives a vertical line at lineX across the full square.
            // Otherwise the line is horizontal at lineY.
            if (scatterSettings.flipped.length == 0 ? index % 2 == 0 : scatterSettings.flipped[index]) {
                stripe.startX = lineX;
                stripe.startY = 0;
                stripe.endX = lineX;
                stripe.endY = ceil;
                stripe.text = scatterSettings.texts[index % scatterSettings.texts.length];
            } else {
                stripe.startX = 0;
                stripe.startY = lineY;
                stripe.endX = ceil;
                stripe.endY = lineY;
                stripe.text = scatterSettings.texts[index % scatterSettings.texts.length];
            }
        }
        // This extra stripe runs vertically through the center with a stroke width of ceil, so it
        // covers the whole square (endY stays 0). It goes last in the list and is drawn first,
        // which makes it the background.
        Stripe stripe2 = new Stripe();
        stripe2.color = RandomUtils.randomColor(palette);
        stripe2.text = scatterSettings.texts[0];
        int center = ceil / 2;
        stripe2.startX = center;
        stripe2.endX = center;
        stripe2.startY = ceil;
        stripe2.shadowOffset = 0;
        stripe2.shadowRadius = 0;
        stripe2.strokeWidth = ceil;
        arrayList2.add(stripe2);
        Bitmap createBitmap = Bitmap.createBitmap(ceil, ceil, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Bitmap createBitmap2 = Bitmap.createBitmap(ceil, ceil, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(createBitmap2);
        ArrayList arrayList3 = new ArrayList();
        // The background-only bitmap becomes the first frame.
        if (DeviceUtils.isTablet(context)) {
            canvas.drawARGB(255, 0, 0, 0);
            canvas2.drawARGB(255, 0, 0, 0);
        } else {
            int backgroundColor = palette[palette.length - 1];
            int[] rgb = ColorPalette.toRgb(backgroundColor);
            arrayList3.add(Integer.valueOf(backgroundColor));
            canvas.drawARGB(255, rgb[0], rgb[1], rgb[2]);
            canvas2.drawARGB(255, rgb[0], rgb[1], rgb[2]);
        }
        arrayList.add(createBitmap2);
        canvas.rotate((float) scatterSettings.angle, (float) center, (float) center);
        canvas2.rotate((float) scatterSettings.angle, (float) layerSize, (float) layerSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAlpha(200);
        // A "shadowColor" override must hold an Integer.
        int intValue = overrides.containsKey("shadowColor") ? ((Integer) overrides.get("shadowColor")).intValue() : -1073741824;
        int size = arrayList2.size() - 1;
        // Drawing in reverse order leaves the first stripe on top. The shared paint keeps a shadow
        // layer once one is set. The background stripe is drawn before any shadow is set, so it
        // gets none.
        while (size >= 0) {
            Stripe stripe3 = (Stripe) arrayList2.get(size);
            new StringBuilder("createBitmapImpl: stripe.startX=").append(stripe3.startX);
            paint.setColor(stripe3.color);
            if (!arrayList3.contains(Integer.valueOf(stripe3.color))) {
                arrayList3.add(Integer.valueOf(stripe3.color));
            }
            paint.setStrokeWidth((float) stripe3.strokeWidth);
            if (stripe3.shadowOffset > 0) {
                paint.setShadowLayer((float) stripe3.shadowRadius, (float) stripe3.shadowOffset, (float) stripe3.shadowOffset, intValue);
            }
            // Each stripe gets its own layer, rotated about that layer's center. The stripe is
            // drawn shifted into frame coordinates, and the layer is cropped to the centered
            // layerWidth x layerHeight.
            Bitmap createBitmap3 = Bitmap.createBitmap(layerSize, layerSize, Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(createBitmap3);
            canvas3.rotate((float) scatterSettings.angle, (float) (layerSize / 2), (float) (layerSize / 2));
            canvas3.drawLine((float) (stripe3.startX + shiftX), (float) (((double) stripe3.startY) + (((double) height) * 0.3d) / 2.0d), (float) (stripe3.endX + shiftX), (float) (((double) stripe3.endY) + (((double) height) * 0.3d) / 2.0d), paint);
            canvas.drawLine((float) stripe3.startX, (float) stripe3.startY, (float) stripe3.endX, (float) stripe3.endY, paint);
            // Textured stripes get a second pass that tiles the texture at alpha 200 over the
            // solid color.
            if (TextureUtils.isTexture(stripe3.text)) {
                paint2.setShader(new BitmapShader(TextureUtils.loadTexture(context, stripe3.text), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                paint2.setStrokeWidth((float) stripe3.strokeWidth);
                canvas.drawLine((float) stripe3.startX, (float) stripe3.startY, (float) stripe3.endX, (float) stripe3.endY, paint2);
                canvas3.drawLine((float) (stripe3.startX + shiftX), (float) (((double) stripe3.startY) + (((double) height) * 0.3d) / 2.0d), (float) (stripe3.endX + shiftX), (float) (((double) stripe3.endY) + (((double) height) * 0.3d) / 2.0d), paint2);
            }
            arrayList.add(Bitmap.createBitmap(createBitmap3, (layerSize - layerWidth) / 2, (layerSize - layerHeight) / 2, layerWidth, layerHeight));
            size--;
        }
        Bitmap createBitmap4 = Bitmap.createBitmap(createBitmap, (ceil - width) / 2, (ceil - height) / 2, width, height);
        if (this.enabledFlag) {
            saveAsGif(arrayList, context);
        }
        if (!this.stickersEnabled) {
            return createBitmap4;
        }
        if (!PrefsUtils.isPrefEnabled(context)) {
            return createBitmap4;
        }
        ArrayList arrayList4 = new ArrayList();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Each "/"-separated id must parse as an int. Id 0 is skipped.
        for (String stickerId : PrefsUtils.getStickerIds(context).split("/")) {
            int parseInt = Integer.parseInt(stickerId);
            if (parseInt != 0) {
                Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[parseInt]);
                int stickerX = PrefsUtils.getStickerX(context, parseInt);
                int stickerY = PrefsUtils.getStickerY(context, parseInt);
                int stickerSize = PrefsUtils.getStickerSize(context, parseInt);
                // Only Y is rescaled from screen height to bitmap height.
                stickerY = (stickerY * height) / context.getResources().getDisplayMetrics().heightPixels;
                Rect stickerRect = new Rect(stickerX, stickerY, stickerX + stickerSize, stickerY + stickerSize);
                canvas.setBitmap(createBitmap4);
                float pivotX = ((float) stickerX) + (((float) stickerSize) / 2.0f);
                float pivotY = ((float) stickerY) + (((float) stickerSize) / 2.0f);
                canvas.rotate(PrefsUtils.getStickerAngle(context, parseInt), pivotX, pivotY);
                canvas.drawBitmap(decodeResource, null, stickerRect, paint);
                // Each sticker also gets its own frame, offset by shiftX and shiftY to line up
                // with the stripe frames.
                Bitmap createBitmap5 = Bitmap.createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas4 = new Canvas(createBitmap5);
                canvas4.rotate(PrefsUtils.getStickerAngle(context, parseInt), pivotX + shiftX, pivotY + shiftY);
                canvas4.drawBitmap(decodeResource, null, new Rect(stickerRect.left + shiftX, stickerRect.top + shiftY, stickerRect.right + shiftX, stickerRect.bottom + shiftY), paint);
                arrayList4.add(createBitmap5);
            }
        }
        // Sticker frames are saved only when at least one sticker was drawn.
        if (!CollectionUtils.isNotEmpty(arrayList4)) {
            return createBitmap4;
        }
        saveStickerFrames(arrayList4, context);
        return createBitmap4;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        ScatterSettings scatterSettings = new ScatterSettings();
        scatterSettings.count = RandomUtils.randomInt(2, 10);
        scatterSettings.angle = randomAngle();
        scatterSettings.yOffset = randomOffset();
        // texts has count entries and is read modulo its length.
        scatterSettings.texts = new String[scatterSettings.count];
        int randomInt = RandomUtils.randomInt(3, 5);
        // strokeWidths and flipped share one length, so flipped[index] stays in range in the
        // createBitmap loop.
        scatterSettings.strokeWidths = new int[randomInt];
        scatterSettings.flipped = new boolean[randomInt];
        for (int i = 0; i < randomInt; i++) {
            scatterSettings.strokeWidths[i] = ScatterSettings.randomStrokeWidth();
            scatterSettings.flipped[i] = RandomUtils.randomBoolean();
        }
        // Ten scales and ten shifts are generated. createBitmap reads them modulo their length.
        scatterSettings.scales = new float[10];
        scatterSettings.shifts = new float[10];
        for (randomInt = 0; randomInt < 10; randomInt++) {
            scatterSettings.scales[randomInt] = ScatterSettings.randomScale();
            scatterSettings.shifts[randomInt] = ScatterSettings.randomScale();
        }
        // With a 0.8 chance, each text is picked on its own. Otherwise all texts share one pick.
        // hasText is set if any pick is non-empty.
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
