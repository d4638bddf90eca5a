/*
 * Turns touch events into a direction code such as "rd" and counts quick successive taps,
 * reporting both to a listener held by weak reference. onDispatchTouchEvent is the single entry
 * point: DOWN resets the stroke, MOVE and UP extend the code, and UP delivers it either inline or
 * through the handler, so initialize must be called before any event. The flags cancelled,
 * gesturePosted and tapCount connect that path to the cancel methods and to postSingleTapAction.
 */
package com.ss.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class Gesture {

	/**
	 * Each direction has its own bit so several can be blocked at once; blocking up and left gives
	 * cancelDirection 0x02 | 0x04 = 0x06.
	 */
	private static final int D_DOWN = 0x01, D_UP = 0x02, D_LEFT = 0x04, D_RIGHT = 0x08;
	private Runnable postedSingleTapAction;
	
	private Handler handler;
	private float touchSlop;
	private float threshold;
	private int tapDelay;

	private StringBuffer code = new StringBuffer();
	/**
	 * Last direction appended to code, or '0' when none has been recorded since the stroke began
	 * or ended.
	 */
	private char last = '0';
	/**
	 * Anchor in raw screen coordinates that movement is measured from.
	 */
	private float x, y;
	private boolean cancelled;
	private int cancelDirection; // 취소된 제스처 방향이 저장되어 있다.
	/**
	 * True while an onGesture runnable waits on the handler; postSingleTapAction then skips the
	 * tap.
	 */
	private boolean gesturePosted;
	private long lastUpTime;
	private int tapCount;
	private boolean callbackOnDispatchTouchEvent = false;
	
	public static interface GestureListener {
		boolean hasMultiTapAction();
		void onMultiTap(int tapCount);
		void onGesture(String code);
	}
	
	private WeakReference<GestureListener> refListener;
	/**
	 * threshold is the raw-pixel distance from the anchor that counts as a direction; multiTapTime
	 * is the window in ms for chaining taps and for delaying the multi-tap callback.
	 */
	public void initialize(Context context, Handler handler, float threshold, int multiTapTime, GestureListener listener) {
		this.handler = handler;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.threshold = threshold;
		this.tapDelay = multiTapTime;

		refListener = new WeakReference<GestureListener>(listener);
	}
	
	public float getThreshold() {
		return threshold;
	}
	
	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}
	
	public void setCallbackOnDispatchTouchEvent(boolean onDispatchTouchEvent) {
		callbackOnDispatchTouchEvent = onDispatchTouchEvent;
	}

	public void onDispatchTouchEvent(MotionEvent event) {
		boolean callOnGesture = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Leaving the touch slop disqualifies the touch as a tap; there is no break, so MOVE
			// continues into the direction code below.
			if (Math.abs(event.getRawX() - x) > touchSlop || Math.abs(event.getRawY() - y) > touchSlop) {
				tapCount = 0;
			}
		case MotionEvent.ACTION_UP:
			if (!cancelled) {
				final char c;
				float xDiff = Math.abs(event.getRawX() - x);
				float yDiff = Math.abs(event.getRawY() - y);
				// When both axes pass the threshold the larger wins: with threshold 50, 80 right
				// and 60 down gives 'r'.
				if (xDiff > threshold && yDiff > threshold) {
					if (xDiff > yDiff) {
						c = event.getRawX() > x ? 'r' : 'l';
					} else {
						c = event.getRawY() > y ? 'd' : 'u';
					}
				} else if (xDiff > threshold) {
					c = event.getRawX() > x ? 'r' : 'l';
				} else if (yDiff > threshold) {
					c = event.getRawY() > y ? 'd' : 'u';
				} else {
					c = 'x';
				}
				if (c != 'x' && !cancelled && isCanceledDirection(c)) {
					cancelGesture();
				} else if (c != 'x' && last != c) {
					code.append(c);
					last = c;
					x = event.getRawX();
					y = event.getRawY();
				} else {
					// Repeated or short moves only push the anchor further along the current
					// direction, so a turn is measured from the farthest point reached.
					switch (last) {
						case 'l': if (event.getRawX() < x) x = event.getRawX(); break;
						case 'r': if (event.getRawX() > x) x = event.getRawX(); break;
						case 'd': if (event.getRawY() > y) y = event.getRawY(); break;
						case 'u': if (event.getRawY() < y) y = event.getRawY(); break;
					}
				}
			}
			callOnGesture = event.getAction() == MotionEvent.ACTION_UP; 
			break;
		case MotionEvent.ACTION_DOWN: 
			gesturePosted = false;
			cancelDirection = 0x00;
			code.delete(0, code.length());
			x = event.getRawX();
			y = event.getRawY();
			last = '0';
			cancelled = false;
			// A DOWN within tapDelay of the last UP continues the sequence and drops any pending
			// single-tap action; otherwise the count restarts at 1.
			if (lastUpTime + tapDelay > System.currentTimeMillis()) {
				tapCount++;
				onEnterToMultiTap();
			} else {
				tapCount = 1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelGesture();
			return;
		default: return;
		}
		if (callOnGesture) {
			if (!cancelled && this.refListener != null && this.refListener.get() != null) {
				final String code = getCode();
				if (!TextUtils.isEmpty(code)) {
					Runnable r = new Runnable() {
						@Override public void run() {
							// cancelled is read again when the posted runnable runs, so
							// cancelGesture between UP and the handler turn still suppresses
							// onGesture.
							if (!cancelled && Gesture.this.refListener != null && Gesture.this.refListener.get() != null) {
								Gesture.GestureListener l = Gesture.this.refListener.get();
								l.onGesture(code);
								Log.d("Gesture", String.format("onGesture(%s)", code));
							}
							gesturePosted = false;
						}
					};
					if (callbackOnDispatchTouchEvent) {
						r.run();
					} else {
						gesturePosted = true;
						handler.post(r);
					}
				}
			}
			last = '0';
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastUpTime = System.currentTimeMillis();
			// Each further UP reschedules onMultiTap, so it fires once, tapDelay ms after the
			// final tap, with the full count.
			if (tapCount > 1) {
				handler.removeCallbacks(onMultiTap);
				handler.postDelayed(onMultiTap, tapDelay);
			}
		}
	}

	private boolean isCanceledDirection(char c) {
		return  c == 'd' && (cancelDirection & D_DOWN) == D_DOWN || 
				c == 'u' && (cancelDirection & D_UP) == D_UP ||
				c == 'l' && (cancelDirection & D_LEFT) == D_LEFT ||
				c == 'r' && (cancelDirection & D_RIGHT) == D_RIGHT;
	}
	
	/**
	 * If the code already holds the direction the stroke is cancelled at once; otherwise a later
	 * move that way cancels it. The mask is cleared on the next DOWN.
	 */
	public void cancelGestureWith(char direction) {
		switch (direction) {
			case 'd': cancelDirection |= D_DOWN; Log.d("Gesture", "cancelGestureWith(d)"); break;
			case 'u': cancelDirection |= D_UP; Log.d("Gesture", "cancelGestureWith(u)"); break;
			case 'l': cancelDirection |= D_LEFT; Log.d("Gesture", "cancelGestureWith(l)"); break;
			case 'r': cancelDirection |= D_RIGHT; Log.d("Gesture", "cancelGestureWith(r)"); break;
		}
		for (int i=0; i<this.code.length(); i++) {
			if (this.code.charAt(i) == direction) {
				cancelGesture();
				break;
			}
		}
	}
	
	/**
	 * cancelled stays true until the next DOWN, so getCode returns "" for the rest of the stroke.
	 */
	public void cancelGesture() {
		code.delete(0, code.length());
		cancelled = true;
		last = '0';
		Log.d("Gesture", "cancelGesture()");
	}
	
	public void cancelMultiTap() {
		handler.removeCallbacks(onMultiTap);
		tapCount = 0;
	}
	
	public String getCode() {
		return cancelled ? "" : code.toString();
	}
	
	public boolean isStarted() {
		return last != '0';
	}

	private Runnable onMultiTap = new Runnable() {
		@Override public void run() {
			if (refListener.get().hasMultiTapAction()) {
				refListener.get().onMultiTap(tapCount);
				Log.d("Gesture", "onMultiTap()");
			}
			tapCount = 0;
		}
	};
	
	private void onEnterToMultiTap() {
		clearPostedSingleTapAction();
	}
	
	/**
	 * Posted only for a first tap with no gesture pending; the tapDelay wait lets a second DOWN
	 * remove it when the listener has multi-tap actions.
	 */
	public void postSingleTapAction(Runnable action) {
		clearPostedSingleTapAction();
		if (tapCount < 2 && !gesturePosted) {
			postedSingleTapAction = action;
			handler.postDelayed(action, refListener.get().hasMultiTapAction() ? tapDelay : 0);
		}
	}
	
	public void clearPostedSingleTapAction() {
		if (postedSingleTapAction != null) {
			handler.removeCallbacks(postedSingleTapAction);
			postedSingleTapAction = null;
		}
	}
}
