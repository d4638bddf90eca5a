/*
 * Tests IconPack's themed icons with the pack that PickIconActivityTest.installPack installs. A
 * component the pack maps gets the pack's drawable, one it does not map keeps its own colour, and
 * unloading the pack gives back the default drawable object itself.
 */
package com.ss.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPackTest {
    @Test
    public void themedIconComesFromThePackUntilUnloaded() throws Exception {
        PickIconActivityTest.installPack();
        Context c = RuntimeEnvironment.getApplication();
        Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The default icon is solid blue, so its centre pixel tells it apart from the pack's
        // drawables.
        bm.eraseColor(0xFF0000FF);
        Drawable def = new BitmapDrawable(c.getResources(), bm);
        ComponentName camera = new ComponentName("test.camera", "test.camera.Main");
        assertTrue(IconPack.loadIconPack(c, PickIconActivityTest.PACK));
        Drawable d = IconPack.getIcon(c, def, camera);
        assertEquals(PickIconActivityTest.CAMERA, PickIconActivityTest.center(((BitmapDrawable) d).getBitmap()));
        // A component the appfilter does not map keeps its own icon, redrawn.
        d = IconPack.getIcon(c, def, new ComponentName("test.other", "test.other.Main"));
        assertEquals(0xFF0000FF, PickIconActivityTest.center(((BitmapDrawable) d).getBitmap()));
        // A null pack name unloads the current pack.
        assertTrue(IconPack.loadIconPack(c, null));
        // assertSame checks that the very same Drawable comes back, not a redrawn copy.
        assertSame(def, IconPack.getIcon(c, def, camera));
    }
}
