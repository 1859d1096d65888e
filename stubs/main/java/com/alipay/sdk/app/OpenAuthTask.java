// Stand-in for Alipay's authorisation task (sign-in is not rebuilt): every request ends not
// authorised, result code 4000 with no data.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class OpenAuthTask {
    public static final int SYS_ERR = 4000;

    public enum BizType {
        AccountAuth,
        Deduct
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle extraData);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    /** The callback runs on the activity's UI thread. */
    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
            boolean showLoading) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(SYS_ERR, "not authorised: no authorisation service", null);
            }
        });
    }
}
