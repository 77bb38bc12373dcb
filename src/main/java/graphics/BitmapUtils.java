package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Crops and rounds the photo-roll pictures and backgrounds. */
public class BitmapUtils {

    /**
     * Cuts the centre of the bitmap to width/height = ratio and scales it to the given width.
     * For example 1000x1000 with ratio 0.5 and width 300 keeps the middle 500x1000 and returns
     * 300x600.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, float ratio, float width) {
        int cropWidth = bitmap.getWidth();
        int cropHeight = bitmap.getHeight();
        if ((float) cropWidth / cropHeight > ratio) {
            cropWidth = Math.max(1, Math.round(cropHeight * ratio));
        } else {
            cropHeight = Math.max(1, Math.round(cropWidth / ratio));
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        int outWidth = Math.max(1, Math.round(width));
        int outHeight = Math.max(1, Math.round(width / ratio));
        return Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
    }

    /** A copy of the bitmap with its corners rounded by the radius of the dimen resource. */
    public static Bitmap roundCorners(Context context, Bitmap bitmap, int radiusRes) {
        float radius = context.getResources().getDimension(radiusRes);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return result;
    }

    /**
     * The drawable as a bitmap with rounded corners. A drawable without its own size (a plain
     * shape) is drawn 64 px square.
     */
    public static Bitmap decodeRounded(Context context, int drawableRes, int radiusRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return roundCorners(context, bitmap, radiusRes);
    }
}
