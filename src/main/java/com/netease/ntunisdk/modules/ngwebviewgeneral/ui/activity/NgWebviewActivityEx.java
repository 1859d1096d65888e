/*
 * Activity variant that rebuilds the module's setup from Intent extras before the base activity
 * runs, and ends its whole process when destroyed. doInitialize hands the network parameters, an
 * optional fallback domain list and the init and canary configs to the shared initializer and
 * retry queue.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebViewInitializer;
import com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.runtime.ErrorTriggeredRetryQueue;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.util.ArrayList;

public class NgWebviewActivityEx extends NgWebviewActivity {
    private static final String TAG = "NgWebviewActivityEx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the initializer and retry queue are filled before any
        // base-class setup runs.
        doInitialize();
        super.onCreate(savedInstanceState);
    }

    private void doInitialize() {
        Intent intent = getIntent();
        if (intent != null) {
            String initConfig = intent.getStringExtra("INIT_CONFIG");
            String canaryConfig = intent.getStringExtra("CANARY_CONFIG");
            // 恢复 CommonNet 参数
            String jfGameId = intent.getStringExtra("JF_GAME_ID");
            // PUBLISH_AREA falls back to 0 when the extra is absent; a missing JF_GAME_ID is
            // passed on as null.
            int publishArea = intent.getIntExtra("PUBLISH_AREA", 0);
            NgWebviewLog.d(TAG, "[doInitialize] CommonNet params from Intent: jfGameId=" + jfGameId + ", publishArea=" + publishArea);
            NgWebViewInitializer.setCommonNetParams(jfGameId, publishArea);
            // 恢复域名兜底队列（如果有）
            ArrayList<String> fallbackDomains = intent.getStringArrayListExtra("FALLBACK_DOMAINS");
            if (fallbackDomains != null && !fallbackDomains.isEmpty()) {
                NgWebviewLog.d(TAG, "[doInitialize] Restoring fallback domains from Intent: " + fallbackDomains.size() + " domains");
                ErrorTriggeredRetryQueue
                        .getInstance()
                        .addDomainFallbackBatch(fallbackDomains);
            }
            NgWebViewInitializer.tryDoInitialize(getApplicationContext(), initConfig, canaryConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束当前进程
        NgWebviewLog.d(TAG, "NgWebviewActivityEx killProcess");
        // Kills the current process after the base teardown, so the in-process state set by
        // doInitialize is discarded with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
