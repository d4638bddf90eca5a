/*
 * An Android preference that stores an int between a minimum and maximum and shows it as a row
 * with a seek bar and value, min and max labels. The field step is the shared scale between
 * seek-bar progress and values, and onCreateView reads it, so setValues should run before the view
 * is built. Dragging the bar updates the label live and persists the value on release. Tapping the
 * row opens a text-entry dialog whose OK result is clamped, mirrored into the bar and label, and
 * persisted. update() re-syncs the row after outside changes.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.view.R;

/**
 * Integer preference with editbox and seek-bar
 */
public class IntPreference extends Preference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	private SeekBar valueSeek;
	private TextView valueText, minText, maxText;
	private int defaultValue = 0;
	private int minValue = 0;
	private int maxValue = 100;
	/**
	 * Number of seek-bar positions across the whole range, not the value per notch; the defaults
	 * give 10 notches of 10 over 0..100.
	 */
	private double step = 10;
	private Dialog dlg;
	
	public IntPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context, attrs);
	}

	public IntPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context, attrs);
	}

	public IntPreference(Context context) {
		super(context);
		onCreate(context, null);
	}

	private void onCreate(Context context, AttributeSet attrs) {
		if (attrs != null) {
			for (int i=0; i<attrs.getAttributeCount(); i++) {
				// Matches any attribute named defaultValue whatever its namespace, keeps the first
				// match, and falls back to 0 when it cannot be read as an int.
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defaultValue = attrs.getAttributeIntValue(i, 0);
					break;
				}
			}
		}
		
		setWidgetLayoutResource(R.layout.l_kit_int_pref_widtget);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// An open input dialog is closed and cleared here, so a value typed but not confirmed is
		// discarded.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
			dlg = null;
		}
		return super.onSaveInstanceState();
	}
	
	/**
	 * Set min and max values
	 * 
	 * @param minimum
	 * @param maximum
	 * @param increaseBy value increment per seek-bar step
	 */
	public void setValues(int minimum, int maximum, int increaseBy) {
		minValue = minimum;
		maxValue = maximum;
		// Turns the per-notch increment into a notch count, e.g. setValues(0, 50, 5) gives 10
		// positions worth 5 each.
		step = (maximum - minimum) / (float)increaseBy;
	}
	
	@Override
	public void setDefaultValue(Object defaultValue) {
		// A non-Integer default throws ClassCastException here.
		this.defaultValue = (Integer)defaultValue;
		super.setDefaultValue(defaultValue);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		ViewGroup view = (ViewGroup) super.onCreateView(parent);
		valueText = (TextView) view.findViewById(R.id.textValue);
		minText = (TextView) view.findViewById(R.id.textMin);
		maxText= (TextView) view.findViewById(R.id.textMax);
		valueSeek = (SeekBar) view.findViewById(R.id.seekValue);
		
		int initialValue = getPersistedInt(defaultValue);
		valueSeek.setMax((int) step);
		// Value to progress, truncated: with 0..100 and 10 notches, 37 gives 3.7, so progress 3,
		// while the label keeps the exact 37.
		valueSeek.setProgress((int) ((getPersistedInt(initialValue) - minValue) / (double) (maxValue-minValue) * step));
		valueText.setText(Integer.toString(getPersistedInt(initialValue)));
		minText.setText(Integer.toString(minValue));
		maxText.setText(Integer.toString(maxValue));
		
		valueSeek.setOnSeekBarChangeListener(this);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// Progress to value, e.g. progress 3 over 0..100 with 10 notches shows 30.
		valueText.setText(Integer.toString((int) (minValue + (maxValue-minValue) * progress / step)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Persists only when the finger lifts, so dragging writes once rather than on every tick.
		persistInt((int) (minValue + valueSeek.getProgress() * (maxValue-minValue) / step));
	}
	
	@Override
	public void onClick(View v) {
		View layout = View.inflate(getContext(), R.layout.l_kit_dlg_int_input, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setView(layout);
		
		builder.setTitle(getTitle());
		
		final EditText editValue = (EditText) layout.findViewById(R.id.editLabel);
		editValue.setText(valueText.getText());
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dlg, int button) {
				String sInt = editValue.getText().toString();
				if (sInt.length() == 0) {
					sInt = "0";
				}
				// Empty or incomplete input ("-") counts as 0, and the result, however large, is
				// clamped to [minValue, maxValue].
				double typed;
				try {
					typed = Double.parseDouble(sInt);
				} catch (NumberFormatException e) {
					typed = 0;
				}
				// The int cast also drops any fraction, so 12.7 in range is stored as 12 and 250
				// over 0..100 becomes 100.
				int crop = (int) Math.max(minValue, Math.min(typed, maxValue));
				
				valueSeek.setProgress((int) ((crop - minValue) / (double) (maxValue-minValue) * step));
				valueText.setText(Integer.toString(crop));
				persistInt(crop);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		
		dlg = builder.create();
		dlg.show();
	}

	/**
	 * Update the preference's view for current value when it changed outside
	 */
	public void update() {
		if (valueSeek != null) {
			// The listener is detached so setProgress cannot overwrite the label with a
			// notch-rounded value. The next line sets the label from the exact stored value
			// instead. Before onCreateView has run, this method does nothing.
			valueSeek.setOnSeekBarChangeListener(null);
			valueSeek.setProgress((int) ((getPersistedInt(defaultValue) - minValue) / (double) (maxValue-minValue) * step));
			valueSeek.setOnSeekBarChangeListener(this);
			valueText.setText(Integer.toString(getPersistedInt(defaultValue)));
		}
	}

}
