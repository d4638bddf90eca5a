/*
 * Lists shortcut types as preferences and turns each click into the legacy shortcut extras: a
 * target Intent, a name and an icon resource. Some types collect input first, through a number or
 * text dialog, the system file picker, an activity picker or another app's create-shortcut screen.
 * Every path ends in finishProcess, which opens the install dialog. There the label can be edited
 * and the icon replaced by an icon-pack drawable or an image, and the result is pinned through
 * ShortcutManager, broadcast to launchers, or returned to a launcher that asked for a shortcut.
 * Sub-activity results reach either a one-shot callback held in onActivityResultCallback or the
 * request-code switch in onActivityResultEx. The callback must be stored only after the request is
 * started, because starting one clears it.
 */
package com.ss.moreshortcuts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ss.iconpack.PickIconActivity;
import com.ss.launcher.utils.Launcher;
import com.ss.popupWidget.Utils;
import com.ss.view.Tuner;
import com.ss.view.Tuner.OnPositionChangeListener;

/**
 * Listens for clicks on the preferences and hosts every dialog. Request codes and dialog ids are
 * both string resource ids, so one id such as R.string.bookmark can name a dialog and a result
 * case without a separate constant table.
 */
public class MainActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Receives one activity result in place of the request-code switch. It is handed the activity
     * so the handler can reach it.
     */
    interface OnActivityResult {
        void onActivityResult(MainActivity context, int requestCode, int resultCode, Intent data);
    }

    /**
     * Holds at most one pending result handler. It is cleared when a new request starts and again
     * just before the handler runs, so a handler fires at most once and a plain
     * startActivityForResult never reaches a stale handler.
     */
    private OnActivityResult onActivityResultCallback = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
        // devices keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(0xffc00000);
            window.setNavigationBarColor(0xffc00000);
        }

        // The preference tree must be inflated before the findPreference calls below, or each
        // lookup returns null and setOnPreferenceClickListener throws.
        addPreferencesFromResource(R.xml.main_activity);

        // Adds left padding to the action bar home view only when it has none. Any failure, such
        // as a null view on a theme without one, is swallowed so onCreate goes on.
        try {
            View home = findViewById(android.R.id.home);
            if (home.getPaddingLeft() == 0) {
                home.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.dp24),
                        home.getPaddingTop(),
                        home.getPaddingRight(),
                        home.getPaddingBottom());
            }
        } catch (Exception ignored) {
        }

        // Each key here must match a branch in onPreferenceClick. A key without a branch still
        // reports the click as handled but does nothing.
        findPreference("activity").setOnPreferenceClickListener(this);
        findPreference("file").setOnPreferenceClickListener(this);
        findPreference("flash").setOnPreferenceClickListener(this);
        findPreference("dialer").setOnPreferenceClickListener(this);
        findPreference("lockNow").setOnPreferenceClickListener(this);
        findPreference("bookmark").setOnPreferenceClickListener(this);

        findPreference("ringerNormal").setOnPreferenceClickListener(this);
        findPreference("ringerSilent").setOnPreferenceClickListener(this);
        findPreference("ringerVibrate").setOnPreferenceClickListener(this);
        findPreference("ringerToggle").setOnPreferenceClickListener(this);

        findPreference("wifiToggle").setOnPreferenceClickListener(this);
        findPreference("wifiApToggle").setOnPreferenceClickListener(this);

        // From API 21 the mobile data entry is removed from categoryMain. Below that it is wired
        // like the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PreferenceCategory category = (PreferenceCategory) findPreference("categoryMain");
            category.removePreference(findPreference("mobileDataToggle"));
        } else findPreference("mobileDataToggle").setOnPreferenceClickListener(this);

        findPreference("bluetoothToggle").setOnPreferenceClickListener(this);

        findPreference("syncToggle").setOnPreferenceClickListener(this);

        findPreference("expandNotiPanel").setOnPreferenceClickListener(this);
        findPreference("expandSettingsPanel").setOnPreferenceClickListener(this);
        findPreference("recentApps").setOnPreferenceClickListener(this);

        // The power dialog entry is kept only from API 19, and below that it is removed from
        // categoryMain.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            PreferenceCategory category = (PreferenceCategory) findPreference("categoryMain");
            category.removePreference(findPreference("powerDialog"));
        } else findPreference("powerDialog").setOnPreferenceClickListener(this);

        findPreference("brightnessUp").setOnPreferenceClickListener(this);
        findPreference("brightnessDown").setOnPreferenceClickListener(this);
        findPreference("brightnessTo").setOnPreferenceClickListener(this);
        findPreference("brightnessMode").setOnPreferenceClickListener(this);

        findPreference("volumeUp").setOnPreferenceClickListener(this);
        findPreference("volumeDown").setOnPreferenceClickListener(this);
        findPreference("volumeTo").setOnPreferenceClickListener(this);

        findPreference("popupWidget").setOnPreferenceClickListener(this);

        findPreference("advanced").setOnPreferenceClickListener(this);

        findPreference("uninstallThis").setOnPreferenceClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // The praise dialog is shown once, and only after the app has been installed for some
        // time. The flag is the sole guard, so clearing preferences shows it again.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!pref.getBoolean("shownPaiseDlg", false)) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // 86,400,000 ms is one day, so the limit is 30 days after firstInstallTime. With
                // an install on day 0, every resume before day 30 skips the dialog.
                if (packageInfo.firstInstallTime + (86400000L * 30) < System.currentTimeMillis()) {
                    showDialog(R.string.praise_me);

                    // The flag is written as soon as the dialog is shown, whatever the user then
                    // chooses. apply() saves it asynchronously.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("shownPaiseDlg", true);

                    editor.apply();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the preference key. Direct shortcuts call finishProcess at once, input types
     * open a dialog, and picker types start a sub-activity whose result arrives in
     * onActivityResultEx. It returns true for every key, marking the click handled.
     */
    public boolean onPreferenceClick(Preference pref) {
        if (pref.getKey().equals("activity")) {
            // The result comes back under request code R.string.activity and is turned into
            // shortcut extras by addShortcutExtrasForActivity.
            Intent intent = new Intent(this, PickActivityActivity.class);
            intent.putExtra("createShortcut", false);

            startActivityForResult(intent, R.string.activity);

        } else if (pref.getKey().equals("file")) {
            // Any openable document. The returned Intent is reused as the shortcut target by
            // addShortcutExtrasForFile.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, R.string.content);

        } else if (pref.getKey().equals("flash")) {
            // The bundle's extras carry the legacy shortcut triple: EXTRA_SHORTCUT_INTENT,
            // EXTRA_SHORTCUT_NAME and EXTRA_SHORTCUT_ICON_RESOURCE. finishProcess forwards only
            // these extras, not the outer Intent itself.
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, FlashActivity.class));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.flash));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_flash));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("dialer")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // A bare tel: URI with ACTION_DIAL opens the dialer with no number filled in.
            intent.setData(Uri.parse("tel:"));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.dialer));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_dialer));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("lockNow")) {
            Intent shortcutIntent = new Intent();
            // Command shortcuts target CommandActivity with an int "command" extra. The branches
            // below repeat this shape and differ only in the command constant, label and drawable.
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_LOCK_NOW);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.lock_now));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_lock_now));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("bookmark")) {
            // Shown as managed dialog R.string.bookmark, which is built in onCreateDialog.
            showDialog(R.string.bookmark);

        } else if (pref.getKey().equals("ringerNormal")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_RINGER_MODE_NORMAL);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ringer_mode_normal));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_ringer_normal));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("ringerSilent")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_RINGER_MODE_SILENT);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ringer_mode_silent));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_ringer_silent));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("ringerVibrate")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_RINGER_MODE_VIBRATE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ringer_mode_vibrate));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_ringer_vibrate));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("ringerToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_RINGER_MODE_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ringer_mode_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_ringer_toggle));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("wifiToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_WIFI_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.wifi_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_wifi_toggle));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("wifiApToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_WIFI_AP_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.wifi_ap_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_wifi_ap_toggle));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("mobileDataToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_MOBILE_DATA_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.mobile_data_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_data_toggle));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("bluetoothToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_BLUETOOTH_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.bluetooth_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_bluetooth));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("syncToggle")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_AUTO_SYNC_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.sync_toggle));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_sync));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("expandNotiPanel")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_EXPAND_NOTIFICATION_PANEL);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.expand_noti_panel));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_expand_noti_panel));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("expandSettingsPanel")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_EXPAND_SETTINGS_PANEL);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.expand_settings_panel));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_settings_panel));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("recentApps")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_RECENT_APPS);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.open_recent_apps));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_recent_apps));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("powerDialog")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_POWER_DIALOG);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.power_dialog));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_power));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("brightnessUp")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_BRIGHTNESS_UP);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.brightness_up));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_brightness_up));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("brightnessDown")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_BRIGHTNESS_DOWN);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.brightness_down));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_brightness_down));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("brightnessTo")) {
            // The level is chosen in a dialog, so finishProcess is called from that dialog's OK
            // button.
            showDialog(R.string.brightness_to);

        } else if (pref.getKey().equals("brightnessMode")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_BRIGHTNESS_MODE_TOGGLE);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.brightness_mode));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_brightness_mode));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("volumeUp")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_VOLUME_UP);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.volume_up));
            // volumeUp uses ic_ringer_normal, the same drawable as ringerNormal and the volume_to
            // dialog.
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_ringer_normal));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("volumeDown")) {
            Intent shortcutIntent = new Intent();
            Intent intent = new Intent(this, CommandActivity.class);
            intent.putExtra("command", CommandActivity.COMMAND_VOLUME_DOWN);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.volume_down));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_volume_down));

            finishProcess(shortcutIntent);

        } else if (pref.getKey().equals("volumeTo")) {
            showDialog(R.string.volume_to);

        } else if (pref.getKey().equals("popupWidget")) {
            // A result of -1 from Utils.checkInstallation leads to the store page instead of the
            // shortcut flow.
            if (Utils.checkInstallation(this) == -1) {
                Utils.openMarketToDownload(this);
            } else {
                ComponentName activityName = Utils.getCreateShortcutActivity();

                Intent shortcutIntent = new Intent();
                // Starts the other app's create-shortcut activity. Its result Intent already holds
                // the shortcut extras and is used as returned in onActivityResultEx.
                shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                shortcutIntent.setComponent(activityName);
                startActivityForResult(shortcutIntent, R.string.popup_widget);
            }

        } else if (pref.getKey().equals("advanced")) {
            showDialog(R.string.advanced);

        } else if (pref.getKey().equals("uninstallThis")) {
            // Device admin is turned off first, because the system will not uninstall an app whose
            // admin component is still active.
            DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName cn = new ComponentName(this, CommandActivity.DeviceAdmin.class);
            if (manager != null && manager.isAdminActive(cn)) {
                manager.removeActiveAdmin(cn);
            }

            // A package: URI with ACTION_DELETE opens the system uninstall prompt for this app.
            Uri packageUri = Uri.fromParts("package", getPackageName(), null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            startActivity(uninstallIntent);
        }

        return true;
    }

    /**
     * Opens the install dialog for the extras of shortcutIntent, such as the shortcut triple built
     * in onPreferenceClick.
     */
    private void finishProcess(Intent shortcutIntent) {
        // Managed dialogs are built once and then reused, so the old dialog is removed here.
        // Without this, a second shortcut would reopen the first one's view, whose closures still
        // hold the first shortcut's extras.
        removeDialog(R.string.install_shortcut);
        showDialog(R.string.install_shortcut, shortcutIntent.getExtras());
    }

    /**
     * Turns a picked activity into shortcut extras: the given Intent becomes the target and the
     * activity's label the name. No icon resource is set, so the install dialog shows the
     * activity's own icon.
     */
    private void addShortcutExtrasForActivity(Intent shortcutIntent, Intent intent) {
        PackageManager pm = getPackageManager();
        try {
            // If the component cannot be resolved, only the stack trace is printed. shortcutIntent
            // stays without extras, and the caller still passes it to finishProcess.
            ActivityInfo activityInfo = pm.getActivityInfo(intent.getComponent(), 0);

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activityInfo.loadLabel(pm));

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the Intent returned by the content picker as the target and switches it to
     * ACTION_VIEW. The data URI it carries then opens in a viewer.
     */
    private void addShortcutExtrasForFile(Intent shortcutIntent, Intent intent) {
        intent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        String contentType = intent.getType();
        // When the result has no explicit MIME type, the ContentResolver is asked for the URI's
        // type.
        if (contentType == null) contentType = intent.resolveType(getContentResolver());

        String label = null;
        // Without any type, the label falls back to the R.string.content text, which then goes
        // through the same icon checks below.
        if (contentType == null) label = getString(R.string.content);
        else {
            // Only the top-level type is kept as the label. For "image/png", split[0] is "image",
            // which selects ic_image below.
            String[] split = contentType.split("/");
            label = split[0];
        }

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // The icon choice ignores case: audio, image and video each get their own drawable, and
        // every other label gets ic_content.
        if (label.equalsIgnoreCase("audio")) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_audio));

        } else if (label.equalsIgnoreCase("image")) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_image));

        } else if (label.equalsIgnoreCase("video")) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_video));

        } else {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_content));
        }
    }

    /**
     * Prepares the legacy INSTALL_SHORTCUT intent. It copies the original extras, replaces the
     * name with the edited label, and when iconPath is set swaps in the chosen icon as a resource
     * reference or a bitmap.
     */
    private void addExtraToShortcutIntent(Intent shortcutIntent, Bundle src, CharSequence name, CharSequence icon) {
        // The copied extras include the target Intent and any icon resource. An icon choice that
        // fails below leaves that resource in place.
        shortcutIntent.putExtras(src);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.toString());
        String iconPath = icon.toString();
        if (!TextUtils.isEmpty(iconPath)) {
            if (iconPath.startsWith("res://")) {
                String[] split = iconPath.substring(6).split(":");

                ShortcutIconResource intentExtra = new ShortcutIconResource();
                intentExtra.packageName = split[0];
                try {
                    // The icon is used only if the package is installed. A NameNotFoundException
                    // leaves the icon resource copied from src.
                    getPackageManager().getPackageInfo(intentExtra.packageName, 0);
                    intentExtra.resourceName = iconPath.substring(6);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, intentExtra);

                } catch (NameNotFoundException ignored) {
                }
            } else {
                // Any other iconPath is read as a URI, such as one returned by the image picker,
                // and scaled to the square size R.dimen.icon_size.
                int size = getResources().getDimensionPixelSize(R.dimen.icon_size);
                Bitmap bm = U.loadBitmap(this, Uri.parse(iconPath), size, size);
                if (bm != null) {
                    // The resource extra is removed so the launcher uses the bitmap. If both were
                    // present, the resource could be chosen instead.
                    shortcutIntent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
                }
            }
        }
    }

    /**
     * Builds a pinnable shortcut. The icon falls back from the chosen path to the
     * icon resource in the extras, then to the target activity icon, then to the app icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildShortcutInfo(Bundle src, CharSequence name, CharSequence icon) {
        // Tries each icon source in turn and stops at the first non-null Icon. The icon-resource
        // lookup swallows every exception, so a missing package or a getIdentifier result of 0
        // moves on to the next source.
        Icon shortcutIcon = createAppShortcutIcon(icon.toString());
        if (shortcutIcon == null) {
            if (src.containsKey(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)) {
                Intent.ShortcutIconResource si = src.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                try {
                    assert si != null;
                    Resources chooserResources = getPackageManager().getResourcesForApplication(si.packageName);
                    // resourceName is fully qualified, for example "p.q:drawable/star", so
                    // getIdentifier resolves it directly and the "drawable" and package arguments
                    // are only defaults.
                    int id = chooserResources.getIdentifier(si.resourceName, "drawable", si.packageName);
                    Drawable d = chooserResources.getDrawable(id);
                    if (d != null) shortcutIcon = Icon.createWithBitmap(getBitmapFrom(d));
                } catch (final Exception ex) {
                }
            }
        }

        if (shortcutIcon == null) {
            try {
                // The target activity's icon is tried next. A target that no activity resolves
                // throws NameNotFoundException, and the app icon is used instead.
                Drawable d = getPackageManager().getActivityIcon((Intent) src.get(Intent.EXTRA_SHORTCUT_INTENT));
                if (d != null) shortcutIcon = Icon.createWithBitmap(getBitmapFrom(d));
            } catch (final NameNotFoundException ignored) {
            }
        }

        if (shortcutIcon == null) {
            shortcutIcon = getDefaultIcon();
        }

        Intent i = src.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
        assert i != null;
        // ShortcutInfo.Builder.setIntent rejects an Intent without an action. Activity and file
        // targets may lack one, so they get ACTION_VIEW.
        if (i.getAction() == null) i.setAction(Intent.ACTION_VIEW);

        // ShortcutInfo rejects an empty short label, so a cleared label field becomes a single
        // space.
        if (TextUtils.isEmpty(name)) name = " ";

        // The current time serves as the unique shortcut id
        return new ShortcutInfo.Builder(this, Long.toString(System.currentTimeMillis()))
                .setLongLabel(name)
                .setShortLabel(name)
                .setIcon(shortcutIcon)
                .setIntent(i)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private Icon createAppShortcutIcon(String iconPath) {
        Icon shortcutIcon = null;
        if (iconPath != null && iconPath.length() > 0) {
            if (iconPath.startsWith("res://")) {
                String[] split = iconPath.substring(6).split(":");

                try {
                    Resources chooserResources = getPackageManager().getResourcesForApplication(split[0]);
                    int id = chooserResources.getIdentifier(iconPath.substring(6), "drawable", split[0]);
                    Drawable d = chooserResources.getDrawable(id);
                    if (d != null) shortcutIcon = Icon.createWithBitmap(getBitmapFrom(d));

                } catch (NameNotFoundException ignored) {
                }
            } else {
                // The URI case scales to R.dimen.icon_size square, like the legacy path, so both
                // paths use the same icon size.
                int size = getResources().getDimensionPixelSize(R.dimen.icon_size);
                Bitmap bm = U.loadBitmap(this, Uri.parse(iconPath), size, size);
                if (bm != null) shortcutIcon = Icon.createWithBitmap(bm);
            }
        }

        return shortcutIcon;
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private Icon getDefaultIcon() {
        BitmapDrawable icon = (BitmapDrawable) getDrawable(R.mipmap.ic_launcher);
        assert icon != null;
        return Icon.createWithBitmap(icon.getBitmap());
    }

    /**
     * Returns null for null. A BitmapDrawable gives back its own bitmap. Any other drawable, such
     * as a vector or layered one, is drawn onto a new ARGB_8888 bitmap.
     */
    private Bitmap getBitmapFrom(Drawable d) {
        Bitmap bm = null;
        if (d == null) {
            bm = null;
        } else if (d instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) d).getBitmap();
        } else {
            // The app's launcher icon only sets the canvas size. The foreign drawable is stretched
            // to fill those intrinsic width and height.
            BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
            bm = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bm);
            d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            d.draw(canvas);
        }

        return bm;
    }

    @SuppressLint({"InlinedApi", "SetTextI18n"})
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialogObj;
        switch (id) {
            case R.string.install_shortcut: {
                // args is the extras Bundle from finishProcess. Every closure below keeps this one
                // Bundle, which holds the shortcut triple.
                final Bundle extras = args;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.install_shortcut);

                final View view = View.inflate(this, R.layout.dlg_create_shortcut, null);
                // A launcher that opened this activity with ACTION_CREATE_SHORTCUT wants the
                // shortcut returned as a result. In every other case the app installs the shortcut
                // itself.
                final boolean actionCreateShortcut = getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT);

                // textMsg is hidden when the shortcut goes back to the calling launcher as a
                // result.
                if (actionCreateShortcut) view.findViewById(R.id.textMsg).setVisibility(View.GONE);

                final StringBuffer selectedPath = new StringBuffer();
                // Tapping the icon opens a three-item chooser whose position decides the icon
                // source.
                view.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                        final String[] items = new String[]{
                                getString(R.string.btn_default),
                                getString(R.string.btn_icon_pack),
                                getString(R.string.btn_image),
                        };

                        ListView listView = new ListView(MainActivity.this);
                        listView.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, items));
                        builder.setView(listView);

                        final Dialog dlg = builder.create();
                        listView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int which, long itemId) {
                                switch (which) {
                                    case 0: // Default
                                        // Default clears the path, so updateIcon falls back to the
                                        // icon in the extras.
                                        selectedPath.delete(0, selectedPath.length());

                                        updateIcon();
                                        break;
                                    case 1: // Icon pack
                                        Intent intent = new Intent(MainActivity.this, PickIconActivity.class);
                                        // The three-argument overload stores this handler after
                                        // the request starts. The result therefore skips
                                        // onActivityResultEx and lands here.
                                        startActivityForResult(intent, R.string.btn_icon_pack, new OnActivityResult() {

                                            @Override
                                            public void onActivityResult(MainActivity context, int requestCode, int resultCode, Intent data) {
                                                if (requestCode == R.string.btn_icon_pack && resultCode == Activity.RESULT_OK) {
                                                    String iconPack = data.getStringExtra(PickIconActivity.EXTRA_ICON_PACK);
                                                    String iconName = data.getStringExtra(PickIconActivity.EXTRA_ICON);

                                                    try {
                                                        // The picked pack's resources are reached through a
                                                        // context for that package. CONTEXT_IGNORE_SECURITY
                                                        // allows loading from any installed package.
                                                        Context remoteContext = createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY);
                                                        ShortcutIconResource extra = ShortcutIconResource.fromContext(remoteContext,
                                                                remoteContext.getResources().getIdentifier(
                                                                        iconName, "drawable", iconPack));

                                                        selectedPath.delete(0, selectedPath.length()).append("res://").append(extra.resourceName);
                                                    } catch (final NameNotFoundException | Resources.NotFoundException e) {
                                                        // A missing pack or drawable keeps the icon.
                                                        e.printStackTrace();
                                                    }

                                                    updateIcon();
                                                }
                                            }
                                        });
                                        break;
                                    case 2: // Image
                                        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent2.setType("image/*");
                                        startActivityForResult(intent2, R.string.btn_image, new OnActivityResult() {
                                            @Override
                                            public void onActivityResult(MainActivity context, int requestCode, int resultCode, Intent data) {
                                                // Only a confirmed pick changes the path. A result
                                                // without data leaves it empty, which is the same as
                                                // Default.
                                                if (requestCode == R.string.btn_image && resultCode == Activity.RESULT_OK) {
                                                    selectedPath.delete(0, selectedPath.length());
                                                    if (data.getData() != null) selectedPath.append(data.getData().toString());

                                                    updateIcon();
                                                }
                                            }
                                        });
                                        break;
                                }

                                // The chooser closes right after any choice. Picker results arrive
                                // later through the stored callback.
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                    }

                    // Refreshes the preview. When U.loadIcon returns null for the current path, it
                    // tries the extras' icon resource and then the target activity's icon, and it
                    // can end by setting a null drawable.
                    private void updateIcon() {
                        Drawable icon = U.loadIcon(getApplicationContext(), selectedPath.toString());
                        if (icon == null) {
                            Intent.ShortcutIconResource si = extras
                                    .getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                            try {
                                assert si != null;
                                Resources chooserResources = getPackageManager().getResourcesForApplication(
                                        si.packageName);
                                int id = chooserResources.getIdentifier(si.resourceName, "drawable", si.packageName);
                                icon = chooserResources.getDrawable(id);
                            } catch (final Exception ex) {
                                // Reached for any failure of the resource lookup, including a
                                // missing icon resource in the extras, as with advanced shortcuts.
                                // The target activity's icon is tried instead.
                                try {
                                    icon = getPackageManager().getActivityIcon((Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT));
                                } catch (final NameNotFoundException ignored) {
                                }
                            }
                        }

                        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
                    }
                });

                // Sets the first preview before any choice, using the same resource-then-activity
                // fallback that updateIcon uses after the path step.
                try {
                    Intent.ShortcutIconResource si = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    assert si != null;
                    Resources chooserResources = getPackageManager().getResourcesForApplication(si.packageName);
                    int resId = chooserResources.getIdentifier(si.resourceName, "drawable", si.packageName);
                    Drawable icon = chooserResources.getDrawable(resId);
                    ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
                } catch (final Exception ex) {
                    try {
                        Drawable icon = getPackageManager().getActivityIcon((Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT));
                        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
                    } catch (final NameNotFoundException ignored) {
                    }
                }

                ((EditText) view.findViewById(R.id.label)).setText(extras.getString(Intent.EXTRA_SHORTCUT_NAME));
                // The label field starts with the name from the extras, and whatever it holds when
                // OK is pressed becomes the shortcut name.
                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        EditText labelView = (EditText) view.findViewById(R.id.label);

                        // Pinning through ShortcutManager needs API 26, and it is used only when
                        // no launcher is waiting for a result. Older systems, or a launcher
                        // request, take the legacy INSTALL_SHORTCUT intent.
                        if (!actionCreateShortcut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            final ShortcutManager sm = getSystemService(ShortcutManager.class);
                            // Launchers that cannot pin get only a toast, and no fallback
                            // broadcast is sent.
                            if (sm.isRequestPinShortcutSupported()) {
                                ShortcutInfo si = buildShortcutInfo(extras, labelView.getText(), selectedPath);

                                // Ask the launcher to pin the shortcut
                                sm.requestPinShortcut(si, null);
                            } else Toast.makeText(MainActivity.this, R.string.pinning_not_supported, Toast.LENGTH_LONG).show();
                        } else {
                            // The legacy INSTALL_SHORTCUT broadcast Intent is also the result
                            // shape that a CREATE_SHORTCUT caller expects.
                            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                            addExtraToShortcutIntent(shortcutIntent, extras, labelView.getText(), selectedPath);
                            // For a launcher request the Intent is returned and the activity
                            // finishes. Otherwise it is broadcast for launchers that listen for
                            // this action.
                            if (actionCreateShortcut) {
                                setResult(Activity.RESULT_OK, shortcutIntent);
                                finish();
                            } else sendBroadcast(shortcutIntent);
                        }
                    }
                });
                // Cancel only closes the dialog. The next finishProcess removes it and builds a
                // new one.
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            // The rating prompt that onResume shows once.
            case R.string.praise_me: {
                View view = View.inflate(this, R.layout.dlg_praise, null);

                view.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // The dialog closes only when a store Intent was found. openMarketToPraise
                        // returns true even if starting that Intent fails.
                        if (openMarketToPraise()) dismissDialog(R.string.praise_me);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setView(view);
                // OK opens the store through the same helper.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openMarketToPraise();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            // Chooses a brightness level from 0 to 100, starting at 50, with the text field and
            // the tuner kept in step.
            case R.string.brightness_to: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.brightness_to);

                View view = View.inflate(this, R.layout.dlg_edit_number, null);
                final EditText editValue = (EditText) view.findViewById(R.id.editValue);
                editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                editValue.setText("50");
                final Tuner tuner = (Tuner) view.findViewById(R.id.tuner);
                // Range 0 to 100 with step 5. The tuner's stored position, not the text, becomes
                // the command's "to" value.
                tuner.setRange(0, 100, 5);
                tuner.setPosition(50);
                tuner.setPrimeColor(0xa0000000);
                tuner.setOnClickListener(null);
                tuner.setClickable(false);
                // Tuner movement writes the truncated integer position into the text field.
                final OnPositionChangeListener l = new OnPositionChangeListener() {
                    @Override
                    public void onPositionChanged(Tuner tuner, float position) {
                        editValue.setText(Integer.toString((int) position));
                    }
                };
                tuner.setOnPositionChangeListener(l);

                editValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The tuner listener is removed while its position is set from the text.
                        // Otherwise the position change would write back into editValue and call
                        // this watcher again in a loop.
                        tuner.setOnPositionChangeListener(null);
                        try {
                            float to = Float.parseFloat(s.toString());
                            tuner.setPosition(to);
                        } catch (Exception e) {
                            // Text that does not parse, such as an empty field, moves the tuner to
                            // 0.
                            tuner.setPosition(0);
                        }
                        tuner.setOnPositionChangeListener(l);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent shortcutIntent = new Intent();
                        Intent intent = new Intent(MainActivity.this, CommandActivity.class);
                        intent.putExtra("command", CommandActivity.COMMAND_BRIGHTNESS_TO);
                        // The float position is truncated to int. A position of 72.9 would be
                        // saved as 72.
                        intent.putExtra("to", (int) tuner.getPosition());

                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.brightness_to));
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(MainActivity.this, R.drawable.ic_brightness_to));

                        finishProcess(shortcutIntent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            // Same tuner-and-text form as the brightness dialog, but it builds a COMMAND_VOLUME_TO
            // shortcut.
            case R.string.volume_to: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.volume_to);

                View view = View.inflate(this, R.layout.dlg_edit_number, null);
                final EditText editValue = (EditText) view.findViewById(R.id.editValue);
                editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                editValue.setText("50");
                final Tuner tuner = (Tuner) view.findViewById(R.id.tuner);
                tuner.setRange(0, 100, 5);
                tuner.setPosition(50);
                tuner.setPrimeColor(0xa0000000);
                tuner.setOnClickListener(null);
                tuner.setClickable(false);
                final OnPositionChangeListener l = new OnPositionChangeListener() {
                    @Override
                    public void onPositionChanged(Tuner tuner, float position) {
                        editValue.setText(Integer.toString((int) position));
                    }
                };
                tuner.setOnPositionChangeListener(l);

                editValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        tuner.setOnPositionChangeListener(null);
                        try {
                            float to = Float.parseFloat(s.toString());
                            tuner.setPosition(to);
                        } catch (Exception e) {
                            tuner.setPosition(0);
                        }
                        tuner.setOnPositionChangeListener(l);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent shortcutIntent = new Intent();
                        Intent intent = new Intent(MainActivity.this, CommandActivity.class);
                        intent.putExtra("command", CommandActivity.COMMAND_VOLUME_TO);
                        intent.putExtra("to", (int) tuner.getPosition());

                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.volume_to));
                        // Uses the same ic_ringer_normal drawable as the volumeUp shortcut.
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(MainActivity.this, R.drawable.ic_ringer_normal));

                        finishProcess(shortcutIntent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            // Builds an ACTION_VIEW shortcut for a typed URL with an optional title.
            case R.string.bookmark: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.bookmark);

                View view = View.inflate(this, R.layout.dlg_input_url, null);
                final EditText editTitle = (EditText) view.findViewById(R.id.editTitle);
                final EditText editUrl = (EditText) view.findViewById(R.id.editUrl);

                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shortcutIntent = new Intent();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The text goes to Uri.parse as typed. Without a scheme, the view Intent
                        // may match no activity.
                        intent.setData(Uri.parse(editUrl.getText().toString()));
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                        String title = editTitle.getText().toString();
                        // An empty title falls back to the R.string.bookmark text.
                        if (TextUtils.isEmpty(title))
                            title = getString(R.string.bookmark);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_bookmark));

                        finishProcess(shortcutIntent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            // Builds a shortcut from a freely entered Intent. Each empty field leaves that part of
            // the Intent unset.
            case R.string.advanced: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.advanced);

                View view = View.inflate(this, R.layout.dlg_input_intent, null);
                final EditText editAction = (EditText) view.findViewById(R.id.editAction);
                final EditText editCategory = (EditText) view.findViewById(R.id.editCategory);
                final EditText editData = (EditText) view.findViewById(R.id.editData);
                final EditText editType = (EditText) view.findViewById(R.id.editType);
                final EditText editPackage = (EditText) view.findViewById(R.id.editPackage);
                final EditText editClass = (EditText) view.findViewById(R.id.editClass);

                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shortcutIntent = new Intent();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A typed action replaces ACTION_VIEW; an empty field keeps it.
                        String action = editAction.getText().toString();
                        if (action.length() > 0) intent.setAction(action);

                        String category = editCategory.getText().toString();
                        if (category.length() > 0) intent.addCategory(category);

                        String data = editData.getText().toString();
                        if (data.length() > 0) intent.setData(Uri.parse(data));

                        String type = editType.getText().toString();
                        // setType alone would clear the data set above.
                        if (type.length() > 0) intent.setDataAndType(intent.getData(), type);

                        String pname = editPackage.getText().toString();
                        String cname = editClass.getText().toString();

                        // A package without a class only restricts resolution to that package,
                        // while package and class name one component. A class typed without a
                        // package is ignored.
                        if (pname.length() > 0 && cname.length() == 0) intent.setPackage(pname);
                        else if (pname.length() > 0 && cname.length() > 0) intent.setClassName(pname, cname);

                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        // The action string becomes the name, for example
                        // android.intent.action.VIEW when the action field is empty. No icon
                        // resource is set, so the install dialog falls back to the target
                        // activity's icon.
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, intent.getAction());

                        finishProcess(shortcutIntent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                dialogObj = builder.create();
                break;
            }

            default:
                dialogObj = super.onCreateDialog(id, args);
        }

        return dialogObj;
    }

    /**
     * Opens this app's store page and shows a toast when that is impossible. It returns false only
     * when no store Intent is available. A failed start still returns true.
     */
    private boolean openMarketToPraise() {
        boolean result = true;
        Intent intent;

        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // The choice of store Intent depends on which installer package put this app on the
        // device. The boolean arguments passed to Launcher select between the two cases.
        if (installer != null && installer.contains("amazon")) {
            intent = Launcher.getInstance().getToMarketIntent(this, getPackageName(), false, true);
        } else intent = Launcher.getInstance().getToMarketIntent(this, getPackageName(), true, false);

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (final Exception e) {
                Toast.makeText(this, R.string.failed, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.no_available_store, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Each plain request clears any pending callback, so its result goes to
        // onActivityResultEx. The three-argument overload depends on this order.
        onActivityResultCallback = null;
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (final Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a request whose result goes to callback and not to the request-code switch.
     */
    public void startActivityForResult(Intent intent, int requestCode, OnActivityResult callback) {
        // This call clears the callback field, so the callback must be stored afterward. If the
        // order were swapped, the callback would be lost.
        startActivityForResult(intent, requestCode);
        onActivityResultCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (onActivityResultCallback != null) {
            OnActivityResult cb = onActivityResultCallback;
            // The field is cleared before the callback runs, so a callback that starts a new
            // request can register a new handler without losing it.
            onActivityResultCallback = null;
            cb.onActivityResult(this, requestCode, resultCode, data);
        } else onActivityResultEx(requestCode, resultCode, data);
    }

    /**
     * Turns picker results into shortcut extras by request code. Cancelled results and unknown
     * codes do nothing.
     */
    private void onActivityResultEx(final int requestCode, final int resultCode, final Intent data) {
        Intent shortcutIntent = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case R.string.activity:
                    shortcutIntent = new Intent();
                    addShortcutExtrasForActivity(shortcutIntent, data);
                    break;

                case R.string.content:
                    shortcutIntent = new Intent();
                    addShortcutExtrasForFile(shortcutIntent, data);
                    break;

                case R.string.popup_widget:
                    // The other app's create-shortcut activity returns a ready Intent whose extras
                    // already hold the shortcut triple.
                    shortcutIntent = data;
                    break;

                default:
            }

            // Shortcut creation continues only for the request codes above. For those,
            // finishProcess opens the install dialog.
            if (shortcutIntent != null) finishProcess(shortcutIntent);
        }
    }
}
