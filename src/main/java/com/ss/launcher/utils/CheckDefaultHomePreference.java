/*
 * Gives a settings preference that, when clicked, opens the system's HOME intent, and a static
 * check of whether HOME currently resolves to this app's own package. Around that HOME intent,
 * openHomeSelector switches a component named com.ss.utils.FakeHome in this package on just
 * before, and off again right after startActivity returns.
 */
package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.util.AttributeSet;

public class CheckDefaultHomePreference extends Preference {
    public CheckDefaultHomePreference(Context context) {
        super(context);
    }

    public CheckDefaultHomePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckDefaultHomePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        openHomeSelector(getContext());
    }

    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

        // resolveActivity with no flags returns the chosen default activity or, when there is
        // none, an activity from another package, so the result is true only when this package is
        // the resolved HOME target; a null result gives false.
        return (info != null && info.activityInfo.applicationInfo.packageName.equals(context.getPackageName()));
    }

    public static void openHomeSelector(Context context) {
        final PackageManager pm = context.getPackageManager();

        final ComponentName cmp = new ComponentName(context.getPackageName(), "com.ss.utils.FakeHome");
        // DONT_KILL_APP changes the component state without stopping this app's process, which is
        // the one making the call.
        pm.setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(selector);

        pm.setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
