/*
 * Swaps its text in two phases: the view animates out, the text is replaced at the repeat point,
 * then the same animation plays in reverse. The direction is chosen once, from the gravity at
 * construction. Left gravity slides left by the view's own width, right gravity slides right, and
 * any other gravity shrinks the view to its center.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AnimateTextView extends TextView {
	private long duration= 250;
	private CharSequence	newText = null;
	private Animation		ani;
		
	public AnimateTextView(Context context) {
		super(context);
		initialize();
	}

	public AnimateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AnimateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	@SuppressLint("RtlHardcoded")
	private void initialize() {
		// Gravity is read only here, so changing it later does not change the animation.
		if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
			ani = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
			ani = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			ani = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		// One repeat in REVERSE mode plays the animation out and then back. onAnimationRepeat
		// fires at the midpoint, when the text is hidden.
		ani.setRepeatCount(1);
		ani.setRepeatMode(Animation.REVERSE);
		ani.setDuration(duration);
		ani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
				setText(newText);
				newText = null;
			}
			
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	public void setDuration(long d) {
		duration= d;
		if (ani != null)
			ani.setDuration(d);
	}
	
	public void setTextWithAnimation(CharSequence text) {
		// The text must be non-null, because toString is called on it. While a swap is pending,
		// any new text restarts the animation with the latest value; otherwise text equal to the
		// current text is ignored.
		if (newText != null || getText().toString().equals(text.toString()) == false) {
			newText= text;
			startAnimation(ani);
		}		
	}
}
