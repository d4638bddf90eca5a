/*
 * Drives the com.ss.utils helpers through their public calls under Robolectric and checks what
 * comes out. The inputs and outputs are a gesture code from a touch stream, face-down and shake
 * events from accelerometer samples, Hangul initial and prefix matching, the task order on the
 * background thread, the floating animation's stop, the dip preference dialog, and U's small
 * conversions. The tests share only the application context. Where results are posted to the main
 * looper, the test idles that looper's shadow before asserting.
 */
package com.ss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;

import com.ss.view.R;
import com.ss.view.Tuner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Uses down time 0 and the current uptime as the event time, so callers vary only the action
     * and the position.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void gestureTurnsTouchStreamIntoCode() {
        final List<String> codes = new ArrayList<>();
        Gesture g = new Gesture();
        // The listener collects every code passed to onGesture, so the test can check that one
        // stroke yields exactly one code.
        g.initialize(ctx, new Handler(Looper.getMainLooper()), 20, 300, new Gesture.GestureListener() {
            @Override public boolean hasMultiTapAction() { return false; }
            @Override public void onMultiTap(int tapCount) {}
            @Override public void onGesture(String code) { codes.add(code); }
        });
        g.onDispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // From (100,100) the finger goes 100 px right with 10 px of drift, then 110 px down with 5
        // px of drift, and the test expects this to read as "r" followed by "d".
        g.onDispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 110));
        g.onDispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 205, 220));
        g.onDispatchTouchEvent(touch(MotionEvent.ACTION_UP, 205, 225));
        // The detector was given a handler on the main looper, so the assertion waits until that
        // looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("rd"), codes);
    }

    @Test
    public void geoSensorReportsFaceDownOnce() throws Exception {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager offers only the sensors added to it here.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        final List<Integer> events = new ArrayList<>();
        GeoSensorEventDetector d = new GeoSensorEventDetector();
        d.onCreate(ctx, events::add);
        d.startDetection();
        // held upright, then turned face down
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 9.8f, 0}).build());
        float[] faceDown = {0, 0, -9.8f};
        for (int i = 0; i < 14; i++) // the filtered gravity passes -9 m/s² at the 12th sample
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, faceDown).build());
        // Crossing the threshold on its own fires nothing.
        assertTrue(events.isEmpty());
        Thread.sleep(250); // it must lie face down for over 200 ms
        for (int i = 0; i < 3; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, faceDown).build());
        // The three further samples after the wait add exactly one SCREEN_DOWN, not one per
        // sample.
        assertEquals(Arrays.asList(GeoSensorEventDetector.EVENT_SCREEN_DOWN), events);
        d.stopDetection();
        // stopDetection leaves no listener registered with the sensor manager.
        assertTrue(shadowOf(sm).getListeners().isEmpty());

        // a still device is no shake, even at high sensitivity
        GeoSensorEventDetector still = new GeoSensorEventDetector();
        still.onCreate(ctx, events::add);
        still.setShakeSansitivity(GeoSensorEventDetector.SHAKE_SENSITIVITY_HIGH);
        still.startDetection();
        for (int i = 0; i < 3; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.8f}).build());
        // At high shake sensitivity, a steady 9.8 m/s² on z adds nothing, so the list still holds
        // only the earlier face-down event.
        assertEquals(Arrays.asList(GeoSensorEventDetector.EVENT_SCREEN_DOWN), events);
        still.stopDetection();
    }

    @Test
    public void hangulMatchesPrefixesAndInitials() {
        // Bare initial consonants match the initials of consecutive syllables at the start of the
        // target.
        assertTrue(HangulMatcher.isMatched("ㅎㄱ", "한국어"));
        // A syllable without a final consonant matches a target syllable that adds one.
        assertTrue(HangulMatcher.isMatched("하", "한국"));
        // The reverse does not hold: a query syllable with a final consonant fails against one
        // without it.
        assertFalse(HangulMatcher.isMatched("한", "하나"));
        // Latin letters match regardless of case.
        assertTrue(HangulMatcher.isMatched("Ab", "abc"));
    }

    @Test
    public void hangulLastSyllableIsHangul() {
        // 힣 is the last precomposed Hangul syllable, so this covers the top of the range.
        assertTrue(HangulMatcher.isHangul('힣'));
        assertEquals('ㅎ', HangulMatcher.getStartCodeChar('힣'));
    }

    @Test
    public void syncTaskThreadRunsInOrderAndPostsResults() throws Exception {
        // A task on the wrong thread writes "main" or "worker" into the lists, so a thread mistake
        // shows up as a mismatched entry.
        final Thread main = Thread.currentThread();
        final List<String> bg = Collections.synchronizedList(new ArrayList<String>());
        final List<String> ui = new ArrayList<>();
        SyncTaskThread t = new SyncTaskThread();
        for (final String n : new String[] {"a", "b", "c"}) {
            t.push(new SyncTaskThread.SyncTask() {
                @Override public void preRunInBackground() { bg.add(Thread.currentThread() == main ? "main" : n); }
                @Override public void run() { ui.add(Thread.currentThread() == main ? n : "worker"); }
            });
        }
        // Polls for up to about 2 s (200 × 10 ms), idling the main looper each time so results
        // posted from the worker get run.
        for (int i = 0; i < 200 && ui.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both lists read a, b, c, in push order: background steps ran off the main thread and
        // each run ran on it.
        assertEquals(Arrays.asList("a", "b", "c"), bg);
        assertEquals(Arrays.asList("a", "b", "c"), ui);
    }

    @Test
    public void floatingAnimatorStopsAtRestAfterCurrentPass() {
        View v = new View(ctx);
        // The view needs its 100×200 size before the animation is initialised with that size.
        v.layout(0, 0, 100, 200);
        FloatingAnimator f = new FloatingAnimator(100);
        f.startAnimation(v);
        Animation a = v.getAnimation();
        a.initialize(100, 200, 100, 200);
        Transformation tr = new Transformation();
        float[] m = new float[9];
        a.getTransformation(1000, tr);
        a.getTransformation(1100, tr); // forward pass ends at the bottom, reversed pass begins
        tr.getMatrix().getValues(m);
        // At the bottom of the forward pass, the view sits 10 px below its rest position.
        assertEquals(10f, m[Matrix.MTRANS_Y], 0.01f);
        a.getTransformation(1100, tr);
        // After the stop, the reversed pass still completes: by 1200 ms the animation has ended
        // with the view back at 0.
        f.stopAnimation();
        a.getTransformation(1200, tr);
        tr.getMatrix().getValues(m);
        assertTrue(a.hasEnded());
        assertEquals(0f, m[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dipPreferenceDialogKeepsTextAndTunerInStepAndSetsValue() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager pm = new PreferenceManager(a, 0);
        PreferenceScreen screen = pm.createPreferenceScreen(a);
        DipPreference p = new DipPreference(a, null);
        p.setKey("size");
        // Sets the range to 0–200.
        p.init(0, 200, 10);
        screen.addPreference(p);
        p.performClick(screen);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.editValue);
        Tuner tuner = d.findViewById(R.id.tuner);
        assertEquals("0", edit.getText().toString());
        // Typing updates the tuner immediately; 500 is clamped to the 200 maximum.
        edit.setText("500");
        assertEquals(200f, tuner.getPosition(), 0);
        // A tap three quarters of the way across the tuner's inner width gives 0.75 × 200 = 150,
        // which is written back to the text field.
        float x = tuner.getPaddingLeft() + (tuner.getWidth() - tuner.getPaddingLeft() - tuner.getPaddingRight()) * 0.75f;
        float y = tuner.getHeight() - 10;
        tuner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        tuner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals("150", edit.getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 150 px at 320 dpi is stored as 75 dp, and the summary shows the value.
        assertEquals(75f, pm.getSharedPreferences().getFloat("size", 0), 0);
        assertEquals("150", p.getSummary().toString());
    }

    @Test
    public void uScalesDurationsAndNamesFiles() {
        // With the window animation scale at 0.5, a 200 ms duration becomes 100 ms.
        Settings.Global.putFloat(ctx.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE, 0.5f);
        assertEquals(100, U.scaleDuration(ctx, 200));
        // The name is the last segment of the URI's path.
        assertEquals("b.png", U.getFileName(ctx, Uri.parse("file:///sdcard/a/b.png")));
        // Darkness runs from 0 for white to 1 for black.
        assertEquals(0f, U.getDarkness(Color.WHITE), 0.001f);
        assertEquals(1f, U.getDarkness(Color.BLACK), 0.001f);
    }
}
