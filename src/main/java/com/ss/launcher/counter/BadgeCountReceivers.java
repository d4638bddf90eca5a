package com.ss.launcher.counter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

public class BadgeCountReceivers {
    private HashMap<String,Integer> badgeCounts = new HashMap<>();
    private OnBadgeCountChangedListener callback;
    public static final int ABSENCE = -1;

    public BadgeCountReceivers(Context context, OnBadgeCountChangedListener callback) {
        this.callback = callback;
        context.registerReceiver(defaultReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        context.registerReceiver(adwReceiver, new IntentFilter("org.adw.launcher.counter.SEND"));
        context.registerReceiver(apexReceiver, new IntentFilter("com.anddoes.launcher.COUNTER_CHANGED"));
        context.sendBroadcast(new Intent("com.anddoes.launcher.UPDATE_COUNTER"));
        context.registerReceiver(htcReceiver, new IntentFilter("com.htc.launcher.action.SET_NOTIFICATION"));
        context.registerReceiver(sonyReceiver, new IntentFilter("com.sonyericsson.home.action.UPDATE_BADGE"));
    }

    public void release(Context context) {
        callback = null;
        context.unregisterReceiver(defaultReceiver);
        context.unregisterReceiver(adwReceiver);
        context.unregisterReceiver(apexReceiver);
        context.unregisterReceiver(htcReceiver);
        context.unregisterReceiver(sonyReceiver);
    }

    private BroadcastReceiver defaultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String key = new ComponentName(intent.getStringExtra("badge_count_package_name"), intent.getStringExtra("badge_count_class_name")).flattenToShortString();
                int cnt = intent.getIntExtra("badge_count", 0);
                if (!badgeCounts.containsKey(key) || badgeCounts.get(key) != cnt) {
                    badgeCounts.put(key, cnt);
                    if (callback != null)
                        callback.onCountChanged(context);
                }
            } catch (Exception ignored) {
            }
        }
    };

    private BroadcastReceiver adwReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String key = intent.getStringExtra("PNAME");
            int cnt = intent.getIntExtra("COUNT", 0);
            if (!badgeCounts.containsKey(key) || badgeCounts.get(key) != cnt) {
                badgeCounts.put(key, cnt);
                if (callback != null)
                    callback.onCountChanged(context);
            }
        }
    };

    private BroadcastReceiver apexReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String key = new ComponentName(intent.getStringExtra("package"), intent.getStringExtra("class")).flattenToShortString();
                int cnt = intent.getIntExtra("count", 0);
                if (!badgeCounts.containsKey(key) || badgeCounts.get(key) != cnt) {
                    badgeCounts.put(key, cnt);
                    if (callback != null)
                        callback.onCountChanged(context);
                }
            } catch (Exception ignored) {
            }
        }
    };

    private BroadcastReceiver htcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("com.htc.launcher.extra.COMPONENT");
            int cnt = intent.getIntExtra("com.htc.launcher.extra.COUNT", 0);
            if (!badgeCounts.containsKey(key) || badgeCounts.get(key) != cnt) {
                badgeCounts.put(key, cnt);
                if (callback != null)
                    callback.onCountChanged(context);
            }
        }
    };

    private BroadcastReceiver sonyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String key = new ComponentName(intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME"), intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME")).flattenToShortString();
                int cnt = 0;
                try {
                    cnt = Integer.parseInt(intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE"));
                } catch (Exception ignored) {
                }
                if (!badgeCounts.containsKey(key) || badgeCounts.get(key) != cnt) {
                    badgeCounts.put(key, cnt);
                    if (callback != null)
                        callback.onCountChanged(context);
                }
            } catch (Exception ignored) {
            }
        }
    };

    public int getCount(String id) {
        if (badgeCounts.containsKey(id))
            return badgeCounts.get(id);

        ComponentName cmp = ComponentName.unflattenFromString(id);
        return badgeCounts.containsKey(cmp.getPackageName()) ? badgeCounts.get(cmp.getPackageName()) : ABSENCE;
    }

    public interface OnBadgeCountChangedListener {
        void onCountChanged(Context context);
    }
}
