package com.netease.ntunisdk.modules.personalinfolist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the personal info list module (from the SDK config) and its extendFunc result codes.
 */
public class PILConstant {
    public static boolean isOversea = false;
    public static boolean isReport = true;
    public static boolean isReportEncrypt = true;

    public enum PILExtendCode {
        SUCCESS(0, "success"),
        NO_EXIST_METHOD(1, "method not exist"),
        UNKNOWN_ERROR(2, "unknown error");

        public final int code;
        public final String msg;

        PILExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public static void formatResult(JSONObject result, PILExtendCode code) {
            try {
                result.put("respCode", code.code);
                result.put("respMsg", code.msg);
            } catch (JSONException e) {
                // keys are not null
            }
        }
    }
}
