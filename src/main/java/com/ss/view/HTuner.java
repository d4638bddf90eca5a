/*
 * A horizontal Tuner. It draws ticks from lower to upper with a needle at position, and ticks near
 * the needle are drawn taller. Dragging in the bottom band, or pressing DPAD left or right while
 * focused, changes position; drag values are snapped by getTick. The range, interval, position,
 * sizes, colors and labels are inherited fields.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Locale;

public class HTuner extends Tuner {

	private int downX;
	private float touchSlop;
	private boolean moved;
			
	public HTuner(Context context) {
		super(context);
	}

	public HTuner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HTuner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    float W = getWidth()  - getPaddingLeft()  - getPaddingRight();		
	    float R = upper - lower;
	    float SPAN= W / 5;
	    float dyText= DpToPixel(10);
	    float h= needleSize / 8f;
	    float y= getHeight() - needleSize / 2;
	    
	    // position is clamped into the range for drawing. Example: lower 0, upper 10, W 500, left
	    // padding 20, position 4 gives a needle x (lhalf) of 220.
	    float x, dh, m, v = (position < lower) ? lower : ((position > upper) ? upper : position);
	    float lhalf= getPaddingLeft() + (v - lower) * W / R;
	    
	    paint.setColor(primeColor);
	    paint.setTextSize(textSize / 2f);
	    paint.setTextAlign(Paint.Align.CENTER);
	    // Each tick is counted from lower, so a fractional interval adds up no float error.
	    for(int k= 0; lower + k * interval <= upper; k++) {
	    	float val= lower + k * interval;
	    	x= getPaddingLeft() + (val - lower) / R * W;
	    	// Ticks at odd multiples of interval are shorter by h/2. Example: interval 1, val 3
	    	// gives dh = h/2.
	    	dh= ((int)(val / interval) % 2 == 0) ? 0 : (h / 2);
	    	// Within one SPAN (W/5) of the needle, a cosine-shaped bump scales the tick: m = 4 at
	    	// the needle and 1 at SPAN away.
	    	if (x > lhalf - SPAN && x <= lhalf) {
		    	m= 1 + (1 + (float) Math.sin(-Math.PI * (lhalf - x) / SPAN + Math.PI / 2)) * 3 / 2;		    		
    		} else if (x > lhalf && x < lhalf + SPAN){
		    	m= 1 + (1 + (float) Math.sin( Math.PI * (x - lhalf) / SPAN + Math.PI / 2)) * 3 / 2;		    		
    		} else {
		    	m= 1;    			    			
    		}
	    	
	    	canvas.drawLine(x, y - (h - dh) * m, x, y + (h - dh) * m, paint);
	    	// An end label is hidden when the value sits at that end, because the value text is
	    	// drawn there instead. The label string is built once and cached.
	    	if (val == lower && lower != v) {
	    		if (textLower == null)
	    			textLower= Integer.toString((int) lower);
	    		canvas.drawText(textLower, x, y - (h - dh) * m - dyText, paint);
	    	}
	    	if (val == upper && upper != v) {
	    		if (textUpper == null)
	    			textUpper= Integer.toString((int) upper);
	    		canvas.drawText(textUpper, x, y - (h - dh) * m - dyText, paint);
	    	}
	    }

	    paint.setColor(needleColor);
    	canvas.drawLine(lhalf, y - h * 4, lhalf, y + h * 4, paint);
	    
	    paint.setColor(primeColor);
	    paint.setTextSize(textSize);
	    // Whole values are printed without decimals; other values get two decimals in the default
	    // locale.
	    if ((int) v == v)
	    	canvas.drawText(Integer.toString((int) v), lhalf, y - 2 * h - dyText, paint);
	    else
	    	canvas.drawText(String.format(Locale.getDefault(), "%.2f", v), lhalf, y - 2 * h - dyText, paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			moved= (!isEditable() || !isClickable());
			
			this.downX= (int) event.getX();					
			int downY= (int) event.getY(); 
			// The press is only taken in a bottom band two needle sizes high. Returning false
			// elsewhere means the view gets no further events from that gesture.
			return (downY >= getHeight() - needleSize * 2);
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (moved == false && Math.abs(event.getX() - downX) > touchSlop)
				moved= true;
			if (moved) {
			    float W = getWidth()  - getPaddingLeft() - getPaddingRight();
			    float R = upper - lower;
			    // Maps x back into the range. Example: x 270, padding 20, W 500, range 0 to 10
			    // gives 5 before snapping.
			    float pos= getTick(lower + (event.getX() - getPaddingLeft()) / W * R);
				if (pos != position)
					setPosition(pos);
				setPressed(false);
				// break skips performClick and falls through to super.onTouchEvent.
				break;
			} else if (event.getAction() == MotionEvent.ACTION_UP && isClickable()) {
				performClick();
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Arrow keys only change the value while focused; otherwise they go to the default
		// handling.
		if (isFocused() == false)
			return super.onKeyDown(keyCode, event);
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (position <= lower)
				break;
			// If the snapped value is below position, the position moves there; otherwise it moves
			// one interval below the snapped value. At the lower bound the key falls through to
			// super.
			float v1= getTick(position);
			if (v1 < position) {
				setPosition(v1);
			} else {
				setPosition(v1 - interval);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (position >= upper)
				break;
			v1= getTick(position);
			// Mirrors the left case: it moves to the snapped value if that is higher, otherwise to
			// one interval above it. Returning true consumes the key.
			if (v1 > position) {
				setPosition(v1);
			} else {
				setPosition(v1 + interval);
			}
			return true;				
		}
		return super.onKeyDown(keyCode, event);
	}
}
