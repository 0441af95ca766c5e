/*
 * Makes an EditText that takes focus and opens the keyboard only when clicked while enabled, and
 * becomes unfocusable again once it loses focus. The view always registers itself as its own click
 * and focus listener. Listeners set from outside are stored and called first from onClick and
 * onFocusChange. Selection turns the inflated typeface bold. saveText and restoreText keep a copy
 * of the text.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import unnamed.DeviceUtil;

public class TextEdit extends EditText implements View.OnClickListener, View.OnFocusChangeListener {
	private View.OnClickListener clickListener;
	private View.OnFocusChangeListener focusListener; 
	/**
	 * Read by applyTypeface and onClick; these flags change only through the setSelected and
	 * setEnabled overrides.
	 */
	private volatile boolean selected;
	private volatile boolean enabled;
	private Typeface originalTypeface;
	private CharSequence savedText;
	
	public TextEdit(Context context) {
		super(context);
		initState();
	}

	public TextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public TextEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}
	
	/**
	 * The overridden setters register this view and store the same object as the forwarded
	 * listener. Each stored listener is then reset to null; otherwise onClick and onFocusChange
	 * would call themselves without end.
	 */
	private void initState() {
		// not focusable by default; focus is enabled on click
		setFocusableInTouchMode(false);
		setFocusable(false);
		setOnFocusChangeListener(this);
		focusListener = null;
		setOnClickListener(this);
		clickListener = null;
		applyTypeface();
	}
	
	/**
	 * Selected: bold, derived from the inflated typeface. Not selected: the inflated typeface is
	 * restored. When the constructor calls this, originalTypeface is still null, so an unselected
	 * view keeps its current typeface.
	 */
	private void applyTypeface() {
		Typeface target;
		if (selected) {
			target = Typeface.create(originalTypeface, Typeface.BOLD);
		} else {
			if (originalTypeface == null) {
				return;
			}
			target = originalTypeface;
		}
		setTypeface(target);
	}

	public void saveText() {
		Editable text = getText();
		if (text != null) {
			// Copying into a SpannableString keeps the saved text from changing with later edits.
			savedText = new SpannableString(text); 
		} else {
			savedText = text;
		}
	}

	/**
	 * Before any saveText call, savedText is null.
	 */
	public void restoreText() {
		setText(savedText);
	}
	
	@Override
	public void onClick(View source) {
		if (clickListener != null) {
			clickListener.onClick(source);
		}
		// The field becomes focusable only here and only while enabled, so a click on a disabled
		// field still reaches the outside listener but does not open the keyboard.
		if (enabled) {
			setFocusableInTouchMode(true);
			setFocusable(true);
			requestFocus();
			Context context = getContext();
			DeviceUtil.showKeyboard(context, this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		originalTypeface = getTypeface();
		applyTypeface();
	}

	@Override
	public void onFocusChange(View source, boolean hasFocus) {
		if (focusListener != null) {
			focusListener.onFocusChange(source, hasFocus);
		}
		// Making the field unfocusable again on focus loss means the next click is needed before
		// it can take focus again.
		if (!hasFocus) {
			// when focus is lost, make the field unfocusable again
			setFocusableInTouchMode(false);
			setFocusable(false);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		super.setEnabled(enabled);
		applyTypeface();
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The framework always sees this view as the listener; the caller's listener is stored and
		// called from onClick.
		super.setOnClickListener(this);
		clickListener = listener;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(this);
		focusListener = listener;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		super.setSelected(selected);
		applyTypeface();
	}
}
