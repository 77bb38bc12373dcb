/*
 * Produces a blurred copy of another renderer's output, with optional stickers drawn on top.
 * createBitmap asks the base layer held in the settings to draw the same rect, colours and map. It
 * passes that result to BitmapUtils.blur with 25 and draws each enabled sticker onto the blurred
 * bitmap before returning it. createDefaultSettings supplies the base layer from ConfigHelper.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Map;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.BitmapUtils;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;
import options.BaseOptions;
import options.BlurredOverlayOptions;

public class BlurredOverlayRenderer extends BitmapCreator {

    public BlurredOverlayRenderer(Context context, String settingsJson) {
        super(context, settingsJson);
        this.hasSystemSupport = false;
    }

    @Override
    public Bitmap createBitmap(Rect rect, int[] colors, Map map, Context context) {
        this.context = context;
        BlurredOverlayOptions blurredOverlayOptions = (BlurredOverlayOptions) getSettings();
        Bitmap base = blurredOverlayOptions.baseLayer.createBitmap(rect, colors, map, context);

        Bitmap blur = BitmapUtils.blur(context, base, 25);
        if (stickersEnabled && PrefsUtils.isEnabled(context)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Ids come from a "/"-separated preference string. Each must parse as an int, id 0 is
            // skipped, and every other id indexes ColorFilterAdapter.colorResIds.
            for (String idText : PrefsUtils.getStickerIds(context).split("/")) {
                int id = Integer.parseInt(idText);
                if (id != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[id]);
                    int x = PrefsUtils.getX(context, id);
                    int y = PrefsUtils.getY(context, id);
                    int size = PrefsUtils.getSize(context, id);
                    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                    // The stored y is rescaled from display height to ScreenMetrics height, e.g. y
                    // 960 with a 1920-pixel display and a 2400-pixel ScreenMetrics height gives
                    // 1200.
                    int height = y * ScreenMetrics.getHeight(context) / heightPixels;
                    Rect stickerRect = new Rect(x, height, x + size, height + size);
                    // A new Canvas per sticker starts unrotated, so one sticker's rotation about
                    // its centre does not carry into the next.
                    Canvas stickerCanvas = new Canvas(blur);
                    stickerCanvas.rotate(PrefsUtils.getRotation(context, id), x + (size / 2.0f), height + (size / 2.0f));
                    stickerCanvas.drawBitmap(sticker, null, stickerRect, paint);
                }
            }
        }
        return blur;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        BlurredOverlayOptions blurredOverlayOptions = new BlurredOverlayOptions();
        blurredOverlayOptions.stripeCount = RandomUtils.randomInt(2, 5);
        blurredOverlayOptions.baseLayer = ConfigHelper.getInstance(this.context).load(null);
        return blurredOverlayOptions;
    }

    @Override
    public Class getSettingsClass() {
        return BlurredOverlayOptions.class;
    }
}
