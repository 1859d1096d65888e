package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.widget.FrameLayout;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResourcePreloadingUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";

    private static final String WEBVIEW_STATUS = "NGWEBVIEW_STATUS";

    private Activity mNgWebviewContext;

    private Handler mainHandler;

    private SdkBase sdkBase;

    private boolean isHasUnisdk = true;

    private int rotation;

    private int mScreenHeight;

    private String webviewBackgroundColor;
    private String webviewBackgroundAlpha;

    private UniWebView uniWv;

    private FrameLayout mUniWvRootView;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private FrameLayout gifLoadingLayout;

    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }

    private WebViewConfig wvParams;
    private WebViewCallback mWebViewCallbackOfIndependent;
    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    private boolean isFistOpen = true;

    private static NgWebviewProxy2 mProxy;

    private String oldUrl = "";
    private int mTargetSdkVersion = 0;

    private KeyboardUtil2 mKeyboardUtil2;

    private String mIdentifier;
    private String mImageURL;

    private boolean isDisplayedOnGameActivity = true;

    private boolean isDraggableFullScreen = false;

    private RotateAnimation mRefreshRotateAnimation;

    private SensorManager mSensorManager;

    /**
     * A missing SdkBase class clears isHasUnisdk, and every sdkBase call checks that flag.
     */
    public NgWebviewProxy2(Context context, WebViewCallback webViewCallback) {
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e(TAG, "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }

        if (webViewCallback != null) {
            mWebViewCallbackOfIndependent = webViewCallback;
        } else {
            NgWebviewLog.d(TAG, "webViewCallback is null");
        }

        if (context != null && context instanceof Activity) {
            this.mNgWebviewContext = (Activity) context;
        } else {
            NgWebviewLog.d(TAG, "context is null or not Activity");
        }
    }

    public NgWebviewProxy2(Context context, boolean isDisplayedOnGameActivity) {
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e(TAG, "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }

        this.isDisplayedOnGameActivity = isDisplayedOnGameActivity;

        if (context != null && context instanceof Activity) {
            this.mNgWebviewContext = (Activity) context;
        } else {
            NgWebviewLog.d(TAG, "context is null or not Activity");
        }
    }

    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d(TAG, "getInstance...");
        return mProxy;
    }

    public void onClearCache() {
        NgWebviewLog.d(TAG, "onClearCache: WebView is running, use active uniWv");
        try {
            if (uniWv != null) {
                uniWv.clearCache(true);
                NgWebviewLog.d(TAG, "onClearCache: disk cache cleared via active uniWv");
            } else {
                NgWebviewLog.w(TAG, "onClearCache: uniWv is null");
            }

            // 清理 Cookies
            final CookieManager cookieManager = CookieManager.getInstance();
            // Cookie removal is asynchronous. flush runs only once removal has finished, so the
            // log line after this can appear before the cookies are gone.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.flush();
                    NgWebviewLog.d(TAG, "onClearCache: cookies flushed, result=" + value);
                }
            });
            NgWebviewLog.d(TAG, "onClearCache: cookies cleared");

            // 清理 WebStorage
            android.webkit.WebStorage.getInstance().deleteAllData();
            NgWebviewLog.d(TAG, "onClearCache: WebStorage cleared");

        } catch (Throwable t) {
            NgWebviewLog.e(TAG, "onClearCache exception: " + t.getMessage());
        }
    }

    public void cancelRotateAnimation() {
        if (mRefreshRotateAnimation != null) {
            mRefreshRotateAnimation.cancel();
            mRefreshRotateAnimation = null;
        }
    }

    /**
     * This is true both before the view is built and while it is detached from the window.
     */
    public boolean isNoDisplayedScreen() {
        return mUniWvRootView == null || mUniWvRootView.getParent() == null;
    }

    /**
     * 切换 UniWebView 窗口与游戏窗口之间的焦点
     *
     * @param ischange true 时焦点在 ngwebview 窗口，false 时焦点在游戏窗口
     */
    public boolean changeFocus(boolean ischange) {
        NgWebviewLog.d(TAG, "changeFocus...");
        if (mUniWvRootView == null) {
            NgWebviewLog.e(TAG, "mUniWvRootView is null , changeFocus failed...");
            return false;
        }

        if (wvParams == null) {
            NgWebviewLog.e(TAG, "wvParams is null , changeFocus failed...");
            return false;
        }
        // Assumes the root view was added with WindowManager.LayoutParams. The params are cached
        // so a later showFloatView re-adds the view with the same flags.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (ischange) {
            NgWebviewLog.d(TAG, "Focus on the ngwebview window");
            // Only an exact match of the whole flags value counts as already focused. Any other
            // combination is overwritten, and false means nothing was changed.
            if (mUniWvRootViewLayoutParams.flags == 262176) {
                NgWebviewLog.d(TAG, "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = 262176;
        } else {
            NgWebviewLog.d(TAG, "Focus on the game window");
            if (mUniWvRootViewLayoutParams.flags == 262184) {
                NgWebviewLog.d(TAG, "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = 262184;
        }

        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        return true;
    }

    public void showFloatView() {
        NgWebviewLog.d(TAG, "showFloatView...");
        // Adding only while detached keeps repeated calls from adding the same view twice. The
        // params are those cached by hideFloatView or changeFocus.
        if (mUniWvRootView != null && isNoDisplayedScreen()) {
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "NGWebViewControl");
                json.put("action", "show");
                json.put("respCode", 0);
                json.put("respMsg", "success");
                handleExtendFunc(json.toString());
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "showFloatView JSONException: " + e.getMessage());
            }

            if (isHasUnisdk && sdkBase != null) {
                // WEBVIEW_STATUS is 1 while shown and 0 while hidden.
                sdkBase.setPropInt(WEBVIEW_STATUS, 1);
            }

            if (mWebViewCallbackOfIndependent != null) {
                mWebViewCallbackOfIndependent.control("show");
            }
        }
    }

    public void hideFloatView() {
        NgWebviewLog.d(TAG, "hideFloatView...");
        if (mUniWvRootView != null && !isNoDisplayedScreen()) {
            // The current params are read before removal so the next show restores the same
            // position and flags.
            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
            mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);

            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "NGWebViewControl");
                json.put("action", "hidden");
                json.put("respCode", 0);
                json.put("respMsg", "success");
                handleExtendFunc(json.toString());
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "hideFloatView JSONException: " + e.getMessage());
            }

            if (isHasUnisdk && sdkBase != null) {
                sdkBase.setPropInt(WEBVIEW_STATUS, 0);
            }

            if (mWebViewCallbackOfIndependent != null) {
                mWebViewCallbackOfIndependent.control("hidden");
            }
        }
    }

    /**
     * The callback is stored even when param is null and nothing opens.
     */
    public void openWebView(WebViewConfig param, NgwebviewProxy2Callback ngwebviewProxy2Callback) {
        mNgwebviewProxy2Callback = ngwebviewProxy2Callback;
        openWebView(param);
    }

    /**
     * 根据配置参数生成并显示 webview；已打开时仅在 url 变化时加载新 url
     *
     * @param param
     */
    public void openWebView(WebViewConfig param) {
        if (param == null) {
            NgWebviewLog.e(TAG, "WebViewConfig is null");
            return;
        }
        // After the first open, a call only loads its url when it differs from the stored one. If
        // the first url was empty, later calls load nothing.
        if (!isFistOpen) {
            if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(param.getUrl())) {
                oldUrl = param.getUrl();
                onLoadNewUrl(param.getUrl());
            }
            return;
        }
        oldUrl = param.getUrl();
        wvParams = param;
        // The shared instance is only set on a first open, so getInstance returns null until then.
        mProxy = this;
        // This needs an Activity context. The constructors leave mNgWebviewContext null otherwise.
        mainHandler = new Handler(mNgWebviewContext.getMainLooper());

        mNgWebviewContext.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // This is cleared before any step that can return early, so a failed first open is never
        // run again.
        isFistOpen = false;

        NgWebviewLog.d(TAG, "wvParams: " + wvParams);
        rotation = 999;

        // This only ever switches the tip on; a later config with it off does not reset it here.
        if (wvParams.isEnablePermissionTip()){
            LanguageUtil.enablePermissionTip = "true";
        }

        // The match is exact and case-sensitive; other values leave the view non-draggable.
        if ("Full".equals(wvParams.getFloating())) {
            isDraggableFullScreen = true;
        }

        if (!isDisplayedOnGameActivity) {
            ModulesManager.getInst().reInit(mNgWebviewContext);
        }

        // 存储权限申请结果回调，用于保存网页图片
        ModulesManager.getInst().addModuleCallback("NgWebViewProxy2", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String message) {
                NgWebviewLog.d(TAG, "Source: " + source);
                NgWebviewLog.d(TAG, "Target: " + target);
                NgWebviewLog.d(TAG, "permission extendFuncCallback: " + message);

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String result = jsonObject.optString("result");
                    String extra = jsonObject.optString("extra");
                    String permissionName = jsonObject.optString("permissionName");

                    String[] results = result.split(",");

                    if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if ("webSave".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d(TAG, "request storage Permission success...");
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                NgWebviewLog.d(TAG, "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d(TAG, "request permission JSONException:" + e.getMessage());
                }
                // This runs after every permission message, even one that failed to parse or was
                // not for storage.
                setImmersiveLayout();
            }
        });

        NgWebviewLog.d(TAG, "wvParams.isTurnOffSensor: " + wvParams.isTurnOffSensor());
        // The listener is registered at most once, and only when the sensor is not turned off.
        // Without an accelerometer this returns from openWebView before any layout is built.
        // Because isFistOpen is already false, later calls will not retry.
        if (mSensorManager == null && !wvParams.isTurnOffSensor()) {
            mSensorManager = (SensorManager) mNgWebviewContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e(TAG, "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                return;
            }
            HookManager.registerSensorListener(mSensorManager, mSensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }

        // 获取 webview 背景色，格式为 "颜色,透明度"
        String webviewBackgroundColorSetting = wvParams.getWebviewBackgroundColor();
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            // The expected format is "color,alpha": "#000000,0.5" gives color "#000000" and alpha
            // "0.5". Parts after the second are ignored. split drops trailing empties, so
            // "#000000," has one part and is rejected, which keeps the previous values.
            String[] retval = webviewBackgroundColorSetting.split(",");
            if (retval.length < 2) {
                NgWebviewLog.e(TAG, "webviewBackgroundColorSetting Format error, failed to set webview background color");
            } else {
                webviewBackgroundColor = retval[0];
                webviewBackgroundAlpha = retval[1];
                NgWebviewLog.d(TAG, "webviewBackgroundColor: " + webviewBackgroundColor);
                NgWebviewLog.d(TAG, "webviewBackgroundAlpha: " + webviewBackgroundAlpha);
            }
        }

        mTargetSdkVersion = DeviceUtil.getTargetSdkVersion(mNgWebviewContext);

        handleOnPreLoadingResPaths();
        // 机型适配初始化
        ModelAdapterUtil.init(wvParams);
        // 多语言初始化
        LanguageUtil.init(mNgWebviewContext, wvParams);

        initLayout();
        initLoadingView();
        initWebview();
        initNgwebviewCloseBtn();
        initNavigationView();

        // This must follow initLayout and initWebview, because it takes the root view and uniWv
        // they create.
        mKeyboardUtil2 = KeyboardUtil2.assistActivity(mNgWebviewContext, mUniWvRootView, uniWv, mKeyboardListener);
        mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
        mKeyboardUtil2.setWebViewConfig(wvParams);
        // Width and height both 0 means the view is treated as full screen.
        mKeyboardUtil2.setFullScreen(wvParams.getWidth() == 0 && wvParams.getHeight() == 0);

        initBlackBorder();
        handleViewDisplay();
        initDraggableAnimation();
        setImmersiveLayout();

        // 问题机型/模拟器的优化处理
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            handleProblemDeviceOrMulator();
        }
    }


    /**
     * 解析配置中的预加载资源路径
     */
    private void handleOnPreLoadingResPaths() {
        try {
            NgWebviewLog.d(TAG, "handleOnPreLoadingResPaths...");
            // A null or empty path list skips parsing. Parse errors are logged and do not stop the
            // open.
            if (TextUtils.isEmpty(wvParams.getPreLoadingResPaths())) {
                NgWebviewLog.d(TAG, "preLoadingResPaths is null...");
                return;
            }

            ResourcePreloadingUtil.parseConfig(wvParams.getPreLoadingResPaths());
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "handleOnPreLoadingResPaths Exception: " + e.getMessage());
        }
    }


}
