/*
 * Draws a percentage ring. A thin track in color2 covers the part not yet done, and a thicker
 * color1 arc sweeps clockwise from the top for value percent.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressView extends View {
	
	private int color1= Color.WHITE;
	private int color2= Color.LTGRAY;
	private int value = 25;
	
	private Paint paint= new Paint();
	private RectF oval= new RectF();
	
	public ArcProgressView(Context context) {
		super(context);
	}

	public ArcProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setColor(int color1, int color2) {
		this.color1= color1;
		this.color2= color2;
		invalidate();
	}
	
	public void setValue(int v) {
		value= v;
		invalidate();
	}
	
	public void setNull() {
		value= 0;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(color2);
		
		// Dividing by 2.75 instead of 2 leaves room for the stroke. Example: a 110x100 view gives
		// r ≈ 36.4 and a stroke ≈ 3.6.
		float r = Math.min(getWidth(), getHeight()) / 2.75f;
		float cx= getWidth() >> 1;
		float cy= getHeight() >> 1;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		
		// Values above 100 are capped. Example: value 25 gives a 90° sweep, and the track is drawn
		// with -270°, counterclockwise from the top, over the remaining three quarters.
		float sweep= Math.min(100, value) * 360f / 100f;
		canvas.drawArc(oval, -90f, sweep - 360f, false, paint);
		
		paint.setStrokeWidth(r / 10);
		paint.setColor(color1);
		canvas.drawArc(oval, -90f, sweep, false, paint);
	}

}
