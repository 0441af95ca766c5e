/*
 * Makes a TextView act as a two-state switch label. The selected state shows selectedText aligned
 * left, and the unselected state shows unselectedText aligned right. setSelected, setTexts and
 * onFinishInflate all redraw through updateText. Texts of one character are padded with two spaces
 * on the side that matches their alignment.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SwitchView extends TextView {
	private CharSequence selectedText;
	private CharSequence unselectedText;
	
	public SwitchView(Context context) {
		super(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only texts of exactly one character change: "X" becomes "  X" for LEFT and "X  " for RIGHT.
	 * Null and longer texts pass through unchanged.
	 */
	private CharSequence padText(int gravity, CharSequence text) {
		if ((text != null) && (text.length() == 1)) {
			// single-character texts are padded with two spaces
			switch (gravity) {
			case Gravity.RIGHT:
				text = text + "  ";
				break;
			case Gravity.LEFT:
				text = "  " + text;
				break;
			}
		}
		return text;
	}
	
	private void updateText() {
		int gravity;
		CharSequence text;
		if (isSelected()) {
			// Clears the opposite horizontal flag and sets the new one, keeping the other gravity
			// bits such as vertical alignment. Before setTexts has been called, both texts are
			// null, so nothing is shown.
			gravity = (getGravity() & ~Gravity.RIGHT) | Gravity.LEFT;
			text = selectedText;
		} else {
			gravity = (getGravity() & ~Gravity.LEFT) | Gravity.RIGHT;
			text = unselectedText;
		}
		setGravity(gravity);
		setText(text);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateText();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		updateText();
	}

	public void setTexts(CharSequence selectedText,
			CharSequence unselectedText) {
		this.selectedText = padText(Gravity.LEFT, selectedText);
		this.unselectedText = padText(Gravity.RIGHT, unselectedText);
		updateText();
	}
}
