/*
 * Checks under Robolectric PopupMenu, which opens a titled list of rows in its own window. One
 * test reads the newest window for the title, the rows' text and descriptions, and the checked
 * radio button. It then clicks a row to confirm that the menu closes and calls the dismiss
 * listener right away, while the click is reported only after the exit animation. The other test
 * reuses a row view through the adapter to check that the icon's visibility is set again for each
 * item.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
	@Test
	public void opensItsRowsAndReportsTheClickedOneOnceClosed() {
		Activity a = Robolectric.setupActivity(Activity.class);
		int[] clicked = { -1 };
		int[] dismissed = { 0 };
		// Passes rows One and Two, with descriptions "" and "Second", and 1 so that the second row
		// shows as checked.
		PopupMenu.open(a, a, null, "Title", null, new CharSequence[] { "One", "Two" }, new CharSequence[] { "", "Second" },
				PopupMenu.COLOR_FILTER_NONE, 0, 0, ImageView.ScaleType.CENTER_INSIDE, true, 1, null,
				(parent, view, position, id) -> clicked[0] = position, () -> dismissed[0]++);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		// The menu is the most recently added window.
		View root = windows.get(windows.size() - 1);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals("Title", ((TextView) root.findViewById(R.id.textTitle)).getText().toString());
		ListView list = root.findViewById(R.id.listMenu);
		View row = list.getChildAt(1);
		assertEquals("Two", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("Second", ((TextView) row.findViewById(R.id.textDesc)).getText().toString());
		// An empty description hides its text view.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.textDesc).getVisibility());
		assertTrue(((RadioButton) row.findViewById(R.id.radioButton1)).isChecked());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The click closes the menu and calls the dismiss listener straight away.
		assertFalse(PopupMenu.isShowing());
		assertEquals(1, dismissed[0]);
		assertEquals(-1, clicked[0]); // waits for the exit animation
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, clicked[0]);
		// Once the exit animation is done, the menu's window has been removed.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().contains(root));
	}

	@Test
	public void aRecycledRowShowsItsIconAgain() {
		Activity a = Robolectric.setupActivity(Activity.class);
		PopupMenu.open(a, a, null, "Title", new Object[] { null, new ColorDrawable(0xFF0000FF) }, new CharSequence[] { "One", "Two" },
				PopupMenu.COLOR_FILTER_NONE, null);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		ListView list = windows.get(windows.size() - 1).findViewById(R.id.listMenu);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 has a null icon, so its icon view is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
		row = list.getAdapter().getView(1, row, list);
		// Reusing that row for item 1 shows the icon again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
	}
}
