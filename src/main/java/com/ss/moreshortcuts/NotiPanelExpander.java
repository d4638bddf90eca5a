/*
 * Opens the status-bar notification or quick-settings panel for an activity, adapting to whether
 * its window is fullscreen. expand picks one of three routes from the window's FLAG_FULLSCREEN and
 * the decor view's SYSTEM_UI_FLAG_FULLSCREEN. Every route ends in expandPanel, which calls a
 * status-bar service method by reflection and falls back to an accessibility global action. The
 * overlay view made for the window-flag case stays attached in dummyView until destroy removes it.
 */
package com.ss.moreshortcuts;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.launcher.utils.MyAccessibilityService;

import java.lang.reflect.Method;

public class NotiPanelExpander {
	private Activity activity;
	/**
	 * Created on the first fullscreen-flag expand and reused by later calls, so only one overlay
	 * is ever added per instance.
	 */
	private ImageView dummyView = null;
	
	public NotiPanelExpander(Activity activity) {
		this.activity = activity;
	}
	
	@SuppressLint({ "NewApi", "RtlHardcoded" })
	public void expand(final boolean settings) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stays 0 below Honeycomb, so there only the window flag can mark the activity as
		// fullscreen.
		int visibility = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			visibility = window.getDecorView().getSystemUiVisibility();
		
		// First route: neither fullscreen flag is set, so the panel is expanded directly.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 
					WindowManager.LayoutParams.FLAG_FULLSCREEN && 
								(visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN) {
			expandPanel(activity, settings);
		} else if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 
					WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			// A dummy overlay window lets the panel be expanded while the activity is fullscreen
			if (dummyView == null) {
				dummyView = new ImageView(activity.getApplicationContext());
				dummyView.setFocusable(true);
				WindowManager.LayoutParams dummyLayoutParams = new WindowManager.LayoutParams();
				dummyLayoutParams.x = 0;
				dummyLayoutParams.y = 0;
				dummyLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				dummyLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				dummyLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				dummyLayoutParams.format = PixelFormat.TRANSLUCENT;
				activity.getWindowManager().addView(dummyView, dummyLayoutParams);
			}
			// Posting through the overlay view runs the expansion on a later UI-thread pass
			// instead of inside this call.
			dummyView.post(new Runnable() {
				@Override
				public void run() {
					expandPanel(activity, settings);
				}
			});
		} else {
			// Last route: only the system-UI flag is set. It is cleared on the decor view, which
			// takes the activity out of fullscreen, before expanding.
			visibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
			expandPanel(activity, settings);
		}
	}
	
	/**
	 * From Jelly Bean MR1 on, settings selects expandSettingsPanel, otherwise
	 * expandNotificationsPanel. Older versions always call expand, so settings has no effect
	 * there.
	 */
	private static void expandPanel(Activity activity, boolean settings) {
		String methodName;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (settings) {
				methodName = "expandSettingsPanel";
			} else {
				methodName = "expandNotificationsPanel";
			}
		} else {
			methodName = "expand";
		}
		try {
			// If the service lookup returns null, nothing happens and the accessibility fallback
			// is not tried.
			Object sbservice = activity.getSystemService("statusbar");
			if (sbservice != null) {
				Method expand = sbservice.getClass().getMethod(methodName);
				expand.invoke(sbservice);
			}
		} catch (Exception e) {
			// Any reflection failure, such as a missing method, refused access or an invocation
			// error, falls back to the accessibility action on KitKat and later; below KitKat
			// nothing happens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MyAccessibilityService.performAction(activity, settings ? AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS : AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
			}
		}
	}
	
	public void destroy() {
		if (dummyView != null) {
			activity.getWindowManager().removeView(dummyView);
			// Cleared so a second destroy does nothing and the next fullscreen expand adds a fresh
			// overlay.
			dummyView = null;
		}
	}

}
