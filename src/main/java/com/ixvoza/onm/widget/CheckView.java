/*
 * An image view that carries a checked flag and exposes it as the platform checked drawable state,
 * so a state-list drawable or background can show a different image when checked. setChecked and
 * toggle change the flag and call refreshDrawableState, which makes the framework call
 * onCreateDrawableState again.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckView extends ImageView implements Checkable {
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	public CheckView(Context context) {
		super(context);
	}

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only read by isChecked and onCreateDrawableState; each write is followed by a drawable-state
	 * refresh.
	 */
	private volatile boolean checked;

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (checked) {
			// Asks the parent for one extra slot, because mergeDrawableStates writes state_checked
			// into the reserved space of this same array.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE);
            return drawableState;
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
            return drawableState;
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value skips the refresh.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		checked = !checked;
		refreshDrawableState();
	}
}
