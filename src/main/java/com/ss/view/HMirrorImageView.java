/*
 * Draws its image mirrored left to right.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HMirrorImageView extends ImageView {

	public HMirrorImageView(Context context) {
		super(context);
	}

	public HMirrorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HMirrorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling x by -1 around the center flips everything super.onDraw paints. The center is
		// computed with integer division.
		canvas.scale(-1f, 1f, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);		
	}
	
}
