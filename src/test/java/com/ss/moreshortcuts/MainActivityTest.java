package com.ss.moreshortcuts;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndListsEveryKind() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (String key : new String[] {"activity", "file", "flash", "dialer", "lockNow", "bookmark", "ringerNormal",
                "ringerSilent", "ringerVibrate", "ringerToggle", "wifiToggle", "wifiApToggle", "bluetoothToggle",
                "syncToggle", "expandNotiPanel", "expandSettingsPanel", "recentApps", "powerDialog", "brightnessUp",
                "brightnessDown", "brightnessTo", "brightnessMode", "volumeUp", "volumeDown", "volumeTo",
                "popupWidget", "advanced", "uninstallThis"})
            assertNotNull(key, a.findPreference(key));
    }
}
