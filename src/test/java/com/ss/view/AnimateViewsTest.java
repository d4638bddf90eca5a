/*
 * Checks under Robolectric the views that switch between children or text with an animation.
 * AnimateImageView alternates between two ImageViews. AnimateFrameLayout steps through its
 * children. AnimateTextView changes its text partway through an animation. Each test attaches the
 * view to an Activity, makes a change, and idles the main looper to let the animation finish
 * before checking the result.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimateViewsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void imageViewSwitchesToTheNextChildWithEachAnimationType() {
		AnimateImageView view = new AnimateImageView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(300, 400));
		shadowOf(Looper.getMainLooper()).idle();
		// Covers every animation type, from NONE up to the count.
		for (int type = AnimateFrameLayout.NONE; type < AnimateFrameLayout.ANIMATION_TYPE_COUNT; type++) {
			Drawable d = new ColorDrawable(type);
			view.setImageDrawable(d, ImageView.ScaleType.FIT_CENTER, type);
			// The two ImageViews alternate with each call: type 0 shows child 1, type 1 shows
			// child 0, and so on.
			ImageView in = (ImageView) view.getChildAt((type + 3) % 2), out = (ImageView) view.getChildAt((type + 2) % 2);
			assertEquals(View.VISIBLE, in.getVisibility());
			assertEquals(View.INVISIBLE, out.getVisibility());
			assertSame(d, in.getDrawable());
			assertEquals(ImageView.ScaleType.FIT_CENTER, in.getScaleType());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// One second later the outgoing child's drawable has been cleared; the message names
			// the type that failed.
			assertNull("type " + type, out.getDrawable());
		}
	}

	@Test
	public void frameLayoutSwitchesBackToTheFirstChildAfterRemovals() {
		AnimateFrameLayout view = new AnimateFrameLayout(activity);
		for (int i = 0; i < 3; i++)
			view.addView(new View(activity));
		activity.setContentView(view, new ViewGroup.LayoutParams(300, 400));
		shadowOf(Looper.getMainLooper()).idle();
		// Two switches from child 0 make child 2 the current one.
		view.switchToTheNext(AnimateFrameLayout.NONE);
		view.switchToTheNext(AnimateFrameLayout.NONE);
		view.removeViews(1, 2); // the current child is gone
		view.switchToTheNext(AnimateFrameLayout.FROM_LEFT);
		// With the current child removed, the next switch returns to child 0 and animates it in.
		assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
		assertNotNull(view.getChildAt(0).getAnimation());
	}

	@Test
	public void textViewSwapsTheTextAtTheTurnOfItsAnimation() {
		AnimateTextView view = new AnimateTextView(activity);
		view.setText("old");
		activity.setContentView(view, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		view.setTextWithAnimation("new");
		// The text has not changed immediately after the call.
		assertEquals("old", view.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("new", view.getText().toString());
	}
}
