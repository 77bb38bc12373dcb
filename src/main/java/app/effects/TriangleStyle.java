/*
 * Builds a wallpaper of three nested translucent right triangles over a two-tone background.
 * createDefaultSettings picks a random base color index and one of four corner layouts, and stores
 * six closed paths: three at screen size and three at 1.5 times it. createBitmap draws the
 * background, a right-half rectangle and the triangles, largest first, onto the returned bitmap.
 * It also draws each of these layers into its own 1.5x frame and passes the four frames to
 * saveAsGif. Stickers from preferences are then drawn onto the bitmap, and each also into a
 * further frame.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.midelor.util.CollectionUtils;

import adapter.ColorFilterAdapter;
import geometry.BitmapCreator;
import geometry.ConfigHelper;
import geometry.PrefsUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;
import options.BaseOptions;
import options.TriangleStyleState;

import java.util.ArrayList;
import java.util.Map;

public class TriangleStyle extends BitmapCreator {

    public TriangleStyle(Context context, String name) {
        super(context, name);
        // Setting enabledFlag here makes createBitmap pass its four frames to saveAsGif.
        this.enabledFlag = true;
    }

    @Override
    public BaseOptions createDefaultSettings() {
        TriangleStyleState ts = new TriangleStyleState();
        ConfigHelper configHelper = ConfigHelper.getInstance(context);
        ts.config = configHelper.getDefaultColors(null);

        // createBitmap uses this index and the next four, wrapping modulo 5, so the colors array
        // it receives needs at least five entries.
        ts.colorIndex = RandomUtils.randomInt(0, 4);

        // paths 0-2 are for the screen size, 3-5 for the 1.5x frame size
        ts.paths = new Path[6];

        // The paths use screen pixels, and the frame paths use 1.5x that size truncated to int.
        // For example, 1080x1920 gives 1620x2880.
        float W = ScreenMetrics.getScreenWidth(context);
        float H = ScreenMetrics.getScreenHeight(context);
        int Wp = (int) (W * 1.5f);
        int Hp = (int) (H * 1.5f);

        // type puts every triangle's base on the top edge or on the bottom edge. The inner choice
        // puts the third vertex on the left or right side, which places the right angle in that
        // corner.
        boolean type = RandomUtils.randomBoolean();
        if (type) {
            boolean corner = RandomUtils.randomBoolean();
            // The right angle is at the top-left, with vertices (0,0), (W,0) and (0,h). h is a
            // quarter, half and all of H, so H = 1920 gives 480, 960 and 1920.
            if (corner) {
                Path path1 = new Path();
                path1.moveTo(0, 0);
                path1.lineTo(W, 0);
                path1.lineTo(0, H / 4f);
                path1.close();
                ts.paths[0] = path1;

                Path path2 = new Path();
                path2.moveTo(0, 0);
                path2.lineTo(W, 0);
                path2.lineTo(0, H / 2f);
                path2.close();
                ts.paths[1] = path2;

                Path path3 = new Path();
                path3.moveTo(0, 0);
                path3.lineTo(W, 0);
                path3.lineTo(0, H);
                path3.close();
                ts.paths[2] = path3;

                // These are frame versions of the same three shapes at 1.5x size, stored at
                // indexes 3-5.
                Path path4 = new Path();
                path4.moveTo(0, 0);
                path4.lineTo(Wp, 0);
                path4.lineTo(0, Hp / 4f);
                path4.close();
                ts.paths[3] = path4;

                Path path5 = new Path();
                path5.moveTo(0, 0);
                path5.lineTo(Wp, 0);
                path5.lineTo(0, Hp / 2f);
                path5.close();
                ts.paths[4] = path5;

                Path path6 = new Path();
                path6.moveTo(0, 0);
                path6.lineTo(Wp, 0);
                path6.lineTo(0, Hp);
                path6.close();
                ts.paths[5] = path6;

            } else {
                // The right angle is at the top-right: the third vertex is (W, h) on the right
                // edge, with h again H/4, H/2 and H.
                Path path1 = new Path();
                path1.moveTo(0, 0);
                path1.lineTo(W, H / 4f);
                path1.lineTo(W, 0);
                path1.close();
                ts.paths[0] = path1;

                Path path2 = new Path();
                path2.moveTo(0, 0);
                path2.lineTo(W, H / 2f);
                path2.lineTo(W, 0);
                path2.close();
                ts.paths[1] = path2;

                Path path3 = new Path();
                path3.moveTo(0, 0);
                path3.lineTo(W, H);
                path3.lineTo(W, 0);
                path3.close();
                ts.paths[2] = path3;

                // These are frame versions of the top-right triangles, built on Wp and Hp.
                Path path4 = new Path();
                path4.moveTo(0, 0);
                path4.lineTo(Wp, Hp / 4f);
                path4.lineTo(Wp, 0);
                path4.close();
                ts.paths[3] = path4;

                Path path5 = new Path();
                path5.moveTo(0, 0);
                path5.lineTo(Wp, Hp / 2f);
                path5.lineTo(Wp, 0);
                path5.close();
                ts.paths[4] = path5;

                Path path6 = new Path();
                path6.moveTo(0, 0);
                path6.lineTo(Wp, Hp);
                path6.lineTo(Wp, 0);
                path6.close();
                ts.paths[5] = path6;
            }
        } else {
            // In the bottom layouts the base runs along y = H, and the third vertex rises to three
            // quarters, half and zero height. H = 1920 gives 1440, 960 and 0.
            if (RandomUtils.randomBoolean()) {
                // The right angle is at the bottom-left, with the third vertex on the left edge.
                Path path1 = new Path();
                path1.moveTo(0, H);
                path1.lineTo(W, H);
                path1.lineTo(0, H * 3f / 4);
                path1.close();
                ts.paths[0] = path1;

                Path path2 = new Path();
                path2.moveTo(0, H);
                path2.lineTo(W, H);
                path2.lineTo(0, H / 2f);
                path2.close();
                ts.paths[1] = path2;

                Path path3 = new Path();
                path3.moveTo(0, H);
                path3.lineTo(W, H);
                path3.lineTo(0, 0);
                path3.close();
                ts.paths[2] = path3;

                // These are frame versions on the base y = Hp. Hp * 3 / 4f multiplies the int
                // first, so 2880 gives 2160.
                Path path4 = new Path();
                path4.moveTo(0, Hp);
                path4.lineTo(Wp, Hp);
                path4.lineTo(0, Hp * 3 / 4f);
                path4.close();
                ts.paths[3] = path4;

                Path path5 = new Path();
                path5.moveTo(0, Hp);
                path5.lineTo(Wp, Hp);
                path5.lineTo(0, Hp / 2f);
                path5.close();
                ts.paths[4] = path5;

                Path path6 = new Path();
                path6.moveTo(0, Hp);
                path6.lineTo(Wp, Hp);
                path6.lineTo(0, 0);
                path6.close();
                ts.paths[5] = path6;
            } else {
                // The right angle is at the bottom-right, with the third vertex on the right edge.
                Path path1 = new Path();
                path1.moveTo(W, H);
                path1.lineTo(0, H);
                // H is a float, so H * 3 / 4 keeps its fraction, just as H * 3f / 4 does in the
                // left branch.
                path1.lineTo(W, H * 3 / 4);
                path1.close();
                ts.paths[0] = path1;

                Path path2 = new Path();
                path2.moveTo(W, H);
                path2.lineTo(0, H);
                path2.lineTo(W, H / 2f);
                path2.close();
                ts.paths[1] = path2;

                Path path3 = new Path();
                path3.moveTo(W, H);
                path3.lineTo(0, H);
                path3.lineTo(W, 0);
                path3.close();
                ts.paths[2] = path3;

                // These are frame versions of the bottom-right triangles, built on Wp and Hp.
                Path path4 = new Path();
                path4.moveTo(Wp, Hp);
                path4.lineTo(0, Hp);
                path4.lineTo(Wp, Hp * 3 / 4f);
                path4.close();
                ts.paths[3] = path4;

                Path path5 = new Path();
                path5.moveTo(Wp, Hp);
                path5.lineTo(0, Hp);
                path5.lineTo(Wp, Hp / 2f);
                path5.close();
                ts.paths[4] = path5;

                Path path6 = new Path();
                path6.moveTo(Wp, Hp);
                path6.lineTo(0, Hp);
                path6.lineTo(Wp, 0);
                path6.close();
                ts.paths[5] = path6;
            }
        }

        return ts;
    }

    @Override
    public Class getSettingsClass() {
        return TriangleStyleState.class;
    }

    @Override
    public Bitmap createBitmap(Rect size, int[] colors, Map map, Context context) {
        this.context = context;

        // The cast expects the state type returned by getSettingsClass, holding six paths and a
        // color index.
        TriangleStyleState ts = (TriangleStyleState) getSettings();

        int bw = size.width();
        int bh = size.height();
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background takes the base color, which the gradient-free layers below partly cover.
        canvas.drawColor(colors[ts.colorIndex]);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // frame bitmaps are 1.5x the target size, content shifted by a quarter
        final int d = 3;
        // Worked example: a 1080x1920 target gives 1620x2880 frames with offsets 270 and 480. The
        // triangle frames use paths 3-5 as built and are not shifted; only stickers use the
        // offsets.
        final int Wp = bw * d / 2;
        final int Hp = bh * d / 2;

        final int offsetX = bw / 4;
        final int offsetY = bh / 4;

        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        Bitmap tBitmap = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
        Canvas tCanvas = new Canvas(tBitmap);
        tCanvas.drawColor(colors[ts.colorIndex]);

        // Frame 0 is the background plus the right half in the next color. With colorIndex 3 these
        // are colors[3] and colors[4].
        paint.setColor(colors[(ts.colorIndex + 1) % 5]);
        canvas.drawRect(bw / 2f, 0, bw, bh, paint);
        tCanvas.drawRect(Wp / 2f, 0, Wp, Hp, paint);
        bitmaps.add(tBitmap);

        // The triangles go largest first (paths 2, 1, 0), so each smaller one lies on top. With
        // colorIndex 3 they take colors[0], colors[1] and colors[2].
        paint.setColor(colors[(ts.colorIndex + 2) % 5]);
        // setColor resets alpha from the color value, so alpha 150 must be set after it each time.
        paint.setAlpha(150);
        canvas.drawPath(ts.paths[2], paint);
        // Each triangle frame is a new transparent bitmap holding only that layer. Pointing
        // tCanvas at it leaves the earlier frames in the list unchanged.
        tBitmap = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
        tCanvas.setBitmap(tBitmap);
        tCanvas.drawPath(ts.paths[5], paint);
        bitmaps.add(tBitmap);

        paint.setColor(colors[(ts.colorIndex + 3) % 5]);
        paint.setAlpha(150);
        canvas.drawPath(ts.paths[1], paint);
        tBitmap = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
        tCanvas.setBitmap(tBitmap);
        tCanvas.drawPath(ts.paths[4], paint);
        bitmaps.add(tBitmap);

        paint.setColor(colors[(ts.colorIndex + 4) % 5]);
        paint.setAlpha(150);
        canvas.drawPath(ts.paths[0], paint);
        tBitmap = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
        tCanvas.setBitmap(tBitmap);
        tCanvas.drawPath(ts.paths[3], paint);
        bitmaps.add(tBitmap);

        // Four frames reach saveAsGif: the background and the three triangles.
        if (enabledFlag) {
            saveAsGif(bitmaps, context);
        }

        // Sticker ids arrive as a slash-separated string. Id 0 is skipped, and a part that is not
        // a number throws NumberFormatException.
        if (stickersEnabled && PrefsUtils.hasStickers(context)) {
            ArrayList<Bitmap> mBitmaps = new ArrayList<>();
            paint.reset();
            paint.setAntiAlias(true);
            String idStrings = PrefsUtils.getStickerIds(context);
            String[] steps = idStrings.split("/");
            int i;
            for (String idString : steps) {
                i = Integer.parseInt(idString);
                if (i != 0) {
                    Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), ColorFilterAdapter.colorResIds[i]);
                    int sx = PrefsUtils.getStickerX(context, i);
                    int sy = PrefsUtils.getStickerY(context, i);
                    int mSize = PrefsUtils.getStickerSize(context, i);
                    // The stored y is scaled from display height to bitmap height. For example,
                    // 960 on a 1920-pixel display with bh 1080 becomes 540.
                    sy = sy * bh / context.getResources().getDisplayMetrics().heightPixels;
                    Rect dst = new Rect(sx, sy, sx + mSize, sy + mSize);
                    canvas.setBitmap(bitmap);
                    // The rotation pivots on the sticker's center before the sticker is drawn into
                    // dst on the returned bitmap.
                    canvas.rotate(PrefsUtils.getStickerRotation(context, i), sx + mSize / 2f, sy + mSize / 2f);
                    canvas.drawBitmap(sticker, null, dst, paint);

                    // Each sticker frame is transparent and holds only that sticker. Its rectangle
                    // and rotation center move by the quarter offsets to sit in the 1.5x frame.
                    Bitmap bbm = Bitmap.createBitmap(Wp, Hp, Bitmap.Config.ARGB_8888);
                    tCanvas.setBitmap(bbm);
                    tCanvas.rotate(PrefsUtils.getStickerRotation(context, i), sx + mSize / 2f + offsetX,
                            sy + mSize / 2f + offsetY);
                    Rect rect = new Rect(dst.left + offsetX, dst.top + offsetY, dst.right + offsetX, dst.bottom + offsetY);
                    tCanvas.drawBitmap(sticker, null, rect, paint);
                    mBitmaps.add(bbm);
                }
            }
            // saveStickerFrames runs only when at least one nonzero id produced a frame.
            if (CollectionUtils.isNotEmpty(mBitmaps)) {
                saveStickerFrames(mBitmaps, context);
            }
        }

        return bitmap;
    }
}
