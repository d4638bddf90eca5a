package com.ss.launcher.counter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecBadgeCount {
	private static Context context;
	// Written by the update thread while getCount reads it on the main thread.
	private static Map<String, Integer> mapCount = new ConcurrentHashMap<>();
	private static Updater updater = new Updater();
	private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
	private static ContentObserver countObserver;
	private static boolean available = false;
	public static final int NO_SUPPORT = -1;
	public static final String ACTION_ON_UPDATE_SEC_BADGE_COUNTS = "com.ss.launcher.counter.ACTION_ON_UPDATE_SEC_BADGE_COUNTS";

	public static void onCreate(Context context, Handler handler) {
		if (Build.MANUFACTURER != null && "samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0) {
			SecBadgeCount.context = context;
			
			startUpdate(handler);
			
			countObserver = new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					startUpdate(handler);
				}
			};
			try {
				context.getContentResolver().registerContentObserver(CONTENT_URI, true, countObserver);
			} catch (Exception e) {
				countObserver = null;
			}
		}
	}
	
	private SecBadgeCount() {}
	
	private static Thread threadUpdate;
	
	private static void startUpdate(Handler handler) {
		threadUpdate = new Thread() {
			@Override
			public void run() {
				updater.update();
				if (threadUpdate == this) {
					threadUpdate = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null) {
								Intent intent = new Intent(ACTION_ON_UPDATE_SEC_BADGE_COUNTS);
								context.sendBroadcast(intent);
							}
						}
					});
				}
			}
		};
		threadUpdate.start();
	}
	
	public static void onDestroy() {
		if (countObserver != null) {
			context.getContentResolver().unregisterContentObserver(countObserver);
			countObserver = null;
		}
	}
	
	public static int getCount(String id) {
		final String[] filters = {
			"com.android.email/",
			"com.samsung.android.email",
			"com.sds.mysinglesquare",
			"com.facebook.katana",
		};

		if (!available || id == null)
			return NO_SUPPORT;
		
		for (int i = 0; i < filters.length; i++)
			if (id.startsWith(filters[i]))
				return mapCount.containsKey(id) ? mapCount.get(id) : NO_SUPPORT;

		return NO_SUPPORT;
	}

	private static class Updater {
		synchronized void update() {
			for (String key : mapCount.keySet())
				mapCount.put(key, 0);
			
			Cursor cursor;
			try {
				cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
				if (cursor == null)
					return;
			} catch (Exception e) {
				return;
			}
			
			available = true;

			try {
				if (cursor.moveToFirst()) {
				    cursor.moveToPosition(-1);
				    while (cursor.moveToNext()) {
						String pkg = cursor.getString(1);
						String clazz = cursor.getString(2);
						String key = new ComponentName(pkg, clazz).flattenToShortString();
						int badgeCount = cursor.getInt(3);
						mapCount.put(key, badgeCount);
				    }
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
	}
}
