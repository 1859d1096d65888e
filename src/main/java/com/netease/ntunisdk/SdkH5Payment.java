/*
 * Wires an H5 cashier payment flow into the unified SDK as a secondary channel that takes no
 * payments of its own. Orders go through checkOrderWithCallback, which reads a cashier URL from
 * the order's data JSON and hands it to PayHandler. If the page rolls back, the wrapper logs the
 * fallback, calls the epay URL check again and then tells the caller. Game commands arrive through
 * extendFunc as JSON with a methodId. One command starts a pay-config fetch whose preload URL goes
 * to PayHandler, one switches the epay test environment, and the rest go to RawPayHandler, whose
 * results return as JSON through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.StubSdkBase;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.h5payment.handler.PayHandler;
import com.netease.ntunisdk.h5payment.rawpay.RawPayCallback;
import com.netease.ntunisdk.h5payment.rawpay.RawPayHandler;
import com.netease.ntunisdk.h5payment.task.GetPayConfigTask;
import com.netease.ntunisdk.h5payment.task.ServerApiCallback;
import com.netease.ntunisdk.h5payment.task.resp.PayConfigResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkH5Payment extends StubSdkBase {
    public static final String TAG = "UniSDK NeteaseH5Payment";

    private static final String CHANNEL = "netease_h5_payment";

    private static final String VER = "1.2.0";

    /**
     * Both handler singletons are pre-initialised here in the constructor, so this happens before
     * init and before any order or extendFunc call reaches them.
     */
    public SdkH5Payment(Context context) {
        super(context);

        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);

        RawPayHandler.getInst().preInit(context);
        PayHandler.getInst().preInit(context);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.d(TAG, "init... " + VER);

        // Init does no work of its own and always reports result 0 at once; onInitFinish silently
        // skips a null listener.
        onInitFinish(callback, 0);
    }

    private void onInitFinish(final OnFinishInitListener callback, final int result) {
        if (null == callback) {
            return;
        }

        callback.finishInit(result);
    }


    @Override
    protected void gameLoginSuccess() {
        super.gameLoginSuccess();

    }

    /**
     * Skips the request when neither H5 cashier mode is configured or when a config is already
     * stored. A failed fetch stores nothing, so a later call tries again.
     */
    private void getPayConfig() {
        if (!Utils.isConfigH5CheckStand() && !Utils.isConfigH5SignCheckStand()) {
            UniSdkUtils.d(TAG, "h5 not enabled, ignore");
            return;
        }

        if (mPayConfigResp != null) {
            UniSdkUtils.d(TAG, "pay config has fetched, ignore");
            return;
        }

        UniSdkUtils.d(TAG, "getPayConfig");
        GetPayConfigTask task = new GetPayConfigTask(new ServerApiCallback<PayConfigResp>() {
            @Override
            public void onSuccess(PayConfigResp resp) {
                UniSdkUtils.d(TAG, "getPayConfig onSuccess: " + resp);
                // The field must be set before onPayConfigFetched runs, because that method reads
                // the field rather than its argument and returns early while the field is null.
                mPayConfigResp = resp;
                onPayConfigFetched(resp);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, "getPayConfig onFailure: " + code + " " + msg);
            }
        });
        task.execute();
    }

    /**
     * Null until the first successful fetch; once set, getPayConfig makes no further requests.
     */
    private PayConfigResp mPayConfigResp;

    /**
     * Starts the cashier page preload with the URL from the stored config, or does nothing if no
     * config is stored yet.
     */
    private void onPayConfigFetched(PayConfigResp resp) {
        if (null == mPayConfigResp) {
            return;
        }

        final String preloadUrl = mPayConfigResp.mH5CashierPreloadUrl;
        PayHandler.getInst().startPreload(myCtx, preloadUrl);
    }

    @Override
    public void checkOrder(OrderInfo order) {
        super.checkOrder(order);
    }

    /**
     * onCheckOrderFinish carries a result code, such as the OK, error or cancel constants here,
     * along with purchase data; onRollback marks a fallback from the H5 page, which the wrapper
     * below logs as a fallback to native.
     */
    public interface CheckCallback {
        int S_SDK_CHECK_OK = 2;
        int S_SDK_CHECK_ERR = 3;
        int S_SDK_CHECK_CANCEL = 11;

        void onCheckOrderFinish(int retCode, String purchaseData);
        void onRollback();
    }

    /**
     * Only an ExtOrderInfo can enable sign pay or set the load-fail flag; for a plain OrderInfo,
     * sign pay stays false and the flag stays null.
     */
    public void checkOrderWithCallback(OrderInfo order, final CheckCallback callback) {
        UniSdkUtils.d(TAG, "checkOrderWithCallback: " + order);

        boolean isH5SignPay = false;
        Boolean doLoadFailCb = null;

        if (order instanceof ExtOrderInfo) {
            ExtOrderInfo extOrder = (ExtOrderInfo) order;
            isH5SignPay = extOrder.isH5SignPay;
            String doLoadFail = extOrder.extraInfos.get("do_load_fail_cb");
            // Three-state flag: null when the extra is absent, otherwise the parsed value, so
            // "TRUE" gives true and any text other than a case-insensitive "true" gives false.
            doLoadFailCb = (doLoadFail != null) ? Boolean.parseBoolean(doLoadFail) : null;
        }

        // Empty when the order has no data JSON, the JSON does not parse, or it lacks cashier_url.
        final String cashierUrl = getCashierUrl(order);

        // Called with true before the payment starts; onRollback calls it again with false.
        Utils.checkEpaySdkUrl(myCtx, true);

        // Results pass straight through. On rollback the wrapper writes the log, then calls the
        // URL check, then notifies the caller, in that order.
        PayHandler.getInst().startPayment(myCtx, cashierUrl, isH5SignPay, doLoadFailCb, new CheckCallback() {

            @Override
            public void onCheckOrderFinish(int retCode, String purchaseData) {
                callback.onCheckOrderFinish(retCode, purchaseData);
            }

            @Override
            public void onRollback() {
                logH5PayFallbackToNative();
                Utils.checkEpaySdkUrl(myCtx, false);
                callback.onRollback();
            }

            // Saves a client log for this order whose extras are a JSON object like
            // {"step":"h5_pay_fallback_to_native","url":"<cashier url>"}.
            private void logH5PayFallbackToNative() {
                Map<String, String> extras = new HashMap<>();
                extras.put("step", "h5_pay_fallback_to_native");
                extras.put("url", cashierUrl);
                JSONObject jsonObject = new JSONObject(extras);
                String extrasStr = jsonObject.toString();
                saveClientLog(order, extrasStr);
            }
        });
    }

    /**
     * optString yields "" for a missing key, and parse errors are printed rather than thrown, so
     * this never returns null.
     */
    private String getCashierUrl(OrderInfo order) {
        String orderInfo = order.getDataJson();
        if (TextUtils.isEmpty(orderInfo)) {
            return "";
        }

        try {
            JSONObject o = new JSONObject(orderInfo);
            String cashierUrl = o.optString("cashier_url");

            return cashierUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Any exception from parsing or dispatch is caught and logged, including a missing methodId,
     * so callers never see it.
     */
    @Override
    public void extendFunc(String param) {
        try {
            innerExtendFunc(param);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void innerExtendFunc(String param) throws Exception {
        JSONObject jsonObject = new JSONObject(param);
        // channel is optional and becomes "" when absent, while getString makes methodId required.
        final String channelId = jsonObject.optString("channel");
        final String method = jsonObject.getString("methodId");

        UniSdkUtils.d(TAG, "innerExtendFunc: " + method + " " + channelId + " " + param);

        // Two ids are handled here. Every other id goes to the raw-pay check, which ignores ids
        // RawPayHandler does not support.
        switch (method) {
            case "h5PaymentPreloadOnce":
                h5PaymentPreloadOnce();
                return;

            case "enableEpayTestEnv":
                enableEpayTestEnv(jsonObject);
                return;

            default:
                checkRawPayMethodId(method, channelId, jsonObject);
                return;
        }
    }

    /**
     * Unsupported ids get no reply. Supported ones run in RawPayHandler, and onExtendFuncCall
     * wraps and sends back the result it passes to onFinish.
     */
    private void checkRawPayMethodId(String methodId, String channel, JSONObject json) {
        if (RawPayHandler.isSupportMethodId(methodId)) {
            // Only handle calls without a channel or addressed to this channel
            if (!TextUtils.isEmpty(channel)) {
                if (!CHANNEL.equals(channel)) {
                    return;
                }
            }

            RawPayHandler.getInst().extendFunc(methodId, json, new RawPayCallback() {
                @Override
                public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                    onExtendFuncCall(methodId, result, errorCode, errorMsg);
                }
            });
        }
    }

    private void h5PaymentPreloadOnce() {
        getPayConfig();
    }

    private void enableEpayTestEnv(JSONObject params) {
        // is_test defaults to true when the key is missing, so a bare call turns the test
        // environment on.
        boolean isTest = params.optBoolean("is_test", true);

        UniSdkUtils.d(TAG, "enableEpayTestEnv: isTest=" + isTest);

        SdkMgr.getInst().setPropStr("H5_CASHIER_AUTO_SWITCH_EPAY_URL", "0");

        Utils.switchEpaySdkUrl(myCtx, isTest);
    }

    /**
     * The reply always has respCode 0 and respMsg "success"; the raw-pay outcome is in errorCode
     * and errorMsg, and result is added only when non-null. If building the JSON throws, the error
     * is printed and no reply is sent.
     */
    private void onExtendFuncCall(String methodId, JSONObject data, int errorCode, String errorMsg) {
        try {
            JSONObject item = new JSONObject();
            item.put("channel", getChannel());
            item.put("methodId", methodId);

            if (data != null) {
                item.put("result", data);
            }

            item.put("respCode", 0);
            item.put("respMsg", "success");
            item.put("errorCode", errorCode);
            item.put("errorMsg", errorMsg);

            UniSdkUtils.d(TAG, "onExtendFuncCall: " + item.toString());

            extendFuncCall(item.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order copy built from an existing OrderInfo that adds the sign-pay flag and string extras
     * read by checkOrderWithCallback; the map reference is final but its entries can change.
     */
    public static class ExtOrderInfo extends OrderInfo {
        public boolean isH5SignPay = false;

        public final Map<String, String> extraInfos = new HashMap<>();

        public ExtOrderInfo(OrderInfo bkOrder) {
            super(bkOrder);
        }

        @Override
        public String toString() {
            return "ExtOrderInfo{" +
                    "super.order=" + super.toString() + "\n" +
                    "isH5SignPay=" + isH5SignPay + ", " +
                    "extraInfos=" + extraInfos +
                    "}";
        }
    }

    /**
     * Both version getters return the same constant.
     */
    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel(){
        return CHANNEL;
    }
}
