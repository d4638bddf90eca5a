/*
 * Gives a preference screen the same one-off result callback, without a waiting flag, plus a list
 * of tasks run when it is destroyed. Each start clears any stored callback, and the three-argument
 * start then stores the new one. onActivityResult runs that callback once, then hands the result
 * to onActivityResultEx and, if that returns false, to the superclass.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;

import java.util.LinkedList;

public abstract class MyPreferenceActivity extends PreferenceActivity implements HelperActivity {
	private OnActivityResult onActivityResultCallback = null;
	private LinkedList<Runnable> listOnDestroy = new LinkedList<Runnable>(); 
	
	public Activity getActivity() {
		return this;
	}

	/**
	 * A Runnable equal to one already registered is skipped, so each one runs once per destroy.
	 */
	public void registerOnDestroyCallback(Runnable r) {
		if (!listOnDestroy.contains(r)) {
			listOnDestroy.add(r);
		}
	}
	
	public void unregisterOnDestroyCallback(Runnable r) {
		listOnDestroy.remove(r);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These run after the superclass teardown, in registration order.
		for(Runnable r : listOnDestroy) {
			r.run();
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		onActivityResultCallback = null;
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, 
			OnActivityResult onActivityResultCallback) {
		startActivityForResult(intent, requestCode);
		this.onActivityResultCallback = onActivityResultCallback;	
	}
	

	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (onActivityResultCallback != null) {
			OnActivityResult oarc = onActivityResultCallback;
			onActivityResultCallback = null;
			oarc.onActivityResult(this, requestCode, resultCode, data);
		}
		if (!onActivityResultEx(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode,	resultCode, data);
		}
	}
	
	protected abstract boolean onActivityResultEx(final int requestCode,
			final int resultCode, final Intent data);
}
