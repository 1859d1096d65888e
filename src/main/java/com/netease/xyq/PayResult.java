/*
 * Copies the three fields of a payment result map into strings, using "" when the map or a key is
 * missing.
 */
package com.netease.xyq;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" paid, "8000" being confirmed, other
 * codes failed), result and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
        memo = value(rawResult, "memo");
    }

    private static String value(Map<String, String> raw, String key) {
        // A null map and a missing key both give "", so the getters never return null.
        String v = raw == null ? null : raw.get(key);
        return v == null ? "" : v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Example: status 9000, an empty memo and result r give
        // resultStatus={9000};memo={};result={r}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
