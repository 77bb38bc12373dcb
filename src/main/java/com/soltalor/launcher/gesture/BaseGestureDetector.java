package com.soltalor.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base for detectors. Each event goes to the start handler or the in-progress handler depending on
 * inProgress, which subclasses set. The stored events are copies and are recycled on reset or
 * replacement.
 */
public abstract class BaseGestureDetector {

	// Context the detector was created with
	protected final Context context;
	// Whether a gesture is currently being tracked
	protected boolean inProgress;
	// Event the current gesture step is measured from
	protected MotionEvent prevEvent;
	// The latest MotionEvent.
	protected MotionEvent currEvent;
	// Pressure of the latest event
	protected float currPressure;
	// The previous pressure.
	protected float prevPressure;
	// The time difference between the previous MotionEvent and the recently MotionEvent in milliseconds.
	protected long timeDelta;

	public BaseGestureDetector(Context context) {
		this.context = context;
	}

	/**
	 * Feeds a touch event to the detector.
	 * @param event The new MotionEvent.
	 * @return Always true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Masking drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
		// any pointer.
		final int action_code = action & MotionEvent.ACTION_MASK;
		boolean handled = true;

		if (!inProgress) {
			handleStartEvent(action_code, event);
		} else {
			handleInProgressEvent(action_code, event);
		}
		return handled;
	}

	/**
	 * Handles an event while no gesture is in progress.
	 * @param event The new MotionEvent.
	 */
	protected abstract void handleStartEvent(int action_code, MotionEvent event);

	/**
	 * Handles an event while a gesture is in progress.
	 * @param event The new MotionEvent.
	 */
	protected abstract void handleInProgressEvent(int action_code, MotionEvent event);

	/**
	 * Recycles the stored events and ends the current gesture.
	 */
	protected void reset() {
		if (prevEvent != null) {
			prevEvent.recycle();
			prevEvent = null;
		}
		if (currEvent != null) {
			currEvent.recycle();
			currEvent = null;
		}
		inProgress = false;
	}

	/**
	 * Precondition: prevEvent is set, because its time and pressure are read. timeDelta is in
	 * milliseconds, for example 1016 - 1000 = 16.
	 */
	protected void updateStateByEvent(MotionEvent event) {
		final MotionEvent prev = prevEvent;
		if (currEvent != null) {
			currEvent.recycle();
			currEvent = null;
		}
		currEvent = MotionEvent.obtain(event);
		timeDelta = event.getEventTime() - prev.getEventTime();

		// For ACTION_MOVE the action index is 0, so this is the first pointer's pressure.
		currPressure = event.getPressure(event.getActionIndex());
		prevPressure = prev.getPressure(prev.getActionIndex());
	}
}
