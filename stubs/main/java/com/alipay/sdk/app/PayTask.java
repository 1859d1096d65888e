// Stand-in for Alipay's payment task (billing is not rebuilt): no payment is made, and payV2
// answers unpaid (resultStatus "4000") unless a test has set the status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static String sResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payments answer with. */
    public static void setResultStatus(String status) {
        sResultStatus = status == null ? UNPAID : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", UNPAID.equals(sResultStatus) ? "not paid: no payment service" : "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
