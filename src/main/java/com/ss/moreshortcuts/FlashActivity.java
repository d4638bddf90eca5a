/*
 * Turns the device's rear flash into a torch for as long as this activity lives, and shows a white
 * full-screen view instead when no flash could be switched on. onCreate installs a tappable
 * ImageView (a tap finishes the activity), calls flashLightOn and holds a dim-screen wake lock;
 * onDestroy releases the lock and calls flashLightOff. On Android M and later the torch is driven
 * through CameraManager by cameraId, after a CAMERA permission check through PermissionImpl. Older
 * versions open the legacy Camera and keep it in cam. onRequestPermissionsResult has to forward to
 * PermissionImpl, or the permission dialog's callback never runs.
 */
package com.ss.moreshortcuts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

public class FlashActivity extends Activity {
    /**
     * Legacy camera opened by flashLightOn below M; flashLightOff turns its flash off, releases it
     * and nulls it.
     */
    private Camera cam = null;
    private ImageView root = null;
    /**
     * Id of the back camera whose torch was switched on. It is null when no torch is on, and
     * flashLightOff then only resets the background.
     */
    private String cameraId;
    private PowerManager.WakeLock wakeLock;
    private PermissionImpl permissionImpl;

    @SuppressLint("Wakelock")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionImpl = new PermissionImpl(this);

        root = new ImageView(this);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy, which turns the torch off.
                finish();
            }
        });
        setContentView(root);

        // If permission is still missing, this only shows the dialog and returns, so the wake lock
        // below is acquired either way.
        flashLightOn();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Flash");
        wakeLock.acquire();
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        // Pairs with the acquire in onCreate.
        wakeLock.release();

        flashLightOff();
        super.onDestroy();
    }

    public void flashLightOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = new String[] {
                    Manifest.permission.CAMERA,
            };
            // Without CAMERA the dialog is shown and this call returns before touching any camera.
            // onGranted re-enters flashLightOn so the check passes the second time, and onDenied
            // finishes the activity.
            if (!permissionImpl.arePermissionsGranted(perms)) {
                permissionImpl.showPermissionRequestDlg(perms[0], new PermissionImpl.OnCheckAndRequestPermissions() {
                    @Override
                    public void onGranted() {
                        flashLightOn();
                    }

                    @Override
                    public void onDenied() {
                        finish();
                    }
                });
                return;
            }

            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // Takes the first camera that reports a flash and faces back, then returns right
                // after enabling its torch.
                for (String cID : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cID);
                    Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = cID;
                        manager.setTorchMode(cameraId, true);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure while listing cameras or switching a torch ends here; cameraId is
                // cleared and control falls through to the white-screen fallback.
                e.printStackTrace();
                cameraId = null;
            }

        } else {
            try {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cam = Camera.open();
                    Camera.Parameters p = cam.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when no torch was switched on: no matching camera, no flash feature, or an
        // exception. The white view then serves as the light.
        root.setBackgroundColor(0xffffffff);
    }

    /**
     * Mirrors flashLightOn: it turns off whichever torch path was used, and otherwise clears the
     * white background.
     */
    public void flashLightOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                if (cameraId != null) {
                    manager.setTorchMode(cameraId, false);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // finally also runs after the return above, so cameraId is null after every call.
                cameraId = null;
            }

        } else {
            try {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Camera.Parameters p = cam.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cam.setParameters(p);
                    cam.stopPreview();
                    cam.release();
                    cam = null;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fully transparent, undoing the white set by flashLightOn.
        root.setBackgroundColor(0x00000000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionImpl returns true only for its own request code; any other code goes to the
        // default handling.
        if (!permissionImpl.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
