package com.netease.ntunisdk.paylib.h5.payments;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

import org.json.JSONObject;

/**
 * Handles callbacks to frontend for payment-related operations
 * Encapsulates all FE callback logic in one place
 */
public class H5PaymentCallback {
    /**
     * Every notify method builds a JSON object, logs it and passes it to callbackToWeb, which adds
     * "methodId" and "callback_id". If anything throws, including a null activity, the error is
     * only logged and the frontend gets no callback.
     */
    private static final String TAG = "H5PaymentCallback";

    /**
     * Notify payment environment check result to frontend
     * @param activity the UniH5PayActivity instance
     * @param callbackId the callback ID
     * @param methodKey the payment method key
     * @param hasError whether there was an error
     */
    public static void notifyPaymentEnvironmentCheck(UniH5PayActivity activity, String callbackId, String methodKey, boolean hasError) {
        try {
            JSONObject result = new JSONObject();
            // The flag is inverted for the frontend: no error sends 1, an error sends 0.
            result.put("result", hasError ? 0 : 1);
            result.put("methodKey", methodKey);

            LogHelper.d(TAG, "Callback to frontend: " + result);
            // With no web view attached, the callback is dropped without any log.
            if (activity.getPayWebView() != null) {
                activity.getPayWebView().callbackToWeb(callbackId, result.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }

    /**
     * Notify payment result to frontend
     * @param activity the UniH5PayActivity instance
     * @param callbackId the callback ID
     * @param methodKey the payment method key
     * @param resultCode the result code
     * @param rawResult the raw result string
     */
    public static void notifyPaymentResult(UniH5PayActivity activity, String callbackId, String methodKey, int resultCode, String rawResult) {
        try {
            JSONObject result = new JSONObject();
            result.put("result", resultCode);
            // org.json's put with a null value removes the key, so a null rawResult or methodKey
            // is left out of the payload rather than sent as null.
            result.put("rawResult", rawResult);
            result.put("methodKey", methodKey);

            LogHelper.d(TAG, "Callback to frontend: " + result);
            if (activity.getPayWebView() != null) {
                activity.getPayWebView().callbackToWeb(callbackId, result.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }

    /**
     * Notify close native payment result to frontend
     * @param activity the UniH5PayActivity instance
     * @param callbackId the callback ID
     * @param result the result value
     * @param transParams transaction parameters (optional)
     */
    public static void notifyCloseNativePay(UniH5PayActivity activity, String callbackId, int result, String transParams) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", result);
            // A null or empty transParams leaves out the key, so the frontend never sees an empty
            // string.
            if (transParams != null && !transParams.isEmpty()) {
                resultJson.put("transParams", transParams);
            }

            LogHelper.d(TAG, "Close native pay callback to frontend: " + resultJson);
            if (activity.getPayWebView() != null) {
                activity.getPayWebView().callbackToWeb(callbackId, resultJson.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create closeNativePay callback JSON", e);
        }
    }

    /**
     * Notify supported pay methods result to frontend
     * @param activity the UniH5PayActivity instance
     * @param callbackId the callback ID
     * @param result the result JSON string
     */
    public static void notifySupportedPayMethods(UniH5PayActivity activity, String callbackId, String result) {
        try {
            JSONObject callbackData = new JSONObject();
            // The result is stored as a string value, not as nested JSON, so the frontend has to
            // parse it itself.
            callbackData.put("result", result);

            LogHelper.d(TAG, "Supported pay methods callback to frontend: " + callbackData);
            if (activity.getPayWebView() != null) {
                activity.getPayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create supportedPayMethods callback JSON", e);
        }
    }

    /**
     * Notify app installed status to frontend
     * @param activity the UniH5PayActivity instance
     * @param callbackId the callback ID
     * @param result the result JSON string
     */
    public static void notifyIsAppInstalled(UniH5PayActivity activity, String callbackId, String result) {
        try {
            JSONObject callbackData = new JSONObject();
            callbackData.put("result", result);

            LogHelper.d(TAG, "App installed status callback to frontend: " + callbackData);
            if (activity.getPayWebView() != null) {
                activity.getPayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create isAppInstalled callback JSON", e);
        }
    }
}
