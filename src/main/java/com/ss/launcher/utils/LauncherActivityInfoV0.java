/*
 * LauncherActivityInfoCompat for releases before Lollipop, backed by a PackageManager
 * ActivityInfo. It has no user, so getUser returns null, isActivityOf compares packages only, and
 * flattenToString never adds a user suffix. Icons and labels are looked up through the application
 * context on each call.
 */
package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;

public class LauncherActivityInfoV0 implements LauncherActivityInfoCompat {
    private ActivityInfo info;
    private ComponentName cmp;
    /**
     * Holds the application context rather than the context passed in.
     */
    private Context context;

    public LauncherActivityInfoV0(Context context, ActivityInfo info) {
        this.info = info;
        this.cmp = new ComponentName(info.applicationInfo.packageName, info.name);
        this.context = context.getApplicationContext();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return info.applicationInfo;
    }

    @Override
    public ComponentName getComponentName() {
        return cmp;
    }

    /**
     * No badge is applied; this returns the same drawable as getIcon.
     */
    @Override
    public Drawable getBadgedIcon(int density) {
        return getIcon(density);
    }

    /**
     * With a positive density on API 15 and later, loads the activity's icon resource, or its
     * application's when the activity has none, at that density. Any failure, including an
     * out-of-memory error or a zero icon id, falls back to PackageManager.getActivityIcon at the
     * default density; if that also fails the result is null.
     */
    @Override
    public Drawable getIcon(int density) {
        if (density > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(cmp.getPackageName());
                int iconId = info.getIconResource();

                return resources.getDrawableForDensity(iconId, density);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getActivityIcon(cmp);
        } catch (Exception | OutOfMemoryError e) {
            drawable = null;
        }
        return drawable;
    }

    @Override
    public boolean hasDynamicIcon(Context context) {
        return LauncherActivityInfoImpl.hasDynamicIcon(context, cmp);
    }

    @Override
    public Drawable getDynamicIcon(Context context, int density) {
        return LauncherActivityInfoImpl.getDynamicIcon(context, cmp, density);
    }

    /**
     * Reads the activity info again on each call; null once the component no longer exists.
     */
    @Override
    public CharSequence getLabel() {
        PackageManager pm = context.getPackageManager();

        try {
            return pm.getActivityInfo(cmp, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public UserHandle getUser() {
        return null;
    }

    @Override
    public boolean isActivityOf(CharSequence pkgName, UserHandle user) {
        // The user argument is ignored because this wrapper has no user.
        return cmp.getPackageName().equals(pkgName);
    }

    @Override
    public String flattenToString() {
        // A null user always counts as current, so the id is the bare short component.
        return LauncherActivityInfoImpl.flattenToString(cmp, null);
    }
}
