/*
 * Renders a faceted hexagon pattern over a blurred backdrop. createBitmap asks the settings'
 * baseCreator for a base image, blurs it and stretches it onto a square canvas as wide as the
 * bounds' diagonal. It rotates that canvas by the settings angle and tiles cells whose faces take
 * the backdrop color at each cell center. The square is then cropped back to the bounds around its
 * center, and, when stickers are enabled in preferences, icons are drawn onto the cropped result.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.Map;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.BitmapUtils;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import options.BaseOptions;
import options.TriangleSettings;

public class TrianglePatternCreator extends BitmapCreator {

    /**
     * This field and the two below hold the arguments of the latest createBitmap call and are
     * overwritten on every call.
     */
    private Rect bounds;

    private Map params;

    private int[] colors;

    /**
     * When true, the cell radius comes from a random value from RandomUtils.nextInt(200, 230)
     * instead of the settings size.
     */
    private boolean large = false;

    public TrianglePatternCreator(Context context, String suffix) {
        super(context, suffix);

        hasSystemSupport = false;
    }

    /**
     * Draws one cell centered at (i, j) as three four-sided faces: a left and a right face l wide
     * and a lower rhombus reaching down to j + k. Their outer corners form a hexagon from j - k to
     * j + k, and every face starts from the color sampled at the center.
     */
    private void drawTriangles(Canvas canvas, Bitmap scaled, int i, int j, int k, int l, Paint paint) {
        Path triangle1 = new Path();

        triangle1.moveTo(i, j);
        triangle1.lineTo(i, j - k);
        triangle1.lineTo(i - l, j - k / 2);
        triangle1.lineTo(i - l, j + k / 2);
        triangle1.close();

        int pixel = BitmapUtils.getPixelColor(scaled, i, j, true);
        paint.setColor(pixel);
        canvas.drawPath(triangle1, paint);

        Path triangle2 = new Path();
        triangle2.moveTo(i, j);
        triangle2.lineTo(i, j - k);
        triangle2.lineTo(i + l, j - k / 2);
        triangle2.lineTo(i + l, j + k / 2);
        triangle2.close();

        paint.setColor(pixel);
        canvas.drawPath(triangle2, paint);
        canvas.drawPath(triangle2, paint);

        Path triangle3 = new Path();
        triangle3.moveTo(i, j);
        triangle3.lineTo(i - l, j + k / 2);
        triangle3.lineTo(i, j + k);
        triangle3.lineTo(i + l, j + k / 2);
        triangle3.close();

        paint.setColor(pixel);
        // The lower face is filled with the sampled color first, so the translucent black drawn
        // next darkens that face rather than the backdrop.
        canvas.drawPath(triangle3, paint);
        // darken the lower face
        paint.setColor(0x30000000);
        canvas.drawPath(triangle3, paint);
    }

    @Override
    public Bitmap createBitmap(Rect bounds, int[] colors, Map params, Context context) {

        this.bounds = bounds;
        this.params = params;
        this.colors = colors;
        this.context = context;

        TriangleSettings blocksOptions = (TriangleSettings) getSettings();
        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();
        // Side of a square that still covers the bounds once it is rotated about its center; for
        // 1080 x 1920 bounds this is ceil(sqrt(1166400 + 3686400)) = 2203.
        int boundsDiagonal = (int) Math.ceil(Math.sqrt(boundsWidth * boundsWidth + boundsHeight * boundsHeight));

        Bitmap baseBitmap = blocksOptions.baseCreator.createBitmap(bounds, colors, params, context);
        baseBitmap = BitmapUtils.blur(context, baseBitmap, 25);
        baseBitmap = BitmapUtils.resize(baseBitmap, boundsDiagonal, boundsDiagonal);

        Bitmap generatedBitmap = Bitmap.createBitmap(boundsDiagonal, boundsDiagonal, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(generatedBitmap);
        Bitmap scaled = BitmapUtils.resize(baseBitmap, boundsDiagonal, boundsDiagonal);

        // The rotation is set before any drawing, so both the backdrop and the cell grid follow
        // the settings angle.
        canvas.rotate(blocksOptions.angle, canvas.getWidth()/2, canvas.getHeight()/2);
        canvas.drawBitmap(scaled, 0, 0, null);
        canvas.drawARGB(40, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(4.0f);

        int circleRadius = getHalfDimension(blocksOptions.size);
        if (large) {
            int max = 230;
            int min = 200;
            int nextInt = RandomUtils.nextInt(min, max);
            circleRadius = getHalfDimension(nextInt);
        }
        // With a radius of 100, faces are 97 tall and (int)(97 * sin 60°) = 84 wide, columns step
        // 2 * 86 = 172, rows step 150, and odd rows shift right by 86.
        int startY = -circleRadius;
        int triangleHeight = circleRadius -3;
        int triangleWidth = (int) (triangleHeight * Math.sin(Math.PI / 3));
        int spacing = (int) (circleRadius * Math.sin(Math.PI / 3));
        int maxY = canvas.getHeight() + 2 * circleRadius;

        int offsetY = startY;
        int rowIndex = 0;
        while (offsetY <= maxY) {

            int maxX = canvas.getWidth() + 2 * circleRadius;
            for (int startX = -circleRadius; startX <= maxX; startX = startX + spacing * 2) {
                // odd rows are shifted to interlock the hexagons
                int i = rowIndex % 2 == 0 ? startX : startX + spacing;
                drawTriangles(canvas, scaled, i, offsetY, triangleHeight, triangleWidth, paint);
            }

            offsetY = (int) (offsetY + 1.5 * circleRadius);
            rowIndex++;
        }

        Bitmap bitmap;
        // The diagonal is at least as long as either side, so the crop runs whenever both sides
        // are nonzero; a 2203 square cropped to 1080 x 1920 starts at (561, 141). The else branch
        // returns the square and skips stickers.
        if (generatedBitmap.getWidth() > boundsWidth || generatedBitmap.getHeight() > boundsHeight) {
            int xCenter = (generatedBitmap.getWidth() - boundsWidth) / 2;
            int yCenter = (generatedBitmap.getHeight() - boundsHeight) / 2;
            bitmap = Bitmap.createBitmap(generatedBitmap, xCenter, yCenter, boundsWidth, boundsHeight);
        } else {
            return generatedBitmap;
        }

        if (stickersEnabled && PrefsUtils.isEnabled(context)) {

            paint.reset();
            paint.setAntiAlias(true);
            // Each entry of the slash-separated id list goes through Integer.parseInt, so a
            // non-numeric entry throws NumberFormatException; id 0 is skipped.
            String[] split = PrefsUtils.getIds(context).split("/");
            for (String id : split) {
                int iconIndex = Integer.parseInt(id);
                if (iconIndex != 0) {

                    // draw icons
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[iconIndex]);

                    int left = PrefsUtils.getX(context, iconIndex);
                    int top = PrefsUtils.getY(context, iconIndex);
                    int width = PrefsUtils.getSize(context, iconIndex);
                    int height = width;
                    // Only top is rescaled from display height to bounds height: a top of 960 on a
                    // 1920-pixel display with 1000-pixel bounds becomes 500.
                    top = top * boundsHeight / context.getResources().getDisplayMetrics().heightPixels;

                    Rect rect = new Rect(left, top, left + width, top + height);

                    canvas.setBitmap(bitmap);
                    float rotation = PrefsUtils.getRotation(context, iconIndex);
                    canvas.rotate(rotation, left + width / 2f, top + height / 2f);
                    canvas.drawBitmap(icon, null, rect, paint);
                }
            }
        }

        return bitmap;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        TriangleSettings settings = new TriangleSettings();
        // Builds random defaults, with a base creator from ConfigHelper supplying the backdrop.
        settings.count = RandomUtils.nextInt(2, 5);
        settings.size = TriangleSettings.randomSize();
        settings.angle = TriangleSettings.randomAngle();
        settings.baseCreator = ConfigHelper.getInstance(context).createBaseCreator(null);

        return settings;
    }

    @Override
    public Class getSettingsClass() {
        return TriangleSettings.class;
    }
}
