/*
 * LauncherActivityInfoCompat for Lollipop and later, forwarding to a platform
 * LauncherActivityInfo, so icons, labels and user come from LauncherApps. Dynamic-icon lookups and
 * id flattening use the shared LauncherActivityInfoImpl helpers with the wrapped component and
 * user.
 */
package com.ss.launcher.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LauncherActivityInfoV21 implements LauncherActivityInfoCompat {
    private LauncherActivityInfo info;

    public LauncherActivityInfoV21(LauncherActivityInfo info) {
        this.info = info;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return info.getApplicationInfo();
    }

    @Override
    public ComponentName getComponentName() {
        return info.getComponentName();
    }

    @Override
    public Drawable getBadgedIcon(int density) {
        // The platform adds the profile badge, for example on activities of a work profile.
        return info.getBadgedIcon(density);
    }

    @Override
    public Drawable getIcon(int density) {
        return info.getIcon(density);
    }

    @Override
    public boolean hasDynamicIcon(Context context) {
        return LauncherActivityInfoImpl.hasDynamicIcon(context, info.getComponentName());
    }

    @Override
    public Drawable getDynamicIcon(Context context, int density) {
        return LauncherActivityInfoImpl.getDynamicIcon(context, info.getComponentName(), density);
    }

    @Override
    public CharSequence getLabel() {
        return info.getLabel();
    }

    @Override
    public UserHandle getUser() {
        return info.getUser();
    }

    @Override
    public boolean isActivityOf(CharSequence pkgName, UserHandle user) {
        // A null user maps to the process's own user, so null matches only activities of the
        // current profile.
        user = Launcher.getInstance().getSafeUser(user);
        return info.getComponentName().getPackageName().equals(pkgName) && info.getUser().equals(user);
    }

    @Override
    public String flattenToString() {
        // A user suffix is added only when the wrapped activity belongs to a profile other than
        // the current one.
        return LauncherActivityInfoImpl.flattenToString(info.getComponentName(), info.getUser());
    }
}
