/*
 * Runs H5 (web page) payments: pay() either starts UniH5PayActivity with the serialized request,
 * or, when the parsed request is in preload mode, loads the page into a WebView kept by this
 * strategy without showing it. On the activity path the caller's callback is registered in
 * CallbackManager and only its id travels in the Intent. On the preload path the callback is
 * answered directly from the PreloadCallback. The preloaded WebView is the only state: each new
 * preload destroys the previous one, and release() destroys it and clears the field.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PayWebViewHelper;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;

/**
 * H5支付策略实现
 */
public class H5PayStrategy extends PaymentStrategyWrapper<H5PayParams> {
    
    private static final String TAG = "H5PayStrategy";
    
    /**
     * 版本号
     */
    public static final String VERSION = "1.1.0";
    public static final int VERSIONCODE = 110;
    
    /**
     * 预加载 H5 容器：单实例持有，新一轮预加载时先销毁再重建。
     */
    private H5PayWebView preloadWebView;
    
    public H5PayStrategy(PaymentConfig config) {
        super(config);
    }

    /**
     * 静态预初始化：H5 通道注册 CanaryControl 监听
     */
    public static void doStaticPreInit(Context appCtx) {
        // Static methods are hidden, not overridden, so this declaration is the one
        // PreInitRegistryImpl finds with getDeclaredMethod on this class; it runs without any
        // instance.
        PayWebViewHelper.registerToCanaryControl();
    }
    
    /**
     * Because && binds tighter than ||, a null context or request always returns early, silently
     * when there is no callback. A missing params map or url returns early only when a callback
     * exists; without a callback such a request goes on to parsePaymentRequest.
     */
    @Override
    public void pay(Context context, PaymentRequest<H5PayParams> request, PaymentCallback callback) {
        // 参数校验：未传回调时不拦截参数缺失
        if (context == null || request == null || 
                (request.getParams() == null || 
                 request.getParams().toRequestParams() == null || 
                 TextUtils.isEmpty(request.getParams().toRequestParams().get("url"))) && 
                callback != null) {
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }

        // 解析请求参数
        H5PayHelper.PaymentRequestParseResult parseResult = H5PayHelper.parsePaymentRequest(context, request);
        // 如果是预加载模式，直接处理预加载逻辑
        if (parseResult.isPreloadMode) {
            // Preload gets the application context because the WebView outlives this call and is
            // kept in a field.
            handlePreloadRequest(context.getApplicationContext(), request, callback, parseResult);
            return;
        }

        // 启动支付 Activity
        Intent intent = new Intent(context, UniH5PayActivity.class);

        // 注册回调
        String callbackId = callback != null ? CallbackManager.getInstance().registerCallback(callback) : null;

        // 通过 Parcel + byte[] 传递 PaymentRequest，失败时回退为 Parcelable
        boolean byteArraySuccess = false;
        // The request is flattened to bytes with marshall. Any exception while writing or
        // marshalling leaves byteArraySuccess false, and finally recycles the pooled Parcel on
        // both paths.
        Parcel parcel = Parcel.obtain();
        try {
            request.writeToParcel(parcel, 0);
            byte[] parcelBytes = parcel.marshall();
            intent.putExtra("h5_payment_request_bytes", parcelBytes);
            byteArraySuccess = true;
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to marshall PaymentRequest, fallback to Parcelable", e);
        } finally {
            parcel.recycle();
        }
        
        if (!byteArraySuccess) {
            // The fallback uses a key separate from the byte form, so only one of the two request
            // extras is set.
            intent.putExtra("h5_payment_request", request);
        }
        
        intent.putExtra("isDebug", isDebug());
        // callbackId is null when no callback was given, so this extra is then present but null.
        intent.putExtra("paymentCallbackId", callbackId);

        // 在主线程中启动 Activity
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Off the main thread the start is posted to the main looper, so pay() can return
            // before the activity is launched.
            HookManager.startActivity(context, intent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HookManager.startActivity(context, intent);
                }
            });
        }
    }

    /**
     * 处理预加载请求
     */
    private void handlePreloadRequest(Context applicationContext, PaymentRequest<H5PayParams> request,
                                      PaymentCallback callback, H5PayHelper.PaymentRequestParseResult parseResult) {
        try {
            LogHelper.d(TAG, "Starting preload WebView");

            // 验证 URL
            if (TextUtils.isEmpty(parseResult.url)) {
                // An empty parsed url fails before any WebView is created, so an existing preload
                // stays intact.
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("URL is empty"));
                }
                return;
            }

            // 销毁旧的预加载容器后重建
            if (preloadWebView != null) {
                // Only one preload is kept: the old WebView is destroyed before its replacement is
                // assigned, even if it is still loading.
                preloadWebView.onDestroy();
            }
            preloadWebView = new H5PayWebView();

            // 初始化日志上传
            H5PaymentClientLog.init(H5PayHelper.initializeUploadMap(applicationContext, parseResult));
            
            // 配置 UserAgent
            H5PayHelper.configureWebViewUserAgent(preloadWebView, applicationContext, parseResult.gameid, 
                    parseResult.channel, applicationContext.getPackageName(), parseResult.udid);
            
            // 构建带参数的 URL
            String finalUrl = H5PayHelper.addCustomParams(parseResult.url, parseResult.uni_transaction_id, 
                    parseResult.transid, parseResult.base_version, parseResult.channel_version, 
                    parseResult.channel_uni_version, parseResult.urlCustomParams);
            
            // 预加载 H5 容器
            H5PayHelper.handlePreloadWebView(applicationContext, preloadWebView, finalUrl, isDebug(), 
                    parseResult.loadTimeout, new PreloadCallback() {
                // Preload completion reuses the paymentSuccess result with only a message; url and
                // costTime are not passed on.
                @Override
                public void onPreloadSuccess(String url, long costTime) {
                    // 通知回调
                    if (callback != null) {
                        callback.onSuccess(PaymentResult.paymentSuccess("预加载成功"));
                    }
                }

                // The loader's errorCode is dropped; only msg reaches the caller, prefixed, inside
                // an h5LoadFail error.
                @Override
                public void onPreloadFailed(String url, int errorCode, String msg) {
                    // 通知回调
                    if (callback != null) {
                        callback.onFailure(ErrorResult.h5LoadFailError("预加载失败:" + msg));
                    }
                }
            });
        } catch (Exception e) {
            // preloadWebView may already hold the new WebView here; it stays until the next
            // preload or release().
            LogHelper.e(TAG, "Error during preload", e);
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("Error during preload: " + e.getMessage()));
            }
        }
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * 释放预加载资源：销毁并清空持有的预加载 WebView。
     */
    @Override
    public void release() {
        // The null check makes repeated calls, or a call with no preload done, do nothing.
        if (preloadWebView != null) {
            preloadWebView.onDestroy();
            preloadWebView = null;
        }
    }

}
