/*
 * Holds a float position clamped to a lower-upper range with a tick interval, plus colors, sizes
 * and a shared paint for drawing. setPosition clamps, stores and reports changes to one listener.
 * A click, when the view has an id and an Activity context, opens EditPositionDlgFragment, which
 * finds the tuner again by that id and passes the typed number back through setPosition.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

public class Tuner extends View implements View.OnClickListener {
	
	/**
	 * Defaults give a 0 to 100 range with position 50 and ticks every 5.
	 */
	protected float lower = 0;
	
	protected float upper = 100;
	
	protected float position = 50;
	
	protected float interval = 5;
	
	protected int primeColor;
	
	protected int needleColor;
	
	/**
	 * Needle and text sizes are pixels converted from dp in initialize.
	 */
	protected int needleSize;
	
	protected float textSize;
	
	/**
	 * Optional end labels; setRange clears both.
	 */
	protected String textLower;
	
	protected String textUpper;
	
	protected Paint paint;
	
	private OnPositionChangeListener callback;
	
	public Tuner(Context context) {
		super(context);
		initialize();
	}

	public Tuner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	public Tuner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initialize();
	}

	@SuppressLint("InlinedApi")
	private void initialize() {
		Resources res = getResources();
		
		this.primeColor = getDefaultPrimeColor();
		// The needle color comes from the holo resource on API 14 and later, and from a fixed
		// value before.
		this.needleColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? res.getColor(android.R.color.holo_red_light) : 0xFFFF0000;
    	this.needleSize = DpToPixel(30);
    	this.textSize = DpToPixel(25);
    	
    	this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(DpToPixel(2));
		
		setOnClickListener(this);
	}
	
	/**
	 * Resolves textColorPrimary from the theme, then reads it through a styled-attribute lookup,
	 * falling back to the default when no color resolves.
	 */
	private int getDefaultPrimeColor() {
		TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = getContext().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
        int primaryColor = arr.getColor(0, 0xFFFFFFFF);
        arr.recycle();
        return primaryColor;
	}

	/**
	 * Truncating conversion: 25 dp at 240 dpi is 25 * 240 / 160 = 37 px.
	 */
	protected int DpToPixel(int DP) {
        DisplayMetrics m = getResources().getDisplayMetrics();
        return (DP * m.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
	
	public void setOnPositionChangeListener(OnPositionChangeListener l) {
		callback = l;
	}
	
	/**
	 * Replaces the range and clears the labels; the current position is not re-clamped.
	 */
	public void setRange(int lower, int upper, int interval) {
		this.lower = lower;
		this.upper = upper;
		this.interval = interval;
		
		this.textLower = null;
		this.textUpper = null;
		
		invalidate();
	}
	
	public void setPrimeColor(int color) {
		primeColor = color;
		invalidate();
	}
	
	public void setNeedleColor(int color) {
		needleColor = color;
		invalidate();
	}
	
	public float getPosition() {
		return position;
	}
	
	public void setPosition(float position) {
		// Out-of-range values are clamped first, so 120 with upper 100 stores 100.
		if(position < lower) {
			position = lower;
		}
		else if(position > upper) {
			position = upper;
		}
		
		// The listener fires only on an actual change, after the redraw request; setting the same
		// value twice notifies once.
		if(this.position != position) {
			this.position = position;
			invalidate();
			
			if(callback != null) {
				callback.onPositionChanged(this, position);
			}
		}
	}
	
	/**
	 * Rounds to the nearest tick counted from lower, halves up: with lower 0 and interval 5, 12.5
	 * gives ticky 2.5 and returns 15, while 12.4 returns 10.
	 */
	protected float getTick(float position) {
		float ticky = (position - lower) / this.interval;
		return (ticky - (int)ticky < 0.5 ? (int)ticky : (int)ticky + 1.0f) * this.interval + lower;
	}
	
	/**
	 * Editing needs an Activity for the fragment manager and an id so the dialog can look this
	 * view up.
	 */
	protected boolean isEditable() {
		return getContext() instanceof Activity
				&& getId() != View.NO_ID;
	}
	
	@Override
	public void onClick(View v) {
		if(isEditable()) {
			EditPositionDlgFragment df = new EditPositionDlgFragment();
			Bundle args = new Bundle();
			// Only the id is passed, so the dialog finds the tuner by id instead of holding it.
			args.putInt(EditPositionDlgFragment.ARG_TUNER_ID, getId());
			df.setArguments(args);
			df.show(((Activity)getContext()).getFragmentManager(), df.getClass().getName());
		}
	}
	
	public static class EditPositionDlgFragment extends DialogFragment {
		
		public static final String ARG_TUNER_ID = "tunerId";
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			final View content = View.inflate(getActivity(), R.layout.l_kit_dlg_int_input, null);
			final EditText editText = (EditText)content.findViewById(R.id.editValue);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			final float v = getTuner().getPosition();
			// Whole values show without a decimal point: 50.0 appears as 50.
			if((int)v == v) {
				editText.setText(Integer.toString((int)v));
			}
			else {
				editText.setText(Float.toString(v));
			}
			
			b.setView(content);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// An empty field means 0; text that fails to parse is ignored and the
						// position stays unchanged.
						final float f = editText.getText().length() == 0 ? 0 : Float.parseFloat(editText.getText().toString());
						getTuner().setPosition(f);
					}
					catch(Exception e) {
						
					}
				}
			});
			b.setNegativeButton(android.R.string.cancel, null);
			return b.create();
		}
		
		private Tuner getTuner() {
			// Looks the tuner up by the stored id in the hosting activity.
			return (Tuner)getActivity().findViewById(getArguments().getInt(ARG_TUNER_ID));
		}
	}
	
	public interface OnPositionChangeListener {

		public void onPositionChanged(Tuner tuner, float position);

	}

}
