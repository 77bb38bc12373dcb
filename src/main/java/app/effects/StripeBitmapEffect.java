/*
 * Produces a band-shuffled view of another effect. The image from the configured creator is
 * blurred, scaled to a square as wide as the rect's diagonal and cut into horizontal bands. The
 * bands are redrawn in a shuffled order on a rotated black canvas, with a separator line at each
 * band top. The shuffle is computed once per rect size and kept in the settings' indices map; the
 * square's centre is then cropped to the rect, and stickers are drawn onto it when enabled.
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

import adapter.ColorFilterAdapter;
import options.BaseOptions;
import options.StripeSettings;
import geometry.BitmapCreator;
import geometry.BitmapUtils;
import geometry.ColorPalette;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;

import java.util.ArrayList;
import java.util.Map;

public class StripeBitmapEffect extends BitmapCreator {
    public StripeBitmapEffect(Context context, String settingsJson) {
        super(context, settingsJson);
        enabledFlag = false;
        enabled = false;
    }

    /**
     * The band at list position i is copied from source row offset and placed at y = stripeWidth *
     * i, so the output rows follow the shuffle; width is the square's side and bounds both axes.
     */
    private void drawStripe(Canvas canvas, StripeSettings stripeSettings, ArrayList offsets, int width, Bitmap bitmap, int[] palette) {
        int lineIndex = 0;
        int row = 0;
        for (Integer offset : (ArrayList<Integer>) offsets) {
            int bandTop = offset.intValue();
            int stripeWidth = stripeSettings.stripeWidth;
            // The final band is trimmed to the remaining rows; offset 480 with width 60 on a 500
            // square copies 20 rows.
            if (stripeWidth + bandTop > width) {
                stripeWidth = width - bandTop;
            }
            canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, bandTop, width, stripeWidth), 0.0f, stripeSettings.stripeWidth * row, null);
            row++;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The separator lines have a soft shadow and are either white or the first palette color
        // darkened; there is one per band, at its top edge, starting at y = 0.
        paint.setShadowLayer(getHalfDimension(3), 0.0f, 0.0f, -1073741824);
        paint.setColor(stripeSettings.coloredStripes ? ColorPalette.darken(palette[0], 1.5f) : Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        for (Integer offset : (ArrayList<Integer>) offsets) {
            offset.intValue();
            int lineY = stripeSettings.stripeWidth * lineIndex;
            canvas.drawLine(0.0f, lineY, width, lineY, paint);
            lineIndex++;
        }
    }

    // Full stripes in the order given by RandomUtils, then the last partial stripe
    private ArrayList computeStripeOffsets(int size, int stripeWidth) {
        // With size 500 and width 60, ceil(8.33) - 1 gives 8 indices from randomIndices, each
        // times 60, and then 480 is appended. Size 480 gives 7 indices and a final full band at
        // 420, so the appended band always stays last.
        int randomCount = ((int) Math.ceil(((float) size) / stripeWidth)) - 1;
        int[] randomIndices = RandomUtils.randomIndices(randomCount);
        ArrayList offsets = new ArrayList();
        for (int randomIndex : randomIndices) {
            offsets.add(Integer.valueOf(randomIndex * stripeWidth));
        }
        int lastOffset = randomCount * stripeWidth;
        if (size - lastOffset > 0) {
            offsets.add(Integer.valueOf(lastOffset));
        }
        return offsets;
    }

    @Override
    public Bitmap createBitmap(Rect rect, int[] palette, Map overrides, Context context) {
        this.context = context;
        StripeSettings stripeSettings = (StripeSettings) getSettings();
        int width = rect.width();
        int height = rect.height();
        new StringBuilder("createBitmapImpl: rect==").append(rect);
        int side = (int) Math.ceil(Math.sqrt((width * width) + (height * height)));
        // The source is the nested creator's output for the same arguments, blurred with radius 25
        // and scaled to side x side.
        Bitmap source = BitmapUtils.scaleBitmap(BitmapUtils.blurBitmap(context, stripeSettings.creator.createBitmap(rect, palette, overrides, context), 25), side, side);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(255, 0, 0, 0);
        // The rotation has to be set before drawStripe so the whole band pattern is tilted by
        // angle about the centre.
        canvas.rotate(stripeSettings.angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
        String sizeKey = width + "x" + height;
        ArrayList offsets;
        // Offsets are cached per rect size, so repeated sizes reuse one shuffle. They depend only
        // on side, which depends only on width and height.
        if (stripeSettings.indices.containsKey(sizeKey)) {
            offsets = stripeSettings.indices.get(sizeKey);
        } else {
            offsets = computeStripeOffsets(side, stripeSettings.stripeWidth);
            stripeSettings.indices.put(sizeKey, offsets);
        }
        drawStripe(canvas, stripeSettings, offsets, side, source, palette);
        // This crops the centre of the square down to the rect size.
        if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (!stickersEnabled) {
            return bitmap;
        }
        if (!PrefsUtils.isPrefEnabled(context)) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // This is the same sticker pass as in ScatterBitmapEffect, but it draws only on the
        // returned bitmap and builds no separate frames.
        for (String stickerId : PrefsUtils.getStickerIds(context).split("/")) {
            int id = Integer.parseInt(stickerId);
            if (id != 0) {
                Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[id]);
                int stickerX = PrefsUtils.getStickerX(context, id);
                int stickerY = PrefsUtils.getStickerY(context, id);
                int stickerSize = PrefsUtils.getStickerSize(context, id);
                stickerY = (stickerY * height) / context.getResources().getDisplayMetrics().heightPixels;
                Rect stickerRect = new Rect(stickerX, stickerY, stickerX + stickerSize, stickerY + stickerSize);
                canvas.setBitmap(bitmap);
                canvas.rotate(PrefsUtils.getStickerAngle(context, id), stickerX + (stickerSize / 2.0f), stickerY + (stickerSize / 2.0f));
                canvas.drawBitmap(sticker, null, stickerRect, paint);
            }
        }
        return bitmap;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        StripeSettings stripeSettings = new StripeSettings();
        // The nested creator is ConfigHelper's default configuration, which createBitmap renders
        // as the source image.
        stripeSettings.creator = ConfigHelper.getInstance(this.context).getDefault(null);
        stripeSettings.count = RandomUtils.randomInt(2, 5);
        stripeSettings.angle = StripeSettings.randomAngle();
        stripeSettings.stripeWidth = StripeSettings.randomStripeWidth();
        stripeSettings.coloredStripes = StripeSettings.randomColored();
        return stripeSettings;
    }

    @Override
    public Class getSettingsClass() {
        return StripeSettings.class;
    }

    @Override
    public int getHalfDimension(int i) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (Math.ceil(i * displayMetrics.density) / 2.0d);
    }
}
