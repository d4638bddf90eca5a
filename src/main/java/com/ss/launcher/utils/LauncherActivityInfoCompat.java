package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * A launchable activity, read through LauncherApps from Lollipop on (LauncherActivityInfoV21) and
 * through PackageManager before it (LauncherActivityInfoV0).
 */
public interface LauncherActivityInfoCompat {
    ApplicationInfo getApplicationInfo();

    ComponentName getComponentName();

    Drawable getBadgedIcon(int density);

    Drawable getIcon(int density);

    boolean hasDynamicIcon(Context context);

    Drawable getDynamicIcon(Context context, int density);

    CharSequence getLabel();

    UserHandle getUser();

    boolean isActivityOf(CharSequence pkgName, UserHandle user);

    String flattenToString();
}
