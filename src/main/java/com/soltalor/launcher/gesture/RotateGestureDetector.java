package com.soltalor.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. A touch flagged by isEdgeTouch stays sloppy and does not begin; each later
 * move rechecks it and may begin then.
 */
public class RotateGestureDetector extends TwoFingerGestureDetector {

	private final OnRotateGestureListener listener;
	private boolean sloppyGesture;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void handleInProgressEvent(int action_code, MotionEvent event) {
		switch (action_code) {
		// Any pointer lifting ends the gesture, even when more than two are down.
		case MotionEvent.ACTION_POINTER_UP:
			updateStateByEvent(event);

			if (!sloppyGesture) {
				listener.onRotateEnd(this);
			}

			reset();
			break;
		// Cancel ends without updating state, so onRotateEnd sees the last move.
		case MotionEvent.ACTION_CANCEL:
			if (!sloppyGesture) {
				listener.onRotateEnd(this);
			}

			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			updateStateByEvent(event);
			// Only accept the event if our relative pressure is within a certain
			// limit -
			// this can help filter shaky data as a finger is lifted.
			if ((currPressure / prevPressure > 0.67f) && listener.onRotate(this)) {
				// The reference advances only when onRotate returns true. After two 2° moves
				// answered false, the next call measures 4° from the older event.
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(event);
			}
			break;
		}
	}

	@Override
	protected void handleStartEvent(int action_code, MotionEvent event) {
		switch (action_code) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Recycles the old copies before the new reference is taken; prevEvent must exist
			// before updateStateByEvent.
			reset();

			prevEvent = MotionEvent.obtain(event);
			timeDelta = 0;

			// Both stored events are copies of this event here, so the first step has no change.
			updateStateByEvent(event);

			sloppyGesture = isEdgeTouch(event);
			if (!sloppyGesture) {
				inProgress = listener.onRotateBegin(this);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!sloppyGesture) {
				break;
			}

			sloppyGesture = isEdgeTouch(event);
			if (!sloppyGesture) {
				inProgress = listener.onRotateBegin(this);
			}
			break;
		}
	}

	@Override
	protected void reset() {
		super.reset();
		sloppyGesture = false;
	}

	/**
	 * Degrees in [-180, 180]; deltaX=0, deltaY=10 gives 90.
	 */
	public float getCurrentAngle() {
		return (float) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);
	}

	public float getPreviousAngle() {
		return (float) (Math.atan2(prevDeltaY, prevDeltaX) * 180 / Math.PI);
	}

	/**
	 * Begins every gesture and never advances the reference; override to react.
	 */
	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {

		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onRotateBegin(RotateGestureDetector detector) {
			return true;
		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {
			// Do nothing, overriden implementation may be used
		}
	}

	public interface OnRotateGestureListener {
		/**
		 * Called for each move while the gesture is in progress.
		 * @param detector
		 * @return whether the current event becomes the new reference event
		 */
		boolean onRotate(RotateGestureDetector detector);

		/**
		 * Called when two pointers are down and the gesture may start.
		 * @param detector
		 * @return whether the gesture should start
		 */
		boolean onRotateBegin(RotateGestureDetector detector);

		/**
		 * Called when the gesture ends.
		 * @param detector
		 */
		void onRotateEnd(RotateGestureDetector detector);
	}
}
