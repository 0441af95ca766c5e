/*
 * Pairs an EditText with a Keyboard view to form a numeric entry page that never shows the system
 * soft keyboard. Key callbacks from the Keyboard append, delete or clear characters in the field.
 * Its two action keys pass the current text to the page's Callback. setKeyboardMode stores a mode
 * and reapplies it by rerunning initViews.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixvoza.onm.R;

public class PageNumericKeyboard extends RelativeLayout {
	public interface Callback {
		public void onPrimaryAction(View source, String inputText);
		public void onSecondaryAction(View source, String inputText);
	}

	private EditText inputField;
	private Keyboard keyboard;
	private Callback callback;
	private int keyboardMode;

	/**
	 * Sets the input type to TYPE_NULL only while the field handles the touch, so the soft
	 * keyboard stays closed while the field still takes focus. The original type is then restored
	 * and the cursor moved to the end; with "123" it lands at index 3. Returning true skips the
	 * field's default touch handling.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// suppresses the soft keyboard while passing the touch on
			// to the field, then moves the cursor to the end
			int cursorIndex = 0;
			Editable editText = inputField.getText();
			if (editText != null) {
				cursorIndex = editText.length();
			}
			int inputType = inputField.getInputType();
			inputField.setInputType(InputType.TYPE_NULL);
			inputField.onTouchEvent(event);
			inputField.setInputType(inputType);
			inputField.setSelection(cursorIndex);
			return true;
		}
	};

	private Keyboard.Callback keyCallback = new Keyboard.Callback() {
		@Override
		public void onSecondAction(View source) {
			if (callback != null) {
				Editable editText = inputField.getText();
				if (editText != null) {
					String target = editText.toString();
					callback.onPrimaryAction(source, target);
				}
			}
		}

		@Override
		public void onThirdAction(View source) {
			if (inputField != null) {
				Editable editText = inputField.getText();
				int length = 0;
				if (editText != null) {
					length = editText.length();
				}
				// Deletes the last character: "123" becomes "12" with the cursor at 2. An empty
				// field is left unchanged.
				if (length > 0) {
					CharSequence truncatedText = editText.subSequence(0, length - 1);
					inputField.setText(truncatedText);
					inputField.setSelection(length - 1);
				}
			}
		}

		@Override
		public void onThirdLongAction(View source) {
			if (inputField != null) {
				inputField.setText("");
				inputField.setSelection(0);
			}
		}

		@Override
		public void onKeyClick(View source, String text) {
			if (inputField != null) {
				inputField.append(text);
			}
		}

		@Override
		public void onFirstAction(View source) {
			if (callback != null) {
				Editable editText = inputField.getText();
				if (editText != null) {
					String target = editText.toString();
					callback.onSecondaryAction(source, target);
				}
			}
		}
	};

	public PageNumericKeyboard(Context context) {
		super(context);
	}

	public PageNumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageNumericKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * If any lookup or cast fails, the exception is only printed and the remaining steps are
	 * skipped.
	 */
	private void initViews() {
		try {
			inputField = (EditText) findViewById(R.id.page_ntc_input_field);
			inputField.setOnTouchListener(touchListener);
			keyboard = (Keyboard) findViewById(R.id.page_ntc_keyboard);
			keyboard.setCallback(keyCallback);
			keyboard.setMode(keyboardMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Called before inflation, the lookups find nothing and initViews fails, but the stored mode
	 * is still applied when onFinishInflate runs initViews. keyboardMode starts at 0.
	 */
	public void setKeyboardMode(int mode) {
		this.keyboardMode = mode;
		initViews();
	}
}
