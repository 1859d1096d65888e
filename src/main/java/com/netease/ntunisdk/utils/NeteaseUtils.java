/*
 * Static helpers for main-thread dispatch, MD5 hex digests, app relaunch, channel and version
 * checks against SdkMgr state, request signing headers, and small URL and argument-list
 * conversions. The methods are independent of one another, and the SdkMgr-based checks read
 * current state on each call.
 */
package com.netease.ntunisdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class NeteaseUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUi(Runnable r) {
        // Off the main thread, r is only queued, so callers can't assume it has run when runOnUi
        // returns.
        if(Looper.myLooper() == Looper.getMainLooper()){
            r.run();
        }else {
            MAIN_HANDLER.post(r);
        }
    }

    /**
     * 计算字节数组的md5
     * @param s   字节数组
     */
    public static String stringMD5(byte[] s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s);
            byte[] byteDigest = md.digest();
            return byteArrayToHex(byteDigest);
        }catch (NoSuchAlgorithmException ex) {}
        return "";
    }

    private static String byteArrayToHex(byte[] bytes) {
        char[] hex = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length*2];
        for(int i = 0, j = 0; i < bytes.length; i++) {
            // The mask maps the signed byte to 0..255. For example, byte -93 becomes 163; its high
            // nibble 10 gives 'a' and its low nibble 3 gives '3', so the output is "a3". A 16-byte
            // MD5 digest therefore becomes 32 lowercase hex chars.
            int v = bytes[i] & 0x000000FF;
            hexChars[j++] = hex[v >>> 4 & 0x0F];
            hexChars[j++] = hex[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 重启APP
     *
     * @param isKillProcess 是否杀掉当前进程
     */
    public static void relaunchApp(Activity activity, boolean isKillProcess) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            Log.e("AppUtils", "Didn't exist launcher activity.");
            return;
        }
        // NEW_TASK is needed because the start goes through the Application context rather than an
        // Activity. CLEAR_TASK clears the existing task so the launcher activity starts fresh.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Application app = activity.getApplication();
        app.startActivity(intent);

        if (!isKillProcess) {
            return;
        }
        // The relaunch has already been requested before the kill; with isKillProcess false it
        // happens inside the running process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 是否是网易本家渠道
     */
    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    /**
     * 是否是3rd渠道
     */
    public static boolean is3rdLoginChannel() {
        String channel = SdkMgr.getInst().getChannel();
        return is3rdLoginChannel(channel);
    }

    /**
     * 是否是3rd渠道
     */
    public static boolean is3rdLoginChannel(String channel) {
        // A null or empty channel counts as not third-party, so isNeteaseChannel returns true
        // before any channel is set.
        if(TextUtils.isEmpty(channel) || "netease".equals(channel) || "external_netease".equals(channel)) {
            return false;
        }

        return true;
    }

    /**
     * 打印当前渠道信息，便于查问题
     */
    public static void printCurrentLoginDoneInfo() {
        UniSdkUtils.d("UniSDK netease", String.format("CHECK_LOGIN_DONE_INFO login_channel=%s, pay_channel=%s, app_channel=%s, platform=%s, source_app_channel=%s, source_platform=%s"
                , SdkMgr.getInst().getChannel()
                , SdkMgr.getInst().getPayChannelByPid("1")
                , SdkMgr.getInst().getAppChannel()
                , SdkMgr.getInst().getPlatform()
                , SdkMgr.getInst().getPropStr("PRI_SAC")
                , SdkMgr.getInst().getPropStr("PRI_SP")));
    }

    /**
     * 重置ntLogin返回的错误信息
     */
    public static void resetNtErrorInfo() {
        SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "");
        SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", "");
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", "");
    }

    /**
     * 是否支持新日志框架
     */
    public static boolean isSupportNewClientLog() {
        // Both conditions must hold; a missing BASE_VERSION_CODE reads as 0 and fails the
        // threshold.
        return SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0) >= 188
                && NeteaseUtils.isClassInstalled("com.netease.ntunisdk.base.utils.clientlog.ClientLog");
    }

    /**
     * 判断一个Class是否已被安装
     */
    public static boolean isClassInstalled(String classPath) {
        boolean result = true;
        try {
            // Class.forName also runs static initializers. Catching Throwable makes linkage errors
            // count as not installed.
            Class.forName(classPath);
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 是否支持使用X-Gas签名
     */
    public static boolean isSupportXGasNonceSign() {
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * 根据版本添加签名信息
     */
    public static void addJFGasSign(HTTPQueue.QueueItem item, String nonce, Map<String, String> headers, String uid) throws Exception {
        // Either branch adds signing data to headers in place. The other branch builds a sign
        // source from method, url and nonce and stores its HMAC-SHA256 with uid as X-Client-Sign.
        if (NeteaseUtils.isSupportXGasNonceSign()) {
            //使用x-gas做签名
            ApiRequestUtil.addSecureHeader(headers, uid, item.method, item.url, nonce, true);

        }else {
            //使用x-client-sign
            String signSrc = Crypto.getSignSrc(item.method, item.url, nonce);
            String signStr = Crypto.hmacSHA256Signature(uid, signSrc);
            headers.put("X-Client-Sign", signStr);
        }
    }

    /**
     * 获取指定url的顶级域名
     */
    public static String getTopLevelDomain(String nestedUrl) {
        Uri uri = Uri.parse(nestedUrl);
        // The result keeps the scheme and the full authority, including any subdomain, port or
        // user info; only path, query and fragment are dropped.
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * 将可变参数列表转换成Map<String, Object>数据
     */
    public static Map<String, Object> objArgs2Map(Object[] args) {
        Map<String, Object> params = new HashMap<>();
        //args长度必须为偶数
        if (args == null || args.length % 2 != 0) {
            return params;
        }

        // Entries are read as key, value pairs: {"a", 1, "b", 2} gives a=1, b=2. String.valueOf
        // turns a null key into "null", and a repeated key keeps its last value.
        for (int i = 0; i < args.length; i+=2) {
            params.put(String.valueOf(args[i]), args[i+1]);
        }

        return params;
    }

    /**
     * null 转为空串
     */
    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

}
