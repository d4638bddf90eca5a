/*
 * Tints the drawn image with one of three colors depending on state: the focused color wins over
 * the pressed color, which wins over the normal color. The color is painted with SRC_ATOP, so it
 * only covers pixels that are already drawn. All three colors start at 0, which is transparent, so
 * nothing is tinted until a color is set.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColoredImageView extends ImageView {
    
    private int color,
    			colorF,
    			colorP;
    
    private boolean excludeBg= false;
    
    public ColoredImageView(Context context) {
        super(context);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getColored() {
		return color;
	}

	public void setColored(int color) {
		this.color = color;
		invalidate();
	}

	public int getFocusedColor() {
		return colorF;
	}

	public void setFocusedColor(int color) {
		colorF= color;
		invalidate();
	}
	
	public int getPressedColor() {
		return colorP;
	}

	public void setPressedColor(int color) {
		colorP= color;
		invalidate();
	}

	public void excludeBackground(boolean exclude) {
		excludeBg= exclude;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int c = isFocused() ? colorF : isPressed() ? colorP : color;
		// The background is already on the canvas when onDraw runs. Drawing the image in its own
		// layer keeps the tint off the background. A fully transparent color skips the layer.
		if (excludeBg && Color.alpha(c) > 0) {
			int saveCount= canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
			super.onDraw(canvas);
			canvas.drawColor(c, PorterDuff.Mode.SRC_ATOP);
			canvas.restoreToCount(saveCount);
		} else {
			super.onDraw(canvas);
			canvas.drawColor(c, PorterDuff.Mode.SRC_ATOP);
		}
	}

	
}
