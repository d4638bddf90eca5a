/*
 * Extends a grid with four behaviours that share its scroll, layout and touch callbacks.
 * animateItemsOnNextLayout records which item sits at which child index, and the next onLayout
 * starts a per-child animation from an ItemAnimationCreator or from getItemAnimation. That default
 * slides moved items from their old slot and gives new items an animation loaded from a resource.
 * An internal scroll listener forwards to the client listener and, when enabled, bounces the
 * children after a fling reaches an end. Touch dispatch reports taps on empty space, and
 * invokeAutoScroll with clearAutoScroll drives repeated scrolling near the top or bottom edge.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ss.utils.U;

import java.util.HashMap;

public class AnimateGridView extends GridView {
	
	public static final long DURATION_ITEM_ANIMATION = 300;
	
	private ItemAnimationCreator aniCreator = null;
	private OnEmptySpaceClickListener onEmptySpaceClickListener = null;
	/**
	 * Maps each visible item, or its id from idMapper, to the child index it had when recorded;
	 * filled by animateItemsOnNextLayout and emptied once the animations start.
	 */
	private HashMap<Object, Integer> prevIndex = new HashMap<Object, Integer>();
	/**
	 * Set by animateItemsOnNextLayout and consumed by the next onLayout, so a recording animates
	 * one layout only.
	 */
	private boolean animateItems = false;
	private long duration = DURATION_ITEM_ANIMATION;
	private ItemIdMapper idMapper;
	private OnScrollListener onScrollListener;
	private boolean elasticEnabled;
	
	public AnimateGridView(Context context) {
		super(context);
		onCreate();
	}
	
	public AnimateGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}
	
	public AnimateGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}
	
	public void setElasticOverscrollEnabled(boolean enabled) {
		elasticEnabled = enabled;
	}
	
	private void onCreate() {
		elasticEnabled = false;
		// The internal listener is installed through super because setOnScrollListener is
		// overridden to only store the client listener, which this one forwards to.
		super.setOnScrollListener(new OnScrollListener() {
			private int scrollState;
			// Last first-visible position, first-child top, event time and speed in pixels per
			// millisecond, kept between scroll callbacks to estimate fling speed.
			private float lastPosition;
			private int lastOffset;
			private long lastEventTime;
			private float velocity;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
				this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (!elasticEnabled) {
					return;
				}
				
				View child = getChildAt(0);
				long t = System.currentTimeMillis();
				int offset = child != null ? child.getTop() : 0;
				float v = velocity;
				// Speed is rows moved times child height plus the change in the first child's top,
				// over elapsed ms: with 3 columns, height 100, first item 6 to 9 and top -20 to
				// -50, (100*3/3 + 30) / 13 ms = 10 pixels per ms. The first event only records a
				// baseline.
				if (lastEventTime > 0L && child != null) {
					velocity = (child.getHeight() * (firstVisibleItem - lastPosition)) / getNumColumns();
					velocity += lastOffset - offset;
					velocity /= (t - lastEventTime);
				}
				lastEventTime = t;
				lastPosition = firstVisibleItem;
				lastOffset = offset;
				
				// No bounce while the finger drags the list, when neither end is reached, or below
				// 0.1 pixels per ms.
				if (child == null || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					return;
				}
				
				if (!(isScrolledToTop() || isScrolledToBottom())) {
					return;
				}
				
				if (Math.abs(velocity) < 0.1f) {
					return;
				}
				
				// bounce the visible children in proportion to the fling speed
				int maxOffset = (int)Math.abs((v*0.3f + velocity*0.7f) * 50f);
				int myHeight = getHeight();
				// Blend of the previous and current speed, scaled by 50 and capped at half a child
				// height: with v 2, velocity 3 and child height 200, (0.6 + 2.1) * 50 = 135 is
				// capped to 100.
				maxOffset = Math.min(child.getHeight() / 2, maxOffset);
				long duration = 200;
				
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					child = getChildAt(i);
					if (child.getVisibility() == VISIBLE) {
						TranslateAnimation ani;
						// At the top (negative speed) each child starts pushed down by maxOffset
						// times its top over the view height, so lower children move further; at
						// the bottom children start pushed up in proportion to the space below
						// them, so upper children move further.
						if (velocity < 0) {
							ani = new TranslateAnimation(0, 0, child.getTop() * maxOffset / myHeight, 0);
						}
						else {
							ani = new TranslateAnimation(0, 0, -maxOffset * (myHeight - child.getBottom()) / myHeight, 0);
						}
						ani.setDuration(duration);
						child.startAnimation(ani);
					}
				}
			}
		});
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the listener instead of replacing the internal one, so elastic bouncing keeps
		// working while the caller still receives every scroll event.
		onScrollListener = l;
	}
	
	public void setItemIdMapper(ItemIdMapper mapper) {
		idMapper = mapper;
	}
	
	public void setItemAnimationCreator(ItemAnimationCreator creator) {
		aniCreator = creator;
	}
	
	public interface ItemAnimationCreator {
		Animation getItemAnimation(int childViewIndex);
	}
	
	public interface OnEmptySpaceClickListener {
		void onClick(AnimateGridView agv);
	}
	
	public void setOnEmptySpaceClickListener(
			OnEmptySpaceClickListener onEmptySpaceClickListener) {
		this.onEmptySpaceClickListener = onEmptySpaceClickListener;
	}
	
	private float touchslop;
	private float downX;
	private float downY;
	private boolean moved;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_DOWN records the point, a move beyond touch slop on either axis marks the gesture
		// as moved, and ACTION_UP fires the empty-space listener only for an unmoved touch whose
		// down point hits no item.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchslop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				if (onEmptySpaceClickListener != null
						&& pointToPosition((int)downX, (int)downY) == INVALID_POSITION) {
					onEmptySpaceClickListener.onClick(this);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchslop
					|| Math.abs(ev.getY() - downY) > touchslop)
			{ 
				moved = true;
			}
			break;
		}
		// The event is always passed on, so the grid's own clicks and scrolling still happen.
		return super.dispatchTouchEvent(ev);
	}
	
	public void animateItemsOnNextLayout() {
		animateItemsOnNextLayout(DURATION_ITEM_ANIMATION);
	}
	
	public void animateItemsOnNextLayout(long duration) {
		this.duration = duration;
		animateItems = true;
		prevIndex.clear();
		// Only children backed by an adapter position are recorded; if two visible items are equal
		// or map to the same id, the later child index wins.
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			if (position < getAdapter().getCount()) {
				Object item = getAdapter().getItem(position);
				if (idMapper != null) {
					item = idMapper.getId(item);
				}
				prevIndex.put(item, i);
			}
		}
	}
	
	public void clearLayoutAnimation() {
		animateItems = false;
		prevIndex.clear();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Child animations start only on the first layout after a recording; the flag is cleared
		// whether or not the bounds changed.
		if (animateItems) {
			if (changed) {
				// defer child animations until the new layout has been drawn
				AlphaAnimation ani = new AlphaAnimation(0f, 0f);
				ani.setDuration(0);
				ani.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation a) {
					}
					
					@Override
					public void onAnimationRepeat(Animation a) {
					}
					
					@Override
					public void onAnimationEnd(Animation a) {
						startChildAnimations();
					}
				});
				startAnimation(ani);
			}
			else {
				startChildAnimations();
			}
			animateItems = false;
		}
	}
	
	/**
	 * Each child gets the creator's animation when it returns one, otherwise the default from
	 * getItemAnimation; the recording is cleared afterwards, so getItemAnimation sees it only
	 * during this pass.
	 */
	private void startChildAnimations() {
		for (int i = 0; i < getChildCount(); i++) {
			Animation ani = null;
			if (aniCreator != null) {
				ani = aniCreator.getItemAnimation(i);
			}
			if (ani == null) {
				ani = getItemAnimation(i);
			}
			if (ani != null) {
				getChildAt(i).startAnimation(ani);
			}
		}
		prevIndex.clear();
	}
	
	/**
	 * Builds the default for child i from the recording: an unrecorded item gets the resource
	 * animation, an item at its old index gets none, and a moved item slides from its previous
	 * slot, with durations passed through U.scaleDuration.
	 */
	public Animation getItemAnimation(int i) {
		int position = getFirstVisiblePosition() + i;
		Object item = getAdapter().getItem(position);
		if (item == null) {
			return null;
		}
		if (idMapper != null) {
			item = idMapper.getId(item);
		}
		if (!prevIndex.containsKey(item)) {
			Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.l_kit_enter_from_back);
			ani.setDuration(U.scaleDuration(getContext(), duration));
			return ani;
		}
		int prev = prevIndex.get(item);
		if (prev != i) {
			Animation ani;
			View prevChild = getChildAt(prev);
			View child = getChildAt(i);
			
			// With no child at the old index the item came from off screen, so its start is
			// inferred from where it landed: first column of a top row from the last column one
			// row above, other top-row cells from one cell left, the last column from the left
			// edge one row below, anything else from one cell right.
			if (prevChild == null && child != null) {
				if (child.getTop() <= 0) {
					if (child.getLeft() == getPaddingLeft()) {
						ani = new TranslateAnimation(child.getWidth() * (getNumColumns() - 1), 
								0, -child.getHeight(), 0);
					}
					else {
						ani = new TranslateAnimation(-child.getWidth(), 0, 0, 0);
					}
				}
				else if (child.getRight() == getWidth() - getPaddingRight()) {
					ani = new TranslateAnimation(-child.getLeft(),
							0,
							child.getBottom() - child.getTop(),
							0);
				}
				else {
					ani = new TranslateAnimation(
							child.getRight() - child.getLeft(), 0,
							0,
							0);
				}
				
				Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
						android.R.interpolator.decelerate_cubic);
				ani.setInterpolator(interpolator);
				
				ani.setDuration(U.scaleDuration(getContext(), duration));
				return ani;
			}
			
			// Otherwise the child slides from where the child now at its old index sits, which
			// marks that slot's place after layout.
			if (child != null){
				Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
						android.R.interpolator.decelerate_cubic);
				ani =  new TranslateAnimation(
						prevChild.getLeft() - child.getLeft(), 0,
						prevChild.getTop() - child.getTop(), 0);
				ani.setInterpolator(interpolator);
				ani.setDuration(U.scaleDuration(getContext(), duration));
				return ani;
			}
		}
		return null;
	}
	
	private static final long AUTO_SCROLL_DELAY = 700;
	
	/**
	 * Repeats every AUTO_SCROLL_DELAY ms until removed: downward it scrolls one child height;
	 * upward it brings the row above the first fully visible one to the top, or scrolls one child
	 * height when that position is invalid or in the first row.
	 */
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (scrollDown) {
				smoothScrollBy(getChildAt(0).getHeight(), 400);
			}
			else {
				int fullyVisible = getFirstFullyVisiblePosition();
				if (fullyVisible == INVALID_POSITION || fullyVisible < getNumColumns()) {
					smoothScrollBy(-getChildAt(0).getHeight(), 400);
				}
				else {
					fullyVisible -= getNumColumns();
					smoothScrollToPositionFromTop(fullyVisible, 0, 400);
				}
			}
			postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};
	
	private boolean autoScrollPosted = false;
	private boolean scrollDown = false;
	private int[] location = new int[2];
	
	public boolean isScrolledToTop() {
		// An empty grid counts as scrolled to both the top and the bottom.
		return getChildCount() == 0 
				|| (getFirstVisiblePosition() == 0 
				&& getChildAt(0).getTop() >= getPaddingTop());
	}
	
	public boolean isScrolledToBottom() {
		// The extra pixel lets the last child end one pixel past the bottom padding and still
		// count as at the bottom.
		return getChildCount() == 0 
				|| (getLastVisiblePosition() == getAdapter().getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom() + 1);
	}
	
	public void smoothScrollToTop() {
		if (getChildCount() > 0) {
			setSelection(0);
			smoothScrollToPosition(0);
		}
	}
	
	/**
	 * A first row partly above the top moves the answer one row down, e.g. 4 columns with first
	 * visible 8 gives 12; if that passes the last visible position the result is INVALID_POSITION.
	 */
	public int getFirstFullyVisiblePosition() {
		if (getChildCount() > 0) {
			int fullyVisible = getFirstVisiblePosition();
			if (fullyVisible == INVALID_POSITION) {
				return INVALID_POSITION;
			}
			if (getChildAt(0).getTop() < 0) {
				fullyVisible += getNumColumns();
			}
			if (fullyVisible > getLastVisiblePosition()) {
				fullyVisible = INVALID_POSITION;
			}
			return fullyVisible;
		}
		return INVALID_POSITION;
	}
	
	/**
	 * y is a screen coordinate compared with the view's on-screen top. Within half a child height
	 * of the top padding with content above, an upward scroll is scheduled; near the bottom with
	 * items below, a downward one; elsewhere the pending scroll is cancelled. A change of
	 * direction reposts the task and restarts the 700 ms delay, while repeated calls in the same
	 * zone leave it untouched.
	 */
	public void invokeAutoScroll(int y) {
		if (getChildCount() == 0) {
			return;
		}
		getLocationOnScreen(location);
		if ((getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < 0)
				&& y <= location[1] + getPaddingTop() + getChildAt(0).getHeight() / 2)
		{
			if (!autoScrollPosted) {
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
				autoScrollPosted = true;
			}
			else if (scrollDown){
				removeCallbacks(autoScroll);
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			scrollDown = false;
		}
		else if (getLastVisiblePosition() < getAdapter().getCount() - 1
				&& y >= location[1] + getHeight() - getPaddingBottom()
				- getChildAt(0).getHeight() / 2)
		{
			if (!autoScrollPosted) {
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
				autoScrollPosted = true;
			}
			else if (!scrollDown){
				removeCallbacks(autoScroll);
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			scrollDown = true;
		}
		else {
			if (autoScrollPosted) {
				removeCallbacks(autoScroll);
				autoScrollPosted = false;
			}
		}
	}
	
	/**
	 * Cancels the repeating scroll and resets the flag, so the next invokeAutoScroll schedules it
	 * anew.
	 */
	public void clearAutoScroll() {
		removeCallbacks(autoScroll);
		autoScrollPosted = false;
	}
}
