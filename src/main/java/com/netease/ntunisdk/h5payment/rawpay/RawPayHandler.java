/*
 * Serves raw extension calls named "rawH5Pay" and "rawH5Preload", and runs them as UniPaymentSDK
 * H5 requests whose settings come entirely from the caller's JSON rather than from SDK props.
 * preInit must run first, because the context it stores is the one passed to every pay call.
 * extendFunc dispatches by method id to a pay or preload path. Each path lazily initialises the
 * payment SDK, parses the JSON into RawPayParams, rejects invalid input, and relays results
 * through WrapperCallback. isSupportMethodId lets callers check a method id against the same two
 * names before calling.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawPayHandler {
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final String LOG_PREFIX = "[RawPayHandler] ";
    private static final String METHOD_RAW_H5_PAY = "rawH5Pay";
    private static final String METHOD_RAW_H5_PRELOAD = "rawH5Preload";
    private static final String[] METHODS = {METHOD_RAW_H5_PAY, METHOD_RAW_H5_PRELOAD};
    /**
     * Separate from PayHandler's own flag, so each handler calls UniPaymentSDK init once by
     * itself, and this one passes a config without a tracker.
     */
    private static volatile boolean sHasInit = false;
    private static volatile RawPayHandler sInst;

    /**
     * Set only by preInit and used as the context for every pay request, so it must be set before
     * extendFunc is used.
     */
    private Context mCtx;

    private RawPayHandler() {
        if (sInst!= null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static RawPayHandler getInst() {
        if (sInst == null) {
            synchronized (RawPayHandler.class) {
                if (sInst == null) {
                    sInst = new RawPayHandler();
                }
            }
        }
        return sInst;
    }

    public void preInit(Context context) {
        logd("preInit");
        mCtx = context;
    }

    private void initPayment() {
        if (sHasInit) return;
        sHasInit = true;
        logd("initPayment");
        PaymentConfig config = new PaymentConfig.Builder()
                .build();
        UniPaymentSDK.getInstance().init(config);
    }

    public void extendFunc(String methodId, JSONObject args, RawPayCallback callback) {
        // An id matching neither name falls through both branches, so no request is made after the
        // wrapper is created.
        WrapperCallback wrapperCallback = new WrapperCallback(methodId, callback, args);
        if (METHOD_RAW_H5_PAY.equals(methodId)) {
            rawH5Pay(args, wrapperCallback);
        } else if (METHOD_RAW_H5_PRELOAD.equals(methodId)) {
            rawH5Preload(args, wrapperCallback);
        }
    }

    private void rawH5Pay(JSONObject jsonObject, WrapperCallback wrapperCallback) {
        logd("rawH5Pay");
        initPayment();
        RawPayParams rawPayParams = new RawPayParams(false, jsonObject);
        // A missing cashier_url or a non-positive load timeout fails fast through onFinish with
        // the UNKNOWN_ERROR code, and no payment is started.
        if (!rawPayParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }
        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, rawPayParams.buildH5PayParams());
        UniPaymentSDK.getInstance().pay(mCtx, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Pay onSuccess: " + result);
                // The result detail is nested under the key "detail". If put throws, the error is
                // logged and an empty object is still passed, so the callback always fires.
                JSONObject detail = new JSONObject();
                try {
                    detail.put("detail", result.getDetail());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "rawH5Pay" + e.getMessage());
                }
                wrapperCallback.onSuccess(detail, result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult result) {
                logd("rawH5Pay onFailure: " + result);
                JSONObject detail = new JSONObject();
                try {
                    detail.put("detail", result.getDetail());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "rawH5Pay" + e.getMessage());
                }
                wrapperCallback.onFailure(detail, result.getCode(), result.getMessage());
            }
        });
    }

    private void rawH5Preload(JSONObject jsonObject, WrapperCallback wrapperCallback) {
        logd("rawH5Preload");
        initPayment();
        RawPayParams rawPayParams = new RawPayParams(true, jsonObject);
        if (!rawPayParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }
        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, rawPayParams.buildH5PayParams());
        UniPaymentSDK.getInstance().pay(mCtx, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Preload onSuccess: " + result);
                // Preload reports success and failure the same way, as a bare code and message
                // with no detail object.
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult result) {
                logd("rawH5Preload onFailure: " + result);
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }
        });
    }

    private void releasePayment() {
        logd("releasePayment");
        UniPaymentSDK.getInstance().release();
    }

    private static void logd(String s) {
        UniSdkUtils.d(TAG, LOG_PREFIX + s);
    }

    protected Object readResolve() {
        return getInst();
    }

    public static boolean isSupportMethodId(String methodId) {
        for (String method: METHODS) {
            if (TextUtils.equals(method, methodId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parsed from the caller's JSON, which must be non-null because the constructor reads it
     * directly.
     */
    private static class RawPayParams {
        public String cashierUrl;
        public boolean isPreload = false;
        public long loadTimeout = 5000;
        public boolean doLoadFailCb = false;
        public Map<String, String> extraParams = new HashMap<>();

        public RawPayParams(boolean isPreload, JSONObject j) {
            this.isPreload = isPreload;
            this.cashierUrl = j.optString("cashier_url");
            // The 5000 ms default stays unless the key is present. A non-numeric value such as
            // "abc" makes optLong return 0, which isValid then rejects; there is no upper clamp
            // like PayHandler's 20000.
            if (j.has("load_timeout")) {
                this.loadTimeout = j.optLong("load_timeout");
            }
            // Defaults to false when absent, whereas PayHandler enables it for non-sign payments
            // when no value is given.
            this.doLoadFailCb = j.optBoolean("do_load_fail_cb", false);
            extraParams.clear();
            JSONObject extra = j.optJSONObject("extra_params");
            if (extra != null) {
                Iterator<String> iterator = extra.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns non-string values into their string form, so a number 1
                    // becomes "1", and every entry is sent as an extra param.
                    String val = extra.optString(key);
                    extraParams.put(key, val);
                }
            }
        }

        public boolean isValid() {
            // Both checks are needed because the constructor leaves cashierUrl as "" when the key
            // is absent, and a load_timeout of 0 or a negative one is passed through unchanged.
            return !TextUtils.isEmpty(cashierUrl) && loadTimeout > 0;
        }

        public H5PayParams buildH5PayParams() {
            H5PayParams.Builder builder = new H5PayParams.Builder(cashierUrl)
                    .setLoadTimeout(loadTimeout);
            for (Map.Entry<String, String> entry: extraParams.entrySet()) {
                builder.addExtraParam(entry.getKey(), entry.getValue());
            }
            // As in PayHandler, a preload sets only the preload flag and leaves doLoadFailCb
            // unset.
            if (isPreload) {
                builder.setPreload(true);
            } else {
                builder.setDoLoadFailCb(doLoadFailCb);
            }
            builder.setHardwareAccelerationEnabled(Utils.isHardwareAccelerationEnabled());
            return builder.build();
        }
    }
}
