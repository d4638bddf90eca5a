/*
 * Robolectric tests for the badge and notification counters. They cover BadgeCountReceivers fed by
 * launcher badge broadcasts, SecBadgeCount reading a faked Samsung badge provider, NotiListener
 * counting active notifications while bound, and ShowNotiCountPreference asking for listener
 * access and then following the binding. Broadcasts and posted callbacks only land when the main
 * looper is idled, so idle follows each step.
 */
package com.ss.launcher.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Main");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast the app has sent so far; clearBroadcastIntents resets that record.
     */
    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void badgeCountReceiversRecordNewAndChangedCounts() {
        final int[] changes = {0};
        // The listener counts how many times a count actually changed.
        BadgeCountReceivers r = new BadgeCountReceivers(app, c -> changes[0]++);
        Intent adw = new Intent("org.adw.launcher.counter.SEND").putExtra("PNAME", "com.example.chat").putExtra("COUNT", 3);
        app.sendBroadcast(adw);
        // The same count sent twice must be recorded once, so changes reaches 1, not 2.
        app.sendBroadcast(adw);
        idle();
        // The ADW intent names only the package, yet the count is read under the chat component's
        // short name.
        assertEquals(3, r.getCount(CHAT.flattenToShortString()));
        assertEquals(1, changes[0]);
        app.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE").putExtra("badge_count", 5)
                .putExtra("badge_count_package_name", "com.example.mail").putExtra("badge_count_class_name", "com.example.mail.Inbox"));
        // Dropping to 0 is still a change. The tally is 1 after chat's 3, 2 after mail's 5, and 3
        // after chat's 0.
        app.sendBroadcast(adw.putExtra("COUNT", 0));
        idle();
        assertEquals(5, r.getCount("com.example.mail/.Inbox"));
        assertEquals(0, r.getCount(CHAT.flattenToShortString()));
        // A component no broadcast ever named answers ABSENCE, not 0.
        assertEquals(BadgeCountReceivers.ABSENCE, r.getCount("com.example.other/.Main"));
        assertEquals(3, changes[0]);
        // a counter broadcast without its class extra is ignored
        app.sendBroadcast(new Intent("com.anddoes.launcher.COUNTER_CHANGED").putExtra("package", "com.example.chat").putExtra("count", 9));
        idle();
        assertEquals(3, changes[0]);
        // Unregisters the receivers so later tests do not feed them.
        r.release(app);
    }

    public static class SecBadgeProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Rows in the column layout the Samsung badge table uses: email at 4 and chat at 7.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "package", "class", "badgecount"});
            c.addRow(new Object[] {1, "com.android.email", "com.android.email.Inbox", 4});
            c.addRow(new Object[] {2, "com.example.chat", "com.example.chat.Main", 7});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void secBadgeCountReadsSamsungBadgesOfListedApps() throws Exception {
        // SecBadgeCount only looks for the provider on this manufacturer, under the com.sec.badge
        // authority.
        ShadowBuild.setManufacturer("samsung");
        Robolectric.setupContentProvider(SecBadgeProvider.class, "com.sec.badge");
        SecBadgeCount.onCreate(app, new Handler(Looper.getMainLooper()));
        // Waits up to 200 tries of 10 ms for the update broadcast that follows the provider read.
        for (int i = 0; i < 200 && !broadcastSent(SecBadgeCount.ACTION_ON_UPDATE_SEC_BADGE_COUNTS); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(4, SecBadgeCount.getCount("com.android.email/.Inbox"));
        // Chat's row of 7 is not taken, so getCount answers NO_SUPPORT for that component.
        assertEquals(SecBadgeCount.NO_SUPPORT, SecBadgeCount.getCount(CHAT.flattenToShortString()));
        SecBadgeCount.onDestroy();
    }

    private static ServiceController<NotiListener> bindListenerWithChatNotification() {
        // The notification is added before bind, so the listener finds it among the active ones
        // once it connects.
        ServiceController<NotiListener> c = Robolectric.buildService(NotiListener.class).create();
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setNumber(3).setTicker("Hi there").build();
        shadowOf(c.get()).addActiveNotification(new StatusBarNotification(CHAT.getPackageName(), CHAT.getPackageName(),
                1, null, 10001, 0, 0, n, Process.myUserHandle(), 0));
        c.bind();
        idle();
        return c;
    }

    @Test
    public void notiListenerCountsActiveNotifications() {
        ServiceController<NotiListener> c = bindListenerWithChatNotification();
        assertTrue(NotiListener.isListenerBound());
        // 3 comes from setNumber on the one notification, and the total equals it.
        assertEquals(3, NotiListener.getNotiCount(CHAT, null));
        assertEquals(3, NotiListener.getTotalNotiCount());
        assertEquals("Hi there", NotiListener.getTickerText(CHAT, null));
        assertTrue(broadcastSent(NotiListener.ACTION_ON_UPDATE_COUNTS));
        c.unbind();
        idle();
    }

    @Test
    public void notiListenerClearsCountsAfterUnbind() {
        ServiceController<NotiListener> c = bindListenerWithChatNotification();
        // Clears the bind-time broadcast so the check below sees only the one sent on unbind.
        shadowOf(app).clearBroadcastIntents();
        c.unbind();
        idle();
        // Once unbound, the listener reports 0 for a component that showed 3 while bound.
        assertEquals(0, NotiListener.getNotiCount(CHAT, null));
        assertTrue(broadcastSent(NotiListener.ACTION_ON_UPDATE_COUNTS));
    }

    @Test
    public void showNotiCountPreferenceClickShowsActivateMessage() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShowNotiCountPreference p = new ShowNotiCountPreference(a, null);
        // A click asks for access because the listener is not bound yet.
        p.performClick(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(com.ss.launcher.kit.R.string.l_lk_notice), shadowOf(d).getTitle().toString());
        // This message, not the helper-app one, shows that the SDK is at least Jelly Bean MR2.
        assertEquals(a.getString(com.ss.launcher.kit.R.string.l_lk_turn_on_listener), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        // Once the user grants access the listener binds, and the box follows.
        ServiceController<NotiListener> c = bindListenerWithChatNotification();
        // The preference's checked state follows the listener binding in both directions.
        assertTrue(p.isChecked());
        c.unbind();
        idle();
        assertFalse(p.isChecked());
    }
}
