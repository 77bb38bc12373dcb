/*
 * Shows a snapshot of another view as a bitmap in the launcher's drag layer, at that view's
 * on-screen place and scale. getInstance keeps one instance per drag layer as a tag, and each call
 * to updateFromView redraws the bitmap and re-adds the view.
 */
package com.soltalor.launcher.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;

public class PreviewImageView
	extends ImageView {
	private Bitmap bitmap;
	private Canvas canvas;
	private final Rect bounds = new Rect();
	private final DragLayer dragLayer;
	public PreviewImageView(DragLayer dragLayer) {
		super(dragLayer.getContext());
		this.dragLayer = dragLayer;
	}
	
	// One instance per drag layer, kept as a tag on it
	public static PreviewImageView getInstance(Context context) {
		DragLayer dragLayer = Launcher.getLauncher(context).getDragLayer();
		PreviewImageView view = (PreviewImageView) dragLayer.getTag(R.id.preview_image_view);
		if (view == null) {
			view = new PreviewImageView(dragLayer);
			dragLayer.setTag(R.id.preview_image_view, view);
		}
		return view;
	}
	
	public void removeFromDragLayer() {
		if (this.dragLayer.indexOfChild(this) != -1) {
			this.dragLayer.removeView(this);
		}
	}
	
	// Draws the view into a bitmap and shows it in the drag layer at the view's position
	public void updateFromView(View view) {
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		// Unmeasured views get a 200 by 200 bitmap instead of a zero-sized one, which createBitmap
		// would reject.
		if (width <= 0) {
			width = 200;
		}
		if (height <= 0) {
			height = 200;
		}
		// The bitmap and canvas are reused while the size stays the same, so the canvas is cleared
		// before each draw.
		if ((this.bitmap == null) || (this.bitmap.getWidth() != width) || (this.bitmap.getHeight() != height)) {
			this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas(this.bitmap);
		}
		DragLayer.LayoutParams layoutParams;
		if ((getLayoutParams() instanceof DragLayer.LayoutParams)) {
			layoutParams = (DragLayer.LayoutParams) getLayoutParams();
		} else {
			layoutParams = new DragLayer.LayoutParams(width, height);
		}
		float scale = this.dragLayer.getDescendantRectRelativeToSelf(view, this.bounds);
		layoutParams.customPosition = true;
		layoutParams.x = this.bounds.left;
		layoutParams.y = this.bounds.top;
		// Example: a 300 by 200 view at scale 0.5 takes up 150 by 100 in the drag layer.
		layoutParams.width = ((int) (width * scale));
		layoutParams.height = ((int) (scale * height));
		this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		view.draw(this.canvas);
		setImageBitmap(this.bitmap);
		// Removed first because addView rejects a child that already has a parent.
		removeFromDragLayer();
		this.dragLayer.addView(this, layoutParams);
	}
}
