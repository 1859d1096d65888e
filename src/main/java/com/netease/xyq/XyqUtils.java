package com.netease.xyq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system's settings screens for the game: the maker's permission manager where the
 * phone has one, the app's details, or the settings home.
 */
public class XyqUtils {
    private static final XyqUtils sInstance = new XyqUtils();

    public static XyqUtils getInstance() {
        return sInstance;
    }

    /** The phone maker's permission screen for this app, else the app's details. */
    public void jump_to_setting(Activity activity) {
        String maker = Build.MANUFACTURER.toLowerCase();
        Intent intent = null;
        if (maker.contains("xiaomi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else if (maker.contains("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", activity.getPackageName());
        }
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            goIntentSetting(activity);
            return;
        }
        activity.startActivity(intent);
    }

    public void system_config(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public void goIntentSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
