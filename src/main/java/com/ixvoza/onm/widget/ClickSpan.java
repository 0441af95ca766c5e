/*
 * A clickable text span that passes its stored data item to a callback when tapped, and draws its
 * text unchanged.
 */
package com.ixvoza.onm.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan<T> extends ClickableSpan {
	private T data;
	private Callback<T> callback;
	
	public ClickSpan(T data, Callback<T> callback) {
		this.data = data;
		this.callback = callback;
	}

	@Override
	public void onClick(View widget) {
		// A null callback makes the tap do nothing.
		if (callback != null)
			callback.onSpanClick(widget, data);
	}

	/**
	 * Left empty, so the default link colour and underline of ClickableSpan are not applied.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
	}
	
	public interface Callback<T> {
		public void onSpanClick(View widget, T data);
	}
}
