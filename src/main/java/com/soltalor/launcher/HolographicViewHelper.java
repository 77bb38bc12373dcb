/*
 * Gives an ImageView a state list made from copies of its current drawable: the normal image, a
 * light blue tint for pressed and focused, and a light green tint for the R.attr.a state. Only the
 * first call with a non-null view builds it, and later calls do nothing.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

public class HolographicViewHelper {
	private final Canvas mCanvas = new Canvas();
	private int mPressedColor;
	private int mFocusedColor;
	private boolean mInitialized;

	public HolographicViewHelper(Context context) {
		Resources resources = context.getResources();
		mPressedColor = resources.getColor(android.R.color.holo_blue_light);
		mFocusedColor = resources.getColor(android.R.color.holo_green_light);
	}

	/**
	 * SRC_IN keeps the drawable's alpha and replaces its colour, so transparent parts stay
	 * transparent. The bitmap uses the intrinsic size, and the drawable draws at its current
	 * bounds.
	 */
	private Bitmap createTintedBitmap(ImageView view, Canvas canvas, int color) {
		Drawable drawable = view.getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		canvas.save();
		drawable.draw(canvas);
		canvas.restore();
		canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Same as createTintedBitmap but without the tint, giving the normal-state image.
	 */
	private Bitmap drawToBitmap(ImageView view, Canvas canvas) {
		Drawable drawable = view.getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		canvas.save();
		drawable.draw(canvas);
		canvas.restore();
		canvas.setBitmap(null);
		return bitmap;
	}

	void applyHoloStates(ImageView view) {
		// The guard belongs to this helper rather than to a view, so a second view passed later is
		// left unchanged.
		if (!mInitialized && view != null) {
			mInitialized = true;
			Bitmap normalBitmap = drawToBitmap(view, mCanvas);
			Bitmap pressedBitmap = createTintedBitmap(view, mCanvas, mPressedColor);
			Bitmap focusedBitmap = createTintedBitmap(view, mCanvas, mFocusedColor);
			FastBitmapDrawable normalDrawable = new FastBitmapDrawable(normalBitmap);
			FastBitmapDrawable pressedDrawable = new FastBitmapDrawable(pressedBitmap);
			FastBitmapDrawable focusedDrawable = new FastBitmapDrawable(focusedBitmap);
			StateListDrawable holoDrawable = new StateListDrawable();
			holoDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			// The focused state reuses the blue pressed image; the green image is used only for
			// R.attr.a.
			holoDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
			holoDrawable.addState(new int[]{R.attr.a}, focusedDrawable);
			// StateListDrawable takes the first matching entry, so the empty state set must come
			// last as the fallback.
			holoDrawable.addState(new int[0], normalDrawable);
			view.setImageDrawable(holoDrawable);
		}
	}
}
