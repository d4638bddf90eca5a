/*
 * Shows a checkbox that is never saved and whose tick comes from the system. Below API 18 it is
 * ticked when either of two packages is installed. From API 18 it is ticked when NotiListener
 * reports it is bound. A click passes the context and the builder from getAlertDialogBuilder to
 * NotiCounter, and registers a receiver that re-reads the tick when packages change or the
 * listener binds or unbinds. That receiver is unregistered when a child view added in onCreateView
 * detaches from the window.
 */
package com.ss.launcher.counter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShowNotiCountPreference extends CheckBoxPreference {
    private BroadcastReceiver onStateChanged;

    public ShowNotiCountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not persisted, so the checked value is never read from preferences; updateChecked is its
        // only source.
        setPersistent(false);
    }

    /**
     * True when PackageManager can return package info for the name; NameNotFoundException means
     * it is absent.
     */
    private boolean isInstalled(String pkg) {
        try {
            getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        ViewGroup v = (ViewGroup) super.onCreateView(parent);
        // Re-read each time the row is built, so changes made while the row was off screen show
        // up.
        updateChecked();

        // An empty child used only as a detach hook: when the row leaves the window the receiver
        // is unregistered and cleared, so the next click registers a new one.
        v.addView(new FrameLayout(getContext()) {
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                if (onStateChanged != null) {
                    getContext().unregisterReceiver(onStateChanged);
                    onStateChanged = null;
                }
            }
        });

        return v;
    }

    @Override
    protected void onClick() {
        // super.onClick is not called, so a tap never toggles the box itself; only updateChecked
        // changes it.
        NotiCounter.showNotiCountActivateMessage(getContext(), getAlertDialogBuilder());
        // The null check keeps repeated clicks from registering the same receiver twice.
        if (onStateChanged == null) {
            onStateChanged = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateChecked();
                }
            };
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                IntentFilter ii = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                ii.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package added/removed broadcasts carry a package URI, so the filter needs this
                // scheme to match; the second filter has none.
                ii.addDataScheme("package");
                getContext().registerReceiver(onStateChanged, ii);

                ii = new IntentFilter();
                ii.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
                ii.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
                getContext().registerReceiver(onStateChanged, ii);
            } else {
                getContext().registerReceiver(onStateChanged, new IntentFilter(NotiListener.ACTION_ON_BIND_UNBIND));
            }
        }
    }

    private void updateChecked() {
        try {
            // Any exception is swallowed, leaving the box as it was.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                setChecked(isInstalled("com.ss.noti") || isInstalled("net.igecelabs.android.MissedIt"));
            else
                setChecked(NotiListener.isListenerBound());
        } catch(Exception e) {}
    }

    /**
     * Null here; a subclass can override it to give NotiCounter a dialog builder.
     */
    protected AlertDialog.Builder getAlertDialogBuilder() {
        return null;
    }
}
