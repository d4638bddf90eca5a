/*
 * A preference that opens the Google app's hotword detection settings through an explicit action
 * and component. It is disabled below KitKat. Any failure to start, such as the target activity
 * being absent, is logged and shown as a toast.
 */
package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

public class OKGooglePreference extends Preference {
	public OKGooglePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			setEnabled(false);
	}

	@Override
	protected void onClick() {
		try {
			Intent intent = new Intent("com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS");
			intent.setComponent(ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.apps.gsa.velvet.ui.settings.PublicSettingsActivity"));
			// NEW_TASK allows starting from a context that is not an activity; CLEAR_TASK clears
			// the target's existing task first.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
