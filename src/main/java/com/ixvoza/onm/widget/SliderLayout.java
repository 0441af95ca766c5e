/*
 * Wraps a SeekBar with a value label and two limit labels. The value is kept in steps of 30:
 * setValue maps it to a progress of value / 30, and getValue turns the progress back into progress
 * * 30. Limits and units only change label text. The Callback is told the value when the user lets
 * go of the thumb.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvoza.onm.R;

public class SliderLayout extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener {
	public interface Callback {
		public void onValueChanged(SliderLayout source, long value);
	}
	
	private SeekBar seekBar;
	private TextView valueLabel;
	private TextView lowerLabel;
	private TextView upperLabel;
	private String valueUnit;
	private String lowerUnit;
	private String upperUnit;
	private long value;
	private long lowerLimit;
	private long upperLimit;
	private Callback callback;

	public SliderLayout(Context context) {
		super(context);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from onFinishInflate, so the child views exist. It resets the value, limits and units
	 * before the first display.
	 */
	private void initViews() {
		value = -0L;
		lowerLimit = 0L;
		upperLimit = 0L;
		valueUnit = "";
		lowerUnit = "";
		upperUnit = "";
		valueLabel = (TextView) findViewById(R.id.text);
		lowerLabel = (TextView) findViewById(R.id.popup_slider_lower_limit);
		upperLabel = (TextView) findViewById(R.id.popup_slider_upper_limit);
		seekBar = (SeekBar) findViewById(R.id.popup_slider_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setThumbOffset(0);
		refreshLimits();
		updateDisplay();
	}
	
	private void updateDisplay() {
		long step = 30;
		// Integer division snaps the value down to a multiple of 30; getValue then writes it back
		// into value. setValue(95) gives progress 3, so value becomes 90. A progress above the
		// bar's max is clamped by the SeekBar, and value follows that clamped progress.
		final int progress = (int) (this.value / step);
		seekBar.setProgress(progress);
		getValue();
		valueLabel.setText(this.value + valueUnit);
	}

	private void refreshLimits() {
		lowerLabel.setText(this.lowerLimit + lowerUnit);
		upperLabel.setText(this.upperLimit + upperUnit);
	}

	public Callback getCallback() {
		return callback;
	}

	/**
	 * Also overwrites the stored value, so callers always see the bar's current step times 30.
	 */
	public long getValue() {
		int step = 30;
		this.value = seekBar.getProgress() * step;
		return this.value;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Recomputes value from the bar and refreshes the label on every change, whether it came
		// from the user or from code.
		getValue();
		valueLabel.setText(this.value + valueUnit);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Fires only when a drag ends; setValue and other changes made in code never reach the
	 * callback.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.callback != null) {
			this.callback.onValueChanged(this, this.value);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setLowerLimit(long lowerLimit, String lowerUnit) {
		// Negative limits become 0 and a null unit becomes "". Limits change only the label text,
		// not the bar's range.
		this.lowerLimit = (lowerLimit >= 0) ? lowerLimit : 0L;
		this.lowerUnit = (lowerUnit == null) ? "" : lowerUnit;
		refreshLimits();
	}

	public void setUpperLimit(long upperLimit, String upperUnit) {
		this.upperLimit = (upperLimit >= 0) ? upperLimit : 0L;
		this.upperUnit = (upperUnit == null) ? "" : upperUnit;
		refreshLimits();
	}

	public void setValue(long value, String valueUnit) {
		// A negative value becomes 0 before it is snapped to a step of 30.
		this.value = (value >= 0L) ? value : 0L;
		this.valueUnit = (valueUnit == null) ? "" : valueUnit;
		updateDisplay();
	}
}
