/*
 * Checks FlashActivity, which lights a camera torch or, lacking one, turns the screen white, holds
 * a wake lock while open and closes on a tap. Before each test, the CAMERA permission is
 * registered with a label the rationale dialog shows. A torch callback records every torch change
 * as "id on" or "id off", and tests assert on that list. Cameras are added through the
 * CameraManager shadow with a lens facing and a flash flag. Permission tests go from the rationale
 * dialog to the runtime request and its result.
 */
package com.ss.moreshortcuts;

import static android.Manifest.permission.CAMERA;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    /**
     * Torch changes in the order the callback received them.
     */
    private final List<String> torch = new ArrayList<>();

    @Before
    public void deviceKnowsTheCameraPermission() {
        PermissionInfo camera = new PermissionInfo();
        camera.name = CAMERA;
        camera.packageName = "android";
        // The label is what the rationale dialog shows as its text.
        camera.nonLocalizedLabel = "take pictures and record video";
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        // A null handler delivers callbacks on the calling thread's looper, here the main one.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(id + (on ? " on" : " off"));
            }
        }, null);
    }

    private void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, c);
    }

    private static ActivityController<FlashActivity> open() {
        return Robolectric.buildActivity(FlashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class)).setup();
    }

    private static View root(FlashActivity a) {
        // The first child of the content frame is the activity's own layout, which takes the tap
        // and the background colour.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void withoutCameraPermissionAsksAndLightsOnGrant() {
        // CAMERA is not granted, so opening shows the rationale dialog before anything lights.
        addCamera("0", LENS_FACING_BACK, true);
        FlashActivity a = open().get();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.l_lk_notice), shadowOf(dlg).getTitle().toString());
        assertEquals("take pictures and record video",
                ((TextView) dlg.findViewById(R.id.text1)).getText().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the permission request posted by the click is made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
        // Nothing lights before the grant; after granting and delivering the result, camera 0's
        // torch turns on.
        assertEquals(Arrays.asList(), torch);
        shadowOf(app).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("0 on"), torch);
    }

    @Test
    public void cameraPermissionDenialCloses() {
        // No camera is needed: the dialog and request come from the missing permission, and a
        // denied result finishes the activity.
        FlashActivity a = open().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
    }

    @Test
    public void lightsTheFirstBackCameraWithFlashUntilATapClosesIt() {
        shadowOf(app).grantPermissions(CAMERA);
        // Camera 0 faces front and 1 has no flash, so 2 is the first back camera with a flash and
        // 3 stays untouched.
        addCamera("0", LENS_FACING_FRONT, true);
        addCamera("1", LENS_FACING_BACK, false);
        addCamera("2", LENS_FACING_BACK, true);
        addCamera("3", LENS_FACING_BACK, true);
        ActivityController<FlashActivity> ctl = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("2 on"), torch);
        // The wake lock is held while lit; a tap finishes the activity, and only destroying it
        // turns the torch off and releases the lock.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        root(ctl.get()).performClick();
        assertTrue(ctl.get().isFinishing());
        ctl.pause().stop().destroy();
        assertEquals(Arrays.asList("2 on", "2 off"), torch);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void withoutATorchTheScreenTurnsWhite() {
        shadowOf(app).grantPermissions(CAMERA);
        // The only flash is on a front camera, so none qualifies; the root turns opaque white and
        // the wake lock is still held.
        addCamera("0", LENS_FACING_FRONT, true);
        FlashActivity a = open().get();
        assertEquals(0xffffffff, ((ColorDrawable) root(a).getBackground()).getColor());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
