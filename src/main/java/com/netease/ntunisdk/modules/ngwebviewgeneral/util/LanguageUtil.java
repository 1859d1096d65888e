/*
 * Holds localized permission-dialog texts in static fields that callers read after filling them.
 * init loads the confirm, cancel, refusal and settings texts, and getPermissionText loads one
 * permission code's message into msg. The system locale picks the resource language.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;

/**
 * 多语言文案：按系统语言取资源中的文字，供权限申请弹窗等使用
 */
public class LanguageUtil {
    public static String enablePermissionTip = "false";
    public static String msg = "";
    public static String sure = "";
    public static String cancel = "";
    public static String refuseTip = "";
    public static String settingTip = "";

    public static void init(Context context, WebViewConfig config) {
        sure = getStringForLanguageCode(context, R.string.ng_wv_permission_sure);
        cancel = getStringForLanguageCode(context, R.string.ng_wv_permission_cancel);
        refuseTip = getStringForLanguageCode(context, R.string.ng_wv_permission_refuse_tip);
        settingTip = getStringForLanguageCode(context, R.string.ng_wv_permission_setting_tip);
    }

    public static String getStringForLanguageCode(Context context, int resId) {
        try {
            // An unknown resource id throws a RuntimeException, which yields "" here.
            return context.getString(resId);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 取某项权限的申请说明，资源名为 ng_wv_permission_msg_<code> */
    public static void getPermissionText(Context context, int code, WebViewConfig config) {
        int resId = context.getResources().getIdentifier("ng_wv_permission_msg_" + code, "string", context.getPackageName());
        // getIdentifier gives 0 when no resource with that name exists, and msg then becomes "".
        msg = resId == 0 ? "" : getStringForLanguageCode(context, resId);
    }
}
