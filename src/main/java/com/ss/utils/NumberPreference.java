/*
 * Preference that edits a bounded number in a dialog whose text field and Tuner slider follow each
 * other. Subclasses supply the range, step, current value and a callback for the confirmed value;
 * the summary shows the value unless the preference was given summary text.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.view.R;
import com.ss.view.Tuner;

public abstract class NumberPreference extends Preference {
	private boolean hasTextSummary;

	public NumberPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once at construction, so a summary set before this point is never replaced by the
		// value.
		hasTextSummary = !TextUtils.isEmpty(getSummary());
	}

	protected void update() {
		if (!hasTextSummary) {
			setSummary(floatToString(getValue()));
		}
	}
	
	protected boolean integerOnly() {
		return false;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Refreshes the summary each time the view is built so it shows the current value.
		update();
		return super.onCreateView(parent);
	}
	
	protected abstract int getLower();
	protected abstract int getUpper();
	protected abstract int getInterval();
	protected abstract float getValue();
	protected abstract void onValueChanged(float value);

	@Override
	protected void onClick() {
		View content = View.inflate(getThemeContext(), R.layout.l_kit_dlg_edit_number, null);
		final EditText editValue = (EditText) content.findViewById(R.id.editValue);
		if (integerOnly()) {
			editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// A negative lower bound needs the signed flag, or a minus sign could not be typed.
		if (getLower() < 0) {
			int inputType = editValue.getInputType();
			editValue.setInputType(inputType | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		editValue.setText(floatToString(getValue()));
		final Tuner tuner = (Tuner) content.findViewById(R.id.tuner);
		tuner.setRange(getLower(), getUpper(), getInterval());
		tuner.setPosition(getValue());
		tuner.setOnClickListener(null);
		tuner.setClickable(false);
		final Tuner.OnPositionChangeListener l = new Tuner.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(Tuner tuner, float position) {
				editValue.setText(floatToString(position)); 
			}
		};
		tuner.setOnPositionChangeListener(l);
		
		editValue.addTextChangedListener(new TextWatcher() {
			// The tuner's listener is detached while it follows the text, so its setText does not
			// feed back into this watcher. Unparsable text such as "" or "-" moves the tuner to
			// the lower bound.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				tuner.setOnPositionChangeListener(null);
				try {
					tuner.setPosition(Float.parseFloat(s.toString()));
				} catch (Exception e) {
					tuner.setPosition(getLower());
				}
				tuner.setOnPositionChangeListener(l);
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});
		
		// Goes through getAlertDialogBuilder, which subclasses can override to change the dialog.
		AlertDialog.Builder b = getAlertDialogBuilder(getTitle(), content);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editValue.getText().toString();
				float floatValue;
				try {
					floatValue = TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
				} catch (NumberFormatException e) {
					// incomplete input such as "-" or "."
					floatValue = 0;
				}
				// The confirmed value is clamped: with range 5..10, typing 15 stores 10 and empty
				// text stores 5.
				onValueChanged(Math.min(getUpper(), Math.max(getLower(), floatValue)));
				update();
			}
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.show();
	}

	protected Context getThemeContext() {
		return getContext();
	}

	protected AlertDialog.Builder getAlertDialogBuilder(CharSequence title, View content) {
		return new AlertDialog.Builder(getContext()).setTitle(title).setView(content);
	}

	/**
	 * Whole values print without a fraction: 3.0f gives "3", while 2.5f stays "2.5".
	 */
	private static String floatToString(float value) {
		if ((int)value == value) {
			return Integer.toString((int)value);
		} else {
			return Float.toString(value);
		}
	}
}
