/*
 * Opens the status bar's notification or quick settings panel from an activity and handles
 * fullscreen windows first. When the window has FLAG_FULLSCREEN, expand adds a transparent overlay
 * window that ignores touches and posts the expansion through it. When only the decor view's
 * SYSTEM_UI_FLAG_FULLSCREEN is set, it clears that flag first. In any other case it expands at
 * once. expandPanel calls the status bar service by reflection, and on Lollipop or later it falls
 * back to MyAccessibilityService's global action. destroy removes the overlay.
 */
package com.ss.launcher.utils;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class NotiPanelExpander {
	/**
	 * Created on the first fullscreen expand and reused by later calls until destroy removes it.
	 */
	private ImageView dummyView = null;
	private Activity activity;

	public NotiPanelExpander(Activity activity) {
		this.activity = activity;
	}

	@SuppressLint({"NewApi", "RtlHardcoded"})
	public void expand(final boolean settings) {
		final WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
		// Below Honeycomb there are no system UI flags, so 0 makes the second fullscreen test
		// false.
		int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? activity.getWindow().getDecorView().getSystemUiVisibility() : 0;
		if ((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
				|| (uiOption & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) { // fullscreen
			if ((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				if (dummyView == null) {
					dummyView = new ImageView(activity.getApplicationContext());
					dummyView.setFocusable(true);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.x = 0;
					lp.y = 0;
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					// The overlay takes neither focus nor touches, so input still reaches the
					// activity, while LAYOUT_IN_SCREEN and NO_LIMITS let it span the whole screen.
					lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					lp.format = PixelFormat.TRANSLUCENT;
					activity.getWindowManager().addView(dummyView, lp);
				}
				// Posting delays the expansion until the view's message queue runs, after the
				// current pass.
				dummyView.post(new Runnable() {
					@Override
					public void run() {
						expandPanel(activity, settings);
					}
				});
			} else { // show status bar and notification
				uiOption &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
				activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
				expandPanel(activity, settings);
			}
		} else { // show notification immediately
			expandPanel(activity, settings);
		}
	}

	@SuppressLint({"NewApi", "InlinedApi"})
	private static void expandPanel(Activity activity, boolean settings) {
		String expand;
		// Before Jelly Bean MR1 only a single expand method is used, so the settings flag has no
		// effect there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			expand = settings ? "expandSettingsPanel" : "expandNotificationsPanel";
		} else expand = "expand";
		try {
			// The service has no public type, so the method is looked up by name on its runtime
			// class; a null service does nothing.
			Object service = activity.getSystemService("statusbar");
			if (service != null) {
				Method m = service.getClass().getMethod(expand);
				m.invoke(service);
			}
		} catch (Exception e) {
			// Any reflection failure lands here; the accessibility fallback may only show the
			// enable-service dialog.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				MyAccessibilityService.performAction(activity, settings ? AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS : AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
			else e.printStackTrace();
		}
	}

	public void destroy() {
		if (dummyView != null) {
			activity.getWindowManager().removeView(dummyView);
			dummyView = null;
		}
	}
}
