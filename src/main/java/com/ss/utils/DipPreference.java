/*
 * A numeric preference that stores its value in density-independent units but shows and edits it
 * in pixels, with its integer range supplied through init.
 */
package com.ss.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class DipPreference extends NumberPreference {

	public DipPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {

			for (int i = 0; i < attrs.getAttributeCount(); i++) {

				String attr = attrs.getAttributeName(i);
				if (attr.equals("defaultValue")) {

					// Scans for the defaultValue attribute by name and reads it as a float, which
					// getValue uses as the fallback.
					defValue = attrs.getAttributeFloatValue(i, 0);
					break;
				}
			}
		}
	}

	private int lower;
	private int upper;
	private int interval;

	/**
	 * Until this is called, lower, upper and interval are all 0.
	 */
	public void init(int lower, int upper, int interval) {

		this.lower = lower;
		this.upper = upper;
		this.interval = interval;
	}

	@Override
	protected boolean integerOnly() {
		return true;
	}

	@Override
	protected float getValue() {

		DisplayMetrics m = getContext().getResources().getDisplayMetrics();

		// Converts stored dp to pixels: a stored 10 at densityDpi 480 shows as 10 * 480 / 160 =
		// 30.
		return getPersistedFloat(defValue) * m.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	private float defValue = 0;

	@Override
	protected void onValueChanged(float value) {

		DisplayMetrics m = getContext().getResources().getDisplayMetrics();
		// Inverse of getValue, so picking 30 at 480 dpi persists 10.
		value = DisplayMetrics.DENSITY_DEFAULT * value / m.densityDpi;

		persistFloat(value);
	}

	@Override
	protected int getLower() {
		return lower;
	}

	@Override
	protected int getUpper() {
		return upper;
	}

	@Override
	protected int getInterval() {
		return interval;
	}
}
