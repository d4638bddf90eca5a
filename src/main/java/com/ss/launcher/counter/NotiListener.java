package com.ss.launcher.counter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ss.launcher.utils.Launcher;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class NotiListener extends NotificationListenerService {
	public Handler handler = new Handler();
	private static NotiListener instance;
	private static HashMap<String, Integer> mapCount = new HashMap<>(20);
	private static HashMap<String, String> mapTicker = new HashMap<>(20);
	private static int total;
	private StringBuffer buf;
	public static final String ACTION_ON_BIND_UNBIND = "com.ss.launcher.counter.ACTION_ON_BIND_UNBIND";
	public static final String ACTION_ON_UPDATE_COUNTS = "com.ss.launcher.counter.ACTION_ON_UPDATE_COUNTS";
	
	public static boolean isListenerBound() {
		return instance != null;
	}

	private Runnable update = new Runnable() {
		@Override
		public void run() {
			updateAllCountAndTickerText();
		}
	};
	
	private void postUpdateAllNotificationCounts() {
		handler.removeCallbacks(update);
		handler.post(update);
	}

	@Override
	public IBinder onBind(Intent intent) {
		instance = this;
		postUpdateAllNotificationCounts();
		sendBroadcast(new Intent(ACTION_ON_BIND_UNBIND));
		Log.d("NotiListener", "onBind called!");
		return super.onBind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		instance = null;
		postUpdateAllNotificationCounts();
		sendBroadcast(new Intent(ACTION_ON_BIND_UNBIND));
		Log.d("NotiListener", "onUnbind called!");
		return super.onUnbind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		postUpdateAllNotificationCounts();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		postUpdateAllNotificationCounts();
	}
	
	private static boolean skipToCount(StatusBarNotification sbn) {
		// These apps are counted even for grouped notifications
		boolean groupExempt = sbn.getPackageName().equals("com.kakao.talk") || sbn.getPackageName().equals("de.gmx.mobile.android.mail") || sbn.getPackageName().equals("ch.threema.app");
		// Skip grouped notifications other than the group summary
		if (!groupExempt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0 && !TextUtils.equals(sbn.getGroupKey(), sbn.getKey()))
				return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (sbn.getNotification().getSmallIcon() == null || !sbn.isClearable())
				return true;
		} else {
			if (sbn.getNotification().icon == 0 || !sbn.isClearable())
				return true;
		}
		return false;
	}
	
	private void updateAllCountAndTickerText() {
		mapCount.clear();
		mapTicker.clear();
        total = 0;

		if (instance != null) {
			try {
				StatusBarNotification[] list = getActiveNotifications();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						StatusBarNotification sbn = list[i];
						if (skipToCount(sbn))
							continue;
						
						String key = Launcher.getInstance().flattenToPackageUserString(sbn.getPackageName(), sbn.getUser());
						int prevCount = mapCount.containsKey(key) ? mapCount.get(key) : 0;
						int notiCount = getCount(sbn);
						int newCount = prevCount + notiCount;
						total += notiCount;
						mapCount.put(key, newCount);

						if (!TextUtils.isEmpty(sbn.getNotification().tickerText) && !mapTicker.containsKey(key))
							mapTicker.put(key, sbn.getNotification().tickerText.toString());
					}
				}
			} catch (Exception | OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}

		Intent intent = new Intent(ACTION_ON_UPDATE_COUNTS);
		sendBroadcast(intent);
	}
	
	protected static int getTotalNotiCount() {
		return instance != null ? total : 0;
	}

	protected static int getNotiCount(ComponentName cmp, UserHandle user) {
		String key = Launcher.getInstance().flattenToPackageUserString(cmp.getPackageName(), user);
		return mapCount.containsKey(key) ? mapCount.get(key) : 0;
	}
	
	static CharSequence getTickerText(ComponentName cmp, UserHandle user) {
		if (cmp == null)
			return null;
		String key = Launcher.getInstance().flattenToPackageUserString(cmp.getPackageName(), user);
		return mapTicker.get(key);
	}

	static int getStatusBarNotifications(ComponentName cmp, UserHandle user, List<StatusBarNotification> out) {
		int count = 0;
		try {
			StatusBarNotification[] list = instance.getActiveNotifications();
			if (list != null) {
				UserHandle safeUser = Launcher.getInstance().getSafeUser(user);
				for (StatusBarNotification sbn : list) {
					if (skipToCount(sbn))
						continue;
					if (safeUser == null || safeUser.equals(sbn.getUser()))
						if (sbn.getPackageName().equals(cmp.getPackageName())) {
							if (out != null)
								out.add(sbn);
							count++;
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	public static Notification getLatestStatusBarNotification(CharSequence pname) {
		Notification ret = null;
		if (instance != null) {
			try {
				StatusBarNotification[] list = instance.getActiveNotifications();
				StatusBarNotification latest = null;
				long postTime = 0;
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						StatusBarNotification sbn = list[i];
						if (sbn.getPackageName().equals(pname) && sbn.getPostTime() > postTime) {
							latest = sbn;
							postTime = sbn.getPostTime();
						}
					}
				}
				if (latest != null)
					ret = latest.getNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	static boolean launchNotificationIntent(StatusBarNotification sbn) {
		if (instance != null) {
			try {
				sbn.getNotification().contentIntent.send();
				if ((sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL)
					cancelNotification(sbn);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	static void cancelNotification(StatusBarNotification sbn) {
		if (instance != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				instance.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
			else
				instance.cancelNotification(sbn.getKey());
		}
	}
	
	private int getCount(StatusBarNotification sbn) {
		Notification noti = sbn.getNotification();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (sbn.getPackageName().equals("com.whatsapp") || sbn.getPackageName().equals("com.viber.voip")) {
				if (noti.number >= 1)
					return noti.number;
				try {
					RemoteViews views = noti.bigContentView != null ? noti.bigContentView : noti.contentView;
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ViewGroup localView = (ViewGroup) inflater.inflate(views.getLayoutId(), null);
					views.reapply(getApplicationContext(), localView);
					String msg = getTheLastTextViewString(localView);
					if (sbn.getPackageName().equals("com.viber.voip")) {
						return Integer.parseInt(msg);
					} else {
						if (buf == null)
							buf = new StringBuffer();
						else
							buf.delete(0, buf.length());
						int max = 1;
						if (msg != null) {
							for (int i = 0; i < msg.length(); i++) {
								char c = msg.charAt(i);
								if (Character.isDigit(c)) {
									buf.append(c);
								} else if (buf.length() > 0) {
									int count = Integer.parseInt(buf.toString());
									if (count > max)
										max = count;
									buf.delete(0, buf.length());
								}
							}
						}
						if (buf.length() > 0) {
							int count = Integer.parseInt(buf.toString());
							if (count > max)
								max = count;
						}
						return max;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return Math.max(1, noti.number);
	}
	
	private String getTheLastTextViewString(ViewGroup parent) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView) {
				String s = ((TextView) child).getText().toString();
				if (!TextUtils.isEmpty(s))
					return s;
			} else if (child instanceof ViewGroup) {
				String s = getTheLastTextViewString((ViewGroup) child);
				if (s != null)
					return s;
			}
		}
		return null;
	}
}
