/*
 * Adds horizontal swipe detection to a ScrollView. Both touch entry points feed each event through
 * handleTouch. ACTION_DOWN stores the start point and prepares a VelocityTracker, and ACTION_MOVE
 * adds samples and tests for a swipe. ACTION_UP tests again and fires the callback in the swipe's
 * direction. Detection runs only while a callback is set, and a second finger turns it off until
 * the next ACTION_DOWN.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class ScrollableView extends ScrollView {
	public interface OnSwipeCallback {
		public void onLeftToRightSwipe();

		public void onRightToLeftSwipe();
	}

	private OnSwipeCallback swipeCallback;

	/**
	 * Turned off by ACTION_POINTER_DOWN and turned back on by the next ACTION_DOWN, so a gesture
	 * that adds a second finger never counts as a swipe.
	 */
	private volatile boolean swipeEnabled = true;
	private volatile float downX = 0f;
	private volatile float downY = 0f;
	private float minVelocity = 0f;
	private float minDistance = 0f;
	private VelocityTracker velocityTracker = null;

	public ScrollableView(Context context) {
		super(context);
		initThresholds(context);
	}

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThresholds(context);
	}

	public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThresholds(context);
	}

	/**
	 * minDistance is 96 dp in pixels, 192 px at density 2.0. minVelocity is a raw 400 pixels per
	 * second, because the velocity is computed over 1000 ms.
	 */
	private void initThresholds(Context context) {
		// set defaults
		minDistance = 96.0f;
		minVelocity = 400.0f;

		// if possible, use display metrics to convert the distance from dp
		if (getResources() != null) {
			minDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					48.0f * 2.0f, getResources().getDisplayMetrics());
		}
	}

	/**
	 * Always returns false, so a down event alone never intercepts or consumes the touch.
	 */
	private boolean recordDown(MotionEvent event) {
		if (swipeCallback == null) {
			return false;
		}

		if (swipeEnabled) {
			if (event != null) {
				downX = event.getX();
				downY = event.getY();
			}
		}

		return false;
	}

	/**
	 * Uses the same three tests as finishSwipe without firing a callback. A true result during a
	 * move lets onInterceptTouchEvent take the gesture from child views, and onTouchEvent consume
	 * it instead of scrolling.
	 */
	private boolean isSwipeInProgress(MotionEvent event) {
		if (swipeCallback == null) {
			return false;
		}

		boolean swipeSuccess = false;
		if (swipeEnabled) {
			if (event != null) {
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					float upX = event.getX();
					float upY = event.getY();
					float deltaX = Math.abs(upX - downX);
					float deltaY = Math.abs(upY - downY);
					float velocityX = Math.abs(velocityTracker.getXVelocity());
					// orientation
					swipeSuccess |= (deltaX > (deltaY * 1f));
					// movement
					swipeSuccess &= (deltaX > (minDistance * 1f));
					// velocity
					swipeSuccess &= (velocityX > (minVelocity * 1f));
				}
			}
		}

		return swipeSuccess;
	}

	private boolean finishSwipe(MotionEvent event) {
		if (swipeCallback == null) {
			return false;
		}

		boolean swipeSuccess = false;
		if (swipeEnabled) {
			if (event != null) {
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					float upX = event.getX();
					float upY = event.getY();
					float deltaX = Math.abs(upX - downX);
					float deltaY = Math.abs(upY - downY);
					float velocityX = Math.abs(velocityTracker.getXVelocity());
					// orientation
					swipeSuccess |= (deltaX > (deltaY * 1f));
					// movement
					swipeSuccess &= (deltaX > (minDistance * 1f));
					// velocity
					swipeSuccess &= (velocityX > (minVelocity * 1f));
					// anything triggered
					if (swipeSuccess) {
						// direction
						if (upX > downX) {
							swipeCallback.onLeftToRightSwipe();
						} else {
							swipeCallback.onRightToLeftSwipe();
						}
					}
				}
			}
		}

		return swipeSuccess;
	}

	/**
	 * The tracker is obtained and cleared on ACTION_DOWN, and recycled and set to null on
	 * ACTION_UP or ACTION_CANCEL. An event arriving without a prior down therefore finds no
	 * tracker and reports no swipe.
	 */
	private boolean handleTouch(MotionEvent event) {
		if (swipeCallback == null) {
			return false;
		}

		boolean swipeSuccess = false;
		if (event != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				swipeEnabled = true;
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				if (velocityTracker != null) {
					velocityTracker.clear();
				}
				swipeSuccess |= recordDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				swipeEnabled = false;
				break;
			case MotionEvent.ACTION_UP:
				swipeSuccess |= finishSwipe(event);
				if (velocityTracker != null) {
					velocityTracker.recycle();
				}
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
				}
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				swipeSuccess |= isSwipeInProgress(event);
				break;
			}
		}

		return swipeSuccess;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts when the scroll view would, or when a swipe is under way.
		boolean result = super.onInterceptTouchEvent(ev);
		boolean handled = handleTouch(ev);
		return result || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleTouch(ev)) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	public void setCallback(OnSwipeCallback callback) {
		this.swipeCallback = callback;
	}
}
