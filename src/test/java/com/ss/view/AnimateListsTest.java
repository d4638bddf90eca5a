/*
 * Checks under Robolectric the list and grid views that animate their items and snap to rows. Each
 * test builds its view with show(), which attaches a sized, coloured adapter and draws a first
 * frame. The test then moves time forward with frame(), which draws the window and idles the main
 * looper, so scrolling and snapping run as on a device. The animate tests give items stable
 * identities through an ItemIdMapper. The snap tests read child positions and drawn pixels once
 * scrolling stops.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimateListsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Every row is painted this colour, so the pixel check below can tell row content from empty
	 * space.
	 */
	private static final int ROW = 0xFF3060C0;
	/**
	 * Can be changed per test, but only before show() builds the rows.
	 */
	private int rowHeight = 100;

	private ArrayAdapter<String> show(AbsListView view, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = convertView != null ? (TextView) convertView : new TextView(activity);
				text.setText(getItem(position));
				// Each row fills the width and is rowHeight tall; reused rows get fresh text and
				// params.
				text.setLayoutParams(new AbsListView.LayoutParams(-1, rowHeight));
				text.setBackgroundColor(ROW);
				return text;
			}
		};
		view.setAdapter(adapter);
		// 300×450 is the size that all row and scroll arithmetic below relies on.
		activity.setContentView(view, new ViewGroup.LayoutParams(300, 450));
		frame(1);
		return adapter;
	}

	/** Draws the window as a device would, so computeScroll runs, then lets time pass. */
	private void frame(int seconds) {
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void itemsSlideFromTheirOldSlotsAndNewOnesEnter() {
		for (AbsListView view : new AbsListView[] { new AnimateListView(activity), new AnimateGridView(activity) }) {
			List<String> items = new ArrayList<>(Arrays.asList("a:1", "b:1", "c:1"));
			ArrayAdapter<String> adapter = show(view, items);
			// Items are keyed by their first letter, so "a:1" and "a:2" count as the same item in
			// a new place.
			ItemIdMapper byName = item -> ((String) item).substring(0, 1);
			if (view instanceof AnimateListView) {
				((AnimateListView) view).setItemIdMapper(byName);
				((AnimateListView) view).animateItemsOnNextLayout();
			} else {
				((AnimateGridView) view).setItemIdMapper(byName);
				((AnimateGridView) view).animateItemsOnNextLayout();
			}
			items.clear();
			// b and a swap places, c stays third, and "new" is added at the end.
			items.addAll(Arrays.asList("b:2", "a:2", "c:2", "new"));
			adapter.notifyDataSetChanged();
			view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 300, 450); // the layout pass that follows the change
			assertTrue(view.getChildAt(0).getAnimation() instanceof TranslateAnimation); // b moved up
			assertTrue(view.getChildAt(1).getAnimation() instanceof TranslateAnimation); // a moved down
			assertNull(view.getChildAt(2).getAnimation()); // c kept its slot
			assertTrue(view.getChildAt(3).getAnimation() instanceof AnimationSet); // entering
		}
	}

	private SnapGridView grid(int count, int paddingTop) {
		SnapGridView grid = new SnapGridView(activity);
		grid.setPadding(0, paddingTop, 0, 0);
		grid.setNumColumns(3);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < count; i++)
			items.add("" + i);
		show(grid, items);
		return grid;
	}

	private SnapGridView grid() {
		return grid(31, 0); // 11 rows of 100 px in 450 px
	}

	@Test
	public void snapGridViewSnapsToTheNearestRowWhenScrollingStops() {
		SnapGridView grid = grid();
		grid.smoothScrollBy(180, 100);
		frame(1);
		// 180 px of scroll puts the second row at −80, with the third row at 20.
		assertEquals(-80, grid.getChildAt(0).getTop());
		frame(1);
		assertEquals(6, grid.pointToPosition(0, 0)); // the row 80 px above the edge is passed over
	}

	@Test
	public void snapGridViewLeavesTheLastRowAtTheBottomEdge() {
		SnapGridView grid = grid();
		// Eleven 100 px rows are 1100 px tall, so 1100 − 450 = 650 is the full scroll range.
		grid.smoothScrollBy(650, 100);
		frame(1);
		frame(1);
		// Item 30 is the last of the 31 items.
		assertEquals(30, grid.getLastVisiblePosition());
		assertEquals(450, grid.getChildAt(grid.getChildCount() - 1).getBottom());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snapGridViewDrawsTheRowAcrossTheBottomEdgeWhileScrolling() {
		rowHeight = 14; // under 20 px
		SnapGridView grid = grid(150, 31); // the row from 437 to 451 crosses the bottom edge
		assertEquals(451, grid.getChildAt(grid.getChildCount() - 1).getBottom());
		// The grid is drawn right after the scroll starts, while it is still moving.
		grid.smoothScrollBy(100, 1000);
		Bitmap bm = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bm));
		// Pixel row 448 lies inside the 437–451 row, so it is row colour only if that row is drawn
		// across the bottom edge.
		assertEquals(ROW, bm.getPixel(150, 448));
	}
}
