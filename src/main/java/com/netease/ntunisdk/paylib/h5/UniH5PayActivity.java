/*
 * Hosts an H5 payment page in a WebView and turns what the page reports into at most one result on
 * the caller's PaymentCallback. onCreate preloads, creates the web view, looks up the callback by
 * id from the intent and rebuilds the PaymentRequest, first from a byte-array parcel and otherwise
 * from a Parcelable extra. openH5PayWebView then parses the request, builds the final URL, reports
 * a start event, opens the page with a WebViewCallbackImpl and starts a load timer. The page talks
 * back through that callback: notifyLoadFinish stops the timer, which would otherwise fail the
 * payment or offer a browser fallback, and closeNativePay stores a code that a later onClose with
 * source "2" turns into success or cancel. Lifecycle events are forwarded to the IPayWebView until
 * onDestroy clears it.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentCallback;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessor;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessorFactory;
import com.netease.ntunisdk.paylib.h5.webview.IPayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PayWebViewHelper;
import com.netease.ntunisdk.paylib.h5.webview.WebViewCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.ntunisdk.paylib.util.ConfigUtil;
import com.netease.ntunisdk.paylib.util.ImmersiveUtil;
import com.netease.ntunisdk.paylib.util.WebSoftInputHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5 payment activity
 */
public class UniH5PayActivity extends Activity {

    private static final String TAG = "UniH5PayActivity";
    
    /**
     * Receives events from the web view and holds the activity only through a WeakReference, so
     * the callback does not keep the activity reachable; handlers that need the activity return
     * early once it has been collected.
     */
    private static class WebViewCallbackImpl implements WebViewCallback {
        private WeakReference<UniH5PayActivity> activityRef;
        
        public WebViewCallbackImpl(UniH5PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onPageFinish(WebView view, String url) {
            // no-op
        }
        
        @Override
        public void onOpen(String url) {
            // no-op
        }

        @Override
        public boolean onInterceptUrl(String url) {
            return false;
        }

        /**
         * Maps the close source to one callback result and then finishes the activity. Sources "1"
         * and "3" are reported as close_source 1 and always cancel. Source "2" is reported as
         * close_source 0 and depends on closeRawCode from an earlier closeNativePay message. Any
         * other source fails with unknownError carrying closeRawMsg.
         */
        @Override
        public void onClose(String data, String closeSource, String closeRawMsg) {
            UniH5PayActivity activity = activityRef.get();
            if (activity == null) return;
            
            try {
                if ("1".equals(closeSource) || "3".equals(closeSource)) {
                    //用户主动关闭界面或者H5自动发起关闭，给予取消回调
                    try{
                        activity.closeParams.put("step","h5_pay_webview_close");
                        activity.closeParams.put("url",activity.mPayUrl);
                        activity.closeParams.put("close_source",1);
                        activity.closeParams.put("preload_before",DataManager.getInstance().isPreloaded());
                        activity.closeParams.put("rawCode",activity.closeRawCode);
                        activity.closeParams.put("rawMsg",activity.closeTransParams);
                        // Reporting errors are swallowed so that the callback below still fires.
                        H5PaymentClientLog.report(activity.closeParams.toString());
                    }catch (Exception ex){
                        // Ignore
                    }
                    // callback is the onceCallback wrapper, so this call has no effect if a result
                    // was already delivered, for example by the browser-return path.
                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.userCanceled());
                    }
                } else if ("2".equals(closeSource)) {
                    try{
                        activity.closeParams.put("step","h5_pay_webview_close");
                        activity.closeParams.put("url",activity.mPayUrl);
                        activity.closeParams.put("close_source",0);
                        activity.closeParams.put("preload_before",DataManager.getInstance().isPreloaded());
                        activity.closeParams.put("rawCode",activity.closeRawCode);
                        activity.closeParams.put("rawMsg",activity.closeTransParams);
                        H5PaymentClientLog.report(activity.closeParams.toString());
                    }catch (Exception ex){
                        LogHelper.e(TAG, "Error reporting close params", ex);
                    }
                    // Example: closeNativePay with code 0 leaves closeRawCode at 0, so the result
                    // is success with closeTransParams. If no closeNativePay arrived, closeRawCode
                    // is still -1, and if the message had no code, optInt stores -1; either way
                    // the result is a cancel.
                    if(activity.closeRawCode == 0){
                        if (activity.callback != null) {
                            activity.callback.onSuccess(PaymentResult.paymentSuccess(activity.closeTransParams));
                        }
                    }else{
                        if (activity.callback != null) {
                            activity.callback.onFailure(ErrorResult.userCanceled());
                        }
                    }
                } else {
                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.unknownError(closeRawMsg));
                    }
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to handle h5PayWebView closed", e);
            }
            
            // finish runs in its own try so the page still closes when delivering the result
            // threw.
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only methodId "client_log" is acted on: its body object, when present, is forwarded to
         * the client log. Other methods and messages that are not valid JSON are dropped, and the
         * activity is never touched here.
         */
        @Override
        public void onNotifyNative(String data, String msg) {
            try {
                JSONObject ntfMsg = new JSONObject(msg);
                String methodId = ntfMsg.optString("methodId");

                if (!TextUtils.isEmpty(methodId)) {
                    if("client_log".equals(methodId)){
                        if(ntfMsg.has("body") && ntfMsg.optJSONObject("body") != null) {
                            H5PaymentClientLog.report(ntfMsg.optJSONObject("body").toString());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Dispatches H5 requests by methodId. Both methodId and callback_id must be non-empty,
         * otherwise the request is logged and dropped with no reply. Four method ids are handled
         * directly; any other id also needs a methodKey that names a registered processor, and
         * only checkNativePay and openNativePay then act on it.
         */
        @Override
        public void onExecuteExtendFunc(String msg) {
            try {
                UniH5PayActivity activity = activityRef.get();
                if (activity == null) {
                    LogHelper.e(TAG, "execute_extend_func activity is null");
                    return;
                }

                JSONObject param = new JSONObject(msg);
                String submethodId = param.optString("methodId");
                param.optString("channel");
                String callbackId = param.optString("callback_id");

                if (TextUtils.isEmpty(submethodId) || TextUtils.isEmpty(callbackId)) {
                    LogHelper.e(TAG, "execute_extend_func submethodId or callback_id is null");
                    return;
                }

                if("notifyLoadFinish".equals(submethodId)){
                    LogHelper.d(TAG, "execute_extend_func notifyLoadFinish");
                    // The flag is set before the timer is cancelled, so a timeout runnable that is
                    // already running sees the load as finished and does nothing. The load is then
                    // reported with status 0.
                    activity.mLoadFinished.set(true);
                    activity.cancelLoadTimeoutTimer();
                    H5PayHelper.reportWebViewLoadFinish(activity.mPayUrl, 0, activity.mStartTime,false);
                }else if("closeNativePay".equals(submethodId)){
                    // A missing code defaults to -1. The reply to H5 sends 0 for code 0 and 1 for
                    // any other code, but the native callback waits until onClose arrives with
                    // source "2".
                    activity.closeRawCode = param.optInt("code",-1);
                    activity.closeTransParams = param.optString("transParams");
                    //notify
                    H5PaymentCallback.notifyCloseNativePay(activity, callbackId,activity.closeRawCode != 0 ? 1 : 0, activity.closeTransParams);
                }else if("supportedPayMethods".equals(submethodId)){
                    //查询支持的支付方式
                    try {
                        // Every type the factory knows is returned as a JSON array of strings; any
                        // failure sends "[]" instead.
                        String[] supportedTypes = H5PaymentProcessorFactory.getInstance().getAllPaymentTypes();
                        JSONArray methodsArray = new JSONArray();
                        for (String type : supportedTypes) {
                            methodsArray.put(type);
                        }
                        
                        H5PaymentCallback.notifySupportedPayMethods(activity, callbackId, methodsArray.toString());
                        LogHelper.d(TAG, "supportedPayMethods result: " + methodsArray.toString());
                        
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error getting supported payment methods", e);
                        // 错误时返回空数组
                        H5PaymentCallback.notifySupportedPayMethods(activity, callbackId, "[]");
                    }
                }else if("isAppInstalled".equals(submethodId)){
                    //查询App安装状态
                    try {
                        // packageNames must be a JSON array string. The reply holds one entry per
                        // element in the same order: 0 if the package is installed, 1 if it is not
                        // installed or the name is empty. Example: ["a","","b"] with only "a"
                        // installed gives [0,1,1].
                        String packageNames = param.optString("packageNames");
                        if (TextUtils.isEmpty(packageNames)) {
                            LogHelper.e(TAG, "isAppInstalled packageNames is null or empty");
                            H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, "[]");
                            // This return leaves the whole method, after the empty reply has been
                            // sent.
                            return;
                        }
                        
                        // A string that is not a JSON array throws here, and the catch below
                        // replies "[]".
                        JSONArray packageNamesArray = new JSONArray(packageNames);
                        JSONArray resultArray = new JSONArray();
                        
                        for (int i = 0; i < packageNamesArray.length(); i++) {
                            String packageName = packageNamesArray.optString(i);
                            if (!TextUtils.isEmpty(packageName)) {
                                boolean hasInstalled = ConfigUtil.hasPackageInstalled(activity, packageName);
                                resultArray.put(!hasInstalled ? 1 : 0);
                            } else {
                                // 空包名返回1（未安装）
                                resultArray.put(1);
                            }
                        }
                        
                        H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, resultArray.toString());
                        LogHelper.d(TAG, "isAppInstalled result: " + resultArray.toString());
                        
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error checking app installation status", e);
                        // 出错时返回空数组
                        H5PaymentCallback.notifyIsAppInstalled(activity, callbackId, "[]");
                    }
                }else{
                    //查询支付平台类型
                    String methodKey = param.optString("methodKey");
                    String methodParams = "";
                    // A missing methodKey, or a methodKey with no processor, ends the request
                    // without any reply to H5.
                    if (TextUtils.isEmpty(methodKey)) {
                        LogHelper.e(TAG, "execute_extend_func methodKey is null");
                        return;
                    }

                    // Get appropriate payment processor for the payment type
                    H5PaymentProcessor processor = H5PaymentProcessorFactory.getInstance()
                            .getProcessor(methodKey);
                    if (processor == null) {
                        LogHelper.e(TAG, "No payment processor available for type: " + methodKey);
                        return;
                    }

                    if("checkNativePay".equals(submethodId)){
                        //检查环境
                        boolean checkRet = processor.checkPaymentEnvironment(activity);
                        H5PaymentCallback.notifyPaymentEnvironmentCheck(activity, callbackId, methodKey, checkRet);
                    }else if("openNativePay".equals(submethodId)) {
                        //调用起支付
                        methodParams = param.optString("methodParams");
                        // payUrl is the "url" field of methodParams, or empty when that field or
                        // methodParams is absent. The full methodParams string is still passed to
                        // the processor. methodParams that is not valid JSON throws, and the outer
                        // catch logs it without replying.
                        String payUrl = "";
                        if (!TextUtils.isEmpty(methodParams)) {
                            JSONObject methodParamsJson = new JSONObject(methodParams);
                            if (methodParamsJson.has("url")) {
                                payUrl = methodParamsJson.optString("url");
                            }
                        }
                        processor.processPay(activity, payUrl, methodParams, callbackId);
                    }
                }

            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to parse payment request", e);
            }
        }

        @Override
        public void onExecuteJS(String script) {
        }

        @Override
        public void onControl(String cmd) {
        }
    }

    private boolean isDebug = false;
    /**
     * 5000 ms is only the value before openH5PayWebView replaces it with the parsed timeout.
     */
    private long loadTimeout = 5 * 1000L;
    /**
     * Chooses what a load timeout does: true fails the payment and closes, false keeps the page
     * and shows the browser button.
     */
    private boolean doLoadFailCb = false;
    /**
     * Shared by both branches of onceCallback and never reset, so one activity instance delivers
     * one result at most.
     */
    private final AtomicBoolean hasHandledCallback = new AtomicBoolean(false);
    private boolean isUsingNgWebView = false;
    /**
     * Bound to the main looper, so the timeout and the delayed finish both run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared when the timer starts and set by notifyLoadFinish; the timeout runnable reads it.
     */
    private final AtomicBoolean mLoadFinished = new AtomicBoolean(false);
    private Runnable mTimeoutRunnable;
    /**
     * Set when the browser is launched and consumed on the next regain of window focus.
     */
    private final AtomicBoolean mBrowserPayTriggered = new AtomicBoolean(false);
    private Button btnOpenBrowserPay;
    private FrameLayout mainLayout;
    /**
     * Empty until openH5PayWebView sets it to the parsed URL with custom parameters; close
     * reports, load reports and the browser button all use it.
     */
    private String mPayUrl = "";
    private Map<String, Object> uploadMap = new HashMap<>();
    private H5PayHelper.PaymentRequestParseResult parseResult;

    private PaymentCallback callback;
    private IPayWebView payWebView;

    //埋点
    private JSONObject startParams = new JSONObject();
    /**
     * A single instance filled in by onClose, so the same keys are overwritten rather than added
     * to.
     */
    private JSONObject closeParams = new JSONObject();
    private long mStartTime = 0;
    /**
     * -1 means no closeNativePay has been received; otherwise it holds that message's code.
     */
    private int closeRawCode = -1;
    private String closeTransParams;

    //键盘处理
    private WebSoftInputHelper mInputHelper;

    /**
     * PaymentRequest实体
     */
    private PaymentRequest<H5PayParams> mPaymentRequest;

    /**
     * Order matters: the web view is created before the intent is read, and the callback is
     * resolved before the request is rebuilt. A failure before the callback exists closes the page
     * without reporting. openH5PayWebView runs even without a request and then fails with
     * requestParamsIsNull.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtil.immersive(getWindow());

        // 初始化键盘帮助类（自动处理键盘事件）
        mInputHelper = WebSoftInputHelper.assistActivity(this);

        epayH5Preload();

        initWebView(savedInstanceState);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                isDebug = intent.getBooleanExtra("isDebug",false);
                String callbackId = getIntent().getStringExtra("paymentCallbackId");
                if(callbackId != null) {
                    callback = onceCallback(CallbackManager.getInstance().getCallback(callbackId, PaymentCallback.class));
                }

                //parcel反序列化，深拷贝原数据，保护原始数据不可被修改
                byte[] requestBytes = intent.getByteArrayExtra("h5_payment_request_bytes");
                // The bytes are unmarshalled into a fresh Parcel and the position is rewound to 0
                // so that CREATOR reads from the start. The parcel is recycled in finally on both
                // paths, and a failure leaves mPaymentRequest null so the Parcelable extra is
                // tried next.
                if (requestBytes != null && requestBytes.length > 0) {
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.unmarshall(requestBytes, 0, requestBytes.length);
                        parcel.setDataPosition(0);
                        mPaymentRequest = PaymentRequest.CREATOR.createFromParcel(parcel);
                        LogHelper.d(TAG, "PaymentRequest deserialized from byte[]");
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Failed to unmarshall PaymentRequest from byte[], fallback to Parcelable", e);
                        mPaymentRequest = null;
                    } finally {
                        parcel.recycle();
                    }
                }

                //兼容处理，优先使用byte[]反序列化，否则使用Parcelable序列化
                if (mPaymentRequest == null) {
                    Parcelable parcelable = intent.getParcelableExtra("h5_payment_request");
                    if (parcelable != null) {
                        // Unchecked cast: a Parcelable of another type would throw here and be
                        // reported by the outer catch as unknownError.
                        mPaymentRequest = (PaymentRequest<H5PayParams>) parcelable;
                        LogHelper.d(TAG, "PaymentRequest deserialized from Parcelable (fallback)");
                    }
                }

                //根据配置设置硬件加速
                if (mPaymentRequest != null) {
                    // Runs before openH5PayWebView calls setContentView, so the window flag is in
                    // place before any view is shown.
                    handleHardwareAcceleration();
                }
                // Prepare and open WebView
                openH5PayWebView();
            } else {
                LogHelper.e(TAG, "No intent provided");
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("No intent provided"));
                }
                finish();
            }
        } catch (Exception e) {
            // A failure here reports an error to the callback and closes the page.
            LogHelper.e(TAG, "Failed to parse payment request", e);
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("Failed to parse payment request"));
            }
            finish();
        }
    }
    
    /**
     * hasHandledCallback lets only the first result through to the caller.
     */
    private PaymentCallback onceCallback(final PaymentCallback target) {
        // A null target stays null, so the callers' null checks skip delivery. Success and failure
        // compete for the one flag, and whichever call arrives first wins.
        if (target == null) {
            return null;
        }
        return new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                if (hasHandledCallback.compareAndSet(false, true)) {
                    target.onSuccess(result);
                }
            }

            @Override
            public void onFailure(ErrorResult result) {
                if (hasHandledCallback.compareAndSet(false, true)) {
                    target.onFailure(result);
                }
            }
        };
    }

    /**
     * 根据PaymentRequest中的配置设置硬件加速
     */
    private void handleHardwareAcceleration() {
        // Without params the window flags are left as they were.
        if (mPaymentRequest.getParams() != null) {
            if (mPaymentRequest.getParams().isHardwareAccelerationEnabled()) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
                LogHelper.d(TAG, "Hardware acceleration enabled for this window");
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                LogHelper.d(TAG, "Hardware acceleration disabled for this window");
            }
        }
    }

    /**
     * 预初始化
     */
    private void epayH5Preload() {
        try {
            // Throwable is caught, not only Exception, so a preload failure of any kind, including
            // a class or linkage error, never stops the page from opening.
            EpayHelper.h5cPreload(this);
        }catch (Throwable e){
            LogHelper.e(TAG, "epay h5cPreload error", e);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView(Bundle savedInstanceState) {
        // Determine WebView type
        isUsingNgWebView = PayWebViewHelper.isUseNgWebView();
        LogHelper.d(TAG, "Using NgWebView: " + isUsingNgWebView);
        // Which implementation is created depends on the helper's decision, and its onCreate must
        // run before any lifecycle forwarding reaches it.
        payWebView = PayWebViewHelper.createPayWebView(isUsingNgWebView);
        payWebView.onCreate(this, savedInstanceState);
    }

    /* 打开H5 SDK */
    private void openH5PayWebView() {
        if (payWebView == null) {
            LogHelper.e(TAG, "PayWebView is null");
            if (this.callback != null) {
                callback.onFailure(ErrorResult.unknownError("PayWebView is null"));
            }
            finish();
            return;
        }

        // Get URL from PaymentRequest
        if (mPaymentRequest == null || mPaymentRequest.getParams() == null || 
                TextUtils.isEmpty(mPaymentRequest.getParams().toRequestParams().get("url"))) {
            LogHelper.e(TAG, "No payment request data provided");
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("No payment request data provided"));
            }
            finish();
            return;
        }
        //解析
        parseResult =  H5PayHelper.parsePaymentRequest(this, mPaymentRequest);
        // The timeout, the failure mode and the base URL all come from the parse result. The URL
        // is then rebuilt below with the transaction ids and version fields.
        loadTimeout = parseResult.loadTimeout;
        doLoadFailCb = parseResult.doLoadFailCb;
        mPayUrl = parseResult.url;

        //用户上报信息
        uploadMap = H5PayHelper.initializeUploadMap(this, parseResult);
        // The client log is initialised with the upload map before the first report so that later
        // reports include those fields.
        H5PaymentClientLog.init(uploadMap);
        mPayUrl = H5PayHelper.addCustomParams(mPayUrl, parseResult.uni_transaction_id, parseResult.transid,
                parseResult.base_version, parseResult.channel_version,
                parseResult.channel_uni_version, parseResult.urlCustomParams);

        // The layout is set only here, so the failure paths above finish without ever showing a
        // view.
        setContentView(R.layout.pay_lib_activity_uni_h5_pay);

        mainLayout = findViewById(R.id.main);
        btnOpenBrowserPay = findViewById(R.id.btn_open_browser);
        // The button stays hidden until a load timeout occurs while doLoadFailCb is false.
        btnOpenBrowserPay.setVisibility(View.GONE);
        btnOpenBrowserPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mPayUrl)) {
                    try {
                        // The flag is set before launching so that the focus change on return
                        // reports a pending result. It is cleared when the launch throws, so a
                        // failed launch never produces that result.
                        mBrowserPayTriggered.set(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPayUrl));
                        startActivity(intent);
                        LogHelper.d(TAG, "Opening browser for payment, URL: " + mPayUrl);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Failed to open browser", e);
                        mBrowserPayTriggered.set(false); // Reset flag if failed
                    }
                }
            }
        });

        WebViewConfig config = new WebViewConfig();
        config.setBackgroundColor("#000000,0.0");

        //H5收银台开始加载埋点上报
        try{
            startParams.put("url",mPayUrl);
            startParams.put("step","h5_pay_webview_load_start");
            startParams.put("preload_before",DataManager.getInstance().isPreloaded());
            startParams.put("use_ngwebview",isUsingNgWebView);
            H5PaymentClientLog.report(startParams.toString());
        }catch (Exception ex){
            LogHelper.e(TAG, "Error reporting start params", ex);
        }

        // The start time is taken just before the page opens; both the load-finish report and the
        // timeout report measure from it.
        mStartTime = System.currentTimeMillis();
        payWebView.setDebugMode(isDebug);
        H5PayHelper.configureWebViewUserAgent(payWebView, this, parseResult.gameid,
                parseResult.channel, getPackageName(), parseResult.udid);
        payWebView.openWebView(this, mPayUrl, config, new WebViewCallbackImpl(this));
        // The timer starts only after openWebView has been called, so the timeout counts from the
        // load request.
        startLoadTimeoutTimer();
    }

    /**
     * 启动加载超时定时器
     */
    private void startLoadTimeoutTimer() {
        // 先取消之前的定时器
        cancelLoadTimeoutTimer();
        // 重置加载完成状态
        mLoadFinished.set(false);
        
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mLoadFinished.get() && !isFinishing()) {
                    LogHelper.d(TAG, "WebView load timeout after " + loadTimeout + "ms");
                    // mHandler already runs on the main thread, so runOnUiThread executes this
                    // block straight away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //h5收银台加载超时埋点上报
                            H5PayHelper.reportWebViewLoadFinish(mPayUrl, 1, mStartTime, false);

                            if(doLoadFailCb){
                                if (callback != null) {
                                    callback.onFailure(ErrorResult.h5LoadFailError("H5收银台加载失败"));
                                }
                                finish();
                            } else {
                                if (mainLayout != null) {
                                    // Alpha 0x80 is about half opacity over a near-black colour,
                                    // which dims the page behind the button.
                                    mainLayout.setBackgroundColor(Color.argb(0x80,0x03,0x03,0x03));
                                }
                                if (btnOpenBrowserPay != null) {
                                    btnOpenBrowserPay.setVisibility(View.VISIBLE);
                                }
                                if (payWebView != null) {
                                    payWebView.controlWebView("hidden");
                                }
                            }

                        }
                    });
                }
            }
        };
        
        mHandler.postDelayed(mTimeoutRunnable, loadTimeout);
    }
    
    /**
     * 取消加载超时定时器
     */
    private void cancelLoadTimeoutTimer() {
        // The runnable is cleared after removal, so repeated cancels, including the one in
        // onDestroy, do nothing.
        if (mTimeoutRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    /*activity lifecycle*/
    @Override
    protected void onStart() {
        super.onStart();
        // Every lifecycle forward checks for null because onDestroy clears payWebView.
        if (payWebView != null) {
            payWebView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (payWebView != null) {
            payWebView.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (payWebView != null) {
            payWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (payWebView != null) {
            payWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (payWebView != null) {
            payWebView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so a timeout can never run against a destroyed activity.
        // payWebView is then nulled so that later forwards and callbackToWeb are skipped.
        cancelLoadTimeoutTimer();
        
        if (payWebView != null) {
            payWebView.onDestroy();
            payWebView = null;
        }
        
        // 释放键盘帮助类
        if (mInputHelper != null) {
            mInputHelper.release();
            mInputHelper = null;
        }
        
        mStartTime = 0;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payWebView != null) {
            payWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (payWebView != null) {
            payWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // If the web view reports that it consumed the back press, the activity stays open;
        // otherwise the default back behaviour runs.
        boolean handled = false;
        if (payWebView != null) {
            handled = payWebView.onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again on every focus change, not only in onCreate.
        ImmersiveUtil.immersive(getWindow());
        if (payWebView != null) {
            payWebView.onWindowFocusChanged(hasFocus);
        }

        // Check if returning from browser pay mode
        if (hasFocus && mBrowserPayTriggered.getAndSet(false)) {
            LogHelper.d(TAG, "Returned from browser payment, triggering success callback with code 1");

            // Trigger success callback with code=1 (pending)
            if (callback != null) {
                callback.onSuccess(PaymentResult.paymentSuccessPending("Returned from browser payment, triggering success callback with code 1"));
            }

            // Finish activity after delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (payWebView != null) {
            payWebView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (payWebView != null) {
            payWebView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * 获取IPayWebView实例
     * @return IPayWebView
     */
    public IPayWebView getPayWebView() {
        // Returns null once onDestroy has run.
        return payWebView;
    }
    
    /**
     * 是否使用NgWebView
     * @return 使用NgWebView时为true
     */
    public boolean isUsingNgWebView() {
        return isUsingNgWebView;
    }

    /**
     * 回调JS方法
     * @param methodName JS方法名称
     * @param param 回调参数
     */
    public void callbackToWeb(String methodName, String param) {
        // Calls are dropped silently once the web view has been destroyed.
        if (payWebView != null) {
            payWebView.callbackToWeb(methodName, param);
        }
    }
}
