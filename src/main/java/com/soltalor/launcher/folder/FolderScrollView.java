/*
 * A ScrollView that, while its content is scrolled to the top, turns a vertical drag into a
 * pull-down of the whole view through translationY, clamped to 0..maxTranslationY, and animates to
 * one end on release. onInterceptTouchEvent claims vertical drags past the paging slop.
 * onTouchEvent, or onTouch when this view is set as a listener, hands each event to handleTouch,
 * which tracks the drag in raw coordinates and calls settle on up or cancel. Ordinary scrolling is
 * passed on only while the view is not translated.
 */
package com.soltalor.launcher.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import androidx.core.view.ViewConfigurationCompat;

public class FolderScrollView
	extends ScrollView
	implements View.OnTouchListener {
	/**
	 * Positions seen by onInterceptTouchEvent, in view coordinates; the slop test measures from
	 * the down values.
	 */
	private float interceptLastX;
	private float interceptLastY;
	private float interceptDownX;
	private float interceptDownY;
	private int touchSlop;
	private int maxTranslationY;
	/**
	 * Translation when the drag began; handleTouch adds the finger movement to it.
	 */
	private int startTranslationY;
	/**
	 * Raw screen positions, which stay put while the view itself is being translated.
	 */
	private float downRawX;
	private float downRawY;
	private float lastRawX;
	private float lastRawY;
	private boolean draggingDown;
	private Interpolator settleInterpolator;
	private ViewPropertyAnimator settleAnimator;
	
	public FolderScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FolderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.maxTranslationY = 500;
		this.draggingDown = true;
		this.settleInterpolator = new DecelerateInterpolator();
		this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}
	
	// Animates the translation back to 0 or to the maximum, favouring the last drag direction
	private void settle() {
		// With maxTranslationY 500, a downward drag settles open past 125 and an upward one only
		// past 375, so a translation of 200 opens in the first case and closes in the second.
		float threshold = 0.75F;
		if (this.draggingDown) {
			threshold = 0.25F;
		}
		float translationY = getTranslationY();
		int target;
		if (translationY <= this.maxTranslationY * threshold) {
			target = 0;
		} else {
			target = this.maxTranslationY;
		}
		this.settleAnimator = animate().translationY(target).setInterpolator(this.settleInterpolator).setDuration(150L);
		this.settleAnimator.start();
	}
	
	private void handleTouch(MotionEvent event) {
		this.lastRawX = event.getRawX();
		this.lastRawY = event.getRawY();
		switch (event.getAction()) {
			default:
				return;
			case MotionEvent.ACTION_MOVE:
				// Example: start 100, down at raw y 300 and now at 450 gives 250, which is then
				// clamped to 0..500.
				float delta = this.lastRawY - this.downRawY;
				int translation = (int) (this.startTranslationY + delta);
				this.draggingDown = delta > 0.0F;
				if (translation < 0) {
					translation = 0;
				} else if (translation > this.maxTranslationY) {
					translation = this.maxTranslationY;
				}
				// At either limit, restart the drag from the current position
				if ((translation == 0) || (translation == this.maxTranslationY)) {
					this.lastRawX = event.getRawX();
					this.downRawX = this.lastRawX;
					this.lastRawY = event.getRawY();
					this.downRawY = this.lastRawY;
					this.startTranslationY = translation;
				}
				if ((getScrollY() == 0) && (translation != (int) getTranslationY())) {
					setTranslationY(translation);
				}
				return;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setOnTouchListener(null);
				settle();
				return;
			// Cancels a running settle so the new drag starts from where the view is now.
			case MotionEvent.ACTION_DOWN:
				if (this.settleAnimator != null) {
					this.settleAnimator.cancel();
					this.settleAnimator = null;
				}
				this.lastRawX = event.getRawX();
				this.downRawX = this.lastRawX;
				this.lastRawY = event.getRawY();
				this.downRawY = this.lastRawY;
				this.startTranslationY = ((int) getTranslationY());
		}
	}
	
	private boolean isNotTranslated() {
		return getTranslationY() <= 0.0F;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Records the drag start here because a gesture that is intercepted later reaches
		// onTouchEvent without its ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.lastRawX = event.getRawX();
			this.downRawX = this.lastRawX;
			this.lastRawY = event.getRawY();
			this.downRawY = this.lastRawY;
			this.startTranslationY = ((int) getTranslationY());
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = super.onInterceptTouchEvent(event);
		// ACTION_DOWN falls through to the slop test, which compares the down point with the
		// previous event's position.
		switch (event.getAction()) {
			default:
				this.interceptLastX = event.getX();
				this.interceptLastY = event.getY();
				return intercept;
			case MotionEvent.ACTION_DOWN:
				this.interceptLastX = event.getX();
				this.interceptDownX = this.interceptLastX;
				this.interceptLastY = event.getY();
				this.interceptDownY = this.interceptLastY;
			case MotionEvent.ACTION_MOVE:
		}
		Math.abs(this.interceptDownX - this.interceptLastX);
		// Take over vertical drags once past the slop while the content is scrolled to the top
		if (Math.abs(this.interceptDownY - this.interceptLastY) > this.touchSlop && getScrollY() == 0) {
			intercept = true;
			requestDisallowInterceptTouchEvent(true);
		}
		this.interceptLastX = event.getX();
		this.interceptLastY = event.getY();
		return intercept;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		handleTouch(event);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		// Returns true in all cases so the rest of the gesture keeps arriving here.
		if ((isNotTranslated()) && ((canScrollVertically(-1)) || (canScrollVertically(1)))) {
			super.onTouchEvent(event);
		}
		return true;
	}
}
