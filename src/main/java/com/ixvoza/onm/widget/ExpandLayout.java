/*
 * A vertical container that shows or hides itself, either at once or through
 * ExpandCollapseAnimator. Each constructor collapses it without animation, so it starts hidden.
 * The expanded flag is set by every expand or collapse call that gets past the animating guard.
 * The animating flag blocks new animated calls until the animation listener clears it. The
 * callback fires only when an animation ends, not on the immediate path.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import unnamed.ExpandCollapseAnimator;

public class ExpandLayout extends LinearLayout {
	private volatile boolean expanded;
	private volatile boolean animating;
	
	private Callback callback;
	
	public ExpandLayout(Context context) {
		super(context);
		collapse(false);
	}

	public ExpandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		collapse(false);
	}

	public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		collapse(false);
	}
	
	/**
	 * Shared by both animated directions; the callback gets the expanded value current when the
	 * animation ends.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
			if (callback != null)
				callback.onExpandChanged(expanded);
		}
	};
	
	public void expand(boolean animate) {
		if (animate) {
			// An animated call made while an animation runs returns early and leaves the expanded
			// flag unchanged.
			if (animating)
				return;
			// isShown is also false when an ancestor is hidden, so the animation starts whenever
			// the view is not visible on screen. If it is already shown, no animation runs but
			// expanded is still set.
			if (!isShown()) {
				animating = true;
				ExpandCollapseAnimator.expand(this, animationListener);
			}
		} else {
			// The immediate path cancels any running animation and clears the flag, since a
			// cancelled animation may not reach the listener's end callback.
			clearAnimation();
			animating = false;
			setVisibility(View.VISIBLE);
		}
		expanded = true;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public void collapse(boolean animate) {
		if (animate) {
			if (animating)
				return;
			// Only a view that is on screen is animated closed; otherwise just the flag changes.
			if (isShown()) {
				animating = true;
				ExpandCollapseAnimator.collapse(this, animationListener);
			}
		} else {
			clearAnimation();
			animating = false;
			setVisibility(View.GONE);
		}
		expanded = false;
	}
	
	public Callback getCallback() {
		return callback;
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public interface Callback {
		public void onExpandChanged(boolean expanded);
	}
}
