/*
 * Renders vertical coloured stripes standing on a darker floor band; below the band they continue
 * as four-sided shapes that converge toward the bottom centre. createBitmap draws this scene twice
 * in one pass. The first copy goes into the returned bitmap the size of the rect. The second goes
 * into a bitmap 1.5 times as large, with shapes moved right by a quarter of the width and the
 * floor line down by a quarter of the height; it is passed to saveAsGif while enabledFlag is set.
 * Optional stickers from PrefsUtils are then drawn onto the returned bitmap, and each also onto
 * its own transparent large frame sent to saveStickerFrames. createDefaultSettings picks stripe
 * count, margin, floor line and base size from ScreenMetrics, and createBitmap reads them back
 * through getSettings.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.midelor.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.ColorPalette;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;
import options.BaseOptions;
import options.ReflectedStripesOptions;

public class ReflectedStripesRenderer extends BitmapCreator {

    public ReflectedStripesRenderer(Context context, String settingsJson) {
        super(context, settingsJson);
        // createBitmap passes the larger frame to saveAsGif only while this flag is true, and the
        // constructor turns it on.
        this.enabledFlag = true;
    }

    /**
     * colors must hold at least as many entries as the stripe count, and at least five when the
     * count is not 2, 3 or 4, because every branch indexes it directly. Drawing order matters:
     * background, floor band, stripes, then the shapes below the floor line, each painting over
     * what came before.
     */
    @Override // geometry.BitmapCreator
    public Bitmap createBitmap(Rect rect, int[] colors, Map map, Context context) {
        this.context = context;
        ReflectedStripesOptions reflectedStripesOptions = (ReflectedStripesOptions) getSettings();
        int width = rect.width();
        int height = rect.height();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int[] rgb = ColorPalette.toRgb(colors[0]);
        // The background is colors[0] with 50 taken from each channel and clamped at 0, e.g.
        // rgb(120, 30, 200) becomes rgb(70, 0, 150).
        int background = Color.rgb(Math.max(rgb[0] - 50, 0), Math.max(rgb[1] - 50, 0), Math.max(rgb[2] - 50, 0));
        canvas.drawColor(background);
        int margin = reflectedStripesOptions.margin;
        // Integer division shares the width between the two margins among the stripes and drops
        // any remainder at the right. For example, width 1080, margin 200 and 4 stripes give 170,
        // so the stripe edges fall at 200, 370, 540, 710 and 880. A stripe count of 0 throws
        // ArithmeticException here.
        int stripeWidth = (width - margin * 2) / reflectedStripesOptions.stripes;
        int stripeTop = reflectedStripesOptions.stripeTop;
        // The floor band runs from stripeTop to the bottom in a darkened background; the stripes
        // above it and the shapes below are painted over this band.
        paint.setColor(ColorPalette.darken(background, 0.85f));
        float top = stripeTop;
        float fullWidth = width;
        float fullHeight = height;
        canvas.drawRect(0.0f, top, fullWidth, fullHeight, paint);
        // For example, a 1080 x 1920 rect gives a 1620 x 2880 second frame with offsetX 270 and
        // offsetY 480.
        int reflectionWidth = (int) (fullWidth * 1.5f);
        int reflectionHeight = (int) (1.5f * fullHeight);
        int offsetY = (int) (0.25f * fullHeight);
        ArrayList frames = new ArrayList<>();
        // Second, larger frame with everything shifted by a quarter of the size
        Bitmap reflection = Bitmap.createBitmap(reflectionWidth, reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(reflection);
        canvas2.drawColor(background);
        float reflectionBottom = reflectionHeight;
        // Only the floor line moves down by offsetY. The stripes in this frame still start at y 0,
        // so they come out taller rather than lower.
        float reflectionTop = stripeTop + offsetY;
        int offsetX = (int) (fullWidth * 0.25f);
        canvas2.drawRect(0.0f, reflectionTop, reflectionWidth, reflectionBottom, paint);
        int index = 0;
        int stripes;
        // The loop rereads stripes on each pass and leaves it holding the option value, which then
        // selects the branch below. Each pass fills one stripe from the top edge down to the floor
        // line in both frames, with the larger frame's copy moved right by offsetX. No shader has
        // been set yet, so setColor alone decides the fill.
        while (true) {
            stripes = reflectedStripesOptions.stripes;
            if (index >= stripes) {
                break;
            }
            paint.setColor(colors[index]);
            int left = margin + index * stripeWidth;
            index++;
            int right = margin + index * stripeWidth;
            canvas.drawRect(left, 0.0f, right, top, paint);
            canvas2.drawRect(left + offsetX, 0.0f, right + offsetX, reflectionTop, paint);
        }
        int baseSize = reflectedStripesOptions.baseSize;
        // Each stripe continues below the floor line as a shape from its two edges at the floor
        // line to a segment of width baseSize on the bottom edge. The segments sit side by side,
        // centred on the bitmap's middle, so the shapes converge. With two stripes the segments
        // are [center - baseSize, center] and [center, center + baseSize]. The inner corners at
        // the floor line use center instead of the shared stripe edge; the two match up to
        // rounding, because margin + (width - 2 * margin) / 2 equals width / 2.
        if (stripes == 2) {
            Path path = new Path();
            path.moveTo(margin, top);
            float center = fullWidth / 2.0f;
            float base = baseSize;
            float leftBase = center - base;
            path.lineTo(leftBase, fullHeight);
            path.lineTo(center, fullHeight);
            path.lineTo(center, top);
            path.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            // edge2 is the right edge of the second stripe, so this shape mirrors the first about
            // the centre.
            int edge2 = margin + stripeWidth * 2;
            path2.moveTo(edge2, top);
            float rightBase = base + center;
            path2.lineTo(rightBase, fullHeight);
            path2.lineTo(center, fullHeight);
            path2.lineTo(center, top);
            path2.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path2, paint);
            Path path3 = new Path();
            // The larger frame's copies reuse the same corner x values plus offsetX but run from
            // reflectionTop to reflectionBottom. Their bottom segments keep the width baseSize
            // while their height grows, and their gradient spreads over that taller range.
            path3.moveTo(margin + offsetX, reflectionTop);
            float shift = offsetX;
            path3.lineTo(leftBase + shift, reflectionBottom);
            float shiftedCenter = center + shift;
            path3.lineTo(shiftedCenter, reflectionBottom);
            path3.lineTo(shiftedCenter, reflectionTop);
            path3.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path3, paint);
            Path path4 = new Path();
            path4.moveTo(edge2 + offsetX, reflectionTop);
            path4.lineTo(rightBase + shift, reflectionBottom);
            path4.lineTo(shiftedCenter, reflectionBottom);
            path4.lineTo(shiftedCenter, reflectionTop);
            path4.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path4, paint);
        } else if (stripes == 3) {
            Path path = new Path();
            path.moveTo(margin, top);
            float center = fullWidth / 2.0f;
            // With three stripes the bottom segments split 3 * baseSize around the centre, with
            // corners at plus and minus 1.5 and 0.5 times baseSize. For example, baseSize 200 and
            // centre 540 give bottom corners at 240, 440, 640 and 840.
            float outer = baseSize * 3 / 2.0f;
            float leftOuter = center - outer;
            path.lineTo(leftOuter, fullHeight);
            float inner = baseSize / 2.0f;
            float leftInner = center - inner;
            path.lineTo(leftInner, fullHeight);
            // edge1 is the boundary between the first and second stripes at the floor line.
            // Neighbouring shapes share these corners, so they meet without gaps.
            int edge1 = margin + stripeWidth;
            float edge1F = edge1;
            path.lineTo(edge1F, top);
            path.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            path2.moveTo(edge1F, top);
            path2.lineTo(leftInner, fullHeight);
            float rightInner = inner + center;
            path2.lineTo(rightInner, fullHeight);
            int edge2 = stripeWidth * 2 + margin;
            float edge2F = edge2;
            path2.lineTo(edge2F, top);
            path2.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path2, paint);
            Path path3 = new Path();
            int edge3 = margin + stripeWidth * 3;
            path3.moveTo(edge3, top);
            float rightOuter = center + outer;
            path3.lineTo(rightOuter, fullHeight);
            path3.lineTo(rightInner, fullHeight);
            path3.lineTo(edge2F, top);
            path3.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path3, paint);
            // The three shapes are repeated in the larger frame with the same corners moved right
            // by offsetX.
            Path path4 = new Path();
            path4.moveTo(margin + offsetX, reflectionTop);
            float shift = offsetX;
            path4.lineTo(leftOuter + shift, reflectionBottom);
            float shiftedLeftInner = leftInner + shift;
            path4.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedEdge1 = edge1 + offsetX;
            path4.lineTo(shiftedEdge1, reflectionTop);
            path4.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path4, paint);
            Path path5 = new Path();
            path5.moveTo(shiftedEdge1, reflectionTop);
            path5.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedRightInner = rightInner + shift;
            path5.lineTo(shiftedRightInner, reflectionBottom);
            float shiftedEdge2 = edge2 + offsetX;
            path5.lineTo(shiftedEdge2, reflectionTop);
            path5.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path5, paint);
            Path path6 = new Path();
            path6.moveTo(edge3 + offsetX, reflectionTop);
            path6.lineTo(rightOuter + shift, reflectionBottom);
            path6.lineTo(shiftedRightInner, reflectionBottom);
            path6.lineTo(shiftedEdge2, reflectionTop);
            path6.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path6, paint);
        } else if (stripes == 4) {
            Path path = new Path();
            path.moveTo(margin, top);
            float center = fullWidth / 2.0f;
            // With four stripes the middle corner is the centre itself, with outer corners at plus
            // and minus 2 * baseSize and inner ones at plus and minus baseSize. For example,
            // baseSize 150 and centre 540 give 240, 390, 540, 690 and 840.
            float outer = baseSize * 2;
            float leftOuter = center - outer;
            path.lineTo(leftOuter, fullHeight);
            float inner = baseSize;
            float leftInner = center - inner;
            path.lineTo(leftInner, fullHeight);
            int edge1 = margin + stripeWidth;
            float edge1F = edge1;
            path.lineTo(edge1F, top);
            path.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            path2.moveTo(edge1F, top);
            path2.lineTo(leftInner, fullHeight);
            path2.lineTo(center, fullHeight);
            int edge2 = stripeWidth * 2 + margin;
            float edge2F = edge2;
            path2.lineTo(edge2F, top);
            path2.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path2, paint);
            Path path3 = new Path();
            path3.moveTo(edge2F, top);
            path3.lineTo(center, fullHeight);
            float rightInner = inner + center;
            path3.lineTo(rightInner, fullHeight);
            int edge3 = margin + stripeWidth * 3;
            float edge3F = edge3;
            path3.lineTo(edge3F, top);
            path3.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path3, paint);
            Path path4 = new Path();
            path4.moveTo(edge3F, top);
            path4.lineTo(rightInner, fullHeight);
            float rightOuter = outer + center;
            path4.lineTo(rightOuter, fullHeight);
            // edge4 is margin + 4 * stripeWidth, so it stops short of width - margin by whatever
            // remainder the stripe width division dropped.
            int edge4 = margin + stripeWidth * 4;
            path4.lineTo(edge4, top);
            path4.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[3], 0.85f), colors[3]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path4, paint);
            // The four shapes are repeated in the larger frame, each corner moved right by offsetX
            // and the bottom corners placed on reflectionBottom.
            Path path5 = new Path();
            path5.moveTo(margin + offsetX, reflectionTop);
            float shift = offsetX;
            path5.lineTo(leftOuter + shift, reflectionBottom);
            float shiftedLeftInner = leftInner + shift;
            path5.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedEdge1 = edge1 + offsetX;
            path5.lineTo(shiftedEdge1, reflectionTop);
            path5.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path5, paint);
            Path path6 = new Path();
            path6.moveTo(shiftedEdge1, reflectionTop);
            path6.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedCenter = center + shift;
            path6.lineTo(shiftedCenter, reflectionBottom);
            float shiftedEdge2 = edge2 + offsetX;
            path6.lineTo(shiftedEdge2, reflectionTop);
            path6.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path6, paint);
            Path path7 = new Path();
            path7.moveTo(shiftedEdge2, reflectionTop);
            path7.lineTo(shiftedCenter, reflectionBottom);
            float shiftedRightInner = rightInner + shift;
            path7.lineTo(shiftedRightInner, reflectionBottom);
            float shiftedEdge3 = edge3 + offsetX;
            path7.lineTo(shiftedEdge3, reflectionTop);
            path7.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path7, paint);
            Path path8 = new Path();
            path8.moveTo(shiftedEdge3, reflectionTop);
            path8.lineTo(shiftedRightInner, reflectionBottom);
            path8.lineTo(rightOuter + shift, reflectionBottom);
            path8.lineTo(edge4 + offsetX, reflectionTop);
            path8.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[3], 0.85f), colors[3]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path8, paint);
        } else {
            Path path = new Path();
            path.moveTo(margin, top);
            float center = fullWidth / 2.0f;
            // Bottom corners sit at plus and minus 2.5, 1.5 and 0.5 times baseSize around the
            // centre, giving five segments each baseSize wide. For example, baseSize 100 and
            // centre 540 give 290, 390, 490, 590, 690 and 790.
            float outer = baseSize * 5 / 2.0f;
            float leftOuter = center - outer;
            path.lineTo(leftOuter, fullHeight);
            float middle = baseSize * 3 / 2.0f;
            float leftMiddle = center - middle;
            path.lineTo(leftMiddle, fullHeight);
            int edge1 = margin + stripeWidth;
            float edge1F = edge1;
            path.lineTo(edge1F, top);
            path.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            path2.moveTo(edge1F, top);
            path2.lineTo(leftMiddle, fullHeight);
            float inner = baseSize / 2.0f;
            float leftInner = center - inner;
            path2.lineTo(leftInner, fullHeight);
            int edge2 = margin + stripeWidth * 2;
            float edge2F = edge2;
            path2.lineTo(edge2F, top);
            path2.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path2, paint);
            Path path3 = new Path();
            path3.moveTo(edge2F, top);
            path3.lineTo(leftInner, fullHeight);
            float rightInner = inner + center;
            path3.lineTo(rightInner, fullHeight);
            int edge3 = stripeWidth * 3 + margin;
            float edge3F = edge3;
            path3.lineTo(edge3F, top);
            path3.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path3, paint);
            Path path4 = new Path();
            path4.moveTo(edge3F, top);
            path4.lineTo(rightInner, fullHeight);
            float rightMiddle = middle + center;
            path4.lineTo(rightMiddle, fullHeight);
            int edge4 = margin + stripeWidth * 4;
            float edge4F = edge4;
            path4.lineTo(edge4F, top);
            path4.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[3], 0.85f), colors[3]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path4, paint);
            Path path5 = new Path();
            path5.moveTo(edge4F, top);
            path5.lineTo(rightMiddle, fullHeight);
            float rightOuter = center + outer;
            path5.lineTo(rightOuter, fullHeight);
            int edge5 = margin + stripeWidth * 5;
            path5.lineTo(edge5, top);
            path5.close();
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, fullHeight,
                    new int[]{ColorPalette.darken(colors[4], 0.85f), colors[4]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path5, paint);
            // The five shapes are repeated in the larger frame with corners moved right by
            // offsetX, ending on reflectionBottom.
            Path path6 = new Path();
            path6.moveTo(margin + offsetX, reflectionTop);
            float shift = offsetX;
            path6.lineTo(leftOuter + shift, reflectionBottom);
            float shiftedLeftMiddle = leftMiddle + shift;
            path6.lineTo(shiftedLeftMiddle, reflectionBottom);
            float shiftedEdge1 = edge1 + offsetX;
            path6.lineTo(shiftedEdge1, reflectionTop);
            path6.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[0], 0.85f), colors[0]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path6, paint);
            Path path7 = new Path();
            path7.moveTo(shiftedEdge1, reflectionTop);
            path7.lineTo(shiftedLeftMiddle, reflectionBottom);
            float shiftedLeftInner = leftInner + shift;
            path7.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedEdge2 = edge2 + offsetX;
            path7.lineTo(shiftedEdge2, reflectionTop);
            path7.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[1], 0.85f), colors[1]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path7, paint);
            Path path8 = new Path();
            path8.moveTo(shiftedEdge2, reflectionTop);
            path8.lineTo(shiftedLeftInner, reflectionBottom);
            float shiftedRightInner = rightInner + shift;
            path8.lineTo(shiftedRightInner, reflectionBottom);
            float shiftedEdge3 = edge3 + offsetX;
            path8.lineTo(shiftedEdge3, reflectionTop);
            path8.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[2], 0.85f), colors[2]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path8, paint);
            Path path9 = new Path();
            path9.moveTo(shiftedEdge3, reflectionTop);
            path9.lineTo(shiftedRightInner, reflectionBottom);
            float shiftedRightMiddle = rightMiddle + shift;
            path9.lineTo(shiftedRightMiddle, reflectionBottom);
            float shiftedEdge4 = edge4 + offsetX;
            path9.lineTo(shiftedEdge4, reflectionTop);
            path9.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[3], 0.85f), colors[3]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path9, paint);
            Path path10 = new Path();
            path10.moveTo(shiftedEdge4, reflectionTop);
            path10.lineTo(shiftedRightMiddle, reflectionBottom);
            path10.lineTo(rightOuter + shift, reflectionBottom);
            path10.lineTo(edge5 + offsetX, reflectionTop);
            path10.close();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, reflectionBottom,
                    new int[]{ColorPalette.darken(colors[4], 0.85f), colors[4]}, new float[]{0.0f, 0.2f},
                    Shader.TileMode.CLAMP));
            canvas2.drawPath(path10, paint);
        }
        // Only the larger frame goes into the list. saveAsGif therefore receives a single frame
        // drawn before any sticker, and the returned bitmap is never added.
        frames.add(reflection);
        if (this.enabledFlag) {
            saveAsGif(frames, context);
        }
        if (stickersEnabled && PrefsUtils.isEnabled(context)) {
            ArrayList stickerFrames = new ArrayList<>();
            // reset drops the gradient shader and colour left over from the stripe drawing, so
            // stickers are drawn with a fresh anti-aliased paint.
            paint.reset();
            paint.setAntiAlias(true);
            // The preference holds ids separated by "/". Each must parse as an int, entries equal
            // to 0 are skipped, and every other id indexes ColorFilterAdapter.colorResIds for the
            // drawable.
            for (String idText : PrefsUtils.getStickerIds(context).split("/")) {
                int id = Integer.parseInt(idText);
                if (id != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[id]);
                    int x = PrefsUtils.getX(context, id);
                    int y = PrefsUtils.getY(context, id);
                    int size = PrefsUtils.getSize(context, id);
                    // The stored y is scaled from display height to the rect's height, e.g. y 960
                    // on a 1920-pixel display becomes 640 for a 1280-tall rect. Multiplying before
                    // dividing keeps that precision, and x and size are used unscaled.
                    int scaledY = y * height / context.getResources().getDisplayMetrics().heightPixels;
                    Rect stickerRect = new Rect(x, scaledY, x + size, scaledY + size);
                    canvas.setBitmap(bitmap);
                    float rotation = PrefsUtils.getRotation(context, id);
                    float halfSize = size / 2.0f;
                    float pivotX = x + halfSize;
                    float pivotY = scaledY + halfSize;
                    // Rotating about the sticker's centre makes it turn in place rather than about
                    // the canvas origin.
                    canvas.rotate(rotation, pivotX, pivotY);
                    canvas.drawBitmap(sticker, null, stickerRect, paint);
                    // Each sticker gets its own transparent frame the size of the larger bitmap.
                    // canvas2 is rebound to it, so the stripe drawing in the larger frame is left
                    // untouched.
                    Bitmap stickerFrame = Bitmap.createBitmap(reflectionWidth, reflectionHeight, Bitmap.Config.ARGB_8888);
                    canvas2.setBitmap(stickerFrame);
                    // The sticker is moved right by offsetX and down by offsetY, and its pivot
                    // moves by the same amounts, so it turns about its own shifted centre.
                    canvas2.rotate(PrefsUtils.getRotation(context, id), pivotX + offsetX, pivotY + offsetY);
                    canvas2.drawBitmap(sticker, null,
                            new Rect(stickerRect.left + offsetX, stickerRect.top + offsetY, stickerRect.right + offsetX, stickerRect.bottom + offsetY), paint);
                    stickerFrames.add(stickerFrame);
                }
            }
            // The frames are passed on only when the list is not empty.
            if (CollectionUtils.isNotEmpty(stickerFrames)) {
                saveStickerFrames(stickerFrames, context);
            }
        }
        // Only the smaller bitmap is returned. The larger frames leave this method only through
        // saveAsGif and saveStickerFrames.
        return bitmap;
    }

    @Override // geometry.BitmapCreator
    public BaseOptions createDefaultSettings() {
        // Settings come from ScreenMetrics, not from the rect later passed to createBitmap, and
        // read this.context, which createBitmap overwrites on each call. stripes and stripeCount
        // get the same value from RandomUtils.randomInt(2, 5).
        ReflectedStripesOptions reflectedStripesOptions = new ReflectedStripesOptions();
        int randomInt = RandomUtils.randomInt(2, 5);
        reflectedStripesOptions.stripes = randomInt;
        reflectedStripesOptions.stripeCount = randomInt;
        reflectedStripesOptions.baseLayer = ConfigHelper.getInstance(this.context).load(null);
        int width = ScreenMetrics.getWidth(this.context);
        int height = ScreenMetrics.getHeight(this.context);
        // createBitmap divides width - 2 * margin among the stripes, so the margin limits their
        // total width, e.g. width 1080 and margin 400 leave 280 pixels for all of them.
        reflectedStripesOptions.margin = RandomUtils.randomInt(100, 400);
        // The floor line lies between two thirds and three quarters of the screen height, e.g.
        // 1280 to 1440 for a height of 1920.
        reflectedStripesOptions.stripeTop = RandomUtils.randomInt((height * 2) / 3, (height * 3) / 4);
        int baseSize;
        // Two stripes get a base size from half the width to 200 more, e.g. 540 to 740 for width
        // 1080, so the pair's bottom segments span at least the full width. Other counts get two
        // thirds to three quarters of the width minus the margin, e.g. 520 to 610 for width 1080
        // and margin 200.
        if (reflectedStripesOptions.stripes == 2) {
            int halfWidth = width / 2;
            baseSize = RandomUtils.randomInt(halfWidth, halfWidth + 200);
        } else {
            baseSize = RandomUtils.randomInt(((width * 2) / 3) - reflectedStripesOptions.margin, ((width * 3) / 4) - reflectedStripesOptions.margin);
        }
        reflectedStripesOptions.baseSize = baseSize;
        return reflectedStripesOptions;
    }

    @Override // geometry.BitmapCreator
    public Class getSettingsClass() {
        return ReflectedStripesOptions.class;
    }
}
