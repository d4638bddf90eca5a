package com.ss.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.view.View;

import org.json.JSONObject;

/**
 * An app shortcut (API 25 and up, ShortcutInfoV25) as the launcher lists, stores and starts it.
 */
public interface ShortcutInfoCompat {
    void start(Context context, View src);

    JSONObject toJSONObject();

    ComponentName getActivity();

    UserHandle getUser();

    Drawable getShortcutBadgedIconDrawable(Context context, int density);

    CharSequence getShortLabel();

    boolean isShortcutFrom(CharSequence pkg, UserHandle user);
}
