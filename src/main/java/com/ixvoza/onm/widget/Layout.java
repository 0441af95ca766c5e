/*
 * A linear layout that reports its size to an optional callback and writes a debug trace for
 * inflation, measure, layout and size changes. The size goes to the callback from two places:
 * onSizeChanged with the new dimensions, and every onLayout pass with the measured width and
 * height. A single resize can therefore notify the callback more than once, and layout passes
 * without a size change notify it too.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.TraceLog;

public class Layout extends LinearLayout {
	/**
	 * Set to the runtime class's simple name, so subclasses log under their own name.
	 */
	protected String tag = getClass().getSimpleName();
	
	private Callback callback;

	public Layout(Context context) {
		super(context);
	}

	public Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		TraceLog.logDebug("Other", tag, "onFinishInflate", null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Measured size is read after the parent has laid out the children, and reported whether
		// or not the changed flag is set.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (callback != null)
			callback.onMeasured(width, height);
		// The trace detail is changed, left, top, right and bottom joined with colons, e.g.
		// "true:0:0:720:1280".
		TraceLog.logDebug("Other", tag, "onLayout", changed + ":" + l + ":" + t + ":" + r + ":" + b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TraceLog.logDebug("Other", tag, "onMeasure", getMeasuredWidth() + ":" + getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Called with the new size before the log line, and again with the measured size on the
		// layout pass that follows.
		if (callback != null)
			callback.onMeasured(w, h);
		TraceLog.logDebug("Other", tag, "onSizeChanged", w + ":" + h + ":" + oldw + ":" + oldh);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		public void onMeasured(int width, int height);
	}
}
