/*
 * Wraps the UniPaymentSDK H5 cashier as a singleton, both for silently preloading a cashier page
 * and for running a real payment whose outcome is mapped onto SdkH5Payment.CheckCallback. Both
 * entry points first call initPayment, which sets up the payment SDK once per process with a
 * tracker that forwards its events to the client log. Both then build their request through
 * buildH5PayParams, which adds the load timeout from SDK props, version and transaction info, and
 * device ids. Preload results are only logged, while payment results drive the caller's callback.
 */
package com.netease.ntunisdk.h5payment.handler;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.SdkH5Payment;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentCode;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

public class PayHandler {
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final int DEFAULT_LOAD_TIMEOUT = 5000;
    /**
     * Cached as plain ints so the failure callback can compare ErrorResult codes with == instead
     * of looking the enum up on every result.
     */
    private static final int H5_LOAD_FAILED = ErrorCode.H5_LOAD_FAILED.getCode();
    private static final int USER_CANCELED = ErrorCode.USER_CANCELED.getCode();
    /**
     * Shared by every caller of initPayment, so the payment SDK is configured at most once, even
     * though startPreload and startPayment both trigger it.
     */
    private static volatile boolean sHasInit = false;
    private static volatile PayHandler sInst;

    private PayHandler() {
        // Blocks a second instance created around getInst, for example by reflection, once the
        // singleton exists.
        if (sInst!= null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static PayHandler getInst() {
        if (sInst == null) {
            synchronized (PayHandler.class) {
                if (sInst == null) {
                    sInst = new PayHandler();
                }
            }
        }
        return sInst;
    }

    public void preInit(Context context) {
        UniSdkUtils.d(TAG, "preInit");
        UniPaymentSDK.getInstance().preInit(context);
    }

    private void initPayment() {
        if (sHasInit) return;
        // The flag is set before the config is built, so repeated or re-entrant calls return early
        // instead of calling init again.
        sHasInit = true;
        UniSdkUtils.d(TAG, "initPayment");
        PaymentConfig config = new PaymentConfig.Builder()
                .tracker(new PaymentTracker() {
                    @Override
                    public void trackEvent(String event) {
                        UniSdkUtils.d(TAG, "trackEvent: " + event);
                        ((SdkBase) SdkMgr.getInst()).saveClientLog(null, event);
                    }
                })
                .build();
        UniPaymentSDK.getInstance().init(config);
    }

    public void startPreload(Context context, String cashierUrl) {
        // An empty URL makes preload a silent no-op, and initPayment is not called in that case.
        if (TextUtils.isEmpty(cashierUrl)) return;
        UniSdkUtils.d(TAG, "startPreload: cashierUrl=" + cashierUrl);
        initPayment();

        H5PayParams h5PayParams = buildH5PayParams(context, cashierUrl, true, false, null);
        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, h5PayParams);

        // Preload reuses the pay entry point with the preload flag set in the params, and its
        // callbacks only log.
        UniPaymentSDK.getInstance().pay(context, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                UniSdkUtils.d(TAG, "startPayment onSuccess: " + result);
            }

            @Override
            public void onFailure(ErrorResult result) {
                UniSdkUtils.d(TAG, "startPayment onFailure: " + result);
            }
        });
    }

    public void startPayment(Context context, String cashierUrl, boolean isH5SignPay, Boolean doLoadFailCb, final SdkH5Payment.CheckCallback callback) {
        UniSdkUtils.d(TAG, "startPayment: cashierUrl=" + cashierUrl + ", isH5SignPay=" + isH5SignPay + ", doLoadFailCb=" + doLoadFailCb);
        // Init runs before the URL check, so even a call with an empty URL sets up the payment SDK
        // before reporting code 3.
        initPayment();

        if (TextUtils.isEmpty(cashierUrl)) {
            callback.onCheckOrderFinish(3, "cashierUrl is empty");
            return;
        }
        H5PayParams h5PayParams = buildH5PayParams(context, cashierUrl, false, isH5SignPay, doLoadFailCb);
        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, h5PayParams);

        UniPaymentSDK.getInstance().pay(context, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                UniSdkUtils.d(TAG, "startPayment onSuccess: " + result);
                // Only the pending-success code maps to 1, and every other success code maps to 2.
                if (result.getCode() == PaymentCode.PAYMENT_SUCCESS_PENDING.getCode()) {
                    callback.onCheckOrderFinish(1, result.getMessage());
                } else {
                    callback.onCheckOrderFinish(2, result.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResult result) {
                UniSdkUtils.d(TAG, "startPayment onFailure: " + result);
                // An H5 load failure does not report a check result; it calls onRollback, and
                // whether that code arrives can depend on the doLoadFailCb flag set in
                // buildH5PayParams.
                if (result.getCode() == H5_LOAD_FAILED) {
                    callback.onRollback();
                } else if (result.getCode() == USER_CANCELED) {
                    callback.onCheckOrderFinish(11, result.getMessage());
                } else {
                    callback.onCheckOrderFinish(3, result.getMessage());
                }
            }
        });
    }

    private static H5PayParams buildH5PayParams(Context context, String cashierUrl, boolean isPreload, boolean isH5SignPay, Boolean doLoadFailCb) {
        String uniTransactionId = getUniTransactionId();
        int loadTimeout = getLoadTimeout();
        UniSdkUtils.d(TAG, "buildH5PayParams: uniTransactionId=" + uniTransactionId + ", loadTimeout=" + loadTimeout);
        H5PayParams.Builder builder = new H5PayParams.Builder(cashierUrl)
                .setLoadTimeout(loadTimeout)
                .addExtraParam("transid", UniSdkUtils.getTransid(context))
                .addExtraParam("base_version", SdkMgr.getBaseVersion())
                .addExtraParam("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()))
                .addExtraParam("uni_version", Utils.getUniSDKVersion())
                .addExtraParam("uni_transaction_id", uniTransactionId)
                .addUrlCustomParam("oaid", SdkMgr.getInst().getPropStr("OAID", ""))
                .addUrlCustomParam("device_id", SdkMgr.getInst().getPropStr("DEVICE_ID", ""));
        // A preload request only sets the preload flag and never sets doLoadFailCb. For example,
        // with isH5SignPay true and doLoadFailCb null, a payment request gets doLoadFailCb false.
        if (isPreload) {
            builder.setPreload(true);
        } else {
            // an explicit doLoadFailCb wins; otherwise sign pay disables it
            if (doLoadFailCb != null) {
                builder.setDoLoadFailCb(doLoadFailCb);
            } else if (isH5SignPay) {
                builder.setDoLoadFailCb(false);
            } else {
                builder.setDoLoadFailCb(true);
            }
        }
        builder.setHardwareAccelerationEnabled(Utils.isHardwareAccelerationEnabled());
        return builder.build();
    }

    private static int getLoadTimeout() {
        int res = SdkMgr.getInst().getPropInt("H5_CASHIER_LOAD_TIMEOUT", DEFAULT_LOAD_TIMEOUT);
        // The bounds are inclusive, so 500 and 20000 are kept, while 499, 20001 or a negative prop
        // fall back to 5000 ms.
        if (res < 500 || res > 20 * 1000) {
            res = DEFAULT_LOAD_TIMEOUT;
        }
        return res;
    }

    private static String getUniTransactionId() {
        // A missing BASE_VERSION_CODE reads as 0, so the id is an empty string unless the prop is
        // at least 188.
        int baseVersionCode = SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0);
        if (baseVersionCode >= 188) {
            return ClientLog.getInst().getUniTransactionId();
        }
        return "";
    }

    private void releasePayment() {
        UniSdkUtils.d(TAG, "releasePayment");
        initPayment();
        UniPaymentSDK.getInstance().release();
    }

    protected Object readResolve() {
        return getInst();
    }

}
