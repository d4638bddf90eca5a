/*
 * Stacks children in a frame and shows one at a time, advancing to the next child with paired
 * enter and exit animations. switchToTheNext picks the following index, wrapping to 0, and swaps
 * visibility through setCurrent. createAnimations then builds aniIn for the incoming child and
 * aniOut for the outgoing one from the chosen type, the duration and the interpolator. The current
 * index is shared by onViewAdded, reset and the switch path, and subclasses hook in through
 * onGetIn, onGetOut and onReset.
 */
package com.ss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ss.utils.RotateXAnimation;
import com.ss.utils.RotateYAnimation;

public class AnimateFrameLayout extends FrameLayout {
	/**
	 * Animation type codes passed to switchToTheNext; 0 to 8 are concrete types counted by
	 * ANIMATION_TYPE_COUNT, while RANDOM and NONE are negative so they never collide with a
	 * concrete type.
	 */
	public static final int FROM_LEFT = 0;
	public static final int FROM_RIGHT = 1;
	public static final int FROM_TOP = 2;
	public static final int FROM_BOTTOM = 3;
	public static final int FADE_IN = 4;
	public static final int ROTATE_UP = 5;
	public static final int ROTATE_DOWN = 6;
	public static final int ROTATE_TO_LEFT = 7;
	public static final int ROTATE_TO_RIGHT = 8;
	public static final int ANIMATION_TYPE_COUNT = 9;
	public static final int RANDOM = -1;
	public static final int NONE = -2;
	
	/**
	 * Milliseconds applied to both animations of a switch; it is read when createAnimations runs,
	 * so a change takes effect on the next switch.
	 */
	private long duration = 250;
	private Interpolator interpolator;
	private Animation aniIn, aniOut;
	/**
	 * Index of the shown child; starts at 0 and changes only in setCurrent and reset.
	 */
	private int current;
	
	public AnimateFrameLayout(Context context) {
		super(context);
	}
	
	public AnimateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A child added at the current index becomes the shown one; every other child is made
		// invisible but is still laid out, so it can animate in later.
		if (indexOfChild(child) == current) {
			child.setVisibility(View.VISIBLE);
		}
		else {
			child.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	private int getRandomAniType() {
		// Math.random() * 1000 gives 0 to 999 and the modulo folds it onto 0..8; because FADE_IN
		// is replaced, FROM_BOTTOM comes up about twice as often as each other type.
		int result = (int) (Math.random() * 1000);
		result %= ANIMATION_TYPE_COUNT;
		// fading is never picked at random
		if (result == FADE_IN) {
			result = FROM_BOTTOM;
		}
		return result;
	}
	
	private void createAnimations(int animationType, final View viewOut) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The smaller screen side scales the camera distance passed to the rotations below.
		int minSize = Math.min(dm.widthPixels, dm.heightPixels);
		
		int w = getWidth();
		int h = getHeight();

		// With NONE both animations are cleared, so switchToTheNext calls onGetOut at once instead
		// of animating.
		if (animationType == NONE) {
			aniIn = aniOut = null;
			return;
		}
		
		if (animationType == RANDOM) {
			animationType = getRandomAniType();
		}
		
		switch (animationType) {
		case FROM_LEFT:
			// Translations use this view's current size, so a switch before layout (size 0) moves
			// nothing; in each pair the incoming child starts one full size away and the outgoing
			// one leaves by the same distance in the same direction.
			aniIn = new TranslateAnimation(-w, 0, 0, 0);
			aniOut = new TranslateAnimation(0, w, 0, 0);
			break;
		case FROM_RIGHT:
			aniIn = new TranslateAnimation(w, 0, 0, 0);
			aniOut = new TranslateAnimation(0, -w, 0, 0);
			break;
		case FROM_TOP:
			aniIn = new TranslateAnimation(0, 0, -h, 0);
			aniOut = new TranslateAnimation(0, 0, 0, h);
			break;
		case FROM_BOTTOM:
			aniIn = new TranslateAnimation(0, 0, h, 0);
			aniOut = new TranslateAnimation(0, 0, 0, -h);
			break;
		case FADE_IN:
			aniIn = new AlphaAnimation(0f, 1f);
			aniOut = new AlphaAnimation(1f, 0f);
			break;
		case ROTATE_UP:
			float cy = h / 2f;
			
			// AnimationSet(true) makes the rotation and the translation share one interpolator, so
			// both progress in step.
			AnimationSet set = new AnimationSet(true);
            RotateXAnimation aniX = new RotateXAnimation(-90F, 0F, cy, 0F, 0F, false);
            // Integer arithmetic: with h 800 and minSize 1080, -6400 / 1080 truncates to -5.
            aniX.setCameraLocation(getContext(), -8 * h / minSize);
            set.addAnimation(aniX);
            set.addAnimation(new TranslateAnimation(0, 0, h, 0));
            aniIn = set;
			
			set = new AnimationSet(true);
            aniX = new RotateXAnimation(0F, 90F, cy, h, 0F, false);
            aniX.setCameraLocation(getContext(), -8 * h / minSize);
            set.addAnimation(aniX);
            set.addAnimation(new TranslateAnimation(0, 0, 0, -h));
            aniOut = set;
			break;
		case ROTATE_DOWN:
			cy = w / 2f;
			
			set = new AnimationSet(true);
            aniX = new RotateXAnimation(90F, 0F, cy, h, 0F, false);
            aniX.setCameraLocation(getContext(), -8 * h / minSize);
            set.addAnimation(aniX);
            set.addAnimation(new TranslateAnimation(0, 0, -h, 0));
            aniIn = set;
			
			set = new AnimationSet(true);
            aniX = new RotateXAnimation(0F, -90F, cy, 0F, 0F, false);
            aniX.setCameraLocation(getContext(), -8 * h / minSize);
            set.addAnimation(aniX);
            set.addAnimation(new TranslateAnimation(0, 0, 0, h));
            aniOut = set;
			break;
		case ROTATE_TO_LEFT:
			float cx = w / 2f;
			
			set = new AnimationSet(true);
            RotateYAnimation aniY = new RotateYAnimation(90F, 0F, 0F, cx, 0F, false);
            aniY.setCameraLocation(getContext(), -8 * w / minSize);
            set.addAnimation(aniY);
            set.addAnimation(new TranslateAnimation(w, 0, 0, 0));
            aniIn = set;
			
			set = new AnimationSet(true);
            aniY = new RotateYAnimation(0F, -90F, w, cx, 0F, false);
            aniY.setCameraLocation(getContext(), -8 * w / minSize);
            set.addAnimation(aniY);
            set.addAnimation(new TranslateAnimation(0, -w, 0, 0));
            aniOut = set;
			break;
		case ROTATE_TO_RIGHT:
			cx = w / 2f;
			
			set = new AnimationSet(true);
            aniY = new RotateYAnimation(-90F, 0F, w, cx, 0F, false);
            aniY.setCameraLocation(getContext(), -8 * w / minSize);
            set.addAnimation(aniY);
            set.addAnimation(new TranslateAnimation(-w, 0, 0, 0));
            aniIn = set;
			
			set = new AnimationSet(true);
            aniY = new RotateYAnimation(0F, 90F, 0F, cx, 0F, false);
            aniY.setCameraLocation(getContext(), -8 * w / minSize);
            set.addAnimation(aniY);
            set.addAnimation(new TranslateAnimation(0, w, 0, 0));
            aniOut = set;
			break;
		default:
			break;
		}
		
		// Both animations get the same duration and, when set, the same interpolator, so the
		// incoming and outgoing children stay in step.
		aniIn.setDuration(duration);
		aniOut.setDuration(duration);
		
		if (interpolator != null) {
			aniIn.setInterpolator(interpolator);
			aniOut.setInterpolator(interpolator);
		}
		
		aniOut.setAnimationListener(new Animation.AnimationListener() {
			
			// Captured when the animations are built, before the hardware layer is switched on, so
			// the end handler can restore the earlier layer type.
			private int oldLayerType = getLayerType();

			@Override
			public void onAnimationStart(Animation animation) {
				// The frame uses a hardware layer only while the exit animation runs.
				if (oldLayerType != View.LAYER_TYPE_HARDWARE) {
					setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The outgoing child's animation is cleared first; onGetOut and the layer restore
				// run in a posted task, after the current animation callback has returned.
				viewOut.clearAnimation();
				post(new Runnable() {

					@Override
					public void run() {
						onGetOut(viewOut);
						if (oldLayerType != getLayerType()) {
							setLayerType(oldLayerType, null);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Returns to the first child without animation: running animations are cleared, only index 0
	 * stays visible, and the stored animations are dropped before onReset runs.
	 */
	public void reset() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			v.clearAnimation();
			v.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
		}
		current = 0;
		aniIn = aniOut = null;
		onReset();
	}
	
	protected void onGetIn(View viewIn) {
		
	}
	
	protected void onGetOut(View viewOut) {
		
	}
	
	protected void onReset() {
		
	}
	
	/**
	 * Makes newIndex the visible child and hides the old one; it returns false and changes nothing
	 * when the index is already current or has no child, e.g. a one-child frame switching from 0
	 * to 0.
	 */
	private boolean setCurrent(int newIndex) {
		boolean result = false;
		if (current != newIndex) {
			View child = getChildAt(newIndex);
			if (child != null) {
				child.setVisibility(View.VISIBLE);
				child = getChildAt(current);
				if (child != null) {
					child.setVisibility(View.INVISIBLE);
				}
				current = newIndex;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Advances with wrap-around: with 3 children and current 2 the new index is 0. onGetIn runs
	 * before the animations are built; if none are built, onGetOut runs at once, otherwise it runs
	 * from the exit animation's end handler.
	 */
	public void switchToTheNext(int animationType) {
		int count = getChildCount();
		
		if (count == 0) {
			return;
		}
		
		// Taken before setCurrent changes current, so this is the child that leaves.
		View viewOut = getChildAt(current);
		int newIndex;
		if (current >= getChildCount() - 1) {
			newIndex = 0;
		}
		else {
			newIndex = current + 1;
		}

		if (setCurrent(newIndex)) {
			View viewIn = getChildAt(newIndex);
			onGetIn(viewIn);
			
			createAnimations(animationType, viewOut);
			if (aniIn == null || aniOut == null) {
				onGetOut(viewOut);
			}
			else {
				viewIn.startAnimation(aniIn);
				// No view goes out when child removals left current past the end.
				if (viewOut != null) viewOut.startAnimation(aniOut);
			}
		}
	}
}
