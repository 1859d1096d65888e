// Stand-in for Alipay's authorisation task (sign-in is not rebuilt): every request ends not
// authorised, result code 4000 with no data, unless a test has set the answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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

    private static Integer sResultCode = SYS_ERR;
    private static Bundle sResultData;

    private final Activity activity;

    /** For tests: the answer of the next requests; a null code means no answer ever comes. */
    public static void setResult(Integer resultCode, Bundle data) {
        sResultCode = resultCode;
        sResultData = data;
    }

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    /** The callback runs later on the main thread, as the answer comes back from Alipay. */
    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
            boolean showLoading) {
        final Integer code = sResultCode;
        final Bundle data = sResultData;
        if (code == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, code == SYS_ERR ? "not authorised: no authorisation service" : "", data);
            }
        });
    }
}
