/*
 * Robolectric tests of the result routing that MyActivity and MyPreferenceActivity share through
 * HelperActivity. A callback passed to startActivityForResult gets its result, that result also
 * reaches onActivityResultEx, and a later request without a callback reaches only
 * onActivityResultEx. A request with code 0 still counts as awaited until its result comes.
 */
package com.ss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Static because Robolectric creates the host activities itself. The list is cleared before
     * each host is checked.
     */
    static final List<String> results = new ArrayList<>();

    public static class Host extends MyActivity {
        @Override protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
            return results.add("ex" + requestCode);
        }
    }

    public static class PrefHost extends MyPreferenceActivity {
        @Override protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
            return results.add("ex" + requestCode);
        }
    }

    @Test
    public void oneShotCallbackGetsItsResultOnce() {
        // The same steps run against both host types, so both base classes must route results
        // alike.
        for (HelperActivity h : new HelperActivity[] {Robolectric.buildActivity(Host.class).setup().get(),
                Robolectric.buildActivity(PrefHost.class).setup().get()}) {
            results.clear();
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent data = new Intent().putExtra("picked", "a.png");
            h.startActivityForResult(pick, 7, (activity, requestCode, resultCode, d) ->
                    results.add("cb" + requestCode + ":" + resultCode + ":" + d.getStringExtra("picked")));
            // receiveResult delivers the result through onActivityResult, as the platform would.
            shadowOf(h.getActivity()).receiveResult(pick, Activity.RESULT_OK, data);
            Intent again = new Intent(Intent.ACTION_GET_CONTENT).setType("text/*");
            // Started on the plain activity without a callback, so only onActivityResultEx may
            // record it.
            h.getActivity().startActivityForResult(again, 8);
            shadowOf(h.getActivity()).receiveResult(again, Activity.RESULT_OK, data);
            // RESULT_OK is -1, hence "cb7:-1:a.png". The callback does not fire again for request
            // 8.
            assertEquals(Arrays.asList("cb7:-1:a.png", "ex7", "ex8"), results);
        }
    }

    @Test
    public void requestWithCodeZeroIsAwaited() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        h.startActivityForResult(pick, 0);
        // Code 0 must count as a pending request, so 0 cannot serve as a "none" marker.
        assertTrue(h.isWaitingActivityForResult());
        shadowOf(h).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(h.isWaitingActivityForResult());
    }
}
