/*
 * End-to-end Robolectric tests of MainActivity's preference entries. Each test clicks an entry,
 * answers the dialogs and pickers it opens, and then checks either the pinned ShortcutInfo or the
 * result intent handed back to a launcher. The helpers share one flow. start resolves MainActivity
 * through its manifest filter, click and ok drain the looper and return the newest alert dialog,
 * answer feeds a result back to a startActivityForResult call, and pin diffs the pinned shortcuts
 * around the OK press. The shared app and spm fields let tests install fake packages and change
 * this app's install time, which governs the rate prompt.
 */
package com.ss.moreshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.popupWidget.Utils;
import com.ss.view.Tuner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowManagedDialogs.class)
public class MainActivityTest {
    /** Robolectric's managed dialogs call onCreateDialog(id) without args; a device runs Activity's own. */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * Robolectric injects the activity instance this shadow stands for.
         */
        @RealObject Activity real;

        @Implementation
        protected void showDialog(int id) {
            // The @Direct reflector calls the unshadowed framework method, so the call does not
            // loop back into this shadow.
            reflector(Direct.class, real).showDialog(id);
        }

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Direct.class, real).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(Direct.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Direct.class, real).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct void showDialog(int id);
            @org.robolectric.util.reflector.Direct boolean showDialog(int id, Bundle args);
            @org.robolectric.util.reflector.Direct void dismissDialog(int id);
            @org.robolectric.util.reflector.Direct void removeDialog(int id);
        }
    }

    /**
     * Must equal the app's package, since manifest queries, the market link and the package: URI
     * are checked against it.
     */
    private static final String PKG = "com.ss.moreshortcuts";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to change this app's PackageInfo and to install fake packages with activities and
     * intent filters.
     */
    private final ShadowPackageManager spm = shadowOf(app.getPackageManager());

    @Before
    public void installedNow() {
        // Each test starts as a fresh install; the rate-prompt test shows that install age decides
        // whether a prompt appears.
        spm.getInternalMutablePackageInfo(PKG).firstInstallTime = System.currentTimeMillis();
    }

    /** Starts MainActivity through the manifest's filter for action/category. */
    private ActivityController<MainActivity> start(String action, String category) {
        // setPackage keeps other installed packages out of the query; get(0) throws if the
        // manifest has no matching filter.
        Intent i = new Intent(action).addCategory(category).setPackage(PKG);
        ActivityInfo ai = app.getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo;
        // Confirms the manifest routes this action and category to MainActivity, not just that the
        // class can be built.
        assertEquals(MainActivity.class.getName(), ai.name);
        return Robolectric.buildActivity(MainActivity.class, i.setClassName(PKG, ai.name)).setup();
    }

    private MainActivity launch() {
        return start(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick with the screen is the same path a tap in the list takes; if the entry opens no
     * dialog, the returned dialog is whichever was shown last.
     */
    private static AlertDialog click(MainActivity a, String key) {
        a.findPreference(key).performClick(a.getPreferenceScreen());
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog ok(AlertDialog d) {
        // The returned dialog is the next one if OK opens another (level or bookmark dialog to
        // install dialog), otherwise the latest shown.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses OK on the install dialog and returns the shortcut it pinned. */
    private ShortcutInfo pin(AlertDialog d) throws InterruptedException {
        // Records the ids already pinned, so that earlier rows of a loop are not counted as new.
        List<String> before = new ArrayList<>();
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) before.add(s.getId());
        Thread.sleep(2); // the code ids each shortcut by the wall clock
        ok(d);
        List<ShortcutInfo> added = new ArrayList<>(app.getSystemService(ShortcutManager.class).getPinnedShortcuts());
        // Exactly one shortcut must be new, which catches both a missing pin and a double pin.
        added.removeIf(s -> before.contains(s.getId()));
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** Answers the activity's last startActivityForResult and returns what it asked for. */
    private static Intent answer(Activity a, int code, Intent data) {
        // Takes the oldest pending request; receiveResult then matches it and calls
        // onActivityResult with the request code that was used.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, code, data);
        idle();
        return asked;
    }

    /** A finger on v at (x, y), one event per action. */
    private static void touch(View v, float x, float y, int... actions) {
        // All events share time 0 and the same point; advancing the clock one second afterwards
        // runs the callbacks the view posted, including delayed ones.
        for (int action : actions) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the install dialog's icon and the chooser item at position item. */
    private static ListView chooseIcon(AlertDialog d, int item) {
        // The icon opens a chooser list dialog, which becomes the latest alert dialog.
        d.findViewById(R.id.icon).performClick();
        idle();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The view is null and the id equals the position; position 2 is the third entry
        // (btn_image), which starts an image picker.
        list.performItemClick(null, item, item);
        idle();
        return list;
    }

    private Bitmap res(int id) {
        // Fails with ClassCastException if the resource is not a bitmap drawable.
        return ((BitmapDrawable) app.getDrawable(id)).getBitmap();
    }

    private static void assertShown(AlertDialog d, String label, Bitmap icon) {
        // The icon is compared pixel for pixel with sameAs, and the label is used as the failure
        // message to name the failing row.
        assertEquals(label, ((EditText) d.findViewById(R.id.label)).getText().toString());
        assertTrue(label, icon.sameAs(((BitmapDrawable) ((ImageView) d.findViewById(R.id.icon)).getDrawable()).getBitmap()));
    }

    /** Installs package pkg with one activity pkg.Main labelled label, answering filter f. */
    private ComponentName install(String pkg, String label, IntentFilter f) {
        // A minimal exported activity, so other apps may start it, with a label the picker can
        // show.
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai.applicationInfo;
        // A fixed signature; the popup-widget test relies on it not being the one that Utils
        // expects.
        pi.signatures = new Signature[] {new Signature("0123456789abcdef")};
        spm.installPackage(pi);
        spm.addOrUpdateActivity(ai);
        ComponentName cn = new ComponentName(pkg, ai.name);
        // Without this filter, queries for the action would not find the new activity.
        spm.addIntentFilterForActivity(cn, f);
        return cn;
    }

    private void installStore() {
        // Implicit starts only match filters that carry CATEGORY_DEFAULT, so this makes market:
        // links resolve to the fake store.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("market");
        install("org.example.store", "Store", f);
    }

    @Test
    public void startsAndListsEveryKind() {
        MainActivity a = launch();
        for (String key : new String[] {"activity", "file", "flash", "dialer", "lockNow", "bookmark", "ringerNormal",
                "ringerSilent", "ringerVibrate", "ringerToggle", "wifiToggle", "wifiApToggle", "bluetoothToggle",
                "syncToggle", "expandNotiPanel", "expandSettingsPanel", "recentApps", "powerDialog", "brightnessUp",
                "brightnessDown", "brightnessTo", "brightnessMode", "volumeUp", "volumeDown", "volumeTo",
                "popupWidget", "advanced", "uninstallThis"})
            assertNotNull(key, a.findPreference(key));
        assertNull("removed from API 21 on", a.findPreference("mobileDataToggle"));
    }

    @Test
    public void installDialogPinsTheEditedLabelAndThePickedImage() throws Exception {
        MainActivity a = launch();
        AlertDialog d = click(a, "flash");
        // The message is visible on the pin path from the launcher and gone on the create-shortcut
        // path.
        assertEquals(View.VISIBLE, d.findViewById(R.id.textMsg).getVisibility());
        assertShown(d, app.getString(R.string.flash), res(R.drawable.ic_flash));

        Uri image = Uri.parse("content://org.example.gallery/images/1");
        // The bytes of a real PNG in the app's resources are served as the picked gallery image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_video.png"));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));
        ListView chooser = chooseIcon(d, 2);
        // The chooser offers exactly three choices, in this order.
        assertEquals(3, chooser.getCount());
        for (int i = 0; i < 3; i++)
            assertEquals(app.getString(new int[] {R.string.btn_default, R.string.btn_icon_pack, R.string.btn_image}[i]),
                    chooser.getItemAtPosition(i));
        Intent asked = answer(a, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // The same bytes are decoded here, so the shown icon must be the picked image unchanged.
        Bitmap video = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertShown(d, app.getString(R.string.flash), video);

        ((EditText) d.findViewById(R.id.label)).setText("Torch");
        // The edited label is what gets pinned, not the default string.
        ShortcutInfo s = pin(d);
        assertEquals("Torch", s.getShortLabel().toString());
        assertEquals(new ComponentName(app, FlashActivity.class), s.getIntent().getComponent());
        assertTrue(video.sameAs(s.getIcon().getBitmap()));
    }

    @Test
    public void shortcutProviderReturnsTheShortcutToTheLauncher() throws Exception {
        // On the ACTION_CREATE_SHORTCUT path, the shortcut is returned to the caller through
        // setResult instead of being pinned.
        MainActivity a = start(Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT).get();
        AlertDialog d = click(a, "dialer");
        assertEquals(View.GONE, d.findViewById(R.id.textMsg).getVisibility());
        ok(d);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The result uses the shortcut-intent extras: name, target intent, and icon as a resource
        // name in the form package:drawable/name.
        assertEquals(app.getString(R.string.dialer), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_DIAL, target.getAction());
        assertEquals("tel:", target.getDataString());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(PKG + ":drawable/ic_dialer", icon.resourceName);
        // Nothing is pinned on this path.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    private static void awaitList(PickActivityActivity p) throws InterruptedException {
        // The deadline is 10,000,000,000 ns, which is 10 s; each round sleeps 5 ms and drains the
        // looper, so results posted back from a background load get applied.
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            Thread.sleep(5);
            idle();
        } while (p.findViewById(R.id.progress).getVisibility() != View.GONE && System.nanoTime() < end);
        // Fails if the progress view is still showing when the deadline passes.
        assertEquals(View.GONE, p.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void appScreenShortcutPicksAnInstalledActivity() throws Exception {
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installs a fake launcher activity that the picker should list.
        ComponentName cam = install("org.example.cam", "Open Camera", main);
        MainActivity a = launch();
        click(a, "activity");
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PickActivityActivity.class.getName(), asked.getComponent().getClassName());

        // Robolectric records the started intent but does not create the activity, so the picker
        // is built from that intent by hand.
        PickActivityActivity p = Robolectric.buildActivity(PickActivityActivity.class, asked).setup().get();
        ExpandableListView list = p.findViewById(R.id.exListView);
        awaitList(p);
        // At least two groups are expected, since the app itself and the fake camera are both
        // installed.
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 2);
        ((EditText) p.findViewById(R.id.editSearch)).setText("cam");
        // Search text makes the list reload, so the test waits again.
        awaitList(p);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        // A null convertView makes the adapter build a fresh row for inspection; this is not the
        // row on screen.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Open Camera", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        // The play button starts the activity directly and, as checked later, does not finish the
        // picker.
        row.findViewById(R.id.btnPlay).performClick();
        Intent played = shadowOf(p).getNextStartedActivity();
        assertEquals(cam, played.getComponent());
        assertEquals(Intent.ACTION_MAIN, played.getAction());

        idle();
        // The flat position minus the first visible position gives the child index of the
        // on-screen row.
        View shown = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)) - list.getFirstVisiblePosition());
        // The tap is 8 px in from the row's left edge at its vertical centre, which selects the
        // row rather than pressing its play button.
        touch(list, shown.getLeft() + 8, (shown.getTop() + shown.getBottom()) / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(p.isFinishing());
        // The two activities come from separate controllers, so the picker's result is carried
        // back to MainActivity by hand.
        shadowOf(a).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open Camera", ((EditText) d.findViewById(R.id.label)).getText().toString());
        ShortcutInfo s = pin(d);
        assertEquals("Open Camera", s.getShortLabel().toString());
        assertEquals(cam, s.getIntent().getComponent());
    }

    @Test
    public void fileShortcutIsNamedAndIconedByMimeType() throws Exception {
        MainActivity a = launch();
        Uri uri = Uri.parse("content://com.example.docs/9");
        // Each row holds a MIME type, the expected label and the expected icon; for example,
        // "image/png" gives label "image" and ic_image, while a null type gives R.string.content
        // and ic_content.
        Object[][] rows = {{"audio/mpeg", "audio", R.drawable.ic_audio}, {"image/png", "image", R.drawable.ic_image},
                {"video/mp4", "video", R.drawable.ic_video}, {"text/plain", "text", R.drawable.ic_content},
                {null, app.getString(R.string.content), R.drawable.ic_content}};
        for (Object[] row : rows) {
            click(a, "file");
            Intent asked = answer(a, Activity.RESULT_OK, new Intent().setDataAndType(uri, (String) row[0]));
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            // The file picker asks for any type.
            assertEquals("*/*", asked.getType());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertShown(d, (String) row[1], res((Integer) row[2]));
            ShortcutInfo s = pin(d);
            assertEquals(Intent.ACTION_VIEW, s.getIntent().getAction());
            assertEquals(uri, s.getIntent().getData());
        }
    }

    @Test
    public void commandEntriesPutTheirIntentStringAndIcon() throws Exception {
        MainActivity a = launch();
        // Each row holds a key, the expected "command" extra, a label and an icon; flash and
        // dialer carry 0, and volumeUp shares ic_ringer_normal.
        Object[][] rows = {
                {"flash", 0, R.string.flash, R.drawable.ic_flash},
                {"dialer", 0, R.string.dialer, R.drawable.ic_dialer},
                {"lockNow", 16, R.string.lock_now, R.drawable.ic_lock_now},
                {"ringerNormal", 1, R.string.ringer_mode_normal, R.drawable.ic_ringer_normal},
                {"ringerSilent", 2, R.string.ringer_mode_silent, R.drawable.ic_ringer_silent},
                {"ringerVibrate", 3, R.string.ringer_mode_vibrate, R.drawable.ic_ringer_vibrate},
                {"ringerToggle", 4, R.string.ringer_mode_toggle, R.drawable.ic_ringer_toggle},
                {"wifiToggle", 5, R.string.wifi_toggle, R.drawable.ic_wifi_toggle},
                {"wifiApToggle", 15, R.string.wifi_ap_toggle, R.drawable.ic_wifi_ap_toggle},
                {"bluetoothToggle", 7, R.string.bluetooth_toggle, R.drawable.ic_bluetooth},
                {"syncToggle", 18, R.string.sync_toggle, R.drawable.ic_sync},
                {"expandNotiPanel", 8, R.string.expand_noti_panel, R.drawable.ic_expand_noti_panel},
                {"expandSettingsPanel", 9, R.string.expand_settings_panel, R.drawable.ic_settings_panel},
                {"recentApps", 10, R.string.open_recent_apps, R.drawable.ic_recent_apps},
                {"powerDialog", 17, R.string.power_dialog, R.drawable.ic_power},
                {"brightnessUp", 11, R.string.brightness_up, R.drawable.ic_brightness_up},
                {"brightnessDown", 12, R.string.brightness_down, R.drawable.ic_brightness_down},
                {"brightnessMode", 14, R.string.brightness_mode, R.drawable.ic_brightness_mode},
                {"volumeUp", 19, R.string.volume_up, R.drawable.ic_ringer_normal},
                {"volumeDown", 20, R.string.volume_down, R.drawable.ic_volume_down}};
        for (Object[] row : rows) {
            String label = app.getString((Integer) row[2]);
            AlertDialog d = click(a, (String) row[0]);
            assertShown(d, label, res((Integer) row[3]));
            ShortcutInfo s = pin(d);
            assertEquals(label, s.getShortLabel().toString());
            assertTrue(label, res((Integer) row[3]).sameAs(s.getIcon().getBitmap()));
            Intent i = s.getIntent();
            // Dialer is the one row that becomes a plain ACTION_DIAL intent instead of a
            // component.
            if (row[0].equals("dialer")) {
                assertEquals(Intent.ACTION_DIAL, i.getAction());
                assertEquals("tel:", i.getDataString());
            } else {
                Class<?> c = row[0].equals("flash") ? FlashActivity.class : CommandActivity.class;
                assertEquals(new ComponentName(app, c), i.getComponent());
                // For flash, 0 is both the expected value and getIntExtra's default, so that row
                // only rules out any other command value.
                assertEquals(label, row[1], i.getIntExtra("command", 0));
            }
        }
    }

    @Test
    public void levelDialogsKeepTextAndTunerInStepAndPassTheTunerLevel() throws Exception {
        MainActivity a = launch();
        // brightnessTo carries command 13 and volumeTo command 21; both pass the chosen level in
        // "to".
        Object[][] rows = {{"brightnessTo", 13, R.string.brightness_to, R.drawable.ic_brightness_to},
                {"volumeTo", 21, R.string.volume_to, R.drawable.ic_ringer_normal}};
        for (Object[] row : rows) {
            AlertDialog d = click(a, (String) row[0]);
            EditText text = d.findViewById(R.id.editValue);
            Tuner tuner = d.findViewById(R.id.tuner);
            // Both dialogs open at 50, in both the text field and the tuner.
            assertEquals("50", text.getText().toString());
            assertEquals(50, tuner.getPosition(), 0);
            text.setText("75");
            // Typing in the text field moves the tuner.
            assertEquals(75, tuner.getPosition(), 0);

            // x lies 30% of the way along the track between the paddings; for example, width 1000
            // with no padding gives x = 300, which is level 30.
            float x = tuner.getPaddingLeft() + 0.3f * (tuner.getWidth() - tuner.getPaddingLeft() - tuner.getPaddingRight());
            touch(tuner, x, tuner.getHeight() - 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
            // A drag on the tuner writes its level back into the text field.
            assertEquals("30", text.getText().toString());

            // OK on the level dialog opens the install dialog.
            AlertDialog install = ok(d);
            String label = app.getString((Integer) row[2]);
            assertShown(install, label, res((Integer) row[3]));
            Intent i = pin(install).getIntent();
            assertEquals(new ComponentName(app, CommandActivity.class), i.getComponent());
            assertEquals(row[1], i.getIntExtra("command", 0));
            // The level set by the drag, not the typed 75, ends up in "to".
            assertEquals(30, i.getIntExtra("to", 0));
        }
    }

    @Test
    public void bookmarkIsNamedByItsTitleOrElseBookmark() throws Exception {
        MainActivity a = launch();
        // The first pass uses a title; the second leaves it empty to reach the fallback label.
        for (String title : new String[] {"Example", ""}) {
            AlertDialog d = click(a, "bookmark");
            ((EditText) d.findViewById(R.id.editTitle)).setText(title);
            ((EditText) d.findViewById(R.id.editUrl)).setText("http://example.com/");
            String label = title.isEmpty() ? app.getString(R.string.bookmark) : title;
            AlertDialog install = ok(d);
            assertShown(install, label, res(R.drawable.ic_bookmark));
            ShortcutInfo s = pin(install);
            assertEquals(label, s.getShortLabel().toString());
            assertEquals(Intent.ACTION_VIEW, s.getIntent().getAction());
            assertEquals("http://example.com/", s.getIntent().getDataString());
        }
    }

    @Test
    public void customIntentTakesTheTypedFieldsAndKeepsViewWithoutAnAction() throws Exception {
        MainActivity a = launch();
        AlertDialog d = click(a, "advanced");
        // The values are paired by index with the ids below.
        String[] typed = {"com.example.GO", "com.example.CAT", "geo:0,0", "text/plain", "org.example.app", "org.example.app.Main"};
        int[] ids = {R.id.editAction, R.id.editCategory, R.id.editData, R.id.editType, R.id.editPackage, R.id.editClass};
        for (int i = 0; i < ids.length; i++) ((EditText) d.findViewById(ids[i])).setText(typed[i]);
        ShortcutInfo s = pin(ok(d));
        // With no label typed, the shortcut is named after its action.
        assertEquals("com.example.GO", s.getShortLabel().toString());
        Intent i = s.getIntent();
        assertEquals("com.example.GO", i.getAction());
        assertTrue(i.hasCategory("com.example.CAT"));
        assertEquals("geo:0,0", i.getDataString());
        assertEquals("text/plain", i.getType());
        assertEquals(new ComponentName("org.example.app", "org.example.app.Main"), i.getComponent());

        // No action typed, and a package without a class.
        d = click(a, "advanced");
        ((EditText) d.findViewById(R.id.editAction)).setText("");
        ((EditText) d.findViewById(R.id.editClass)).setText("");
        AlertDialog install = ok(d);
        // An empty action falls back to ACTION_VIEW, for both the label and the intent.
        assertEquals(Intent.ACTION_VIEW, ((EditText) install.findViewById(R.id.label)).getText().toString());
        i = pin(install).getIntent();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("org.example.app", i.getPackage());
        // A package without a class sets only the intent's package and no component.
        assertNull(i.getComponent());
    }

    @Test
    public void popupWidgetOpensTheStoreOrItsShortcutMaker() throws Exception {
        // Without a store that handles market: links, the entry's start would have no target.
        installStore();
        MainActivity a = launch();
        click(a, "popupWidget");
        // With the widget app absent, the entry opens its store page.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + Utils.PACKAGE_NAME, store.getDataString());

        // Installed, but its signature is not the expected one: the check says RESULT_PIRATED,
        // which the entry does not tell apart from an install that passes.
        install(Utils.PACKAGE_NAME, "Popup Widget", new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        // This is a precondition; the next click must still reach the shortcut maker.
        assertEquals(Utils.RESULT_PIRATED, Utils.checkInstallation(app));
        click(a, "popupWidget");
        // This stands in for what the widget's shortcut maker returns: a name and a target intent.
        Intent made = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Clock")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("popupWidget://pid/7")));
        Intent asked = answer(a, Activity.RESULT_OK, made);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.getAction());
        assertEquals(Utils.getCreateShortcutActivity(), asked.getComponent());
        // The returned extras fill the install dialog, which is then pinned.
        ShortcutInfo s = pin(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Clock", s.getShortLabel().toString());
        assertEquals("popupWidget://pid/7", s.getIntent().getDataString());
    }

    @Test
    public void ratePromptShowsOnceThirtyDaysAfterInstall() throws Exception {
        installStore();
        // This is the live PackageInfo, so changing it later changes what the running activity
        // reads.
        PackageInfo self = spm.getInternalMutablePackageInfo(PKG);
        self.firstInstallTime = System.currentTimeMillis() - Duration.ofDays(29).toMillis();
        ActivityController<MainActivity> c = start(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // At 29 days old, no prompt is shown.
        assertNull(ShadowDialog.getLatestDialog());

        // The install is now 29 + 2 = 31 days old, which is past the threshold.
        self.firstInstallTime -= Duration.ofDays(2).toMillis(); // the app reads the wall clock: move the install back
        // The prompt is checked again on resume, as the dialog that appears afterwards shows.
        c.pause().resume();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        View rate = d.findViewById(R.id.btnRate);
        // A real touch at the button's centre dismisses the prompt and opens this app's store
        // page.
        touch(rate, rate.getWidth() / 2f, rate.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertFalse(d.isShowing());
        assertEquals("market://details?id=" + PKG, shadowOf(c.get()).getNextStartedActivity().getDataString());

        c.pause().resume();
        // A further resume adds no second dialog; only one dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void uninstallDropsDeviceAdminThenAsksToDelete() {
        MainActivity a = launch();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, CommandActivity.DeviceAdmin.class);
        // The app's device admin starts out active, so uninstalling has to drop it first.
        shadowOf(dpm).setActiveAdmin(admin);
        click(a, "uninstallThis");
        // The admin is dropped before the delete request is made.
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + PKG, delete.getDataString());
    }

    @Test
    public void cancelledPickersAndUnsupportedPinningMakeNothing() throws Exception {
        MainActivity a = launch();
        for (String key : new String[] {"file", "activity"}) {
            click(a, key);
            answer(a, Activity.RESULT_CANCELED, null);
            // A cancelled picker leads to no install dialog at all.
            assertNull(key, ShadowDialog.getLatestDialog());
        }
        AlertDialog d = click(a, "flash");
        chooseIcon(d, 2);
        // Cancelling the image picker leaves the default icon in the open dialog.
        answer(a, Activity.RESULT_CANCELED, null);
        assertShown(d, app.getString(R.string.flash), res(R.drawable.ic_flash));

        // When the launcher cannot pin, OK shows a toast and pins nothing.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        ok(d);
        assertEquals(app.getString(R.string.pinning_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }
}
