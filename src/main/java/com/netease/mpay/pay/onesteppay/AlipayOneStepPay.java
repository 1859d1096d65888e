/*
 * Starts Alipay's agreement signing for password-free deduction and formats result bundles for
 * logs. sign puts the payload under sign_params and passes a return scheme built from this app's
 * deep-link path.
 */
package com.netease.mpay.pay.onesteppay;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.deeplink.DeepLinkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs an Alipay password-free pay agreement: the payload is the agreement's sign URL.
 */
public class AlipayOneStepPay {
    private final Activity activity;

    public AlipayOneStepPay(Activity activity) {
        this.activity = activity;
    }

    public void sign(String payload, OpenAuthTask.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sign_params", payload);
        String scheme = String.format("neteasempay://alpsign/%s", DeepLinkHelper.getPath(activity));
        new OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.Deduct, params, callback, true);
    }

    public static String toLogString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        // Each key becomes one "key=>value" line, and a null bundle yields the text "null".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
}
