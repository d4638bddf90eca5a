/*
 * Tracks whether an activity started from this one still owes a result, and sends that result to
 * an optional per-request callback before the subclass hook. Every start-for-result overload calls
 * the superclass and then onStartForResult, which drops any stored callback and raises the waiting
 * flag. onActivityResult clears the flag, runs and forgets the callback, then offers the result to
 * onActivityResultEx and passes it to the superclass only when that returns false. A new intent
 * clears both pieces of state.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public abstract class MyActivity extends Activity implements HelperActivity {
	/**
	 * Set only by the callback overload and nulled before it runs, so each stored callback fires
	 * at most once.
	 */
	private OnActivityResult onActivityResultCallback = null;
	private boolean waitingActivityForResult = false;
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		waitingActivityForResult = false;
		onActivityResultCallback = null;
	}
	public Activity getActivity() {
		return this;
	}
	private void onStartForResult(int requestCode) {
		onActivityResultCallback = null;
		// A result comes back for every request code of zero or more; negative codes expect
		// none and leave the flag false.
		if (requestCode >= 0) {
			waitingActivityForResult = true;
		}
	}
	
	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, 
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		onStartForResult(requestCode);
	}
	
	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, 
			int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
		onStartForResult(requestCode);
	}
	
	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		super.startActivityForResult(intent, requestCode);
		onStartForResult(requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		onStartForResult(requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, 
			OnActivityResult onActivityResultCallback) {
		// The order matters: this start passes through onStartForResult, which nulls the callback,
		// so storing it first would lose it.
		startActivityForResult(intent, requestCode);
		this.onActivityResultCallback  = onActivityResultCallback;	
	}
	

	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		waitingActivityForResult = false;
		if (onActivityResultCallback != null) {
			OnActivityResult oarc = onActivityResultCallback;
			// Cleared before the call so that a callback which starts another request and
			// registers a new callback keeps that new one.
			onActivityResultCallback = null;
			oarc.onActivityResult(this, requestCode, resultCode, data);
		}
		// A false return lets the superclass handle the result as well.
		if (!onActivityResultEx(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode,	resultCode, data);
		}
	}
	
	protected abstract boolean onActivityResultEx(final int requestCode,
			final int resultCode, final Intent data);
	
	public boolean isWaitingActivityForResult() {
		// True while a callback is pending or a request (code zero or more) awaits its result.
		return onActivityResultCallback != null || waitingActivityForResult;
	}
}
