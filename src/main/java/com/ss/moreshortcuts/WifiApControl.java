package com.ss.moreshortcuts;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reaches WifiManager's hidden hotspot methods by reflection. None of its calls throws: a failed
 * call answers false or null.
 */
class WifiApControl {
	private final WifiManager wifiManager;
	private final Method isWifiApEnabled, getWifiApConfiguration, setWifiApEnabled;

	private WifiApControl(WifiManager wifiManager) throws NoSuchMethodException {
		this.wifiManager = wifiManager;
		Class<?> c = wifiManager.getClass();
		isWifiApEnabled = c.getMethod("isWifiApEnabled");
		getWifiApConfiguration = c.getMethod("getWifiApConfiguration");
		setWifiApEnabled = c.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	}

	/**
	 * Null when the platform lacks any of the hidden methods (they are gone from API 26).
	 */
	static WifiApControl getApControl(WifiManager wifiManager) {
		try {
			return new WifiApControl(wifiManager);
		} catch (Exception e) {
			return null;
		}
	}

	boolean isWifiApEnabled() {
		try {
			return (Boolean) isWifiApEnabled.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	WifiConfiguration getWifiApConfiguration() {
		try {
			return (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the platform took the request.
	 */
	boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			return (Boolean) setWifiApEnabled.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			return false;
		}
	}
}
