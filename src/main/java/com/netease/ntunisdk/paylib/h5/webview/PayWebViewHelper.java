package com.netease.ntunisdk.paylib.h5.webview;

import com.netease.ntunisdk.modules.canary.CanaryControl;
import com.netease.ntunisdk.modules.canary.model.Feature;
import com.netease.ntunisdk.modules.canary.model.FeatureContext;
import com.netease.ntunisdk.modules.canary.model.SDKInfo;
import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * PayLibSDK WebView 辅助类
 * 用于判断使用哪种 WebView 实现（NgWebView 或 H5PayWebView）
 */
public class PayWebViewHelper {

    private static final String TAG = "PayWebViewHelper";

    /**
     * SDK 标识（用于 CanaryControl 注册）
     */
    public static final String SDK_NAME = "PayLibSDK";

    /**
     * SDK 版本
     */
    public static final String SDK_VERSION = "1.1.0";

    /**
     * Feature key：H5支付WebView切换
     */
    public static final String FEATURE_KEY = "pay_webview";

    /**
     * 是否已注册到 CanaryControl
     */
    private static volatile boolean sRegistered = false;

    /**
     * NgWebView 是否可用
     */
    private static Boolean sNgWebViewAvailable = null;

    /**
     * CanaryControl 是否可用
     */
    private static Boolean sCanaryControlAvailable = null;

    /**
     * 主动注册到 CanaryControl（主动查询资源前调用）
     */
    public static void registerToCanaryControl() {
        // sRegistered is set only after registerSDK succeeds, so a failed attempt is retried on
        // the next call. There is no lock, so two threads may both register.
        if (sRegistered) {
            return;
        }

        if (!isCanaryControlAvailable()) {
            LogHelper.d(TAG, "CanaryControl not available, skip registerSDK");
            return;
        }

        try {
            List<Feature> features = new ArrayList<>();
            features.add(new Feature(
                    FEATURE_KEY,
                    null,
                    null,
                    "H5支付WebView灰度切换"
            ));

            SDKInfo sdkInfo = new SDKInfo(SDK_NAME, SDK_VERSION, features);
            CanaryControl.getInstance().registerSDK(sdkInfo);
            sRegistered = true;

            LogHelper.i(TAG, "Registered PayLibSDK to CanaryControl successfully");
        } catch (Throwable t) {
            LogHelper.e(TAG, "Failed to register PayLibSDK to CanaryControl", t);
        }
    }

    /**
     * 是否使用 NgWebView（运行时检测）
     *
     * 判断逻辑：
     * 1. 先检测 NgWebView 是否可用
     * 2. 再检测 CanaryControl 是否可用
     * 3. 如果 NgWebView 和 CanaryControl 都可用，才调用 CanaryControl 判断开关状态
     * 4. 开关控制策略：
     *    - 如果开关未打开（isFeatureEnabledSync 返回 false），则使用 H5PayWebView
     *    - 如果开关打开，则可以灰度切换 NgWebView
     *
     * @return true 使用 NgWebView，false 使用 H5PayWebView
     */
    public static boolean isUseNgWebView() {
        // 1. 检测 NgWebView 是否可用
        if (!isNgWebViewAvailable()) {
            LogHelper.d(TAG, "NgWebView not available, use H5PayWebView");
            return false;
        }

        // 2. 检测 CanaryControl 是否可用
        if (!isCanaryControlAvailable()) {
            LogHelper.d(TAG, "CanaryControl not available, use H5PayWebView");
            return false;
        }

        // 3. CanaryControl 可用，先注册（主动查询资源前注册）
        registerToCanaryControl();

        // 4. 调用 CanaryControl 判断是否使用 NgWebView
        // 无论开关是否打开，都走 isFeatureEnabledSync 判断
        // CanaryControl 会根据开关状态和灰度配置返回实际结果
        try {
            // An empty FeatureContext is passed, so the result depends only on the SDK name and
            // the feature key.
            FeatureContext context = new FeatureContext();
            boolean enabled = CanaryControl.getInstance().isFeatureEnabledSync(SDK_NAME, FEATURE_KEY, context);
            LogHelper.d(TAG, "isFeatureEnabledSync result: " + enabled);
            return enabled;
        } catch (Throwable t) {
            LogHelper.e(TAG, "Failed to check canary feature", t);
            return false;
        }
    }

    /**
     * @deprecated 使用 {@link #isUseNgWebView()} 替代
     */
    @Deprecated
    public static boolean isUseUniWebView() {
        return isUseNgWebView();
    }

    /**
     * 检测 NgWebView 是否可用
     *
     * @return true 表示 NgWebView 可用，false 表示不可用
     */
    public static boolean isNgWebViewAvailable() {
        // A null value means the check has not run yet. The result is cached for the life of the
        // process. If two threads call this at the same time, both may probe, and they get the
        // same answer.
        if (sNgWebViewAvailable == null) {
            try {
                // Only the presence of the class is checked, not whether NgWebView works.
                Class.forName("com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackAdapter");
                sNgWebViewAvailable = true;
                LogHelper.d(TAG, "NgWebView is available (WebViewCallbackAdapter found)");
            } catch (ClassNotFoundException e) {
                sNgWebViewAvailable = false;
                LogHelper.d(TAG, "NgWebView is not available (WebViewCallbackAdapter not found)");
            }
        }
        return sNgWebViewAvailable;
    }

    /**
     * 检测 CanaryControl 是否可用（反射检测）
     *
     * @return true 表示 CanaryControl 可用，false 表示不可用
     */
    public static boolean isCanaryControlAvailable() {
        if (sCanaryControlAvailable == null) {
            try {
                Class.forName("com.netease.ntunisdk.modules.canary.CanaryControl");
                sCanaryControlAvailable = true;
                LogHelper.d(TAG, "CanaryControl is available");
            } catch (ClassNotFoundException e) {
                sCanaryControlAvailable = false;
                LogHelper.d(TAG, "CanaryControl is not available");
            }
        }
        return sCanaryControlAvailable;
    }

    /**
     * 创建 IPayWebView 实例
     *
     * @param useNgWebView true 创建 NgWebViewAdapter，false 创建 H5PayWebView
     * @return IPayWebView 实例
     */
    public static IPayWebView createPayWebView(boolean useNgWebView) {
        // Even when true is requested, H5PayWebView is returned if the NgWebView classes are
        // absent.
        if (useNgWebView && isNgWebViewAvailable()) {
            LogHelper.i(TAG, "Creating NgWebViewAdapter");
            return new NgWebViewAdapter();
        } else {
            LogHelper.i(TAG, "Creating H5PayWebView");
            return new H5PayWebView();
        }
    }

    /**
     * 创建 IPayWebView 实例（自动判断）
     *
     * @return IPayWebView 实例
     */
    public static IPayWebView createPayWebView() {
        // A new canary query runs on every call, so successive instances may differ if the feature
        // state changes.
        return createPayWebView(isUseNgWebView());
    }

    /**
     * 获取 SDK 标识
     */
    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * 获取 Feature Key
     */
    public static String getFeatureKey() {
        return FEATURE_KEY;
    }
}
