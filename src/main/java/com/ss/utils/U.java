/*
 * Static Android helpers: system insets and window flags, animation durations scaled by the user's
 * setting, a file name for a content URI, and a color's darkness.
 */
package com.ss.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class U {

	private U() {}

	/**
	 * Looked up by reflection; 0 where the platform lacks the constant, so the result can be OR-ed
	 * into flags either way.
	 */
	public static int resolveTransparentStatusBarFlag() {
		try {
			Field f = View.class.getField("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND");
			if (f.getType() == Integer.TYPE) {
				return f.getInt(null);
			}
		} catch (Exception x) {
		}
		return 0;
	}

	/**
	 * Multiplies by the window animation scale: 300 ms at scale 0.5 gives 150 ms, and scale 0
	 * gives 0. The scale stays 1 if the setting is missing.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static long scaleDuration(Context context, long duration) {
		float scale = 1.0f;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE);
			} else {
				scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.WINDOW_ANIMATION_SCALE);
			}
		} catch (Settings.SettingNotFoundException e) {
		}
		return (long) (duration * scale); 
	}

	/**
	 * "file" URIs use their last path segment; others are queried for their display name, giving
	 * null when the query throws or returns no row.
	 */
	public static String getFileName(Context context, Uri contentUri) {
		String result = null;
	    if (contentUri.getScheme() != null && contentUri.getScheme().equals("file")) {
	        result = contentUri.getLastPathSegment();
	    } else {
	    	Cursor cursor = null;
	    	try {
		        cursor = context.getContentResolver().query(contentUri, new String[]{
		            MediaStore.Images.ImageColumns.DISPLAY_NAME }, null, null, null);
		        if (cursor != null && cursor.moveToFirst()) {
		            result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
		        }
	    	} catch (Exception e) {
	    		return null;
	    	} finally {
	    		if (cursor != null) cursor.close();
	    	}
	    }
	    return result;
	}

	@SuppressLint("InlinedApi")
	public static boolean hasOverlappedSystemUi(Activity activity) {
		boolean overlapped = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// && binds before ||, so this is translucent navigation, or layout-in-screen together
			// with no-limits.
			overlapped = (lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
					|| (lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0 
					&& (lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
		}
		return overlapped;
	}

	/**
	 * Top is the status bar height; right and bottom are the real display size minus the usable
	 * size, so a real height of 1920 with 1794 usable gives a bottom inset of 126. Before
	 * JELLY_BEAN_MR1 both are 0.
	 */
	@SuppressLint("NewApi")
	public static void getInsets(Activity activity, Rect out) {
		out.left = 0;
		out.top = getInsetTop(activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display d = activity.getWindowManager().getDefaultDisplay();
			d.getRealSize(pntOut);
			DisplayMetrics m = activity.getResources().getDisplayMetrics();
			out.right = pntOut.x - m.widthPixels;
			out.bottom = pntOut.y - m.heightPixels;
		} else {
			out.right = 0;
			out.bottom = 0;
		}
	}

	public static int getInsetLeft(Activity activity) {
		return 0;
	}

	public static int getInsetTop(Activity activity) {
		int result = 0;
		// The dimension is found by name in the android package; an id of 0 means it is absent,
		// leaving the top inset 0.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Reused by getInsets, getInsetRight and getInsetBottom as the output of getRealSize.
	 */
	private static Point pntOut = new Point();
	@SuppressLint("NewApi")
	public static int getInsetRight(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display d = activity.getWindowManager().getDefaultDisplay();
			d.getRealSize(pntOut);
			return pntOut.x - activity.getResources().getDisplayMetrics().widthPixels;
		} else {
			return 0;
		}
	}

	@SuppressLint("NewApi")
	public static int getInsetBottom(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display d = activity.getWindowManager().getDefaultDisplay();
			d.getRealSize(pntOut);
			return pntOut.y - activity.getResources().getDisplayMetrics().heightPixels;
		} else {
			return 0;
		}
	}

	/**
	 * Weighted brightness on a 0..1 scale, inverted: white gives 0, black 1, and pure red 1 -
	 * 0.299 = 0.701.
	 */
	public static float getDarkness(int color) {
		return 1 - (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color))/255;
	}
}
