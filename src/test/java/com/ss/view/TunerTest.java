/*
 * Drives HTuner and VTuner with synthetic touches and the value-edit dialog. Each test checks the
 * position the change listener reports or what gets drawn. show attaches a tuner at 500 by 200 and
 * hooks the listener into reported. It runs the main looper, so layout is done before any touch
 * arrives.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Holds the last position the listener reported; -1 means none was reported yet.
	 */
	private final float[] reported = { -1 };

	private Tuner show(Tuner tuner) {
		tuner.setId(1);
		tuner.setOnPositionChangeListener((t, position) -> reported[0] = position);
		activity.setContentView(tuner, new ViewGroup.LayoutParams(500, 200));
		shadowOf(Looper.getMainLooper()).idle();
		return tuner;
	}

	private static void touch(Tuner tuner, int action, float x, float y) {
		// Arguments are down time, event time, action, x, y and meta state.
		tuner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void hTunerFollowsADragAndItsTapEditsTheValue() {
		Tuner tuner = show(new HTuner(activity));
		touch(tuner, MotionEvent.ACTION_DOWN, 100, 190);
		touch(tuner, MotionEvent.ACTION_MOVE, 141, 190);
		touch(tuner, MotionEvent.ACTION_UP, 141, 190);
		assertEquals(30, reported[0], 0); // 28.2 rounded to the 5-step tick

		// A down and up at one point with no move counts as a tap; idling the looper lets the
		// dialog show.
		touch(tuner, MotionEvent.ACTION_DOWN, 100, 190);
		touch(tuner, MotionEvent.ACTION_UP, 100, 190);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.editValue);
		// The dialog opens filled with the current position, written without a decimal part.
		assertEquals("30", edit.getText().toString());
		// 72.5 is off the 5-step ticks, yet the tuner keeps it, so typed values are not snapped
		// the way drags are.
		edit.setText("72.5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(72.5f, tuner.getPosition(), 0);
		assertEquals(72.5f, reported[0], 0);
	}

	@Test
	public void vTunerFollowsADragDownward() {
		Tuner tuner = show(new VTuner(activity));
		touch(tuner, MotionEvent.ACTION_DOWN, 490, 20);
		touch(tuner, MotionEvent.ACTION_MOVE, 490, 150);
		touch(tuner, MotionEvent.ACTION_UP, 490, 150);
		assertEquals(75, reported[0], 0); // lower is drawn at the top
	}

	@Test
	public void vTunerDrawsEveryTickOfATenthsScale() {
		// The instance initializer sets the protected range fields directly, before show attaches
		// the tuner.
		Tuner tuner = show(new VTuner(activity) {
			{ lower = 0; upper = 1; interval = 0.1f; position = 0.5f; }
		});
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888));
		tuner.draw(canvas);
		// 0.1 has no exact float form, so the count confirms that stepping still reaches the tick
		// at 1.
		assertEquals(12, shadowOf(canvas).getLinePaintHistoryCount()); // 11 ticks and the needle
		assertEquals("1", shadowOf(canvas).getDrawnTextEvent(1).text); // the upper end's label
	}
}
