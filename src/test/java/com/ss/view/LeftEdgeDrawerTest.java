/*
 * Checks under Robolectric a LeftEdgeDrawer that slides a 200 px left panel in over the content.
 * The test touches the drawer directly and reads the content's and panel's scrollX to see where
 * they sit. It counts calls to the open and close callbacks and idles the main looper for a second
 * whenever a settle animation must finish.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LeftEdgeDrawerTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final View left = new View(activity), content = new View(activity);
	/**
	 * One-element arrays let the callback lambdas change the counts.
	 */
	private final int[] opened = { 0 }, closed = { 0 };
	private LeftEdgeDrawer drawer;

	private void touch(int action, float x, long time) {
		// Only x and time vary; y stays at 100.
		drawer.onTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void opensAndClosesAndStaysClosedOnTheNextTouch() {
		FrameLayout root = new FrameLayout(activity);
		root.addView(left, new FrameLayout.LayoutParams(200, -1));
		root.addView(content, new FrameLayout.LayoutParams(-1, -1));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		drawer = new LeftEdgeDrawer(activity, left, content, () -> opened[0]++, () -> closed[0]++);

		touch(MotionEvent.ACTION_DOWN, 5, 0); // a swipe from the edge opens it
		// Moves at x = 25, 45, … 125, with time = 10 × x ms.
		for (int x = 25; x <= 125; x += 20)
			touch(MotionEvent.ACTION_MOVE, x, x * 10);
		// −120 is the finger's travel from 5 to 125, applied to the content.
		assertEquals(-120, content.getScrollX());
		touch(MotionEvent.ACTION_UP, 125, 1300);
		idle();
		assertEquals(1, opened[0]);
		// Fully open shifts the content by the panel's full 200 px width.
		assertEquals(-200, content.getScrollX());
		assertEquals(0, left.getScrollX());

		drawer.close(true);
		idle();
		assertEquals(1, closed[0]);
		touch(MotionEvent.ACTION_DOWN, 100, 2000);
		assertEquals(0, content.getScrollX()); // not snapped back open
		touch(MotionEvent.ACTION_UP, 100, 2100);

		drawer.open();
		idle();
		assertEquals(2, opened[0]);
		// Closing without animation calls back at once, without idling.
		drawer.close(false);
		assertEquals(2, closed[0]);
		assertEquals(200, left.getScrollX()); // the panel is out of sight
		touch(MotionEvent.ACTION_DOWN, 100, 3000);
		assertEquals(0, content.getScrollX());
	}
}
