/*
 * Holds the module's init parameters in static fields. setCommonNetParams stores the game id and
 * publish area; tryDoInitialize then uses them to set up DomainManager and parses the init config
 * into the layered config manager, so setCommonNetParams must run first or null and 0 are used.
 * putInitExtras copies the same four values into an intent, because a separate process starts with
 * none of these statics set.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.evonet.core.DomainManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.WebViewLayeredConfigJsonManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 模块初始化：网络参数与分层配置；独立进程的页面经 intent 带上同样的参数再初始化一次
 */
public class NgWebViewInitializer {
    private static final String TAG = "NgWebViewInitializer";
    private static String sJfGameId;
    /**
     * Stays 0 until setCommonNetParams is called.
     */
    private static int sPublishArea;
    private static String sInitConfig;
    /**
     * Only stored and forwarded; tryDoInitialize does not parse it.
     */
    private static String sCanaryConfig;

    public static void setCommonNetParams(String jfGameId, int publishArea) {
        sJfGameId = jfGameId;
        sPublishArea = publishArea;
    }

    /**
     * Calling this again overwrites both configs and calls DomainManager.init and parse again with
     * the current values.
     */
    public static void tryDoInitialize(Context context, String initConfig, String canaryConfig) {
        NgWebviewLog.d(TAG, "tryDoInitialize jfGameId=" + sJfGameId + ", publishArea=" + sPublishArea);
        sInitConfig = initConfig;
        sCanaryConfig = canaryConfig;
        // CommonNet (evonet) runs on these params; its last argument is SDKContext's debug flag
        DomainManager.getInstance().init(context, sJfGameId, sPublishArea, NgWebviewLog.isDebug());
        WebViewLayeredConfigJsonManager.getInstance().parse(initConfig);
    }

    /** 独立进程的 NgWebviewActivityEx 由这些 extra 恢复初始化 */
    static void putInitExtras(Intent intent) {
        intent.putExtra("INIT_CONFIG", sInitConfig);
        intent.putExtra("CANARY_CONFIG", sCanaryConfig);
        intent.putExtra("JF_GAME_ID", sJfGameId);
        intent.putExtra("PUBLISH_AREA", sPublishArea);
    }
}
