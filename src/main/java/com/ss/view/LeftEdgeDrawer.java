/*
 * Slides a left-side panel in over a content view as horizontal drags arrive through onTouchEvent,
 * then animates to fully open or fully closed. A GestureDetector tracks the drag, and once it
 * passes the touch slop, offsetX (clamped between 0 and the panel width) drives updateScrollX,
 * which scrolls both views. finishSwiping picks a side by the sign of its argument, resets both
 * scrolls and plays the remaining distance as TranslateAnimations, setting offsetX to the target
 * at once. open and close start the same ends from code and do nothing while an animation runs.
 */
package com.ss.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class LeftEdgeDrawer {
	private View leftView;
	private View contentView;
	private int offsetX;
	private Runnable open;
	private Runnable closed;
	/**
	 * Milliseconds for a full-width move; a partial move gets a proportional share.
	 */
	private long duration = 400;
	private int downX;	
	private boolean swiping;
	private boolean fling;
	private boolean animating;
	
	private GestureDetector gestureDetector;
	private int touchSlop;
	/**
	 * offsetX at the last touch-down, so a new drag continues from where the panel was, not from
	 * closed.
	 */
	private int offsetXOnDown;
	
	public LeftEdgeDrawer(Context context, View left, View current, Runnable onOpen, Runnable onClosed) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			private long prevT;
			private float prevX;
			// Horizontal speed in pixels per second, measured between successive onScroll calls.
			private float vX;
			@Override
			public boolean onDown(MotionEvent e) {
				swiping = fling = false;
				prevT = System.currentTimeMillis();
				prevX = e.getRawX();
				vX = 0;
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (swiping) {
					fling = true;
					float t = 1;
					// Projects the finger one second ahead at the measured speed, so a quick flick
					// outweighs a short distance: start 100, now 80 and speed 500 give 480, which
					// opens.
					float dx = e2.getRawX() + vX * t - e1.getRawX();
					finishSwiping((int) dx);
				}
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				long t = System.currentTimeMillis();
				float dt = t - prevT;
				// dt is in milliseconds, so 10 px in 20 ms gives 500 px/s; a zero dt keeps the
				// previous speed rather than dividing by zero.
				if (dt > 0) vX = (e2.getRawX() - prevX) / dt * 1000;
				prevX = e2.getRawX();
				prevT = t;
				int dx = (int)(e2.getRawX() - e1.getRawX());
				// Once past the slop, the drag stays a swipe until finishSwiping clears the flag.
				if (!swiping && Math.abs(dx) >= touchSlop) {
					swiping = true;
				}
				if (swiping) {
					offsetX = Math.max(0, Math.min(leftView.getWidth(), offsetXOnDown + dx));
					updateScrollX();
				}
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap with no swipe animates toward the open state.
				finishSwiping(1);
				return true;
			}
			
		});
		
		leftView = left;
		contentView = current;
		open = onOpen;
		closed = onClosed;
		offsetX = 0;
		updateScrollX();
	}
	
	public void setDuration(long millis) {
		duration = millis;
	}
	
	private void finishSwiping(int dx) {
		swiping = false;
		// An unmeasured panel would make the durations divide by zero, so nothing is animated.
		if (leftView.getWidth() == 0) return;
		
		animating = true;
		
		if (dx > 0) {
			leftView.scrollTo(0, leftView.getScrollY());
			contentView.scrollTo(0, contentView.getScrollY());
			// Only the remaining distance is timed: width 300, offset 150 and duration 400 give
			// 200 ms.
			long animDuration = duration * (leftView.getWidth() - offsetX) / leftView.getWidth();
			TranslateAnimation ani = new TranslateAnimation(-leftView.getWidth() + offsetX, 0, 0, 0);
			ani.setDuration(animDuration);
			leftView.startAnimation(ani);
			
			TranslateAnimation ani1 = new TranslateAnimation(offsetX, leftView.getWidth(), 0, 0);
			ani1.setDuration(animDuration);
			ani1.setFillAfter(true);
			ani1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if (open != null) {
						contentView.post(new Runnable() {
							@Override
							public void run() {
								// After the animation, the content is moved by scrolling and its
								// fill-after translation is dropped, so the open position stays
								// without a running animation.
								contentView.scrollTo(-leftView.getWidth(), contentView.getScrollY());
								contentView.clearAnimation();
							}
						});
						open.run();
					}
				}
			});
			contentView.startAnimation(ani1);
			offsetX = leftView.getWidth();
		} else {
			long animDuration = duration * offsetX / leftView.getWidth();

			leftView.scrollTo(0, leftView.getScrollY());
			contentView.scrollTo(0, contentView.getScrollY());
			
			TranslateAnimation ani = new TranslateAnimation(offsetX - leftView.getWidth(), -leftView.getWidth(), 0, 0);
			ani.setDuration(animDuration);
			ani.setFillAfter(true);
			leftView.startAnimation(ani);
			
			TranslateAnimation ani1 = new TranslateAnimation(offsetX, 0, 0, 0);
			ani1.setDuration(animDuration);
			ani1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if (closed != null) {
						contentView.post(closed);
					}
				}
			});
			contentView.startAnimation(ani1);
			// Cleared right away too, so a touch-down after closing starts from the closed position.
			offsetX = 0;
		} 
	}

	private void updateScrollX() {
		// Before layout the panel width is 0, so the content width is used instead to push the
		// panel out of view.
		leftView.scrollTo(leftView.getWidth() == 0 ? contentView.getWidth() - offsetX : leftView.getWidth() - offsetX, leftView.getScrollY());
		contentView.scrollTo(-offsetX, contentView.getScrollY());
	}
	
	public void onTouchEvent(MotionEvent ev) {
		// The detector runs first so that a fling sets its flag before ACTION_UP is checked below,
		// and finishSwiping is not called twice.
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)ev.getRawX();
			offsetXOnDown = offsetX;
			// Stopping an animation jumps straight to its end state, because offsetX was already
			// set to the target when it began.
			leftView.clearAnimation();
			contentView.clearAnimation();
			updateScrollX();
			animating = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!fling && swiping) finishSwiping((int)ev.getRawX() - downX);
			break;
		}
	}
	
	public void open() {
		if (animating) return;
		// Posted, so it runs after pending layout, when the panel width is known.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				finishSwiping(1);
			}
		});
	}
	public void close(boolean animate) {
		if (animating) return;
		if (animate) {
			finishSwiping(-1);
		} else {
			leftView.clearAnimation();
			contentView.clearAnimation();
			contentView.scrollTo(0, contentView.getScrollY());
			offsetX = 0;
			// Scrolls the panel out of sight too.
			updateScrollX();
			if (closed != null) closed.run();
		}
	}
}
