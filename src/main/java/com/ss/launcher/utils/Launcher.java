/*
 * Singleton over launcher-related platform calls that picks LauncherApps and UserManager on
 * Lollipop and later, or PackageManager queries on older releases, using flags fixed when the
 * class loads. Activities come back as LauncherActivityInfoV21 or LauncherActivityInfoV0 behind
 * LauncherActivityInfoCompat. Users pass through getSafeUser, which maps null to the process's own
 * user captured in the constructor. App ids are a flattened component optionally followed by ':'
 * and the user's integer form; getActionMainIntent parses them into launch intents that
 * startActivitySafely can start. The shortcut methods, on API 25 and later, query app shortcuts
 * and show them in a PopupMenu.
 */
package com.ss.launcher.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ss.view.PopupMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Launcher {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static Launcher instance = null;

    static final boolean AT_LEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    private static final boolean SUPPORT_APP_SHORTCUT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;

    /**
     * The process's own user, read once in the constructor; null below Lollipop, where no
     * UserHandle is used.
     */
    private UserHandle userCurrent;

    public static Launcher getInstance() {
        if (instance == null) instance = new Launcher();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Launcher() {
        userCurrent = AT_LEAST_LOLLIPOP ? android.os.Process.myUserHandle() : null;
    }

    /**
     * Returns null below Lollipop, so callers must handle a null list.
     */
    public List<UserHandle> getUserProfiles(Context context) {
        List<UserHandle> users;

        if (AT_LEAST_LOLLIPOP) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            users = userManager.getUserProfiles();
        } else {
            users = null;
        }
        return users;
    }

    /**
     * On Lollipop a null user counts as current because getSafeUser maps it to userCurrent; below
     * Lollipop only null counts as current.
     */
    boolean isCurrentUser(UserHandle user) {
        if (AT_LEAST_LOLLIPOP) {
            return userCurrent.equals(getSafeUser(user));
        } else {
            return user == null;
        }
    }

    public UserHandle getSafeUser(UserHandle user) {
        return user != null ? user : userCurrent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    LauncherApps getLauncherApps(Context context) {
        return (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * A null pkgName lists launchable activities of every package in both branches; below Lollipop
     * the user argument is ignored and only MAIN/LAUNCHER activities of this profile are found.
     */
    public List<LauncherActivityInfoCompat> getActivityList(Context context, String pkgName, UserHandle user) {
        ArrayList<LauncherActivityInfoCompat> list = new ArrayList<>();

        if (AT_LEAST_LOLLIPOP) {
            LauncherApps launcherApps = getLauncherApps(context);
            for (LauncherActivityInfo i : launcherApps.getActivityList(pkgName, getSafeUser(user))) {
                list.add(new LauncherActivityInfoV21(i));
            }
        } else {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.setPackage(pkgName);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo r : context.getPackageManager().queryIntentActivities(
                    mainIntent, 0)) {
                list.add(new LauncherActivityInfoV0(context, r.activityInfo));
            }
        }
        return list;
    }

    /**
     * Below Lollipop the category is written as a literal string because the constant only exists
     * from API 21 on.
     */
    public List<LauncherActivityInfoCompat> getTvActivityList(Context context, String packageName, UserHandle user) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setPackage(packageName);
        if (AT_LEAST_LOLLIPOP)
            mainIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        else {
            mainIntent.addCategory("android.intent.category.LEANBACK_LAUNCHER");
        }
        ArrayList<LauncherActivityInfoCompat> result = new ArrayList<>(20);
        for (ResolveInfo r : context.getPackageManager().queryIntentActivities(mainIntent, 0)) {
            // Each match goes through resolveActivity, so on Lollipop an activity LauncherApps
            // cannot resolve for the user is left out.
            LauncherActivityInfoCompat info = resolveActivity(context, r.activityInfo, user);
            if (info != null) result.add(info);
        }
        return result;
    }

    /**
     * On Lollipop, returns null when LauncherApps throws or finds no activity for the explicit
     * component and user; below Lollipop it always wraps actInfo without checking.
     */
    LauncherActivityInfoCompat resolveActivity(Context context, ActivityInfo actInfo, UserHandle user) {
        LauncherActivityInfoCompat info;

        if (AT_LEAST_LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(
                    actInfo.applicationInfo.packageName, actInfo.name);
            intent.setComponent(cn);

            LauncherApps launcherApps = getLauncherApps(context);

            LauncherActivityInfo activityInfo = null;
            try {
                activityInfo = launcherApps.resolveActivity(intent, getSafeUser(user));
            } catch (Exception e) {
            }
            info = activityInfo != null ? new LauncherActivityInfoV21(activityInfo) : null;
        } else {
            info = new LauncherActivityInfoV0(context, actInfo);
        }
        return info;
    }

    /**
     * Parses an app id such as "com.example/.Main:10" into component "com.example/.Main" and user
     * 10; a ':' at position 0 counts as no user part, and a component string without '/'
     * unflattens to null, which makes the result null.
     */
    public Intent getActionMainIntent(String appId) {
        if (appId == null) return null;

        ComponentName cmp;
        UserHandle user;

        if (appId.indexOf(":") > 0) {
            String[] split = appId.split(":");

            cmp = ComponentName.unflattenFromString(split[0]);
            if (AT_LEAST_LOLLIPOP) {
                // Builds the UserHandle by writing the integer into a Parcel and rewinding so
                // readFromParcel reads that same integer back as the handle; a non-numeric user
                // part throws NumberFormatException first.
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
        return getActionMainIntent(cmp, user);
    }

    /**
     * Builds the launch intent shape that isActionMainIntent recognizes; setFlags replaces any
     * earlier flags, and the user extra is attached only on Lollipop with a non-null user.
     */
    public Intent getActionMainIntent(ComponentName cmp, UserHandle user) {
        if (cmp == null) return null;

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(cmp);
        if (AT_LEAST_LOLLIPOP && user != null)
            i.putExtra(Intent.EXTRA_USER, user);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return i;
    }

    /**
     * All three must hold: action MAIN, the LAUNCHER category, and the NEW_TASK flag set.
     */
    public boolean isActionMainIntent(Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN)) {
            Set<String> categories = intent.getCategories();
            return (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            return false;
        }
    }

    public UserHandle getUserFromActionMainIntent(Intent intent) {
        return AT_LEAST_LOLLIPOP ? (UserHandle) intent.getParcelableExtra(Intent.EXTRA_USER) : null;
    }

    /**
     * The int variant receives the position of a caller-supplied extra entry from
     * selectAppShortcuts; the other receives the picked app shortcut.
     */
    public interface OnSelectShortcutListener {
        void onSelect(int resId);

        void onSelect(ShortcutInfoCompat shortcutInfo);
    }

    /**
     * Tries the enabled store URI schemes in order on one reused Intent, with setData overwriting
     * the previous URI; returns null when neither resolves or both flags are false.
     */
    public Intent getToMarketIntent(Context context, String packageName, boolean tryGooglePlay, boolean tryAmazon) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (tryGooglePlay) {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            if (isIntentAvailable(context, intent)) {
                return intent;
            }
        }
        if (tryAmazon) {
            intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
            if (isIntentAvailable(context, intent))
                return intent;
        }
        return null;
    }

    public boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities whose filters include CATEGORY_DEFAULT, the
        // ones a plain startActivity can reach.
        return intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public boolean startActivitySafely(Context context, Intent intent, Rect rect) {
        if (intent == null) {
            return false;
        }

        // Launch intents carrying a user other than this process's go through LauncherApps; a
        // SecurityException drops to the ordinary start below, and any other exception returns
        // false.
        if (AT_LEAST_LOLLIPOP && isActionMainIntent(intent)) {
            UserHandle user = intent.hasExtra(Intent.EXTRA_USER) ? (UserHandle) intent.getParcelableExtra(Intent.EXTRA_USER) : null;
            if (user != null && !user.equals(userCurrent)) {
                LauncherApps launcherApps = getLauncherApps(context);
                try {
                    launcherApps.startMainActivity(intent.getComponent(), user, rect, null);
                    return true;
                } catch (SecurityException x) {
                    // fall through to a regular start
                } catch (Exception e) {
                    return false;
                }
            }
        }

        // Starting an activity from a non-Activity context requires NEW_TASK, so it is added here;
        // Activity contexts keep the caller's flags.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        boolean success;
        String action = intent.getAction();

        try {
            // CALL_PRIVILEGED is rewritten to CALL before starting, so a failure below still
            // qualifies for the dialer fallback.
            if (action != null && action.equals(Intent.ACTION_CALL_PRIVILEGED)) {
                intent.setAction(Intent.ACTION_CALL);
            }

            if (rect != null) {
                intent.setSourceBounds(rect);
            }

            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            success = false;
        }

        // a failed call falls back to the dialer
        if (!success && action != null && intent.getAction().equals(Intent.ACTION_CALL)) {
            intent.setAction(Intent.ACTION_DIAL);
            success = startActivitySafely(context, intent, rect);
        }

        return success;
    }

    /**
     * Below Lollipop only the package of cmp is used, and the user, bounds and options are
     * ignored.
     */
    public void startAppDetailsActivity(final Context context, final ComponentName cmp, UserHandle user, Rect bnds, Bundle opts) {
        if (AT_LEAST_LOLLIPOP) {
            LauncherApps launcherApps = getLauncherApps(context);
            launcherApps.startAppDetailsActivity(cmp, getSafeUser(user), bnds, opts);
        } else {
            Uri uri = Uri.fromParts("package", cmp.getPackageName(), null);
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            context.startActivity(intent);
        }
    }

    /**
     * The uninstall request carries the user only on Lollipop, with null mapped to this process's
     * own user.
     */
    public void uninstall(Context context, String packageName, UserHandle user) {
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (AT_LEAST_LOLLIPOP)
            intent.putExtra(Intent.EXTRA_USER, getSafeUser(user));
        context.startActivity(intent);
    }

    /**
     * True only on API 25 and later when the shortcut query succeeds and returns at least one
     * entry.
     */
    public boolean hasAppShortcuts(Context context, ComponentName cmp, UserHandle user) {
        if (SUPPORT_APP_SHORTCUT) {
            List<ShortcutInfo> shortcutInfoList = getShortcutsV25(context, cmp, user);

            return shortcutInfoList != null && shortcutInfoList.size() > 0;
        }

        return false;
    }

    public boolean selectAppShortcuts(Context contextTheme, final Activity activity, View src, CharSequence title, ComponentName cmp, UserHandle user, final OnSelectShortcutListener callback) {
        return selectAppShortcuts(contextTheme, activity, src, title, cmp, user, callback, null, null);
    }

    /**
     * Shows extra entries first, then app shortcuts, in one menu; for 2 extras and 3 shortcuts the
     * arrays hold 5 items, positions 0 and 1 call onSelect(0) and onSelect(1), and positions 2 to
     * 4 map to shortcutInfoList items 0 to 2. exLabels must be at least as long as exIcons.
     * Returns true once the menu is opened.
     */
    public boolean selectAppShortcuts(Context contextTheme, final Activity activity, View src, CharSequence title, ComponentName cmp, UserHandle user, final OnSelectShortcutListener callback, Object[] exIcons, String[] exLabels) {
        if (SUPPORT_APP_SHORTCUT) {
            final List<ShortcutInfo> shortcutInfoList = getShortcutsV25(activity, cmp, user);

            if (shortcutInfoList == null || shortcutInfoList.size() == 0) {
                return false;
            }

            // Keeps only manifest or dynamic shortcuts, dropping the pinned-only ones the query
            // also matched; the list can become empty here, which is checked again below.
            Iterator<ShortcutInfo> iter = shortcutInfoList.iterator();
            while (iter.hasNext()) {
                ShortcutInfo i = iter.next();
                if (!(i.isDeclaredInManifest() || i.isDynamic())) iter.remove();
            }

            if (shortcutInfoList.size() == 0) {
                return false;
            }

            final LauncherApps launcherApps = getLauncherApps(activity);
            int DPI = activity.getResources().getDisplayMetrics().densityDpi;

            int exIconCount = exIcons != null ? exIcons.length : 0;

            Object[] icons = new Object[shortcutInfoList.size() + exIconCount];
            String[] text = new String[icons.length];

            for (int i = 0; i < exIconCount; i++) {
                icons[i] = exIcons[i];
                text[i] = exLabels[i];
            }

            for(int i = exIconCount; i < icons.length; ++i) {
                ShortcutInfo shortcutInfo = shortcutInfoList.get(i - exIconCount);

                icons[i] = launcherApps.getShortcutIconDrawable(shortcutInfo, DPI);
                // The long label is preferred; the short label is used only when there is no long
                // one.
                text[i] = shortcutInfo.getLongLabel() == null ? shortcutInfo.getShortLabel().toString()
                        : shortcutInfo.getLongLabel().toString();
            }

            // Captured by the listener to split menu positions between extra entries and
            // shortcuts.
            final int exCount = exIconCount;
            PopupMenu.open(contextTheme, activity, src,
                    title,
                    icons,
                    text,
                    0,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (SUPPORT_APP_SHORTCUT && callback != null) {
                                if (i < exCount) callback.onSelect(i);
                                else callback.onSelect(new ShortcutInfoV25(shortcutInfoList.get(i - exCount)));
                            }
                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Returns null below API 25.
     */
    public ShortcutInfoCompat getShortcutInfo(Context context, JSONObject obj) {
        if (SUPPORT_APP_SHORTCUT) {
            return ShortcutInfoV25.fromJSONObject(context, obj);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    List<ShortcutInfo> getShortcutsV25(Context context, ComponentName cmp, UserHandle user) {
        LauncherApps launcherApps = getLauncherApps(context);
        int queryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST;

        List<ShortcutInfo> list = null;
        try {
            list = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage(cmp.getPackageName()).setQueryFlags(queryFlags), getSafeUser(user));
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Builds the package form of an app id: the plain package for the current or null user,
     * otherwise the package plus ':' and the user's integer, for example "com.example:10".
     */
    public String flattenToPackageUserString(CharSequence pkgName, UserHandle user) {
        if (AT_LEAST_LOLLIPOP && !getInstance().isCurrentUser(user)) {
            Parcel p = Parcel.obtain();
            p.setDataPosition(0);
            UserHandle.writeToParcel(user, p);
            p.setDataPosition(0);
            String str = pkgName + ":" + p.readInt();
            p.recycle();
            return str;
        } else {
            return pkgName.toString();
        }
    }
}
