// Stand-in for the epay SDK's entry (billing is not rebuilt): the H5 cashier preload loads the
// configured cashier URL into a web view that is kept, and does nothing without a URL; password-free
// pay is never opened (it answers failure).
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;

public class EpayHelper {
    private static WebView sPreloaded;

    public static void h5cPreload(Context context) {
        String url = SdkConfig.getEpaySdkUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        sPreloaded = new WebView(context.getApplicationContext());
        sPreloaded.loadUrl(url);
    }

    /** Password-free pay for a user: answers not opened, on the activity's UI thread. */
    public static void openPasswdFreePay(Activity activity, String userId, String gameId, String payload,
            final ResultCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false);
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
