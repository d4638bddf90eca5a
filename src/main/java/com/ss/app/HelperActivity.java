/*
 * Lets helper code reach the host activity and start another activity whose result is delivered to
 * a one-off callback.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;

public interface HelperActivity {
	public Activity getActivity();
	
	public void startActivityForResult(Intent intent, int requestCode,
			OnActivityResult onActivityResultCallback);
	
	public static interface OnActivityResult {
		public void onActivityResult(HelperActivity activity,
				int requestCode, int resultCode, Intent data);
	}
}
