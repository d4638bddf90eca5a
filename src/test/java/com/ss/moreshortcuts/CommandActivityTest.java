/*
 * Drives CommandActivity through the commands a shortcut intent can carry and checks the system
 * state, toasts and started screens each one leaves. run builds the activity with the "command"
 * and "to" extras and idles the main looper so the posted command executes before assertions. For
 * each missing grant (notification policy access, write-settings access, device admin, the
 * accessibility service), the tests check the screen or dialog it leads to. Test doubles replace
 * the status bar service and the Wi-Fi manager with hotspot support. The status bar binder is
 * reset after every test.
 */
package com.ss.moreshortcuts;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.android.internal.statusbar.IStatusBar;
import com.android.internal.statusbar.IStatusBarService;
import com.ss.launcher.utils.MyAccessibilityService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Holds the controller of the last run so tests can send focus changes to that activity.
     */
    private ActivityController<CommandActivity> ctl;

    @After
    public void restoreStatusBar() {
        // Registers a default status bar binder, replacing any recording or refusing one that
        // statusBar installed during the test.
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBar.class, new IStatusBar.Default());
    }

    /** Starts CommandActivity with the intent a command shortcut holds and runs the posted command. */
    private CommandActivity run(int command, int to) {
        // "to" carries a target value, such as the brightness or volume percent below; the tests
        // pass 0 where a command has none.
        ctl = Robolectric.buildActivity(CommandActivity.class,
                new Intent(app, CommandActivity.class).putExtra("command", command).putExtra("to", to)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ctl.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void canWrite(boolean granted) {
        // Write-settings access is an app op; MODE_ERRORED makes the app count as not allowed to
        // write system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void ringerCommandsSetTheModeAndCycleSilentVibrateNormal() {
        // Granted first; the next test shows that without it the command opens the grant screen
        // instead.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // Each pair is a command number and the ringer mode it should leave; command 4 cycles, so
        // three runs starting from normal give silent, vibrate and normal again.
        int[][] commandAndMode = {{2, RINGER_MODE_SILENT}, {3, RINGER_MODE_VIBRATE}, {1, RINGER_MODE_NORMAL},
                {4, RINGER_MODE_SILENT}, {4, RINGER_MODE_VIBRATE}, {4, RINGER_MODE_NORMAL}};
        for (int[] c : commandAndMode) {
            // Each ringer command finishes the activity right after acting.
            assertTrue(run(c[0], 0).isFinishing());
            assertEquals("command " + c[0], c[1], audio.getRingerMode());
        }
    }

    @Test
    public void ringerWithoutPolicyAccessOpensTheGrantScreen() {
        audio.setRingerMode(RINGER_MODE_NORMAL);
        run(2, 0);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().getAction());
        assertEquals(app.getString(R.string.need_to_grant_permission), toast());
        // The ringer mode stays unchanged when access is missing.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void wifiTogglesAndToastsTheNewState() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each run of command 5 flips the current Wi-Fi state and toasts the new one, here from on
        // to off and back.
        wifi.setWifiEnabled(true);
        assertTrue(run(5, 0).isFinishing());
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        assertEquals("Wi-Fi off", toast());
        run(5, 0);
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
        assertEquals("Wi-Fi on", toast());
    }

    @Test
    public void hotspotFailsWithoutTheHiddenMethodsAndAsksForWriteSettings() {
        // The default WifiManager lacks the hotspot methods, so even with write access the command
        // toasts failure and starts nothing.
        canWrite(true);
        assertTrue(run(15, 0).isFinishing());
        assertEquals(app.getString(R.string.failed), toast());
        assertNull(started());
        // Without write access the command also opens the write-settings grant screen for this
        // package, and still toasts failure.
        canWrite(false);
        run(15, 0);
        Intent grant = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertEquals(app.getString(R.string.failed), toast());
    }

    /** A WifiManager of a release that still has the hidden hotspot methods. */
    public static class ApWifiManager extends WifiManager {
        /**
         * Hotspot state, flipped by setWifiApEnabled and set directly by tests.
         */
        boolean ap;

        public ApWifiManager(Context context) {
            super(context, new IWifiManager.Default(), Looper.getMainLooper());
        }

        @Override
        public boolean isWifiApEnabled() {
            return ap;
        }

        @Override
        public WifiConfiguration getWifiApConfiguration() {
            return new WifiConfiguration();
        }

        /**
         * Records the requested state and always reports success.
         */
        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
            ap = enabled;
            return true;
        }
    }

    @Test
    public void hotspotAndWifiToggleEachOtherOnAnApCapableDevice() {
        ApWifiManager wifi = new ApWifiManager(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.WIFI_SERVICE, wifi);
        canWrite(true);
        // Starting with Wi-Fi off and the hotspot on: turning Wi-Fi on must switch the hotspot
        // off, and turning the hotspot on must switch Wi-Fi off.
        wifi.setWifiEnabled(false);
        wifi.ap = true;
        run(5, 0);
        assertFalse(wifi.ap);
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
        run(15, 0);
        assertTrue(wifi.ap);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        assertEquals("Hotspot on", toast());
        run(15, 0);
        assertFalse(wifi.ap);
        assertEquals("Hotspot off", toast());
    }

    @Test
    public void mobileDataIsNotSupported() {
        // Command 6 finishes with the not-supported toast.
        assertTrue(run(6, 0).isFinishing());
        assertEquals(app.getString(R.string.not_supported_android), toast());
    }

    @Test
    public void bluetoothTogglesTheAdapter() {
        // Starting from enabled, command 7 toggles the adapter off and then on, toasting each new
        // state.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        run(7, 0);
        assertFalse(bt.isEnabled());
        assertEquals("Bluetooth off", toast());
        run(7, 0);
        assertTrue(bt.isEnabled());
        assertEquals("Bluetooth on", toast());
    }

    @Test
    public void autoSyncTogglesMasterSync() {
        // Master sync is process-wide static state, so it is set explicitly before toggling.
        ContentResolver.setMasterSyncAutomatically(false);
        run(18, 0);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Auto-sync on", toast());
        run(18, 0);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Auto-sync off", toast());
    }

    /** The status bar service of a device: records the panels asked for, or refuses when not allowed. */
    private static List<String> statusBar(boolean refuse) {
        // Collects panel names in request order; with refuse set, each expand call throws
        // SecurityException instead.
        List<String> panels = new ArrayList<>();
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBarService.class, new IStatusBarService.Default() {
            @Override
            public void expandNotificationsPanel() {
                if (refuse) throw new SecurityException();
                panels.add("notifications");
            }

            @Override
            public void expandSettingsPanel(String subPanel) {
                if (refuse) throw new SecurityException();
                panels.add("settings");
            }
        });
        return panels;
    }

    @Test
    public void panelsExpandThroughTheStatusBarAndEndWhenFocusComesBack() {
        List<String> panels = statusBar(false);
        for (int command : new int[] {8, 9}) {
            CommandActivity a = run(command, 0);
            // A gain then a loss of focus, as when the opened panel covers the activity, leaves it
            // open; only regaining focus finishes it.
            ctl.windowFocusChanged(true).windowFocusChanged(false);
            assertFalse(a.isFinishing());
            ctl.windowFocusChanged(true);
            assertTrue(a.isFinishing());
        }
        // Command 8 expanded the notification panel and 9 the settings panel, once each.
        assertEquals(Arrays.asList("notifications", "settings"), panels);
    }

    @Test
    public void recentsAndPowerDialogAskForTheAccessibilityServiceWhenItIsOff() {
        // The status bar works here, so the dialogs come only from the accessibility service being
        // off.
        statusBar(false);
        for (int command : new int[] {10, 17}) {
            CommandActivity a = run(command, 0);
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            // The message names the activity title; its positive button leads to the accessibility
            // settings screen.
            assertEquals(app.getString(com.ss.launcher.kit.R.string.l_lk_enable_accessibility_service, a.getTitle()),
                    shadowOf(dlg).getMessage().toString());
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idled so work posted by the click runs before the started intent is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        }
    }

    @Test
    public void recentsAndPowerDialogRunThroughTheAccessibilityService() {
        // The service is created so the commands can go through it, and destroyed in finally so it
        // cannot reach later tests.
        ServiceController<MyAccessibilityService> service = Robolectric.buildService(MyAccessibilityService.class).create();
        try {
            // With the status bar refusing, commands 8 and 9 also fall back to global actions, so
            // all four appear in command order.
            statusBar(true);
            for (int command : new int[] {8, 9, 10, 17}) run(command, 0);
            assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS,
                    AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(service.get()).getGlobalActionsPerformed());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void brightnessCommandsWriteTheComputedSystemValues() throws Exception {
        canWrite(true);
        // The expected values fit a step of a tenth of 255 cut to 25: 128 + 25 = 153 and back
        // again. Command 13 with 30 gives 30% of 255 = 76.5, rounded to 77.
        Settings.System.putInt(cr, SCREEN_BRIGHTNESS, 128);
        run(11, 0);
        assertEquals(153, Settings.System.getInt(cr, SCREEN_BRIGHTNESS));
        run(12, 0);
        assertEquals(128, Settings.System.getInt(cr, SCREEN_BRIGHTNESS));
        run(13, 30);
        assertEquals(77, Settings.System.getInt(cr, SCREEN_BRIGHTNESS));
        // Command 14 toggles the mode, from manual to automatic and back.
        Settings.System.putInt(cr, SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        run(14, 0);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, SCREEN_BRIGHTNESS_MODE));
        run(14, 0);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void brightnessWithoutWriteSettingsOpensTheGrantScreen() throws Exception {
        canWrite(false);
        Settings.System.putInt(cr, SCREEN_BRIGHTNESS, 128);
        // The activity still finishes, opens the grant screen for this package and leaves
        // brightness at 128.
        assertTrue(run(11, 0).isFinishing());
        Intent grant = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertEquals(128, Settings.System.getInt(cr, SCREEN_BRIGHTNESS));
    }

    @Test
    public void lockNowLocksWithAdminActive() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the admin active, command 16 locks at once, yet the activity finishes only after a
        // delay, reached here within 1500 ms.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, CommandActivity.DeviceAdmin.class));
        CommandActivity a = run(16, 0);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockNowWithoutAdminAsksToActivateIt() {
        // Without an active admin, a dialog explains the need; its positive button starts
        // ACTION_ADD_DEVICE_ADMIN naming the DeviceAdmin receiver, with an explanation text.
        run(16, 0);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lock_now), shadowOf(dlg).getTitle().toString());
        assertEquals(app.getString(R.string.require_device_admin), shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent add = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(new ComponentName(app, CommandActivity.DeviceAdmin.class),
                add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.activate_this), add.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
    }

    @Test
    public void deviceAdminToastsWhenEnabled() {
        // The broadcast is aimed at the DeviceAdmin receiver component, whose handling shows the
        // can-lock toast.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app, CommandActivity.DeviceAdmin.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.can_lock_now), toast());
    }

    @Test
    public void volumeMovesMusicByATenthOfMaxOrToAPercent() {
        // With max 25, a tenth is 2.5, so 10 rises to 12 and falls back to 10; command 21 with 60
        // sets 60% of 25 = 15.
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        run(19, 0);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(20, 0);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(21, 60);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With max 7, a tenth is below one, yet 3 still rises to 4, so a step of at least one is
        // taken.
        shadowOf(audio).setStreamMaxVolume(7);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        run(19, 0);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
