/*
 * One row of an order list: a text label and a CheckView, both looked up by id after inflation.
 * The label is shown either bold on its own (setLabel) or after a "position - " prefix
 * (setPosition), and setPosition reuses the last label stored by setLabel. If either child is
 * missing or of another type, the methods that rely on it do nothing.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.onm.R;

public class OrderEntry extends LinearLayout {
	private TextView labelView;
	private CheckView checkView;

	/**
	 * Kept so setPosition can rebuild the text; it is stored only when the label view exists.
	 */
	private CharSequence label;

	public OrderEntry(Context context) {
		super(context);
	}

	public OrderEntry(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderEntry(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Produces "position - label" with the prefix in a normal style and the label bold. Example:
	 * position 3 and label "Foo" give "3 - Foo", normal over 0–4 and bold over 4–7. A null label
	 * gives an empty result, prefix included.
	 */
	private CharSequence buildPositionedLabel(int position, CharSequence label) {
		SpannableStringBuilder result = new SpannableStringBuilder();

		if (label != null) {
			int start = 0;
			result.append(Integer.toString(position) + " - ");
			int end = result.length();
			int length = end - start;

			start = result.length();
			result.append(label);
			end = result.length();
			int labelLength = end - start;

			StyleSpan normalStyleSpan = new StyleSpan(Typeface.NORMAL);
			StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
			result.setSpan(normalStyleSpan, 0, 0 + length,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			result.setSpan(boldStyleSpan, 0 + length, 0 + length + labelLength,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return result;
	}

	/**
	 * Bolds the whole label; a null label gives empty text.
	 */
	private CharSequence buildBoldLabel(CharSequence label) {
		SpannableStringBuilder result = new SpannableStringBuilder();

		if (label != null) {
			StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
			int length = label.length();
			
			result.append(label);
			result.setSpan(boldStyleSpan, 0, 0 + length,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return result;
	}

	public boolean isChecked() {
		// Reports unchecked when no check view was found.
		return checkView != null ? checkView.isChecked() : false;
	}

	public CharSequence getLabel() {
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both lookups check the type, so a wrong view type under these ids leaves the field null
		// instead of throwing a cast error.
		View label = findViewById(R.id.layout_order_entry_label);
		if (label instanceof TextView)
			labelView = (TextView) label;
		View check = findViewById(R.id.layout_order_entry_check);
		if (check instanceof CheckView)
			checkView = (CheckView) check;
	}

	public void setChecked(boolean checked) {
		if (checkView != null)
			checkView.setChecked(checked);
	}

	public void setLabel(CharSequence label) {
		if (labelView != null) {
			CharSequence labelString = buildBoldLabel(label);
			labelView.setText(labelString);
			// Without a label view the text is not stored either, so getLabel keeps its old value.
			this.label = label;
		}
	}

	/**
	 * Calling this before setLabel passes a null label and clears the text.
	 */
	public void setPosition(int position) {
		if (labelView != null) {
			CharSequence labelString = buildPositionedLabel(position, label);
			labelView.setText(labelString);
		}
	}
}
