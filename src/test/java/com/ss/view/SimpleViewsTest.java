/*
 * Checks how five small custom views draw under Robolectric. Most tests lay a view out on a
 * bitmap-backed canvas with draw and read what the shadow canvas recorded. The tint test instead
 * overrides drawColor to catch the colour. Each test builds its own view, so none depends on
 * another's state.
 */
package com.ss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Canvas transforms are read from Robolectric's legacy canvas, which records them. */
@RunWith(RobolectricTestRunner.class)
public class SimpleViewsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh activity to use
	 * as the views' context.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Laying the view out at 0,0 to w,h first gives it a size, so its drawing code has real
	 * bounds.
	 */
	private static Canvas draw(View view, int w, int h) {
		view.layout(0, 0, w, h);
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	/**
	 * Reads the private horizontal scale field from the canvas's shadow by reflection; a flip
	 * reads as -1.
	 */
	private static float scaleX(Canvas canvas) {
		return ReflectionHelpers.getField(Shadow.extract(canvas), "scaleX");
	}

	@Test
	public void arcProgressViewDrawsItsValueAsAnArcFromTheTop() {
		ArcProgressView view = new ArcProgressView(activity);
		view.setValue(25);
		// For 110 by 110 the oval asserted below is inset 15 px on each side, leaving an 80 px
		// square.
		ShadowLegacyCanvas canvas = Shadow.extract(draw(view, 110, 110));
		// Arc 0 is the first arc drawn, the unfilled rest, and arc 1 is the value; 25 sweeps 90
		// degrees, a quarter turn, from -90, the top, and the rest sweeps the other way over the
		// remaining 270.
		ShadowCanvas.ArcPaintHistoryEvent rest = canvas.getDrawnArc(0), value = canvas.getDrawnArc(1);
		assertEquals(new RectF(15, 15, 95, 95), value.oval);
		assertEquals(-90, value.startAngle, 0);
		assertEquals(90, value.sweepAngle, 0);
		assertEquals(-270, rest.sweepAngle, 0);
	}

	@Test
	public void coloredImageViewTintsWithTheColourOfItsState() {
		ColoredImageView view = new ColoredImageView(activity);
		view.setColored(Color.RED);
		view.setPressedColor(Color.GREEN);
		view.setFocusedColor(Color.BLUE);
		// Attaching the view lets pressed and focus states take effect.
		activity.setContentView(view);
		// A one-element array lets the anonymous canvas write the caught colour out.
		int[] tint = { 0 };
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawColor(int color, PorterDuff.Mode mode) {
				tint[0] = color;
			}
		};
		view.draw(canvas);
		assertEquals(Color.RED, tint[0]);
		view.setPressed(true);
		view.draw(canvas);
		assertEquals(Color.GREEN, tint[0]);
		// The view is still pressed here, so blue shows that the focused colour wins over the
		// pressed one.
		view.setFocusable(true);
		view.requestFocus();
		view.draw(canvas);
		assertEquals(Color.BLUE, tint[0]);
	}

	@Test
	public void floatingButtonTellsItsStatesApartAndGrowsWhenFocused() {
		FloatingButton button = new FloatingButton(activity);
		button.setButtonColor(Color.RED);
		activity.setContentView(button);
		// getCurrent gives the drawable picked for the present state; in the normal state it
		// carries the button colour as a MULTIPLY filter.
		Drawable bg = button.getBackground(), normal = bg.getCurrent();
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), normal.getColorFilter());
		button.setPressed(true);
		Drawable pressed = bg.getCurrent();
		// Pressed is cleared first, so the next drawable reflects focus alone.
		button.setPressed(false);
		button.setFocusable(true);
		button.requestFocus();
		Drawable focused = bg.getCurrent();
		assertNotSame(normal, pressed);
		assertNotSame(normal, focused);
		assertNotSame(pressed, focused);
		Animation grow = button.getAnimation();
		// Fill-after keeps the grown size once the animation ends.
		assertTrue(grow.getFillAfter());
	}

	@Test
	public void hMirrorImageViewDrawsMirrored() {
		HMirrorImageView view = new HMirrorImageView(activity);
		view.setImageDrawable(new ColorDrawable(Color.RED));
		assertEquals(-1, scaleX(draw(view, 100, 50)), 0);
	}

	@Test
	public void mirrorViewDrawsItsSourceScaledToFit() {
		TextView source = new TextView(activity);
		source.setText("hello");
		LinearLayout root = new LinearLayout(activity);
		root.addView(source, 400, 100);
		activity.setContentView(root);
		// An explicit layout gives the 400 by 100 size before any layout pass runs.
		source.layout(0, 0, 400, 100);
		MirrorView mirror = new MirrorView(activity);
		mirror.setView(source);
		Canvas canvas = draw(mirror, 100, 50);
		// Width limits the fit: 100/400 = 0.25 is smaller than the height ratio 50/100 = 0.5.
		assertEquals(0.25f, scaleX(canvas), 0);
		// The source's text shows up in the mirror's canvas, so the source is drawn into it.
		assertEquals("hello", ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text);
	}
}
