/*
 * Extends AnimateGridView with a bottom-edge effect and row snapping. drawChild shrinks and shifts
 * any child cut by the bottom padding edge. While the grid scrolls, draw adds a gradient shadow
 * over an overflowing last child, plus an optional fade at the top. onCreate installs a scroll
 * listener that tracks scrollState and sets shouldSnap when scrolling goes idle on a partial row;
 * computeScroll then posts the snap runnable, which smooth-scrolls to a whole row. Outside code
 * must use setOnScrollListenerEx, because setOnScrollListener is blocked after construction, and
 * each touch down cancels a pending snap.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;

/**
 * <p>滚动时, 底部被截断的条目带有渐变阴影和缩放效果; 停止滚动时自动对齐到整行.</p>
 *
 */
public class SnapGridView extends AnimateGridView {
	
	/**
	 * Set when scrolling goes idle on a partial row; computeScroll consumes it, posting snap once
	 * and clearing it.
	 */
	private boolean shouldSnap;
	
	/**
	 * When true, draw renders into a save layer and erases a gradient strip at the top unless the
	 * grid is scrolled to the top.
	 */
	private boolean fadingTop;
	
	/**
	 * Set through drawChildSafely; makes draw and drawChild isolate drawing in offscreen layers
	 * instead of clipping.
	 */
	private boolean useSaveLayer = false;
	
	/**
	 * Set by onOverScrolled and cleared on every onScroll callback; while true the snap runnable
	 * does nothing.
	 */
	private boolean scrolledToBottom = false;
	
	/**
	 * Last state reported to the internal scroll listener; draw shows the bottom shadow only while
	 * it is not idle.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * First visible position captured when scrolling went idle; snap scrolls to it or to the row
	 * after it.
	 */
	private int snapTo;

	private Paint paint;
	
	/**
	 * DST_OUT removes destination pixels in proportion to the source alpha, so the gradient paint
	 * fades the top edge instead of painting over it.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	
	private boolean disableCustomAnimation;
	
	/**
	 * Listener given to setOnScrollListenerEx; the internal listener forwards every callback to it
	 * after updating its own state.
	 */
	private AbsListView.OnScrollListener onScrollListener;
	
	/**
	 * Becomes true at the end of onCreate, so later setOnScrollListener calls cannot replace the
	 * internal listener.
	 */
	private boolean scrollListenerDisabled;
	
	private boolean disableSnapScroll;
	
	/**
	 * A horizontal drag beyond five times this slop while idle cancels the grid's own touch
	 * handling.
	 */
	private int touchSlop;
	
	private float downX;
	
	/**
	 * Keeps the synthetic cancel to one per gesture; reset on ACTION_DOWN.
	 */
	private boolean cancelled;
	
	public SnapGridView(Context context) {
        super(context);
        onCreate();
    }

    public SnapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public SnapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }
    
	/**
	 * On API 23 and later, with snapping on, a scroll-to-position request becomes a row-aligned
	 * selection: row 3 with 4 columns selects item 12. The action counts as handled even when the
	 * row argument is missing.
	 */
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& !disableSnapScroll
			&& action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION.getId()) {
			
			int row = arguments.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_ROW_INT, -1);
			
			if(row >= 0) {
				setSelection(getNumColumns() * row);
			}
			
			return true;
		}
		
		return super.performAccessibilityAction(action, arguments);
	}
	
	/**
     * 禁用滚动对齐效果(默认启用滚动对齐)
     */
	public void setSnapScrollDisabled(boolean disabled) {
		this.disableSnapScroll = disabled;
	}
    
    /**
     * 禁用自定义的渲染动画(默认启用自定义渲染)
     */
    public void setCustomAnimationDisabled(boolean disabled) {
    	this.disableCustomAnimation = disabled;
    }
    
    /**
     * Integer dp to px, truncated: at 480 dpi, 5 dp gives 5 * 480 / 160 = 15.
     */
    private static int PixelFromDP(final Context context, int DP) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return (DP * m.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
    
    /**
     * Built once; the gradient runs from opaque at y=0 to transparent at 5 dp and is clamped
     * beyond, so callers translate the canvas to place the strip.
     */
    private Paint getPaint() {
    	if(paint == null) {
	    	paint = new Paint();
	        paint.setAntiAlias(true);
	        LinearGradient gradient = new LinearGradient(0, 0, 0, PixelFromDP(getContext(), 5), 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
	        paint.setShader(gradient);
    	}
        return paint;
    }
    
    @Override
    public void draw(Canvas canvas) {
        int count = 0;
        if(disableCustomAnimation) {
        	if(useSaveLayer) count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        	super.draw(canvas);
        	if(useSaveLayer) canvas.restoreToCount(count);
        }
        else {
	        // The layer makes the DST_OUT strip erase only the grid's own pixels, not whatever
	        // lies beneath the view.
	        if(fadingTop) count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
	        super.draw(canvas);
	        
	        // An index of -1 on an empty grid yields null, which the shadow condition checks.
	        View child = getChildAt(getChildCount() - 1);
	        float shadowHeight = PixelFromDP(getContext(), 5);
	        // The bottom edge of the content, in the children's coordinates.
	        int H = getHeight() - getPaddingBottom();
	        Paint paint = getPaint();
	
	        if(fadingTop && !isScrolledToTop()) {
	        	paint.setAlpha(255);
	        	// The xfermode is set on each use because the same paint is drawn without it for
	        	// the bottom shadow.
	        	paint.setXfermode(xfermode);
	        	canvas.drawRect(0, 0, getWidth(), shadowHeight, paint);
	        }
	        if(fadingTop) canvas.restoreToCount(count);
	        
	        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE
	        		&& child != null
	        		&& (child.getBottom() > H)) {
	        	canvas.save();
	        	// Translating to the last child's top lays the strip across that child's top edge.
	        	canvas.translate(0, child.getTop());
	        	paint.setXfermode(null);
	        	// Alpha grows with how far the last child overflows H. It reaches full at one
	        	// twentieth of the child's height (at least 1 px) and is capped at 160. For a 200 px
	        	// child, 5 px of overflow gives 5 * 255 / 10 = 127, then 127 * 160 / 255 = 79.
	        	paint.setAlpha(Math.min(255, Math.max(0, child.getBottom() - H) * 255 / Math.max(1, child.getHeight()/20)) * 160 / 255);
	        	canvas.drawRect(0, 0, getWidth(), shadowHeight, paint);
	        	canvas.restore();
			}
        }
    }
    
    public void drawChildSafely(boolean safeDraw) {
    	this.useSaveLayer = safeDraw;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	boolean res;
    	// Only a child straddling the bottom content edge is clipped, shifted and scaled; other
    	// children draw normally, except the layer case for a child above the top.
    	if(child.getBottom() > getHeight() - getPaddingBottom() && child.getTop() < getHeight() - getPaddingBottom()) {
    		int W = getWidth() - getPaddingLeft() - getPaddingRight();
	    	// The bottom edge of the content, where the child is clipped.
	    	int H = getHeight() - getPaddingBottom();
	    	
	    	canvas.save();
	    	int count = 0;
	    	// Layer mode, also forced on API 18, bounds drawing by an offscreen layer instead of
	    	// clipRect; both keep the child above H.
	    	if(useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), H, null, Canvas.ALL_SAVE_FLAG);
	    	else canvas.clipRect(getPaddingLeft(), child.getTop(), getWidth() - getPaddingRight(), H);
    		
    		if(!disableCustomAnimation) {
	    		// Moves the child up so its bottom sits on H: a child overflowing by 30 px rises
	    		// 30 px and its lower part shows.
	    		canvas.translate(0, H - child.getBottom());
	    		
	    		// Scale is the visible fraction, floored at 0.95: 196 px visible of 200 gives
	    		// 0.98, and 100 px gives 0.95.
	    		float scale = Math.max(0.95f, (float)(H - child.getTop()) / child.getHeight());
	    		// Pivot is the middle of the content width and of the visible part.
	    		canvas.scale(scale, scale, W/2, (child.getTop() + H)/2);
    		}
    		
    		res = super.drawChild(canvas, child, drawingTime);
    		// The layer is restored before the outer save so the saves unwind in order.
    		if(useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) canvas.restoreToCount(count);
    		canvas.restore();
    	}
    	else if((useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) && child.getTop() < 0){
    		int count = canvas.saveLayer(child.getLeft(), 0, child.getRight(), child.getBottom(), null, Canvas.ALL_SAVE_FLAG);
	        res = super.drawChild(canvas, child, drawingTime);
	        canvas.restoreToCount(count);
    	}
    	else {
    		res = super.drawChild(canvas, child, drawingTime);
    	}
    	return res;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l) {
    	if(scrollListenerDisabled) {
    		Log.e("SnapGridView", "setOnScrollListener() is disabled! Use setOnScrollListenerEx() instead.");
    	}
    	else super.setOnScrollListener(l);
    }
    
    public void setOnScrollListenerEx(OnScrollListener l) {
    	this.onScrollListener = l;
    }
    
	/**
	 * Called by each constructor after super; a second call only logs, because setOnScrollListener
	 * is already blocked.
	 */
	public void onCreate() {
        
        this.fadingTop = false;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any movement clears the end flag; onOverScrolled sets it again when the list
				// hits its end.
				scrolledToBottom = false;
				if(onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    switch (scrollState) {
			    case OnScrollListener.SCROLL_STATE_IDLE:
			    	SnapGridView.this.invalidate();

			    	// Snap only when content remains below: items past the last visible one, or a
			    	// last child cut by the bottom padding.
			    	if(getLastVisiblePosition() < getAdapter().getCount() - 1 || getChildAt(getChildCount() - 1).getBottom() > getHeight() - getPaddingBottom()) {
				    	if(!disableSnapScroll) {
				    		snapTo = view.getFirstVisiblePosition();
				            shouldSnap = true;
				    	}
			    	}
			        break;
			    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			        // A new finger drag drops a snap that has not been posted yet.
			        shouldSnap = false;
			        break;
			    }
			    // Stored after the switch, so the redraw requested above sees idle and drops the
			    // shadow.
			    SnapGridView.this.scrollState = scrollState;
			    if(onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}
        });
        scrollListenerDisabled = true;
	}

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        // A non-negative or clamped vertical overscroll marks the end, so the pending snap is
        // skipped.
        if (scrollY >= 0 || clampedY) {
            scrolledToBottom = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
    
    /**
     * This method is to specify to fade the top edge of the SnapGridView or not.<br />
     */
    public void setFadingTopEdgeEnabled(boolean enabled) {
    	fadingTop = enabled;
    }

    /**
     * Status code as the same as OnScrollListener.
     * @see AbsListView.OnScrollListener
     */
    public int getScrollState() {
        return scrollState;
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Posting defers the snap past the current scroll computation; clearing the flag keeps it
        // to one post.
        if (shouldSnap) {
            post(snap);
            shouldSnap = false;
        }
    }

    private Runnable snap = new Runnable() {
		public void run() {
			View firstView = getChildAt(0);
			if (!scrolledToBottom
					&& firstView != null
					&& firstView.getTop() < 0) {
				// If the first child's midpoint is still on screen, scroll back to snapTo, else
				// one row forward: a 200 px child with top -120 has midY -20, so it goes to snapTo
				// + numColumns.
				int midY = (firstView.getTop() + firstView.getBottom()) / 2;
				smoothScrollToPositionFromTop(getSafeSnapTo(midY >= 0 ? snapTo : snapTo + getNumColumns()), 0, 100);
			}
		}
		private int getSafeSnapTo(int snapTo) {
			int count = getCount();
			// Clamps to the start of the last full row: with 23 items in 4 columns nomod is 20, so
			// 24 becomes 20; negatives become 0.
			int nomod = count - count % getNumColumns();
			return Math.max(0, Math.min(snapTo, nomod));
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.removeCallbacks(snap);
			cancelled = false;
			downX = ev.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// While idle, a horizontal move past five slops sends one ACTION_CANCEL to the grid's
			// own touch handling, then restores MOVE so super still dispatches the original event.
			if(!cancelled && getScrollState() == OnScrollListener.SCROLL_STATE_IDLE && Math.abs(ev.getRawX() - downX) > touchSlop * 5) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				onTouchEvent(ev);
				ev.setAction(MotionEvent.ACTION_MOVE);
				cancelled = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
    
}
