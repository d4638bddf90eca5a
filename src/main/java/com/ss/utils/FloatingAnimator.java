/*
 * Runs the inherited repeating animation as a downward shift of one twentieth of the view's
 * height.
 */
package com.ss.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class FloatingAnimator extends RepeatAnimator {

	public FloatingAnimator(long interval) {

		super(interval);
	}

	public void startAnimation(View v) {

		startAnimation(v, new TranslateAnimation(0, 0, 0, v.getHeight() / 20));
	}
}
