/*
 * Exercises ViewCube with four faces and no top or bottom. It covers a drag turn, an animated flip
 * past a missing face, an immediate flip, and a tap while a turn is settling. The main looper is
 * advanced by set durations so animations can finish between steps.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewCubeTest {
	@Test
	public void dragsAndFlipsToAFaceSkippingMissingOnes() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ViewCube cube = new ViewCube(a);
		View[] faces = new View[4]; // front, left, back, right; no top or bottom
		for (int i = 0; i < faces.length; i++)
			cube.setView(i, faces[i] = new View(a));
		// The 300 px width sets the half-width a drag must pass.
		a.setContentView(cube, new ViewGroup.LayoutParams(300, 400));
		shadowOf(Looper.getMainLooper()).idle();

		// a drag to the left past half the screen width turns to the left face
		cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		// Moves go to 220, 190, 160, 130, 100 and 70, and the loop stops before 50. The drag ends
		// 180 px left of the down point at 250, which is past half of 300.
		for (int x = 220; x >= 50; x -= 30)
			cube.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x, 200, 0));
		// The left face is already visible during the drag, before release.
		assertEquals(View.VISIBLE, faces[ViewCube.POSITION_LEFT].getVisibility());
		cube.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 50, 200, 0));
		// One second is enough for the turn to settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(faces[ViewCube.POSITION_LEFT], cube.getCurrentViewAt(ViewCube.POSITION_FRONT));

		// no top face: flipping up goes on to the face opposite the old front
		cube.flipTo(Gravity.TOP, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The old front was the left face, and the right face is opposite it.
		assertSame(faces[ViewCube.POSITION_RIGHT], cube.getCurrentViewAt(ViewCube.POSITION_FRONT));
		// Once settled, only the front face stays visible and the rest are INVISIBLE.
		for (View face : faces)
			assertEquals(face == faces[ViewCube.POSITION_RIGHT] ? View.VISIBLE : View.INVISIBLE, face.getVisibility());

		cube.flipTo(Gravity.RIGHT, false); // at once
		// Without animation, the front face is in place and visible at once, with no looper
		// idling.
		assertEquals(ViewCube.POSITION_FRONT, cube.getFrontPosition());
		assertEquals(View.VISIBLE, faces[ViewCube.POSITION_FRONT].getVisibility());

		// a touch while the turn still settles lets that turn end
		View left = cube.getLeftVisible();
		cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		for (int x = 220; x >= 50; x -= 30)
			cube.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x, 200, 0));
		cube.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 50, 200, 0));
		// Only 20 ms pass, so the turn is still in progress when the next touch lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The tap's later times keep it apart from the drag just released.
		cube.dispatchTouchEvent(MotionEvent.obtain(700, 700, MotionEvent.ACTION_DOWN, 150, 200, 0));
		cube.dispatchTouchEvent(MotionEvent.obtain(700, 750, MotionEvent.ACTION_UP, 150, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The face that was on the left before the drag still reaches the front, so the tap did
		// not stop the turn.
		assertSame(left, cube.getCurrentViewAt(ViewCube.POSITION_FRONT));
	}
}
