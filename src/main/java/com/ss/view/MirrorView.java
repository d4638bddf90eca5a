/*
 * Paints a live, scaled copy of another view into this one by calling its draw on this view's
 * canvas, scaled to match this view's width or, optionally, its height. Each draw schedules
 * another after updateInterval, so the copy keeps refreshing while this view is visible. setView
 * forces one draw even when it is not.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MirrorView extends View{

    private View src;
    private boolean fitHeight = false;
    private long updateInterval = 1000;
    private boolean forceDraw = false;

    private static Rect dummy = new Rect();

    public MirrorView(Context context) {
        super(context);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView() {
        return src;
    }

    public void setView(View view) {
        src = view;
        forceDraw = true;
        invalidate();
    }

    public void setView(View view, boolean fitToHeight) {
        src = view;
        fitHeight = fitToHeight;
        forceDraw = true;
        invalidate();
    }

    public void setUpdateInterval(long ms) {
        updateInterval = ms;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When off screen and not forced, no further redraw is posted, so the refresh loop stops
        // until something invalidates again.
        if (src != null && (forceDraw || getGlobalVisibleRect(dummy))){
            canvas.save();
            int w = getWidth();
            int h = getHeight();
            int srcWidth = src.getWidth(), srcHeight = src.getHeight();
            if (srcWidth > 0 && srcHeight > 0) {
                // A width of 200 against a source width of 800 gives 0.25; a source with no size
                // is drawn unscaled.
                float scale = fitHeight ? h / (float) srcHeight : w / (float) srcWidth;
                canvas.scale(scale, scale);
                // Shifts by the source's scroll so that the part scrolled into view lands at this
                // view's origin.
                canvas.translate(-src.getScrollX(), -src.getScrollY());
            }
            src.draw(canvas);
            canvas.restore();
            postInvalidateDelayed(updateInterval);
        }
        forceDraw = false;
    }
}
