/*
 * Builds blurred outline bitmaps from an icon's alpha channel. getInstance lazily makes one shared
 * helper whose four blur filters are sized from dimension resources. createHoloBitmap renders a
 * BubbleTextView's icon at the view's scale into a per-size cached bitmap and returns a blurred
 * alpha mask. drawOutlineWithAlpha replaces a bitmap's content with a coloured outline of its own
 * shape. The shared mMaskPaint and mCanvas are reconfigured before each use, and the canvas is
 * detached afterwards.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class HolographicOutlineHelper {
	private static HolographicOutlineHelper sInstance;
	private final Canvas mCanvas = new Canvas();
	private final Paint mPaint = new Paint();
	private final Paint mMaskPaint = new Paint();
	private final Paint mEraserPaint = new Paint();
	/**
	 * Scratch bitmaps for createHoloBitmap, keyed by packed width and height.
	 */
	private final SparseArray mBitmapCache = new SparseArray(4);
	private final BlurMaskFilter mOuterBlur;
	private final BlurMaskFilter mSmallOuterBlur;
	private final BlurMaskFilter mInnerBlur;
	private final BlurMaskFilter mNormalBlur;

	private HolographicOutlineHelper(Context context) {
		Resources resources = context.getResources();
		float outerRadius = resources.getDimension(R.dimen.j);
		mOuterBlur = new BlurMaskFilter(outerRadius, BlurMaskFilter.Blur.OUTER);
		mNormalBlur = new BlurMaskFilter(outerRadius, BlurMaskFilter.Blur.NORMAL);
		mSmallOuterBlur = new BlurMaskFilter(resources.getDimension(R.dimen.k), BlurMaskFilter.Blur.OUTER);
		mInnerBlur = new BlurMaskFilter(resources.getDimension(R.dimen.i), BlurMaskFilter.Blur.NORMAL);

		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mMaskPaint.setFilterBitmap(true);
		mMaskPaint.setAntiAlias(true);
		// DST_OUT removes destination pixels wherever this paint draws; it is used to cut the
		// shape out of its own blur.
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mEraserPaint.setFilterBitmap(true);
		mEraserPaint.setAntiAlias(true);
	}

	/**
	 * Created on the first call from that context's resources; contexts passed later are ignored.
	 */
	public static HolographicOutlineHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HolographicOutlineHelper(context);
		}
		return sInstance;
	}

	void drawOutline(Bitmap dest, Canvas src, int srcColor, int color) {
		drawOutlineWithAlpha(dest, src, srcColor, color, true);
	}

	/**
	 * When opaqueOnly is set, every pixel with alpha below 188 is zeroed first, so alpha 187
	 * becomes transparent and 188 stays. The shape's mask then yields a wide and a narrow outer
	 * glow. The mask is inverted with SRC_OUT and blurred, and the inverted mask is erased back
	 * out, leaving only the blur that bleeds inside the edge. inDestBitmap is cleared and receives
	 * the inner band and the wide glow in outlineColor, and the narrow glow in alphaClip.
	 */
	void drawOutlineWithAlpha(Bitmap inDestBitmap, Canvas canvas, int outlineColor, int alphaClip, boolean opaqueOnly) {
		if (opaqueOnly) {
			int pixel = inDestBitmap.getWidth() * inDestBitmap.getHeight();
			int[] pixels = new int[pixel];
			inDestBitmap.getPixels(pixels, 0, inDestBitmap.getWidth(), 0, 0, inDestBitmap.getWidth(), inDestBitmap.getHeight());

			for (int i = 0; i < pixel; i++) {
				if (pixels[i] >>> 24 < 188) {
					pixels[i] = 0;
				}
			}

			inDestBitmap.setPixels(pixels, 0, inDestBitmap.getWidth(), 0, 0, inDestBitmap.getWidth(), inDestBitmap.getHeight());
		}
		Bitmap extractedAlpha = inDestBitmap.extractAlpha();
		int[] largeAlphaOffset = new int[2];
		mMaskPaint.setMaskFilter(mOuterBlur);
		// extractAlpha writes where the blurred result sits relative to the source. The values are
		// negative when the blur grows the bounds, and each draw below uses them to line the
		// layers up.
		Bitmap largeAlpha = extractedAlpha.extractAlpha(mMaskPaint, largeAlphaOffset);
		int[] smallAlphaOffset = new int[2];
		mMaskPaint.setMaskFilter(mSmallOuterBlur);
		Bitmap smallAlpha = extractedAlpha.extractAlpha(mMaskPaint, smallAlphaOffset);
		canvas.setBitmap(extractedAlpha);
		// SRC_OUT with opaque black inverts the mask: the area outside the shape becomes opaque
		// and the inside becomes transparent.
		canvas.drawColor(0xFF000000, PorterDuff.Mode.SRC_OUT);
		int[] thicknessOffset = new int[2];
		mMaskPaint.setMaskFilter(mNormalBlur);
		Bitmap thickness = extractedAlpha.extractAlpha(mMaskPaint, thicknessOffset);
		canvas.setBitmap(thickness);
		canvas.drawBitmap(extractedAlpha, -thicknessOffset[0], -thicknessOffset[1], mEraserPaint);
		// The erase above starts at the shape's offset, so the left and top margin bands are
		// erased separately.
		canvas.drawRect(0, 0, -thicknessOffset[0], thickness.getHeight(), mEraserPaint);
		canvas.drawRect(0, 0, thickness.getWidth(), -thicknessOffset[1], mEraserPaint);
		canvas.setBitmap(inDestBitmap);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mPaint.setColor(outlineColor);
		canvas.drawBitmap(thickness, thicknessOffset[0], thicknessOffset[1], mPaint);
		canvas.drawBitmap(largeAlpha, largeAlphaOffset[0], largeAlphaOffset[1], mPaint);
		mPaint.setColor(alphaClip);
		canvas.drawBitmap(smallAlpha, smallAlphaOffset[0], smallAlphaOffset[1], mPaint);
		// Detaches the caller's canvas from the destination, then recycles the temporary masks.
		canvas.setBitmap(null);
		smallAlpha.recycle();
		largeAlpha.recycle();
		thickness.recycle();
		extractedAlpha.recycle();
	}

	Bitmap createHoloBitmap(BubbleTextView view) {
		Drawable drawable = view.getIcon();
		if (drawable == null) {
			return null;
		}
		Rect bounds = drawable.getBounds();
		int width = (int) (bounds.width() * view.getScaleX());
		int height = (int) (bounds.height() * view.getScaleY());
		if (height <= 0 || width <= 0) {
			return null;
		}
		// Packs the size into one key; for example, 96 by 96 gives 96 << 16 | 96 = 6291552. A
		// reused bitmap is cleared before drawing.
		int property = width << 16 | height;
		Bitmap holoBitmap = (Bitmap) mBitmapCache.get(property);
		if (holoBitmap == null) {
			holoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(holoBitmap);
			mBitmapCache.put(property, holoBitmap);
		} else {
			mCanvas.setBitmap(holoBitmap);
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		mCanvas.save();
		// Scales first, then shifts so the drawable's bounds start at the bitmap origin.
		mCanvas.scale(view.getScaleX(), view.getScaleY());
		mCanvas.translate(-bounds.left, -bounds.top);
		drawable.draw(mCanvas);
		mCanvas.restore();
		mCanvas.setBitmap(null);
		mMaskPaint.setMaskFilter(mInnerBlur);
		// Returns a new blurred alpha bitmap; the cached bitmap stays owned by the helper.
		return holoBitmap.extractAlpha(mMaskPaint, null);
	}
}
