/*
 * An accessibility service that reacts to no events and exists so other code can request
 * system-wide actions, such as opening the notification shade. onCreate stores the running
 * instance in a static field, and onDestroy clears it. performAction uses that instance when there
 * is one. Otherwise it shows a dialog fragment that offers to open the accessibility settings,
 * where the user can enable the service.
 */
package com.ss.launcher.utils;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.ss.launcher.kit.R;

public class MyAccessibilityService extends AccessibilityService {
	public MyAccessibilityService() {
	}

	/**
	 * Null until the system creates the service, and again after it is destroyed; callers must
	 * test it before use.
	 */
	private static MyAccessibilityService instance = null;

	public static MyAccessibilityService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The comparison keeps a newer instance from being cleared when an older one is destroyed
		// after it.
		if (instance == this) instance = null;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Nothing to do
	}

	@Override
	public void onInterrupt() {
		// Nothing to do
	}

	/**
	 * Returns false only below Jelly Bean or when performGlobalAction fails; showing the dialog,
	 * or failing to show it, still returns true.
	 */
	public static boolean performAction(Activity activity, int action) {
		boolean bResult = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (MyAccessibilityService.getInstance() != null)
				bResult = MyAccessibilityService.getInstance().performGlobalAction(action);
			else {
				try {
					RequestDlgFragment df = new RequestDlgFragment();
					df.show(activity.getFragmentManager(), RequestDlgFragment.class.getCanonicalName());
				} catch (Exception e) {
					Toast.makeText(activity, "failed to perform action.", Toast.LENGTH_LONG).show();
				}
			}
		} else bResult = false;
		return bResult;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class RequestDlgFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Activity activity = getActivity();
			AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
			dlg.setTitle(android.R.string.dialog_alert_title);
			// The activity title fills the format argument of the message resource.
			dlg.setMessage(activity.getString(R.string.l_lk_enable_accessibility_service, activity.getTitle()));
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					getActivity().startActivity(it);
				}
			});
			dlg.setNegativeButton(android.R.string.cancel, null);
			return dlg.create();
		}
	}
}
