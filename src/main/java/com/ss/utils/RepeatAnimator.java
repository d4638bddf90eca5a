/*
 * Plays a view animation back and forth without end and stops it after the pass count tracked
 * through the repeat callback.
 */
package com.ss.utils;

import android.view.View;
import android.view.animation.Animation;

public class RepeatAnimator {

	private long duration;
	private View view;
	private int countRepeat;

	public RepeatAnimator(long duration) {
		this.duration = duration;
	}
	
	public void startAnimation(View view, Animation srcAni) {
		stopAnimation();
		this.view = view;
		// The first pass counts as 1 and each repeat adds one.
		countRepeat = 1;
		srcAni.setRepeatCount(Animation.INFINITE);
		srcAni.setRepeatMode(Animation.REVERSE);
		srcAni.setDuration(duration);
		srcAni.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {
				countRepeat++;
			}
			@Override public void onAnimationEnd(Animation animation) {}
		});
		view.startAnimation(srcAni);
	}
	
	public void stopAnimation() {
		// With countRepeat 3 the repeat count becomes 1; with 4 it becomes 0.
		if (view != null && view.getAnimation() != null ) {
			// Animation이 REVERSE mode로 돌고 있기 때문에
			// 올바르게 중지 시키기 위해 반복횟수를 재 조작한다.  
			view.getAnimation().setRepeatCount(countRepeat % 2);
		}
	}
	
}
