/*
 * Checks under Robolectric MenuLayout and TipLayout, which open the caller's layout in a separate
 * window over a source view. showSource places a 60×40 view at margins 100, 150 and records its
 * screen position. Each test installs a LayoutInflater factory so the layout's root is built as
 * the class under test. It then checks where the content is placed relative to that screen
 * position, and that closing removes the window from the window manager's view list.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A caller names its own layout with one of these at the root; the factory stands in for that tag. */
@RunWith(RobolectricTestRunner.class)
public class OverlayLayoutsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final View source = new View(activity);
	/**
	 * Filled by showSource with the source's on-screen x and y.
	 */
	private final int[] screen = new int[2];

	private void showSource() {
		FrameLayout root = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(60, 40);
		lp.leftMargin = 100;
		lp.topMargin = 150;
		root.addView(source, lp);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		source.getLocationOnScreen(screen);
	}

	private boolean inWindows(View view) {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(view);
	}

	@Test
	public void menuLayoutFitsItsMenuAroundTheSourceAndClosesOnAnOutsideTap() {
		showSource();
		// Only FrameLayout tags are built as MenuLayout; the factory returns null for every other
		// tag.
		LayoutInflater.from(activity).setFactory((name, c, attrs) -> name.equals("FrameLayout") ? new MenuLayout(c, attrs) : null);
		View[] closedFor = { null };
		MenuLayout menu = MenuLayout.open(activity, source, R.layout.l_kit_popupmenu, 20, 0, true);
		menu.setOnMenuCloseListener(src -> closedFor[0] = src);
		// The menu starts invisible and becomes visible after the main looper runs.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) menu.getChildAt(0).getLayoutParams();
		// The menu child sits 10 px outside the source on the left and top, and its right margin
		// ends 10 px past the source's right edge.
		assertEquals(screen[0] - 10, p.leftMargin);
		assertEquals(screen[1] - 10, p.topMargin);
		assertEquals(menu.getWidth() - screen[0] - 60 - 10, p.rightMargin);

		menu.getChildAt(0).performClick(); // a tap on the menu keeps it
		assertTrue(MenuLayout.isShowing());
		// A tap on the layout around the menu closes it and reports the source to the listener.
		menu.performClick();
		assertSame(source, closedFor[0]);
		assertFalse(MenuLayout.isShowing());
		assertFalse(inWindows(menu));
	}

	@Test
	public void tipLayoutOpensOverItsAnchorUntilTipsAreTurnedOff() {
		showSource();
		int[] tags = { 0 };
		// Only the first tag inflated becomes a TipLayout.
		LayoutInflater.from(activity).setFactory((name, c, attrs) -> tags[0]++ == 0 ? new TipLayout(c, attrs) : null);
		int[] closed = { 0 };
		TipLayout tip = TipLayout.open(activity, 7, R.layout.l_kit_item_icon_text, source, R.id.icon, R.id.radioButton1, true);
		tip.setOnTipCloseListener(() -> closed[0]++);
		assertTrue(inWindows(tip));
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tip.findViewById(R.id.icon).getLayoutParams();
		// The icon is laid over the source: its margins are the source's screen position less the
		// tip's padding, and its size is the source's 60×40.
		assertEquals(screen[0] - tip.getPaddingLeft(), p.leftMargin);
		assertEquals(screen[1] - tip.getPaddingTop(), p.topMargin);
		assertEquals(60, p.width);
		assertEquals(40, p.height);

		Checkable neverShow = tip.findViewById(R.id.radioButton1);
		assertFalse(neverShow.isChecked());
		neverShow.setChecked(true);
		// dismiss returns true for a tip that was showing, and calls the close listener once.
		assertTrue(TipLayout.dismiss());
		assertEquals(1, closed[0]);
		assertFalse(inWindows(tip));
		// With the never-show box checked, a later open returns null.
		assertNull(TipLayout.open(activity, 8, R.layout.l_kit_item_icon_text, 0, false));
	}
}
