/*
 * Checks, under Robolectric, how Utils recognises a popup widget and what configurePopupWidget
 * returns when the companion package is missing or present with an unexpected signature. An intent
 * is recognised by its data URI's scheme, and a shortcut by the activity it names. One Activity,
 * built when the test class is instantiated, is the context for both tests and supplies the
 * component names used for the shortcuts.
 */
package com.ss.popupWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.ss.launcher.utils.ShortcutInfoV25;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tellsPopupWidgetsApart() {
        // The popupWidget scheme is accepted, while the same host and path under http is rejected.
        // An intent with no data URI at all is also rejected, not treated as an error.
        assertTrue(Utils.isPopupWidget(new Intent(Intent.ACTION_VIEW, Uri.parse("popupWidget://pid/12"))));
        assertFalse(Utils.isPopupWidget(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pid/12"))));
        assertFalse(Utils.isPopupWidget(new Intent(Intent.ACTION_VIEW)));
        // The builder is reused, so the activity set on it is the only difference between the two
        // shortcuts below.
        ShortcutInfo.Builder b = new ShortcutInfo.Builder(a, "w").setShortLabel("W").setIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(Utils.isPopupWidget(new ShortcutInfoV25(b.setActivity(Utils.getCreateShortcutActivity()).build())));
        assertFalse(Utils.isPopupWidget(new ShortcutInfoV25(b.setActivity(new ComponentName(a, "X")).build())));
    }

    @Test
    public void companionAppMissingOrForeignSignedOpensNothing() {
        Intent widget = new Intent(Intent.ACTION_VIEW, Uri.parse("popupWidget://pid/12"));
        // Before any package is installed, the call returns the not-installed-or-low-version
        // result.
        assertEquals(Utils.RESULT_NOT_INSTALLED_OR_LOW_VERSION, Utils.configurePopupWidget(a, widget));
        PackageInfo pi = new PackageInfo();
        pi.packageName = Utils.PACKAGE_NAME;
        pi.versionCode = 20100;
        pi.signatures = new Signature[] {new Signature("0102")};
        // Once a package named Utils.PACKAGE_NAME exists, the result for this signature becomes
        // RESULT_PIRATED.
        shadowOf(a.getPackageManager()).installPackage(pi);
        assertEquals(Utils.RESULT_PIRATED, Utils.configurePopupWidget(a, widget));
        // Neither failing result is followed by an activity start.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
