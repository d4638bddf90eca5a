/*
 * Wraps a platform ShortcutInfo (API 25) as a ShortcutInfoCompat. It launches the shortcut through
 * LauncherApps and exposes its activity, user, label and badged icon. It also saves itself to JSON
 * and can be restored from it. The JSON stores the activity under a and the shortcut id under i.
 * It stores the user handle's parcel int under u, but only for a user other than the current one.
 * fromJSONObject rebuilds the user from that int and asks Launcher for that activity's shortcuts,
 * returning the one whose id matches, or null.
 */
package com.ss.launcher.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.UserHandle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class ShortcutInfoV25 implements ShortcutInfoCompat {
	private ShortcutInfo info;

	public ShortcutInfoV25(ShortcutInfo info) {
		this.info = info;
	}

	@Override
	public void start(Context context, View src) {
		LauncherApps la = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
		int[] pos = new int[2];
		src.getLocationOnScreen(pos);
		// The view's screen bounds become the launch source, e.g. a 100x50 view at (20,300) gives
		// Rect(20,300,120,350).
		Rect r = new Rect(pos[0], pos[1], pos[0] + src.getWidth(), pos[1] + src.getHeight());
		try {
			la.startShortcut(info, r, null);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject data = new JSONObject();
		try {
			data.put("a", info.getActivity().flattenToShortString());
			UserHandle user = info.getUserHandle();
			// For the current user u is left out, so fromJSONObject passes a null user.
			if (!Launcher.getInstance().isCurrentUser(user)) {
				Parcel p = Parcel.obtain();
				p.setDataPosition(0);
				// Only the first int of the parcelled handle is kept; fromJSONObject writes that
				// int back and reads a handle from it.
				UserHandle.writeToParcel(user, p);
				p.setDataPosition(0);
				data.put("u", p.readInt());
				p.recycle();
			}
			data.put("i", info.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public ComponentName getActivity() {
		return info.getActivity();
	}

	@Override
	public UserHandle getUser() {
		return info.getUserHandle();
	}

	@Override
	public Drawable getShortcutBadgedIconDrawable(Context context, int density) {
		try {
			// Any exception yields null, so callers must handle a missing icon.
			return Launcher.getInstance().getLauncherApps(context).getShortcutBadgedIconDrawable(info, density);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public CharSequence getShortLabel() {
		return info.getShortLabel();
	}

	@Override
	public boolean isShortcutFrom(CharSequence pkg, UserHandle user) {
		Launcher app = Launcher.getInstance();
		return getActivity().getPackageName().equals(pkg)
				&& app.getSafeUser(user).equals(app.getSafeUser(getUser()));
	}

	protected static ShortcutInfoV25 fromJSONObject(Context context, JSONObject data) {
		try {
			ComponentName cn = ComponentName.unflattenFromString(data.getString("a"));
			UserHandle user = null;
			if (data.has("u")) {
				Parcel p = Parcel.obtain();
				p.setDataPosition(0);
				p.writeInt(data.getInt("u"));
				p.setDataPosition(0);
				user = UserHandle.readFromParcel(p);
				p.recycle();
			}
			// A null list, an id that matches no shortcut, or any exception, including a missing
			// key, all end in null.
			List<ShortcutInfo> li = Launcher.getInstance().getShortcutsV25(context, cn, user);
			if (li != null) {
				String id = data.getString("i");
				for (ShortcutInfo si : li)
					if (si.getId().equals(id))
						return new ShortcutInfoV25(si);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
