/*
 * Tracks a two-finger vertical push by comparing the midpoint Y of the first two pointers between
 * a stored reference event and the latest move. A gesture starts on ACTION_POINTER_DOWN and goes
 * through onShoveBegin, onShove and onShoveEnd. While isEdgeTouch reports true, the gesture is
 * marked sloppy and begin is retried on later moves. Lifting a pointer or cancelling calls reset.
 */
package com.soltalor.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class ShoveGestureDetector extends TwoFingerGestureDetector {

	private final OnShoveGestureListener listener;
	private boolean sloppyGesture;
	private float currFocusY;
	private float prevFocusY;

	public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void handleInProgressEvent(int action_code, MotionEvent event) {
		switch (action_code) {
		case MotionEvent.ACTION_POINTER_UP:
			updateStateByEvent(event);

			if (!sloppyGesture) {
				listener.onShoveEnd(this);
			}

			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!sloppyGesture) {
				listener.onShoveEnd(this);
			}

			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			updateStateByEvent(event);
			// Only accept the event if our relative pressure is within a
			// certain limit - this can help filter shaky data as a
			// finger is lifted.
			if (currPressure / prevPressure > 0.67f) {
				// Moves of 0.5px or less leave the reference in place, so small jitter adds up
				// against it instead of being reported. For example, a midpoint going from 200.0
				// to 200.3 is skipped, while 200.0 to 201.0 reaches onShove.
				final boolean updatePrevious = Math.abs(getFocusDelta()) > 0.5f;
				// Only when onShove returns true does this event become the new reference for the
				// next delta.
				if (updatePrevious && listener.onShove(this)) {
					prevEvent.recycle();
					prevEvent = MotionEvent.obtain(event);
				}
			}
			break;
		}
	}

	@Override
	protected void handleStartEvent(int action_code, MotionEvent event) {
		switch (action_code) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Recycles any events left from an earlier gesture before the new reference is stored.
			// timeDelta is 0 because the reference and current events are the same event.
			reset();

			prevEvent = MotionEvent.obtain(event);
			timeDelta = 0;

			updateStateByEvent(event);

			sloppyGesture = isEdgeTouch(event);
			if (!sloppyGesture) {
				inProgress = listener.onShoveBegin(this);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// A non-sloppy move while nothing is in progress, for example after onShoveBegin
			// refused, is ignored.
			if (!sloppyGesture) {
				break;
			}

			sloppyGesture = isEdgeTouch(event);
			if (!sloppyGesture) {
				inProgress = listener.onShoveBegin(this);
			}
			break;
		}
	}

	@Override
	protected void reset() {
		super.reset();
		sloppyGesture = false;
		currFocusY = 0;
		prevFocusY = 0;
	}

	@Override
	protected void updateStateByEvent(MotionEvent event) {
		// The super call refreshes currEvent first. Both midpoints read pointer indices 0 and 1,
		// so both events must hold at least two pointers.
		super.updateStateByEvent(event);

		final MotionEvent prev = prevEvent;

		// Vertical midpoint of the first two pointers
		prevFocusY = (prev.getY(0) + prev.getY(1)) / 2;

		currFocusY = (event.getY(0) + event.getY(1)) / 2;
	}

	public float getFocusY() {
		return currFocusY;
	}

	public float getPrevFocusY() {
		return prevFocusY;
	}

	public float getFocusDelta() {
		return currFocusY - prevFocusY;
	}

	public interface OnShoveGestureListener {
		boolean onShove(ShoveGestureDetector detector);

		boolean onShoveBegin(ShoveGestureDetector detector);

		void onShoveEnd(ShoveGestureDetector detector);
	}

	public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {

		@Override
		public boolean onShove(ShoveGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onShoveBegin(ShoveGestureDetector detector) {
			return true;
		}

		@Override
		public void onShoveEnd(ShoveGestureDetector detector) {
			// Do nothing, overriden implementation may be used
		}
	}
}
