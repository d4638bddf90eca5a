/*
 * Static helpers shared by both LauncherActivityInfoCompat implementations. One part loads
 * date-based icons declared through an activity meta-data key. The other converts a component plus
 * user to and from the app-id string, a short flattened component optionally followed by ':' and
 * the user's integer. unflattenFromString resolves an id through Launcher.resolveActivity, so the
 * result is the wrapper for the running API level.
 */
package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;

import java.util.Calendar;

public class LauncherActivityInfoImpl {
    /**
     * Meta-data key whose integer value is read by getDynamicIcon as an array resource id in the
     * target app.
     */
    static final String KEY_NOVA_CALENDAR_ICON = "com.teslacoilsw.launcher.calendarIconArray";

    /**
     * Only checks that the key is present, not that its value points to a usable array; any lookup
     * failure gives false.
     */
    public static boolean hasDynamicIcon(Context context, ComponentName cmp) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(cmp, PackageManager.GET_META_DATA);
            return (info.metaData != null && info.metaData.containsKey(KEY_NOVA_CALENDAR_ICON));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indexes the array by day of month: on the 15th, index 14. An array shorter than that index,
     * a zero resource id, a missing package, or a drawable that fails to load each give null.
     * Below API 15 the drawable is loaded without the requested density.
     */
    public static Drawable getDynamicIcon(Context context, ComponentName cmp, int DPI) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(cmp, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                int res = bundle.getInt(KEY_NOVA_CALENDAR_ICON, 0);
                if (res > 0) {
                    int index = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;

                    Resources resources = context.getPackageManager().getResourcesForApplication(cmp.getPackageName());
                    TypedArray array = resources.obtainTypedArray(res);
                    int value = index < array.length() ? array.getResourceId(index, 0) : 0;
                    array.recycle();

                    if (value > 0) {
                        try {
                            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? resources.getDrawableForDensity(value, DPI) : resources.getDrawable(value);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * Appends ':' and the user's integer only on Lollipop when the user is not the current one,
     * for example "com.example/.Main:10"; a null user gives the bare component.
     */
    public static String flattenToString(ComponentName cmp, UserHandle user) {
        if (Launcher.AT_LEAST_LOLLIPOP && !Launcher.getInstance().isCurrentUser(user)) {
            Parcel p = Parcel.obtain();
            p.setDataPosition(0);
            UserHandle.writeToParcel(user, p);
            p.setDataPosition(0);
            String str = cmp.flattenToShortString() + ":" + p.readInt();
            p.recycle();
            return str;
        } else {
            return cmp.flattenToShortString();
        }
    }

    /**
     * Parses the same format that flattenToString produces. A NameNotFoundException or
     * NullPointerException during lookup or resolving gives null, while a non-numeric user part
     * throws NumberFormatException to the caller.
     */
    public static LauncherActivityInfoCompat unflattenFromString(Context context, String appId) {
        ComponentName cmp;
        UserHandle user;
        if (appId.indexOf(":") > 0) {
            String[] split = appId.split(":");

            cmp = ComponentName.unflattenFromString(split[0]);
            if (Launcher.AT_LEAST_LOLLIPOP) {
                Parcel p = Parcel.obtain();
                p.setDataPosition(0);
                p.writeInt(Integer.parseInt(split[1]));
                p.setDataPosition(0);

                user = UserHandle.readFromParcel(p);

                p.recycle();
            } else {
                user = null;
            }
        } else {
            cmp = ComponentName.unflattenFromString(appId);
            user = null;
        }

        LauncherActivityInfoCompat info;

        try {
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(cmp, 0);

            info = Launcher.getInstance().resolveActivity(context, activityInfo, user);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            info = null;
        }

        return info;
    }
}
