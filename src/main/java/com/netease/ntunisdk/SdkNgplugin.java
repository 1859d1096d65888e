/*
 * Registers a secondary-channel plugin in the unified SDK that does no login or payment of its
 * own, so those overrides are empty or return null. init turns on plugin debug logging when a
 * config property is "1" or a marker file exists on external storage. It then sets the plugin text
 * server flag and reports success. extendFunc acts only on updateConfig, passing the whole JSON to
 * PluginManager, and the version getters report PluginManager's version.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {
    private static final String TAG = "UniSDK Ngplugin";
    private static final String CHANNEL = "channel_ngplugin";

    private static final String NGPLUGIN_DEBUG_LOG = "NGPLUGIN_DEBUG_LOG";
    private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN";

    public SdkNgplugin(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        boolean debug = isDebug();
        UniSdkUtils.d(TAG, "selfDebugMode: " + debug);
        if (debug) {
            PluginLogger.setDebug(true);
        }

        // contains is called on channel, so a null channel from SdkMgr would throw here.
        String channel = SdkMgr.getInst().getChannel();
        String serverFlag = SdkMgr.getInst().getPropStr(DYNAMIC_TEXT_DOMAIN, "");
        // Default text server flag: "9" for global channels, "8" for other netease channels, else the release area
        String defaultFlag = channel.contains("netease_global") ? "9"
                : channel.contains("netease") ? "8" : SdkMgr.getInst().getPropStr("ReleaseArea");
        // A non-empty DYNAMIC_TEXT_DOMAIN always wins. For example, with it unset and a channel
        // containing netease_global, the flag becomes "9".
        if (TextUtils.isEmpty(serverFlag)) {
            serverFlag = defaultFlag;
        }
        PluginManager.setTextServerFlag(serverFlag);
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + serverFlag);
        // The listener is called without a null check, always with result 0.
        listener.finishInit(0);
    }

    /**
     * Every methodId other than updateConfig is ignored. Bad JSON and null pointer errors are
     * logged at debug level and swallowed.
     */
    @Override
    public void extendFunc(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodId);
            if ("updateConfig".equals(methodId)) {
                PluginManager.updateConfig(jsonObject);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return PluginManager.getVersion();
    }

    @Override
    public String getUniSDKVersion() {
        return PluginManager.getVersion();
    }

    /**
     * Short-circuits: the storage check runs only when the config property is not "1".
     */
    private static boolean isDebug() {
        return isConfigDebugLog() || isFileDebugLog();
    }

    private static boolean isConfigDebugLog() {
        return "1".equals(SdkMgr.getInst().getPropStr(NGPLUGIN_DEBUG_LOG));
    }

    // Debug logging is also enabled by the presence of a marker file on external storage
    private static boolean isFileDebugLog() {
        // The marker is .data/ntUniSDK/ngplugin/debug_log under the external storage root, checked
        // only when the state is "mounted". Any exception counts as no marker.
        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".data"
                        + File.separator + "ntUniSDK" + File.separator + "ngplugin" + File.separator + "debug_log";
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * These overrides do nothing, and session and uid return null, in line with the no-pay
     * secondary mode set in the constructor.
     */
    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }
}
