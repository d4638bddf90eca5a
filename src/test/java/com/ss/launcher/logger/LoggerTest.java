/*
 * Exercises the usage logger and the context tracker it reads, under Robolectric. The first test
 * logs launches through one Logger under two headset states. It then reloads them with a second
 * Logger that shares the same StateTracker and checks that the scores follow the current state.
 * The second test swaps in a TelephonyManager shadow that refuses cell info without location
 * permission, then checks that the tracker still reports a Wi-Fi SSID change. Each broadcast is
 * followed by idling the main looper, so every assertion sees receivers that have already run.
 */
package com.ss.launcher.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Receivers on the main looper run only when it is idled, so idling right after sending makes
     * the new state visible before the next step.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggerWritesReloadsAndScoresLogsByContext() {
        // Offline, so only the headset tells the logs' contexts apart.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // The tracker is created and started before the first broadcast so its receivers catch the
        // headset plug; onDestroy at the end unregisters them.
        StateTracker t = new StateTracker(activity, new Handler(Looper.getMainLooper()));
        t.onCreate(activity);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // One "music" launch is logged while the headset is in, then two "mail" launches once it
        // is out.
        Logger writer = new Logger(app, t);
        writer.writeLog("music");
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        writer.writeLog("mail");
        writer.writeLog("mail");

        // A fresh Logger reads back what the writer stored, so this checks stored data rather than
        // the writer's memory; it reads state from the same tracker, where the headset is now
        // unplugged.
        Logger l = new Logger(app, t);
        l.load();
        HashMap<String, Float> scores = l.getCurrentScores();
        assertTrue(scores.get("mail") > scores.get("music"));
        // With the headset plugged in again, the app used with it comes first.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        scores = l.getCurrentScores();
        assertTrue(scores.get("music") > scores.get("mail"));
        // Both launched names appear and no others, so the repeated "mail" write adds no extra
        // key.
        assertEquals(new HashSet<>(Arrays.asList("music", "mail")), l.getLastRunTime().keySet());
        t.onDestroy(activity);
    }

    /** As on a device: cell info is refused without the location permission. */
    @Implements(TelephonyManager.class)
    public static class CellInfoNeedsLocation extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected List<CellInfo> getAllCellInfo() {
            // Throws unless ACCESS_FINE_LOCATION is granted; the test grants nothing, so every
            // call from the tracker fails.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("getAllCellInfo needs ACCESS_FINE_LOCATION");
            return super.getAllCellInfo();
        }
    }

    @Test
    @Config(shadows = CellInfoNeedsLocation.class)
    public void stateTrackerReportsSsidChangeWithoutLocationPermission() {
        // A one-element array so the lambda can count callbacks.
        final int[] changes = {0};
        StateTracker t = new StateTracker(activity, new Handler(Looper.getMainLooper()));
        t.setOnStateChanged(() -> changes[0]++);
        t.onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(t.getWifiSsid()); // mobile data alone gives no SSID
        // Zeroed after startup so only callbacks caused by the Wi-Fi change below are counted.
        changes[0] = 0;
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
        // Adds a connected Wi-Fi network that goes with the connection info set above, then
        // announces it with a connectivity broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(7),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The SSID comes back wrapped in quotes, as WifiInfo reports plain-text names, and exactly
        // one change callback fired.
        assertEquals("\"home\"", t.getWifiSsid());
        assertEquals(1, changes[0]);
        t.onDestroy(activity);
    }
}
