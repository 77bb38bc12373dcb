/*
 * A ViewPager whose paging can be switched off with setCanDrag, and which claims a touch gesture
 * from its children once the gesture is clearly horizontal. The decision uses the positions of the
 * down event and of the previous event.
 */
package com.soltalor.launcher.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

public class FolderViewPager
	extends ViewPager {
	private boolean canDrag = true;
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private int touchSlop;
	
	public FolderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}
	
	public boolean getCanDrag() {
		return this.canDrag;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With dragging off nothing is intercepted, so children receive the whole gesture.
		if (!this.canDrag) {
			return false;
		}
		boolean intercept = super.onInterceptTouchEvent(event);
		switch (event.getAction()) {
			default:
				this.lastX = event.getX();
				this.lastY = event.getY();
				return intercept;
			case MotionEvent.ACTION_DOWN:
				this.lastX = event.getX();
				this.downX = this.lastX;
				this.lastY = event.getY();
				this.downY = this.lastY;
			case MotionEvent.ACTION_MOVE:
		}
		// Distances run from the down point to the previous event's position, because the current
		// one is stored only at the end.
		float deltaX = this.downX - this.lastX;
		float absDeltaX = Math.abs(deltaX);
		// Example: with a slop of 16, dx 40 and dy 15 intercepts since 40 > 16 and 20 > 15, while
		// dy 25 does not.
		float absDeltaY = Math.abs(this.downY - this.lastY);
		// Intercept clearly horizontal drags past the slop
		if ((absDeltaX > this.touchSlop) && (absDeltaX * 0.5F > absDeltaY)) {
			intercept = true;
			requestDisallowInterceptTouchEvent(true);
			if (deltaX > 0.0F) {
				this.lastX = (this.downX + this.touchSlop);
			} else {
				this.lastX = (this.downX - this.touchSlop);
			}
			this.lastY = this.downY;
		}
		this.lastX = event.getX();
		this.lastY = event.getY();
		return intercept;
	}
	
	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}
}
