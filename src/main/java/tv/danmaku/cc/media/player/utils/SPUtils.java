package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved switches (SharedPreferences), e.g. where a stream was saved to. Reads give
 * "" until SNUtils.Init has given the context.
 */
public class SPUtils {
    private static final String PREFS_NAME = "cc_player_switcher";

    public static String getSwitcherValueString(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static void setSwicherString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences getPrefs() {
        Context context = SNUtils.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
