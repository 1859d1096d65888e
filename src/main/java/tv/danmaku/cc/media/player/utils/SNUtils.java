package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's serial as the player sends it (the Android id), and the app's context for the
 * player's other utilities.
 */
public class SNUtils {
    private static Context sContext;
    private static String sSN;

    public static void Init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** "" before Init. */
    public static String GetSN() {
        if (sSN == null && sContext != null) {
            sSN = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sSN == null ? "" : sSN;
    }

    static Context getContext() {
        return sContext;
    }
}
