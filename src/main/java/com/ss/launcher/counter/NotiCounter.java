package com.ss.launcher.counter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.ss.launcher.kit.R;

/**
 * Notification counting as the user turns it on.
 */
public class NotiCounter {

    /**
     * Asks the user to turn on notification access for NotiListener; OK opens that settings
     * screen. Below API 18 there is no listener, and the message names the helper app instead.
     * A null builder is replaced by a plain one.
     */
    public static void showNotiCountActivateMessage(final Context context, AlertDialog.Builder builder) {
        if (builder == null) builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.l_lk_notice);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.setMessage(R.string.l_lk_noti_monitor_required);
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setMessage(R.string.l_lk_turn_on_listener);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private NotiCounter() {
    }
}
