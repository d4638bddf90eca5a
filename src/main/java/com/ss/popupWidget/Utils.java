/*
 * Connects the launcher to a separate popup widget app. It checks that app's presence, signing
 * certificate and version, sends the user to a store listing when needed, builds the
 * create-shortcut intent aimed at that app's activity, recognises popup widget intents and
 * shortcuts, and forwards an edit request. configurePopupWidget runs checkInstallation first and
 * hands its result code back, so callers branch on the same three constants.
 */
package com.ss.popupWidget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.launcher.utils.Launcher;
import com.ss.launcher.utils.ShortcutInfoCompat;

public class Utils {

	public static final int RESULT_NOT_INSTALLED_OR_LOW_VERSION = -1;
	public static final int RESULT_PIRATED = -2;
	public static final int RESULT_SUCCESS = 0;


	public static final String PACKAGE_NAME = "com.ss.popupWidget";
	public static final String ACTION_DELETE = PACKAGE_NAME + ".DELETE";
	public static final String CREATE_SHORTCUT_ACTIVITY = PACKAGE_NAME + ".MainActivity";

	public static ComponentName getCreateShortcutActivity() {
		return new ComponentName(PACKAGE_NAME, CREATE_SHORTCUT_ACTIVITY);
	}

	/**
	 * 팝업 위젯 앱의 설치 여부, 서명, 버전을 확인합니다.
	 * @param context
	 * @return {@link Utils#RESULT_NOT_INSTALLED_OR_LOW_VERSION}, {@link Utils#RESULT_SUCCESS}, {@link Utils#RESULT_PIRATED}
	 */
	public static int checkInstallation(Context context) {

		try {

			// The first signing certificate's hash must equal a fixed value, or the app counts as
			// pirated. A matching app with versionCode below 20100 is reported like a missing one.
			PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);

			if (1790584079 != pi.signatures[0].hashCode())
				return RESULT_PIRATED;

			return pi.versionCode >= 20100 ? RESULT_SUCCESS : RESULT_NOT_INSTALLED_OR_LOW_VERSION;	// Installed but the target is not configurable.

		} catch (PackageManager.NameNotFoundException e) {
			return RESULT_NOT_INSTALLED_OR_LOW_VERSION; // Not installed.
		}
	}

	public static void openMarketToDownload(Context context) {

		String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		Intent intent;

		// The installer name decides which of the two boolean flags is set for getToMarketIntent;
		// a null installer takes the second branch.
		if (installerPackageName != null && installerPackageName.contains("amazon")) {

			intent = Launcher.getInstance().getToMarketIntent(context, PACKAGE_NAME, false, true);
			
		} else {

			intent = Launcher.getInstance().getToMarketIntent(context, PACKAGE_NAME, true, false);
		}

		// NEW_TASK lets this start from a non-Activity context; a failed start is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Intent getIntentToCreateShortcut() {

		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		intent.setComponent(new ComponentName(PACKAGE_NAME, CREATE_SHORTCUT_ACTIVITY));

		return intent;
	}

	private static final String PREFIX = "popupWidget://pid/";

	/**
	 * Matches by data string prefix only, so an intent with no data is never a popup widget.
	 */
	public static boolean isPopupWidget(Intent intent) {

		return intent != null
				&& intent.getDataString() != null
				&& intent.getDataString().startsWith(PREFIX);
	}

	public static boolean isPopupWidget(ShortcutInfoCompat shortcut) {

		return shortcut != null
				&& shortcut.getActivity() != null
				&& TextUtils.equals(shortcut.getActivity().getPackageName(), PACKAGE_NAME);
	}

	/**
	 * 
	 * @param activity
	 * @param popupWidgetIntent	intent of a popup widget that starts with {@link Utils#PREFIX}.
	 * @return	{@link Utils#RESULT_NOT_INSTALLED_OR_LOW_VERSION} or {@link Utils#RESULT_PIRATED} or {@link Utils#RESULT_SUCCESS}
	 */
	public static int configurePopupWidget(Activity activity, Intent popupWidgetIntent) {

		int installationCheck = Utils.checkInstallation(activity);
		if (installationCheck == RESULT_SUCCESS) {

			Intent intent = new Intent(Intent.ACTION_EDIT);
			// The edit intent carries only the widget's data URI and no component, so the system
			// resolves which app handles it. Nothing starts unless the installation check
			// succeeded.
			intent.setData(popupWidgetIntent.getData());

			activity.startActivity(intent);
		}

		return installationCheck;
	}
}
