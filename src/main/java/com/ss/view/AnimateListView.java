/*
 * A ListView that animates rows across a data change and auto-scrolls while a pointer is near its
 * top or bottom edge. Before changing the data, the caller runs animateItemsOnNextLayout, which
 * records each visible item's child index. The next onLayout compares the new rows against that
 * record: moved rows slide in from their old place, and rows that were not recorded play an enter
 * animation. invokeAutoScroll takes a screen y coordinate and starts a repeating runnable that
 * scrolls one row every 700 ms. The runnable stops when the pointer leaves the edge zone or when
 * clearAutoScroll is called.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.ss.utils.U;

import java.util.HashMap;

public class AnimateListView extends ListView {

	public static final long DURATION_ITEM_ANIMATION	= 300;	//ms
	
	private ItemIdMapper idMapper;	
	/**
	 * Keys are the items themselves, or their idMapper ids; values are child indexes, where 0 is
	 * the first visible row. If two items share an id, the later one overwrites the earlier.
	 */
	private HashMap<Object, Integer> 	prevIndex = new HashMap<Object, Integer>();
	private boolean animateItems = false;
	private long duration = DURATION_ITEM_ANIMATION; 
	private static final long AUTO_SCROLL_DELAY = 700;

	/**
	 * The runnable posts itself again at the end, so it repeats until removeCallbacks cancels it.
	 * It needs at least one child, because it reads getChildAt(0).
	 */
	private Runnable autoScroll = new Runnable() {
		public void run() {
			if (scrollDown) {
				smoothScrollBy(getChildAt(0).getHeight(), 400);
			} else {
				int pos = getFirstVisiblePosition();
				// At position 0, or when there is no valid position, there is no earlier row to
				// scroll to, so it scrolls back by one row height instead.
				if (pos == INVALID_POSITION || pos < 1) {
					smoothScrollBy(-getChildAt(0).getHeight(), 400);					
				} else {
					smoothScrollToPositionFromTop(pos - 1, 0, 400);
				}
			}
			postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};
	private boolean autoScrollPosted = false;
	private boolean scrollDown = false;
	
	public AnimateListView(Context context) {
		super(context);
	}

	public AnimateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemIdMapper(ItemIdMapper mapper) {
		idMapper = mapper;
	}
	
	public void animateItemsOnNextLayout() {
		animateItemsOnNextLayout(DURATION_ITEM_ANIMATION);
	}

	/**
	 * The adapter must already be set. Visible positions past the adapter count are not recorded.
	 */
	public void animateItemsOnNextLayout(long duration) {
		this.duration= duration;
		animateItems= true;
		prevIndex.clear();
		for(int i=0; i<getChildCount(); ++i) {
			int pos = getFirstVisiblePosition() + i;
			if (pos < getAdapter().getCount()) {
				Object item= getAdapter().getItem(pos);
				if (idMapper != null)
					prevIndex.put(idMapper.getId(item),  i);
				else
					prevIndex.put(item,  i);					
			}
		}
	}
	
	public void clearLayoutAnimation() {
		animateItems= false;
		prevIndex.clear();
		for(int i=0; i<getChildCount(); ++i) {
			getChildAt(i).clearAnimation();
		}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (animateItems) {
			// If the list's own bounds changed, the child animations start from the end listener
			// of a zero-length alpha animation on the list itself instead of starting at once.
			if (changed) {
				Animation ani = new AlphaAnimation(0,0);
				ani.setDuration(0);
				ani.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						startChildAnimations();
					}
				});
				startAnimation(ani);
			} else {
				startChildAnimations();
			}
			// The flag lasts for one layout only; another snapshot is needed before the next
			// animated layout.
			animateItems = false;
		}
	}
	
	private void startChildAnimations() {
		for(int i=0; i<getChildCount(); ++i) {
			Animation ani= getItemAnimation(i);
			if (ani != null) {
				getChildAt(i).startAnimation(ani);
			}
		}
		prevIndex.clear();
	}
	
	/**
	 * Rows not in the snapshot get the enter animation. Rows at the same index get none. Moved
	 * rows get a vertical slide. Example: a row that was at index 3 and is now at index 1 slides
	 * from the current top of child 3 back to its own top. If old index 5 has no child anymore and
	 * the row height is 100, it slides from 100*(5-1) = 400 pixels below.
	 */
	private Animation getItemAnimation(int i) {
		Animation ani;
		int pos = getFirstVisiblePosition() + i;
		Object item= getAdapter().getItem(pos);
		if (item != null) {						
			Object id= (idMapper != null) ? idMapper.getId(item) : item;
			if (prevIndex.containsKey(id) == false) {
				ani = AnimationUtils.loadAnimation(getContext(), R.anim.l_kit_enter_from_back);
				ani.setDuration(U.scaleDuration(getContext(), duration));
				return ani;
			} else {
				int prevPos = prevIndex.get(id);
				if (prevPos != i) {
					View prevView= getChildAt(prevPos);
					View currView= getChildAt(i);
					if (prevView == null && currView != null) {
						if (prevPos >= 0) {
							ani = new TranslateAnimation(0.f, 0.f, currView.getHeight() * (prevPos - i), 0.f);
						} else {							
							ani = AnimationUtils.loadAnimation(getContext(), R.anim.l_kit_enter_from_back);
						}
						Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
						ani.setInterpolator(interpolator);
						ani.setDuration(U.scaleDuration(getContext(), duration));
						return ani;
					} else if (currView != null) {
						Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
						ani = new TranslateAnimation(0.f, 0.f, prevView.getTop() - currView.getTop(), 0.f);
						ani.setInterpolator(interpolator);
						ani.setDuration(U.scaleDuration(getContext(), duration));
						return ani;
					}
				}
			}
		}
		// Returns null for a null item or a row whose index did not change.
		return null;
	}
	
	/**
	 * Returns INVALID_POSITION when there are no children. If the first row is cut off at the top,
	 * the next one is used, and INVALID_POSITION is returned if that passes the last visible row.
	 */
	public int getFirstFullyVisiblePosition() {
		if (getChildCount() <= 0)
			return INVALID_POSITION;
		
		int first= getFirstVisiblePosition();
		if (first == INVALID_POSITION)
			return INVALID_POSITION;
		
		if (getChildAt(0).getTop() < 0)
			++first;
		if (first > getLastVisiblePosition())
			first= INVALID_POSITION;
			
		return first;
	}
	
	/**
	 * This buffer is reused by every invokeAutoScroll call, so getLocationOnScreen does not
	 * allocate each time.
	 */
	private int[] location = new int[2];

	public void invokeAutoScroll(int y) {
		if (getChildCount() == 0)
			return;
		getLocationOnScreen(location);
		// The upward zone reaches half the first row's height below the top padding, and it
		// applies only when the list is not already at its top. Example: list at screen y 200,
		// paddingTop 10, row height 80, so the zone is y <= 250.
		if (!(getFirstVisiblePosition() <= 0 && getChildAt(0).getTop() >= 0) && 
			y <= location[1] + getPaddingTop() + getChildAt(0).getHeight() / 2)
		{
			// The first entry into a zone posts the runnable. Changing direction posts it again,
			// which restarts the 700 ms delay. Staying in the same direction keeps the pending
			// post.
			if (!autoScrollPosted) {
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
				autoScrollPosted = true;
			} else if (scrollDown) {
				removeCallbacks(autoScroll);
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			scrollDown = false;			
		}
		else if (getLastVisiblePosition() < getAdapter().getCount() - 1 && 
			y >= location[1] + getHeight() - getPaddingBottom() - getChildAt(0).getHeight() / 2)
		{
			if (!autoScrollPosted) {
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
				autoScrollPosted = true;
			} else if (scrollDown == false) {
				removeCallbacks(autoScroll);
				postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			scrollDown = true;
		}
		else if (autoScrollPosted) {
			removeCallbacks(autoScroll);
			autoScrollPosted = false;
		}
	}

	public void clearAutoScroll() {
		removeCallbacks(autoScroll);
		autoScrollPosted = false;
	}
}
