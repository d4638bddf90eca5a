/*
 * Runs one system shortcut chosen by the integer "command" extra, such as the ringer, Wi-Fi,
 * hotspot, mobile data, Bluetooth, brightness, volume, sync, panels, recents, power dialog or
 * screen lock. onCreate shows an empty view and posts the dispatch to it, so the command runs on
 * the UI thread once the view is attached. Most commands act at once and call finish. The panel,
 * recents and power-dialog commands never call finish themselves; the activity ends when
 * onWindowFocusChanged sees focus come back. Lock-now ends through a screen-on receiver and a
 * timer that share state cleared by clearScreenOnCallbacks.
 */
package com.ss.moreshortcuts;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.launcher.utils.MyAccessibilityService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommandActivity extends Activity {
	/**
	 * Values of the "command" extra read in onCreate; COMMAND_LOCK_NOW is also the request code
	 * used when asking for device admin and checked in onActivityResult.
	 */
	static final int COMMAND_NONE = 0;
	static final int COMMAND_RINGER_MODE_NORMAL = 1;
	static final int COMMAND_RINGER_MODE_SILENT = 2;
	static final int COMMAND_RINGER_MODE_VIBRATE = 3;
	static final int COMMAND_RINGER_MODE_TOGGLE = 4;
	static final int COMMAND_WIFI_TOGGLE = 5;
	static final int COMMAND_MOBILE_DATA_TOGGLE = 6;
	static final int COMMAND_BLUETOOTH_TOGGLE = 7;
	static final int COMMAND_EXPAND_NOTIFICATION_PANEL = 8;
	static final int COMMAND_EXPAND_SETTINGS_PANEL = 9;
	static final int COMMAND_RECENT_APPS = 10;
	static final int COMMAND_BRIGHTNESS_UP = 11;
	static final int COMMAND_BRIGHTNESS_DOWN = 12;
	static final int COMMAND_BRIGHTNESS_TO = 13;
	static final int COMMAND_BRIGHTNESS_MODE_TOGGLE = 14;
	static final int COMMAND_WIFI_AP_TOGGLE = 15;
	static final int COMMAND_LOCK_NOW = 16;
	static final int COMMAND_POWER_DIALOG = 17;
	static final int COMMAND_AUTO_SYNC_TOGGLE = 18;
	static final int COMMAND_VOLUME_UP = 19;
	static final int COMMAND_VOLUME_DOWN = 20;
	static final int COMMAND_VOLUME_TO = 21;
	
	/**
	 * The first focus gain is this activity's own window appearing; any later gain means the user
	 * came back from a panel or system dialog, which ends the activity.
	 */
	private boolean firstFocus = true;
	/**
	 * Opens the notifications shade with expand(false) or the quick-settings panel with
	 * expand(true); released in onDestroy and on refocus.
	 */
	private NotiPanelExpander notiPanelExpander;
	private Handler handler;
	private DevicePolicyManager deviceManager;
	/**
	 * Set only by screenOff while a lock is pending; null means nothing to clear.
	 */
	private BroadcastReceiver onScreenOn;
	/**
	 * Timeout that ends the activity if no screen-on broadcast arrives; shares its name with the
	 * finish() method, and Java keeps the two apart.
	 */
	private Runnable finish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
		
		// An empty view still gives the activity a window that can gain focus, which the
		// focus-based finishing relies on.
		final ImageView root = new ImageView(this);
		setContentView(root);
		
		notiPanelExpander = new NotiPanelExpander(this);
		
		root.post(new Runnable() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void run() {
				final Intent intent = getIntent();
				// A missing or unknown command falls to COMMAND_NONE, which matches no case, so
				// nothing runs and finish is not called here.
				switch (intent.getIntExtra("command", COMMAND_NONE)) {
					case COMMAND_RINGER_MODE_NORMAL:
						setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						finish();
						break;
					case COMMAND_RINGER_MODE_SILENT:
						setRingerMode(AudioManager.RINGER_MODE_SILENT);
						finish();
						break;
					case COMMAND_RINGER_MODE_VIBRATE:
						setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						finish();
						break;
					case COMMAND_RINGER_MODE_TOGGLE: {
						AudioManager am = (AudioManager)getBaseContext().getSystemService(
								Context.AUDIO_SERVICE);
						// Ringer constants are silent 0, vibrate 1 and normal 2, so the cycle goes
						// silent to vibrate to normal and back to silent; for example normal (2)
						// is >= 2 and becomes silent (0), while vibrate (1) becomes 2.
						int ringerMode = am.getRingerMode();
						if (ringerMode >= AudioManager.RINGER_MODE_NORMAL) {
							ringerMode = AudioManager.RINGER_MODE_SILENT;
						} else {
							++ringerMode;
						}
						setRingerMode(ringerMode);
						finish();
						break;
					}
					case COMMAND_WIFI_TOGGLE: {
						WifiManager wifiManager = (WifiManager)getBaseContext()
								.getApplicationContext()	// not Activity's base here
								.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null) {
							String wifi = getBaseContext()
									.getString(R.string.wifi_toggle);
							// Disabled or disabling turns Wi-Fi on, and enabling or enabled turns
							// it off; an unknown state matches neither case, so nothing changes
							// and no toast shows, though finish still runs.
							switch (wifiManager.getWifiState()) {
								case WifiManager.WIFI_STATE_DISABLED:
								case WifiManager.WIFI_STATE_DISABLING: {
									WifiApControl apControl
											= WifiApControl.getApControl(wifiManager);
									// A running hotspot is switched off, keeping its current
									// configuration, before Wi-Fi is turned on.
									if (apControl != null && apControl.isWifiApEnabled()) {
										apControl.setWifiApEnabled(
												apControl.getWifiApConfiguration(), false);
									}
									wifiManager.setWifiEnabled(true);
									Toast.makeText(getBaseContext(),
											wifi + getBaseContext().getString(R.string.on), Toast.LENGTH_LONG).show();
									break;
								}
								case WifiManager.WIFI_STATE_ENABLING:
								case WifiManager.WIFI_STATE_ENABLED: {
									wifiManager.setWifiEnabled(false);
									Toast.makeText(getBaseContext(),
											wifi + getBaseContext().getString(R.string.off),
											Toast.LENGTH_LONG).show();
									break;
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.failed,
									Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_MOBILE_DATA_TOGGLE: {
						// From Lollipop on, this path only shows a "not supported" toast.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Toast.makeText(CommandActivity.this,
									R.string.not_supported_android,
									Toast.LENGTH_LONG).show();
						} else {
							final ConnectivityManager connMgr
									= (ConnectivityManager)getBaseContext().getSystemService(
									Context.CONNECTIVITY_SERVICE);
							// Reads the manager's private mService object and calls its
							// getMobileDataEnabled and setMobileDataEnabled by reflection; any
							// missing field or method, or any failed call, lands in the catch
							// block and shows the failure toast.
							try {
								final Class conmanClass = Class.forName(
										connMgr.getClass().getName());
								final Field iConnectivityManagerField
										= conmanClass.getDeclaredField("mService");
								iConnectivityManagerField.setAccessible(true);
								final Object iConnectivityManager
										= iConnectivityManagerField.get(connMgr);
								final Class iConnectivityManagerClass
										= Class.forName(
										iConnectivityManager.getClass().getName());
								final Method getMobileDataEnabledMethod =
										iConnectivityManagerClass.getDeclaredMethod(
												"getMobileDataEnabled");
								getMobileDataEnabledMethod.setAccessible(true);
								boolean enabled
										= (Boolean)getMobileDataEnabledMethod.invoke(
												iConnectivityManager);
								final Method setMobileDataEnabledMethod
										= iConnectivityManagerClass.getDeclaredMethod(
												"setMobileDataEnabled", boolean.class);
								setMobileDataEnabledMethod.setAccessible(true);
								setMobileDataEnabledMethod.invoke(
										iConnectivityManager, !enabled);
								// The message comes from the old state: if data was enabled it was
								// just turned off, so mobile_data_off is shown.
								Toast.makeText(getBaseContext(),
										enabled ? R.string.mobile_data_off : R.string.mobile_data_on,
										Toast.LENGTH_LONG).show();
							}catch (Exception e){
								e.printStackTrace();
								Toast.makeText(getBaseContext(), R.string.failed,
										Toast.LENGTH_LONG).show();
							}
						}
						finish();
						break;
					}
					case COMMAND_BLUETOOTH_TOGGLE: {
						final BluetoothAdapter bluetoothAdapter
								= BluetoothAdapter.getDefaultAdapter();
						// disable holds the state before the call, and result is what enable() or
						// disable() returned, so a false result gives the failure toast.
						boolean disable = bluetoothAdapter.isEnabled();
						boolean result = disable ? bluetoothAdapter.disable()
								: bluetoothAdapter.enable();
						if (result) {
							String bluetooth = getBaseContext().getString(R.string.bluetooth_toggle);
							Toast.makeText(getBaseContext(),
									bluetooth + getBaseContext().getString(
											disable ? R.string.off : R.string.on),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getBaseContext(), R.string.failed,
									Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_EXPAND_NOTIFICATION_PANEL:
						// No finish here: the activity stays behind the shade and ends when it
						// regains focus after the shade closes.
						notiPanelExpander.expand(false);
						break;
					case COMMAND_EXPAND_SETTINGS_PANEL:
						notiPanelExpander.expand(true);
						break;
					case COMMAND_RECENT_APPS: {
						boolean success = false;
						
						try {
							// Gets the "statusbar" binder through the hidden ServiceManager, loads
							// the interface class named by its descriptor, and calls asInterface
							// on that class's first nested class to get a proxy for
							// toggleRecentApps. Any exception leaves success false.
							Class serviceManagerClass = Class.forName("android.os.ServiceManager");
							Method getService = serviceManagerClass.getMethod("getService", String.class);
							IBinder retbinder = (IBinder)getService.invoke(serviceManagerClass, "statusbar");
							Class statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
							Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class)
									.invoke(null, new Object[] { retbinder });
							Method method = statusBarClass.getMethod("toggleRecentApps");
							method.setAccessible(true);
							method.invoke(statusBarObject);
							success = true;
						} catch (Exception ignore) {}
						
						// Fall back to the accessibility service when the status bar service can't be reached
						if (!success) {
							// Below KitKat there is no global recents action, so only the failure
							// toast is shown; neither branch calls finish.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								MyAccessibilityService.performAction(CommandActivity.this,
										AccessibilityService.GLOBAL_ACTION_RECENTS);
							} else {
								Toast.makeText(CommandActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
							}
						}
						break;
					}
					case COMMAND_BRIGHTNESS_UP: {
						final ContentResolver cr = getContentResolver();
						try {
							final int current = Settings.System.getInt(
									cr, Settings.System.SCREEN_BRIGHTNESS);
							// Percent is truncated before the step, so the result moves in about
							// 10% steps on the 0–255 scale: current 128 gives 50%, then 60% gives
							// round(153.0) = 153; at 255, 110% gives 281, which is clamped to 255.
							final int percent = 100 * current / 255;
							
							putToSystemSettings(cr, Settings.System.SCREEN_BRIGHTNESS,
									Math.min(255, Math.round((percent + 10) * 255f / 100)));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_BRIGHTNESS_DOWN: {
						final ContentResolver cr = getContentResolver();
						try {
							final int current = Settings.System.getInt(
									cr, Settings.System.SCREEN_BRIGHTNESS);
							// Example: current 10 gives 3%, and -7% gives round(-17.85) = -18,
							// which the max clamps to 0.
							final int percent = 100 * current / 255;
							putToSystemSettings(cr, Settings.System.SCREEN_BRIGHTNESS,
									Math.max(0, Math.round((percent - 10) * 255f / 100)));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_BRIGHTNESS_TO: {
						final ContentResolver cr = getContentResolver();
						try {
							// The "to" extra is a percent that defaults to 50, giving round(127.5)
							// = 128; values outside 0–100 are clamped, so 150 gives 255.
							final int percent = intent.getIntExtra("to", 50);
							putToSystemSettings(cr, Settings.System.SCREEN_BRIGHTNESS,
									Math.min(255, Math.max(0, Math.round(255f * percent / 100))));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_BRIGHTNESS_MODE_TOGGLE: {
						final ContentResolver cr = getContentResolver();
						try {
							// getInt throws if the mode setting does not exist; that case goes to
							// the catch block and shows the failure toast.
							boolean auto = Settings.System.getInt(cr,
									Settings.System.SCREEN_BRIGHTNESS_MODE)
									== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
							
							putToSystemSettings(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, auto
									? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
									: Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_WIFI_AP_TOGGLE: {
						// toggle records whether the hotspot call reported success; enabling holds
						// the hotspot's state before the call, so true leads to the "off" message.
						boolean toggle = false;
						boolean enabling = false;
						WifiManager wifiManager = (WifiManager)getBaseContext()
								.getApplicationContext()	// not Activity's base here
								.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null) {
							// Wi-Fi must be off (or turned off here) before the hotspot can be toggled
							boolean proceed = true;
							// An enabling or unknown Wi-Fi state stops here and ends with the
							// failure toast; the enabled state asks Wi-Fi to turn off and goes on
							// without waiting for it to finish.
							switch (wifiManager.getWifiState()) {
								case WifiManager.WIFI_STATE_DISABLED:
								case WifiManager.WIFI_STATE_DISABLING:
									break;
								case WifiManager.WIFI_STATE_ENABLED: {
									wifiManager.setWifiEnabled(false);
									break;
								}
								default:
									proceed = false;
									break;
							}
							if (proceed) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									// Without permission to write settings, this opens that
									// permission screen for this package and still reports
									// failure.
									if (Settings.System.canWrite(getApplicationContext())) {
										WifiApControl apControl
												= WifiApControl.getApControl(wifiManager);
										if (apControl != null) {
											enabling = apControl.isWifiApEnabled();
											toggle = apControl.setWifiApEnabled(
													apControl.getWifiApConfiguration(), !enabling);
										}
									} else {
										Intent in = new Intent(
												Settings.ACTION_MANAGE_WRITE_SETTINGS)
												.setData(Uri.parse("package:" + getPackageName()))
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(in);
										toggle = false;
									}
								} else {
									WifiApControl apControl
											= WifiApControl.getApControl(wifiManager);
									if (apControl != null) {
										enabling = apControl.isWifiApEnabled();
										toggle = apControl.setWifiApEnabled(
												apControl.getWifiApConfiguration(), !enabling);
									}
								}
							}
						}
						
						if (toggle) {
							String wifiAp = getBaseContext()
									.getString(R.string.wifi_ap_toggle);
							Toast.makeText(getBaseContext(),
								wifiAp + getBaseContext().getString(
										enabling ? R.string.off : R.string.on),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.failed, Toast.LENGTH_LONG).show();
						}
						
						finish();
						break;
					}
					case COMMAND_LOCK_NOW:
						screenOff();
						break;
					case COMMAND_POWER_DIALOG: {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							MyAccessibilityService.performAction(CommandActivity.this,
									AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
							break;
						}
						
						Toast.makeText(CommandActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
						break;
					}
					case COMMAND_AUTO_SYNC_TOGGLE: {
						// The value is read again after being set, so the toast shows the state
						// that actually resulted rather than the one requested.
						boolean enabled = ContentResolver.getMasterSyncAutomatically();
						ContentResolver.setMasterSyncAutomatically(!enabled);
						String sync = getBaseContext().getString(R.string.sync_toggle);
						if (ContentResolver.getMasterSyncAutomatically()) {
							Toast.makeText(getBaseContext(),
									sync + getBaseContext().getString(R.string.on),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getBaseContext(),
									sync + getBaseContext().getString(R.string.off),
									Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_VOLUME_UP: {
						try {
							AudioManager audioManager =
									(AudioManager) getSystemService(Context.AUDIO_SERVICE);
							int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							// The step is a tenth of the stream's maximum, with at least 1: a
							// maximum of 15 steps by 1 and a maximum of 25 by 2. Flags 0 means no
							// volume UI is shown.
							int val = (streamMax > 10 ? (streamMax / 10) : 1);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
									audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + val,
									0);
						} catch (Exception e) {
							Toast.makeText(getApplication(), R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_VOLUME_DOWN: {
						try {
							AudioManager audioManager =
									(AudioManager) getSystemService(Context.AUDIO_SERVICE);
							int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							int val = (streamMax > 10 ? (streamMax / 10) : 1);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
									audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - val,
									0);
						} catch (Exception e) {
							Toast.makeText(getApplication(), R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
					case COMMAND_VOLUME_TO: {
						try {
							AudioManager audioManager
									= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							// The percent defaults to 50 and is scaled to the stream's range, so
							// 50 with a maximum of 15 gives round(7.5) = 8.
							int percent = intent.getIntExtra("to", 50);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
									Math.round(percent * streamMax / 100f),
									0);
						} catch (Exception e) {
							Toast.makeText(getApplication(), R.string.failed, Toast.LENGTH_LONG).show();
						}
						finish();
						break;
					}
				}
			}
		});
	}
	
	/**
	 * From Marshmallow on, the value is written only if this app may write system settings;
	 * otherwise the permission screen for this package opens and the value is dropped. Callers
	 * still finish right after, in both cases.
	 */
	private void putToSystemSettings(ContentResolver cr, String key, int value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(getApplicationContext())) {
				Settings.System.putInt(cr, key, value);
			} else {
				Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
						.setData(Uri.parse("package:" + getPackageName()))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else {
			Settings.System.putInt(cr, key, value);
		}
	}
	
	/**
	 * From Marshmallow on, without notification-policy access this opens the access settings,
	 * shows a toast and returns without changing the mode.
	 */
	private void setRingerMode(int ringerMode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager
					= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				startActivity(intent);
				Toast.makeText(this, R.string.need_to_grant_permission,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		AudioManager am = (AudioManager)getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		am.setRingerMode(ringerMode);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the panel expander and any pending lock receiver and timer, so nothing runs
		// after the activity is gone.
		notiPanelExpander.destroy();
		clearScreenOnCallbacks();
		
		super.onDestroy();
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only focus gains count, because a loss is expected whenever a panel or system dialog
		// opens over this window.
		if (hasFocus) {
			if (firstFocus) {
				firstFocus = false;
			} else {
				notiPanelExpander.destroy();
				finish();
			}
		}
	}
	
	/**
	 * With device admin active, the screen-on receiver and a 1500 ms timeout are set up before
	 * lockNow, so a screen-on event that follows the lock is not missed. If the screen comes back
	 * on, the receiver locks it again, clears both callbacks and finishes; otherwise the timeout
	 * clears them and finishes. Without admin, a dialog asks for it; if the policy service is
	 * null, nothing happens.
	 */
	private void screenOff() {
		deviceManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (deviceManager != null) {
			final ComponentName cmp = new ComponentName(this, DeviceAdmin.class);
			if (deviceManager.isAdminActive(cmp)) {
				onScreenOn = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						deviceManager.lockNow();
						clearScreenOnCallbacks();
						finish();
					}
				};
				registerReceiver(onScreenOn, new IntentFilter(Intent.ACTION_SCREEN_ON));
				handler.postDelayed(finish = new Runnable() {
					@Override
					public void run() {
						// A null receiver means the screen-on path or onDestroy already cleared
						// everything, so the timeout does nothing.
						if (onScreenOn != null) {
							clearScreenOnCallbacks();
							finish();
						}
					}
				}, 1500);
				deviceManager.lockNow();
			} else {
				final DialogFragment df = new DevicePolicyDlgFragment();
				df.show(getFragmentManager(), "DevicePolicyDlgFragment");
			}
		}
	}
	
	/**
	 * Can be reached from onDestroy, the receiver and the timeout, and is harmless to repeat: each
	 * reference is set to null after its first cleanup, and an error from unregistering is
	 * ignored.
	 */
	private synchronized void clearScreenOnCallbacks() {
		if (onScreenOn != null) {
			try {
				unregisterReceiver(onScreenOn);
			} catch (Exception ignore) {}
			onScreenOn = null;
		}
		if (finish != null) {
			handler.removeCallbacks(finish);
			finish = null;
		}
	}
	
	/**
	 * Device-admin component checked by screenOff and requested by the dialog below; when admin is
	 * turned on, it only shows a toast saying the device can now be locked.
	 */
	public static class DeviceAdmin extends DeviceAdminReceiver {
		@Override
		public void onEnabled(Context context, Intent intent) {
			Toast.makeText(context, R.string.can_lock_now, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Explains that locking needs device admin; OK opens the system add-admin screen for
	 * DeviceAdmin with an explanation, and Cancel only closes the dialog.
	 */
	public static class DevicePolicyDlgFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(R.string.lock_now)
					.setMessage(R.string.require_device_admin);
			b.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final ComponentName cmp = new ComponentName(
									getActivity(), DeviceAdmin.class);
							final Intent intent
									= new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cmp);
							intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
									getString(R.string.activate_this));
							// Uses COMMAND_LOCK_NOW as the request code, the value
							// onActivityResult looks for.
							startActivityForResult(intent, COMMAND_LOCK_NOW);
						}
					});
			b.setNegativeButton(android.R.string.cancel, null);
			return b.create();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for the admin request ends the activity whether or not admin was granted; the
		// user has to run the command again to lock.
		switch (requestCode) {
		case COMMAND_LOCK_NOW:
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
