/*
 * Tracks headset state, Wi-Fi SSID and the serving cell's id and area for any number of
 * activities, using them as a reference count. The first onCreate registers a headset receiver, a
 * connectivity receiver and a cell-location listener, then refreshes once. The last onDestroy
 * unregisters them all. Connectivity and cell events post updateState to the handler, which
 * re-reads the SSID and cell and posts the callback if anything changed. The getters return these
 * cached values, which Logger reads for each entry and score.
 */
package com.ss.launcher.logger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class StateTracker {
    private Context context;
    private Runnable callback;
    private boolean headset;
    private String ssid;
    private int cid;    // GSM cid / LTE ci
    private int lac;    // GSM lac / LTE tac
    private Handler handler;
    /**
     * Counts registrations: the same activity added twice counts twice, and remove drops one
     * occurrence.
     */
    private LinkedList<Activity> clients = new LinkedList<>();

    public StateTracker(Context context, Handler handler) {
        // The application context lets the receivers outlive whichever activity registered them.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void setOnStateChanged(Runnable callback) {
        this.callback = callback;
    }

    public void onCreate(Activity activity) {
        clients.add(activity);

        if (clients.size() == 1) {
            context.registerReceiver(headsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            context.registerReceiver(wifiStateListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Failures here are printed and ignored, so the two receivers stay registered.
                tm.listen(cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            } catch(Exception e) { e.printStackTrace(); }

            // The first refresh runs directly on the calling thread rather than being posted.
            updateState.run();
        }
    }

    public void onDestroy(Activity activity) {
        clients.remove(activity);

        // Everything is unregistered only when the last client leaves.
        if (clients.size() == 0) {
            context.unregisterReceiver(headsetListener);
            context.unregisterReceiver(wifiStateListener);
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(cellLocationListener, PhoneStateListener.LISTEN_NONE);
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    private String detectCurrentSsid() {
        // Starts from the cached SSID, so with no connected Wi-Fi or an empty SSID the previous
        // value is kept rather than cleared.
        String ssid = this.ssid;
        NetworkInfo ni = getConnectedNetworkInfo();
        if (ni != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();

            if (wi != null && !TextUtils.isEmpty(wi.getSSID())) {
                ssid = wi.getSSID();
            }
        }
        return ssid;
    }

    private NetworkInfo getConnectedNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Before M the Wi-Fi network is asked for by type; from M the connected one is looked for
        // among all networks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null && ni.isConnected()) return ni;
        } else { // API>=23 (M)
            Network[] networks = cm.getAllNetworks();
            // No networks gives null, the same as no connected Wi-Fi.
            if (networks == null) return null;
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo ni = cm.getNetworkInfo(networks[i]);
                if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) return ni;
            }
        }
        return null;
    }

    public boolean isHeadsetPlugged() {
        return headset;
    }

    public String getWifiSsid() {
        return ssid;
    }

    public int getCid() {
        return cid;
    }

    public int getLac() {
        return lac;
    }

    public void runCallback() {
        // Does nothing until both a handler and a callback are set.
        if (handler == null || callback == null) return;
        handler.post(callback);
    }

    private final BroadcastReceiver headsetListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is 1 when plugged; a missing extra counts as unplugged. The
            // callback is posted only when the value flips.
            boolean on = intent.getIntExtra("state", 0) == 1;
            if (on != headset) {
                headset = on;
                if (callback != null) handler.post(callback);
            }
        }
    };

    private final BroadcastReceiver wifiStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting runs the refresh on the handler's thread rather than in the receiver.
            handler.post(updateState);
        }
    };

    private Runnable updateState = new Runnable() {
        @Override
        public void run() {
            boolean changed = false;

            String ssid = detectCurrentSsid();
            // TextUtils.equals treats two nulls as equal and null against a value as a change.
            if (!TextUtils.equals(StateTracker.this.ssid, ssid)) {
                StateTracker.this.ssid = ssid;
                changed = true;
            }

            // A SecurityException from telephony skips the cell part only; an SSID change is still
            // reported below.
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    List<CellInfo> cis = tm.getAllCellInfo();
                    if (cis != null) {
                        // use the first registered cell only
                        for (CellInfo ci : cis) {
                            if (!ci.isRegistered()) continue;
                            // Any registered LTE or GSM cell sets changed, even if the ids are the
                            // same as before. For other cell types the loop still breaks, and cid
                            // and lac stay as they were.
                            if (ci instanceof CellInfoLte) {
                                cid = ((CellInfoLte) ci).getCellIdentity().getCi();
                                lac = ((CellInfoLte) ci).getCellIdentity().getTac();
                                changed = true;
                            } else if (ci instanceof CellInfoGsm) {
                                cid = ((CellInfoGsm) ci).getCellIdentity().getCid();
                                lac = ((CellInfoGsm) ci).getCellIdentity().getLac();
                                changed = true;
                            }
                            break;
                        }
                    }
                } else {
                    CellLocation cl = tm.getCellLocation();
                    if (cl instanceof GsmCellLocation) {
                        GsmCellLocation gcl = (GsmCellLocation) cl;
                        // On this path changed is set only when the ids actually differ.
                        if (cid != gcl.getCid() || lac != gcl.getLac()) {
                            cid = gcl.getCid();
                            lac = gcl.getLac();
                            changed = true;
                        }
                    }
                }
            } catch(SecurityException e) {}
            // A single callback is posted for any mix of SSID and cell changes.
            if (changed && callback != null) handler.post(callback);
        }
    };

    private final PhoneStateListener cellLocationListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // A cell move triggers a full refresh, including the SSID.
            handler.post(updateState);
        }
    };
}
