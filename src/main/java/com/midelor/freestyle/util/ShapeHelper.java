/*
 * Turns a ShapeView.ShapeTemplate's slot offsets into two summaries: a count of its distinct x
 * offsets, and a 200-pixel preview bitmap of white dots shown in an ImageView. Both read only
 * getItemCount and getPointPosition, so any template works.
 */
package com.midelor.freestyle.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * What the shape templates share: their column count and their preview.
 */
public class ShapeHelper {

    /** Number of distinct column offsets among the template's slots. */
    public static int computeShape(ShapeView.ShapeTemplate template) {
        // Columns are told apart by exact float equality, so two offsets that differ only by
        // rounding count as two columns; a template with no slots gives 0.
        java.util.HashSet<Float> columns = new java.util.HashSet<>();
        for (int i = 0; i < template.getItemCount(); i++) {
            columns.add(template.getPointPosition(i).x);
        }
        return columns.size();
    }

    /** Draws the template's slots as dots into image, the shape fitted to the bitmap. */
    public static void applyShapeMask(ShapeView.ShapeTemplate template, ImageView image) {
        int count = template.getItemCount();
        float minX = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < count; i++) {
            ShapeView.PointPosition p = template.getPointPosition(i);
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        int size = 200;
        float radius = size / 16f;
        // The larger span is fitted into 200 − 4 × 12.5 = 150 pixels, leaving two dot radii of
        // margin on each side. For a span of 300 the scale is 150 / 300 = 0.5. The max with 1
        // keeps a single-slot or empty template from dividing by zero.
        float scale = (size - 4 * radius) / Math.max(1f, Math.max(maxX - minX, maxY - minY));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < count; i++) {
            ShapeView.PointPosition p = template.getPointPosition(i);
            // Each dot sits at the bitmap centre, offset by the slot's distance from the shape's
            // midpoint, so the shape is centred whatever its offsets.
            canvas.drawCircle(size / 2f + (p.x - (minX + maxX) / 2f) * scale,
                    size / 2f + (p.y - (minY + maxY) / 2f) * scale, radius, paint);
        }
        image.setImageBitmap(bitmap);
    }
}
