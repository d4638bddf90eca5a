/*
 * Drives PickIconActivity end to end under Robolectric with a real pack APK from
 * target/iconpack.apk. installPack registers that pack, items pumps the main looper until a loader
 * thread has filled an adapter, and openPack taps the only pack and checks the names it loads. One
 * test starts the picker from the moreshortcuts install dialog, picks an icon through search and
 * follows it into the pinned shortcut's icon. The other covers the download row, searches that
 * match nothing or everything, and leaving with Back.
 */
package com.ss.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.moreshortcuts.MainActivity;
import com.ss.moreshortcuts.MainActivityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowManagedDialogs.class)
public class PickIconActivityTest {
    public static final String PACK = "test.iconpack";
    static final int CAMERA = 0xFFC82828, CLOCK = 0xFF28A028; // colours of the pack's placeholder PNGs

    /** Installs the pack built from src/test/iconpack as a device holds it: its APK and its resources. */
    public static void installPack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = PACK;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PACK;
        // The package record points at the built APK, so package lookups can reach its files.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = new File("target/iconpack.apk").getAbsolutePath();
        shadowOf(c.getPackageManager()).installPackage(pi);
        // Registers the APK's Resources under the pack's name in the shadow's map, so resource
        // lookups for the pack find its drawables and appfilter.
        ShadowPackageManager.resources.put(PACK, c.createPackageContext(PACK, 0).getResources());
    }

    static int center(Bitmap bm) {
        // Identifies a drawable by the colour at its middle; for a 48x48 bitmap that is pixel (24,
        // 24).
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    /** Runs the main looper until the loader thread has filled the view's adapter. */
    private static List<Object> items(AdapterView<?> v) throws InterruptedException {
        // Stops as soon as the adapter has rows, or after 3000 tries of 10 ms (about 30 s). idle
        // runs the Runnable the loader thread posted.
        for (int i = 0; i < 3000 && v.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown(v);
    }

    /**
     * Reads the adapter at once, for changes such as filtering that happen synchronously.
     */
    private static List<Object> shown(AdapterView<?> v) {
        Adapter a = v.getAdapter();
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i));
        return l;
    }

    private static PickIconActivity openPack(Intent intent) throws Exception {
        PickIconActivity pick = Robolectric.buildActivity(PickIconActivity.class, intent).setup().get();
        ListView packs = pick.findViewById(R.id.listView);
        List<Object> l = items(packs);
        assertEquals(1, l.size());
        ApplicationInfo ai = (ApplicationInfo) l.get(0);
        assertEquals(PACK, ai.packageName);
        // Tapping row 0 calls loadIcons, which sets the loading label before its thread starts, so
        // the label can be checked right away.
        packs.performItemClick(null, 0, 0);
        assertEquals(pick.getString(R.string.l_ip_format_loading, pick.getPackageManager().getApplicationLabel(ai)),
                ((TextView) pick.findViewById(R.id.text)).getText().toString());
        // With an empty search the grid holds every name in the pack's order, category titles
        // included.
        assertEquals(Arrays.asList("c:Apps", "camera", "clock", "c:Tools", "calculator"), items(pick.findViewById(R.id.gridView)));
        return pick;
    }

    @Test
    public void installDialogTakesAnIconFromAPack() throws Exception {
        installPack();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The "flash" preference opens the install dialog. Tapping its icon opens a chooser, and
        // item 1 of the chooser starts the picker for a result.
        Preference flash = main.findPreference("flash");
        flash.getOnPreferenceClickListener().onPreferenceClick(flash);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        ImageView iconView = install.findViewById(com.ss.moreshortcuts.R.id.icon);
        iconView.performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        PickIconActivity pick = openPack(started.intent);
        GridView grid = pick.findViewById(R.id.gridView);
        // Position 0 is the title "c:Apps", which cannot be picked.
        assertFalse(grid.getAdapter().isEnabled(0));
        assertEquals("Apps", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.header)).getText().toString());
        ImageView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.icon);
        assertEquals(CAMERA, center(((BitmapDrawable) cell.getDrawable()).getBitmap()));
        ((TextView) pick.findViewById(R.id.editSearch)).setText("cl");
        assertEquals(Arrays.asList("clock"), shown(grid));
        grid.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent data = shadowOf(pick).getResultIntent();
        assertEquals(PACK, data.getStringExtra("com.ss.iconpack.PickIconActivity.extra.ICON_PACK"));
        assertEquals("clock", data.getStringExtra("com.ss.iconpack.PickIconActivity.extra.ICON"));

        // Hands the picker's result back to the dialog's activity, which should redraw its icon
        // from the pack.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(CLOCK, center(((BitmapDrawable) iconView.getDrawable()).getBitmap()));
        // a name that is no drawable of the pack keeps the icon
        iconView.performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent(data).putExtra("com.ss.iconpack.PickIconActivity.extra.ICON", "missing"));
        assertEquals(CLOCK, center(((BitmapDrawable) iconView.getDrawable()).getBitmap()));
        // The positive button pins the shortcut, and idle runs the work it posted.
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut carries the icon picked from the pack.
        assertEquals(CLOCK, center(pinned.get(0).getIcon().getBitmap()));
    }

    @Test
    public void noPackOffersDownloadAndEmptySearchShowsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickIconActivity.class);
        PickIconActivity pick = Robolectric.buildActivity(PickIconActivity.class, intent).setup().get();
        ListView packs = pick.findViewById(R.id.listView);
        // No pack is installed yet, so the list holds only the null download entry.
        assertEquals(Arrays.asList((Object) null), items(packs));
        assertEquals(pick.getString(R.string.l_ip_download),
                ((TextView) packs.getAdapter().getView(0, null, packs).findViewById(R.id.text1)).getText().toString());
        packs.performItemClick(null, 0, 0);
        Intent market = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(IconPack.getDownloadUrl(), market.getDataString());

        // Installed mid-test, so the picker opened next finds exactly one pack.
        installPack();
        pick = openPack(intent);
        TextView search = pick.findViewById(R.id.editSearch);
        // No name contains "zzz", so the grid empties.
        search.setText("zzz");
        assertTrue(shown(pick.findViewById(R.id.gridView)).isEmpty());
        // Clearing the search brings back all 5 entries, including the two titles.
        search.setText("");
        assertEquals(5, shown(pick.findViewById(R.id.gridView)).size());
        // Leaving without a pick sets RESULT_CANCELED and no result Intent.
        pick.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertNull(shadowOf(pick).getResultIntent());
    }
}
