/*
 * Wraps runtime-permission checks and requests for one activity, plus a dialog that shows a
 * permission's icon and label before asking. A caller checks with arePermissionsGranted, then
 * calls requestPermissions directly or goes through showPermissionRequestDlg, whose OK button
 * calls it. The callback passed in is stored in onCheckAndRequestPermissions and run once by
 * onRequestPermissionsResult, which the activity must forward its results to. Permissions that the
 * PackageManager cannot look up are skipped throughout by isPermissionAvailable. The static
 * helpers read labels and icons, preferring the permission group's over the permission's own.
 */
package com.ss.moreshortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.launcher.utils.Launcher;

import java.util.ArrayList;
import java.util.List;

class PermissionImpl {
    /**
     * Request code for every request made here; onRequestPermissionsResult handles only this code.
     */
    private static final int ON_REQUEST_PERMISSIONS = 1;
    private Activity activity;
    /**
     * Pending callback. requestPermissions sets it; a handled result clears it, and so does
     * arePermissionsGranted on M and later.
     */
    private OnCheckAndRequestPermissions onCheckAndRequestPermissions;

    PermissionImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only if a rationale should be shown for every permission that can be looked up. Unknown
     * ones are skipped, so an empty or all-unknown array yields true.
     */
    boolean shouldShowRequestPermissionsRationale(String[] perms) {
        for (int i = 0; i < perms.length; i++) {
            if (!isPermissionAvailable(activity, perms[i])) continue;
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[i]))
                return false;
        }
        return true;
    }

    /**
     * Stops at the first missing permission and skips unknown ones. For example, {CAMERA, unknown}
     * with CAMERA granted gives true. Below M it always returns true, since permissions are
     * granted at install there.
     */
    boolean arePermissionsGranted(String[] perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clearing here drops the callback of any request still pending when a new check
            // starts.
            onCheckAndRequestPermissions = null;
            boolean granted = true;
            for (int i = 0; i < perms.length; i++) {
                if (!isPermissionAvailable(activity, perms[i])) continue;
                if (ContextCompat.checkSelfPermission(activity, perms[i]) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            return granted;
        }
        return true;
    }

    void requestPermissions(String[] perms, OnCheckAndRequestPermissions callback) {
        onCheckAndRequestPermissions = callback;
        // Unknown permissions are filtered out before the system request; if all are unknown, an
        // empty array is requested.
        List<String> availablePerms = getAvailablePermissions(activity, perms);
        perms = new String[availablePerms.size()];
        for (int i = 0; i < availablePerms.size(); i++)
            perms[i] = availablePerms.get(i);
        ActivityCompat.requestPermissions(activity, perms, ON_REQUEST_PERMISSIONS);
    }

    boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ON_REQUEST_PERMISSIONS) {
            // An empty result array means the request was interrupted, and counts as denied.
            boolean granted = grantResults.length > 0;
            if (grantResults.length > 0) {
                // A single non-granted entry denies the whole request: {GRANTED, DENIED} ends in
                // onDenied.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            if (granted) {
                if (onCheckAndRequestPermissions != null)
                    onCheckAndRequestPermissions.onGranted();
            } else {
                if (onCheckAndRequestPermissions != null)
                    onCheckAndRequestPermissions.onDenied();
            }
            // Cleared so that a later result with the same code cannot run this callback again.
            onCheckAndRequestPermissions = null;
            // True tells the activity the result was consumed, so it skips its default handling.
            return true;
        }
        return false;
    }

    /**
     * Variant whose grant does nothing. On denial, once the system no longer offers a rationale,
     * it opens this activity's app-details screen through Launcher so the user can grant the
     * permission there.
     */
    void showPermissionRequestDlg(final String perm) {
        showPermissionRequestDlg(perm, new OnCheckAndRequestPermissions() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied() {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    ComponentName cn = new ComponentName(activity.getPackageName(), activity.getClass().getCanonicalName());
                    Launcher.getInstance().startAppDetailsActivity(activity, cn, null, null, null);
                }
            }
        });
    }

    void showPermissionRequestDlg(final String perm, final OnCheckAndRequestPermissions callback) {
        // The light-themed wrapper is used for both the inflated content and the dialog itself.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
        View v = View.inflate(context, R.layout.dlg_permission, null);

        ImageView i = (ImageView) v.findViewById(R.id.icon);
        i.setColorFilter(Color.GRAY);
        // The icon may be null when the lookup fails, leaving the image empty.
        i.setImageDrawable(getPermissionIcon(activity, perm));

        TextView t = (TextView) v.findViewById(R.id.text1);
        t.setText(getPermissionLabel(activity, perm));

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(R.string.l_lk_notice)
                .setView(v);
        // Only OK starts the request; dismissing the dialog any other way runs neither callback
        // method.
        ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            requestPermissions(new String[] { perm }, callback);
        }});
        ab.show();
    }

    static List<String> getAvailablePermissions(Context context, String[] perms) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < perms.length; i++) {
            if (isPermissionAvailable(context, perms[i]))
                result.add(perms[i]);
        }
        return result;
    }

    /**
     * A name containing ".permission-group." is looked up as a group, any other as a single
     * permission. A failed lookup or an exception counts as unavailable.
     */
    private static boolean isPermissionAvailable(Context context, String perm) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            if (perm.contains(".permission-group.")) {
                PermissionGroupInfo pi = pm.getPermissionGroupInfo(perm, 0);
                if (pi == null)
                    result = false;
            } else {
                PermissionInfo pi = pm.getPermissionInfo(perm, 0);
                if (pi == null)
                    result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Always shows a group icon: a group name's own icon, or the group of a single permission. It
     * returns null when there is no group or a lookup throws, and a permission's own icon is never
     * used.
     */
    static Drawable getPermissionIcon(Context context, String perm) {
        PackageManager pm = context.getPackageManager();
        try {
            if (perm.contains(".permission-group.")) {
                PermissionGroupInfo pgi = pm.getPermissionGroupInfo(perm, 0);
                return pgi.loadIcon(pm);
            } else {
                PermissionInfo pi = pm.getPermissionInfo(perm, 0);
                if (!TextUtils.isEmpty(pi.group)) {
                    PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, 0);
                    if (pgi != null)
                        return pgi.loadIcon(pm);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Prefers the group label. For a permission in a group whose lookup throws, the permission's
     * own label, already loaded, is returned. The result is null only if the first lookup throws.
     */
    static CharSequence getPermissionLabel(Context context, String perm) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = null;
        try {
            if (perm.contains(".permission-group.")) {
                PermissionGroupInfo pgi = pm.getPermissionGroupInfo(perm, 0);
                return pgi.loadLabel(pm);
            } else {
                PermissionInfo pi = pm.getPermissionInfo(perm, 0);
                label = pi.loadLabel(pm);
                if (!TextUtils.isEmpty(pi.group)) {
                    PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, 0);
                    if (pgi != null)
                        return pgi.loadLabel(pm);
                }
                return label;
            }
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * Result callback; each handled result runs exactly one of these methods, on the stored
     * callback if there is one.
     */
    interface OnCheckAndRequestPermissions {
        void onGranted();
        void onDenied();
    }
}
