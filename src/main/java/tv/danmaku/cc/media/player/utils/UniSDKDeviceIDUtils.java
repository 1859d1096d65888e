package tv.danmaku.cc.media.player.utils;

import android.content.Context;

import tv.danmaku.cc.media.player.log.CCLog;

/**
 * The UniSDK's device id, asked of the UniSDK when the app carries one ("" otherwise, or before
 * SNUtils.Init). The player library does not depend on the UniSDK, so it looks it up by name.
 */
public class UniSDKDeviceIDUtils {

    public static String GetUnisdkDeviceId() {
        Context context = SNUtils.getContext();
        if (context == null) {
            return "";
        }
        try {
            Class<?> utils = Class.forName("com.netease.ntunisdk.base.UniSdkUtils");
            Object id = utils.getMethod("getUnisdkDeviceId", Context.class).invoke(null, context);
            return id == null ? "" : id.toString();
        } catch (Exception e) {
            CCLog.w("UniSDKDeviceIDUtils", "no UniSDK device id: " + e);
            return "";
        }
    }
}
