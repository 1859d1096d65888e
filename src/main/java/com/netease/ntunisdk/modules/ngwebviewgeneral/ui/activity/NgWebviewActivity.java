/*
 * Hosts a page in its own Activity. onCreate reads the serialized WebViewConfig from the intent,
 * creates an NgWebviewProxy2 and, once the window is attached, opens the page; the proxy's close
 * callback finishes the Activity. Resume, stop, back and destroy go to the proxy only while it is
 * still the one NgWebviewProxy2.getInstance() returns. A static reference to the latest instance
 * lets other code reach setCallbackData and closeWebview.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

/**
 * 以 Activity 形式打开网页：配置由 intent 的 WEBVIEW_CONFIG 传入，网页关闭后结束 Activity
 */
public class NgWebviewActivity extends Activity {
    private static final String TAG = "NgWebviewActivity";
    public static final String EXTRA_WEBVIEW_CONFIG = "WEBVIEW_CONFIG";

    /**
     * Points at the most recently created Activity. onDestroy clears it only if it still points at
     * this one, so an older instance's teardown cannot clear a newer one.
     */
    private static NgWebviewActivity sInstance;
    private NgWebviewProxy2 mProxy;
    private boolean isClosed;

    public static NgWebviewActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the config is validated, so even an Activity that finishes at once is briefly
        // reachable.
        sInstance = this;
        final WebViewConfig config = getIntent() == null ? null
                : (WebViewConfig) getIntent().getSerializableExtra(EXTRA_WEBVIEW_CONFIG);
        if (config == null) {
            NgWebviewLog.e(TAG, "WebViewConfig is null");
            // With no config there is nothing to show. mProxy stays null, which makes every
            // forwarding method below a no-op.
            finish();
            return;
        }
        mProxy = new NgWebviewProxy2(this, false);
        // The page window is added once this activity's window is attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The posted task can run after finish was requested, and opening a page for a
                // finishing Activity is skipped.
                if (isFinishing()) {
                    return;
                }
                mProxy.openWebView(config, new NgwebviewProxy2Callback() {
                    @Override
                    public void close() {
                        // Marks that the page closed itself, so onDestroy does not tear it down a
                        // second time.
                        isClosed = true;
                        finish();
                    }
                });
            }
        });
    }

    public void setCallbackData(String callbackData) {
        if (mProxy != null) {
            mProxy.setCallbackData(callbackData);
        }
    }

    public void closeWebview(String closeSource) {
        if (mProxy != null) {
            mProxy.closeWebview(closeSource);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded only while this proxy is still the global current one.
        if (mProxy != null && NgWebviewProxy2.getInstance() == mProxy) {
            mProxy.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProxy != null && NgWebviewProxy2.getInstance() == mProxy) {
            mProxy.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        if (mProxy != null && NgWebviewProxy2.getInstance() == mProxy) {
            mProxy.onBackPressed();
        } else {
            // With no active proxy, the default back handling applies, which finishes the
            // Activity.
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes and activity results reach the proxy whenever it exists, whichever
        // proxy is current.
        if (mProxy != null) {
            mProxy.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxy != null) {
            mProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A page still open when the activity goes away is torn down with it.
        if (mProxy != null && !isClosed && NgWebviewProxy2.getInstance() == mProxy) {
            mProxy.onDestroy();
        }
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
