/*
 * Classifies a touch stream as an upward or downward fling when ACTION_UP arrives. A
 * VelocityTracker collects every event from the first one until that lift, and the resulting code
 * goes to the listener if one is set.
 */
package com.soltalor.launcher.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class FlingGesture {

	private VelocityTracker velocityTracker = null;
	private FlingListener listener = null;
	private final int maxFlingVelocity;

	public FlingGesture() {
		super();
		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
	}

	public void onTouchEvent(MotionEvent event) {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Velocity is in pixels per second, capped at the system maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();

			if (listener != null) {
				// 4: downward fling, 3: upward fling, 0: none
				int flingRet = 0;
				// For example, vy=800 and vx=100 gives 4, vy=-500 and vx=0 gives 3, and vy=150
				// gives 0 because it is under the threshold.
				if (velocityY > velocityX && velocityY > 200) {
					flingRet = 4;
				} else if (velocityY < velocityX && velocityY < -200) {
					flingRet = 3;
				}
				listener.onFling(flingRet);
			}
			// The tracker is released after each lift, so the next gesture starts with fresh
			// samples.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
		}

	}

	public void setFlingListener(FlingListener listener) {
		this.listener = listener;
	}

	public interface FlingListener {
		public void onFling(int flingRet);
	}
}
