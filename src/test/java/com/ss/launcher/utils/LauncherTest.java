/*
 * Checks launcher helpers against Robolectric's package manager, LauncherApps, window manager and
 * toasts. It covers activity ids that encode a component and a user, dynamic calendar icons from
 * an icon pack, and app shortcuts serialized to JSON. It also covers launching with a fallback
 * intent and three helper classes that start system screens or change the window. installActivity
 * lets a test register a component with an intent filter so that intent resolution finds it. All
 * tests use the instance returned by Launcher.getInstance.
 */
package com.ss.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.WindowManager;

import com.ss.iconpack.PickIconActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher launcher = Launcher.getInstance();

    /**
     * Adds the component if absent, then attaches a filter for the given action, optional data
     * scheme and categories; a null scheme leaves the filter for intents that carry no data.
     */
    private void installActivity(ComponentName cmp, String action, String scheme, String... categories) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cmp);
        IntentFilter f = new IntentFilter(action);
        if (scheme != null) f.addDataScheme(scheme);
        for (String c : categories) f.addCategory(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cmp, f);
    }

    @Test
    public void actionMainIntentRoundTripsFlattenedActivityIds() {
        ComponentName cmp = new ComponentName("com.example.chat", "com.example.chat.Main");
        // A user other than the test's own, so the id must carry it.
        UserHandle work = UserHandle.of(10);
        String id = LauncherActivityInfoImpl.flattenToString(cmp, work);
        // The class name is shortened to ".Main" because it lies in the component's package, and
        // ":10" appends the user id.
        assertEquals("com.example.chat/.Main:10", id);
        Intent i = launcher.getActionMainIntent(id);
        assertEquals(cmp, i.getComponent());
        assertTrue(launcher.isActionMainIntent(i));
        assertEquals(work, launcher.getUserFromActionMainIntent(i));

        String own = LauncherActivityInfoImpl.flattenToString(cmp, Process.myUserHandle());
        assertEquals("com.example.chat/.Main", own);
        // For the test's own user the id has no user suffix, and no user is read back from the
        // intent.
        assertNull(launcher.getUserFromActionMainIntent(launcher.getActionMainIntent(own)));
        assertEquals("com.example.chat:10", launcher.flattenToPackageUserString("com.example.chat", work));
    }

    @Test
    public void calendarIconPastTheEndOfItsArrayIsNone() throws Exception {
        // Installs the icon pack; the meta-data entry below points at that pack's "calendar" array
        // resource, which marks the activity as having a dynamic icon.
        PickIconActivityTest.installPack();
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = PickIconActivityTest.PACK;
        ai.name = "test.iconpack.Calendar";
        ai.metaData = new Bundle();
        ai.metaData.putInt(LauncherActivityInfoImpl.KEY_NOVA_CALENDAR_ICON, app.getPackageManager()
                .getResourcesForApplication(ai.packageName).getIdentifier("calendar", "array", ai.packageName));
        shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
        ComponentName cmp = new ComponentName(ai.packageName, ai.name);
        assertTrue(LauncherActivityInfoImpl.hasDynamicIcon(app, cmp));
        // Although the activity declares a dynamic icon, asking for it at density 160 yields null;
        // per the test name, the entry that would be picked lies past the end of the array.
        assertNull(LauncherActivityInfoImpl.getDynamicIcon(app, cmp, 160));
    }

    @Test
    public void appShortcutRoundTripsThroughJson() {
        ComponentName cmp = new ComponentName(app, "com.ss.moreshortcuts.MainActivity");
        ShortcutInfo si = new ShortcutInfo.Builder(app, "compose").setShortLabel("Compose").setActivity(cmp)
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
        // The shortcut is registered with LauncherApps so that getShortcutInfo can find it again
        // from the wrapper's JSON form.
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addDynamicShortcut(si);
        ShortcutInfoCompat s = launcher.getShortcutInfo(app, new ShortcutInfoV25(si).toJSONObject());
        assertEquals("Compose", s.getShortLabel());
        assertEquals(cmp, s.getActivity());
        // The rebuilt shortcut keeps its label and activity, is reported as from this app's
        // package, and makes hasAppShortcuts true for that activity.
        assertTrue(s.isShortcutFrom(app.getPackageName(), null));
        assertTrue(launcher.hasAppShortcuts(app, cmp, null));
    }

    @Test
    public void startActivitySafelyFallsBackFromCallToDial() {
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // being recorded, so the CALL intent fails and only the DIAL fallback can start.
        shadowOf(app).checkActivities(true);
        installActivity(new ComponentName("com.example.dialer", "com.example.dialer.Dial"), Intent.ACTION_DIAL, "tel", Intent.CATEGORY_DEFAULT);
        assertTrue(launcher.startActivitySafely(app, new Intent(Intent.ACTION_CALL, Uri.parse("tel:123")), null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The fallback is started from an application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkDefaultHomePreferenceOpensHomeSelector() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // No activity of this package handles the home intent yet, so the app is not the default
        // launcher.
        assertFalse(CheckDefaultHomePreference.isDefaultLauncher(a));
        new CheckDefaultHomePreference(a).performClick(null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        ComponentName fakeHome = new ComponentName(a, "com.ss.utils.FakeHome");
        // After the click, the FakeHome component is left disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, a.getPackageManager().getComponentEnabledSetting(fakeHome));
        // Once the user picks this app as home, it is the default launcher.
        installActivity(new ComponentName(a, "com.ss.moreshortcuts.Home"), Intent.ACTION_MAIN, null, Intent.CATEGORY_HOME,
                Intent.CATEGORY_DEFAULT);
        assertTrue(CheckDefaultHomePreference.isDefaultLauncher(a));
    }

    @Test
    public void okGooglePreferenceOpensHotwordSettingsOrToastsWhenMissing() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Unresolvable intents now throw, so the first click finds no hotword settings and shows a
        // toast instead.
        shadowOf(app).checkActivities(true);
        OKGooglePreference p = new OKGooglePreference(a, null);
        p.performClick(null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ComponentName gsa = ComponentName.unflattenFromString(
                "com.google.android.googlequicksearchbox/com.google.android.apps.gsa.velvet.ui.settings.PublicSettingsActivity");
        // Once the settings activity resolves the hotword action, the same preference starts it
        // directly.
        installActivity(gsa, "com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS", null, Intent.CATEGORY_DEFAULT);
        p.performClick(null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(gsa, started.getComponent());
        // Comparing the whole flag word checks that no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void notiPanelExpanderShowsStatusBarOverFullscreen() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = a.getWindow().getDecorView();
        // LOW_PROFILE is set beside FULLSCREEN to show that expand(false) clears only the
        // fullscreen bit.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        NotiPanelExpander e = new NotiPanelExpander(a);
        e.expand(false);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());

        // With the window itself fullscreen, the expander adds a window of its own, counted
        // through the window manager's views.
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().size();
        // Expanding twice still adds only one window; the looper is idled so work posted by expand
        // runs before counting.
        e.expand(true);
        e.expand(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().size());
        // destroy removes the added window, bringing the count back to where it started.
        e.destroy();
        assertEquals(windows, ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().size());
    }
}
