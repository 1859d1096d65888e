/*
 * Tests the H5 payment of UniPaymentSDK under Robolectric, both through direct pay() calls and
 * through the game's Lua entry point Efunction.LuaCall. pay() starts UniH5PayActivity by an intent
 * that the test builds. ShadowLoadedWebView.last then gives the web view that loaded the cashier,
 * and page() plays the cashier page by calling its "AndroidJSBridge" object. The replies to the
 * page are read as the last evaluated JavaScript. Outcomes arrive in one of three places: results
 * for the Java callback, events for the tracker, and EngineRecord's "sendMessageToLua" messages
 * for the Lua path. setUp resets the static view, the preload flag and the canary registration,
 * and it inits the SDK that tearDown releases.
 */
package com.netease.ntunisdk.paylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.netease.ntunisdk.modules.canary.CanaryControl;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.canary.model.Feature;
import com.netease.ntunisdk.modules.canary.model.SDKInfo;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.h5.R;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebViewImpl;
import com.netease.ntunisdk.paylib.h5.webview.NgWebViewAdapter;
import com.netease.ntunisdk.paylib.h5.webview.PayWebViewHelper;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import com.netease.game.MessiahNativeActivity;
import com.netease.xyq.Efunction;

import org.cocos2dx.lib.EngineRecord;

import stubs.pay.LoopbackPayServer;

/**
 * The game-direct H5 payment as Efunction calls it: UniPaymentSDK opens the cashier page, whose
 * bridge the test drives; preload; the pay web view choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadedWebView.class)
public class H5PayTest {

    /**
     * pay() is given this application, so shadowOf(app).getNextStartedActivity() returns the
     * cashier intent it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private LoopbackPayServer server;

    /**
     * A success is recorded as "code|detail", e.g. "0|order=1", and a failure as its bare code,
     * e.g. "1003".
     */
    private final PaymentCallback callback = new PaymentCallback() {
        @Override
        public void onSuccess(PaymentResult result) {
            results.add(result.getCode() + "|" + result.getDetail());
        }

        @Override
        public void onFailure(ErrorResult result) {
            results.add(String.valueOf(result.getCode()));
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowLoadedWebView.last = null;
        // With no feature list registered, payWebViewFollowsTheCanaryFeature expects the NG web
        // view to be off.
        CanaryControl.getInstance().registerSDK(new SDKInfo("PayLibSDK", "1.1.0", null));
        DataManager.getInstance().setPreloaded(false);
        server = new LoopbackPayServer();
        UniPaymentSDK.getInstance().init(new PaymentConfig.Builder().tracker(new PaymentTracker() {
            @Override
            public void trackEvent(String event) {
                events.add(event);
            }
        }).build());
    }

    @After
    public void tearDown() {
        UniPaymentSDK.getInstance().release();
        server.stop();
    }

    private H5PayParams.Builder params(String url) {
        return new H5PayParams.Builder(url).addExtraParam("gameid", "g1").addExtraParam("transid", "t9");
    }

    /**
     * This calls pay(), takes the intent it started and builds the activity through create, start
     * and resume.
     */
    private UniH5PayActivity open(H5PayParams params) {
        UniPaymentSDK.getInstance().pay(app, new PaymentRequest<>(PaymentType.H5, params), callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(UniH5PayActivity.class, intent).setup().get();
    }

    /**
     * The message is {methodId, reqData, identifier}, so reqData must be a JSON object text. The
     * looper is idled afterwards so the reply script and any callback have run before the caller
     * asserts.
     */
    private void page(String methodId, String reqData, String id) throws Exception {
        H5PayWebViewImpl bridge = (H5PayWebViewImpl) shadowOf(ShadowLoadedWebView.last).getJavascriptInterface("AndroidJSBridge");
        bridge.postMsgToNative(new JSONObject().put("methodId", methodId).put("reqData", new JSONObject(reqData))
                .put("identifier", id).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        return shadowOf(ShadowLoadedWebView.last).getLastEvaluatedJavascript();
    }

    /** The game's Lua call through the bridge, as the engine makes it. */
    private String lua(String name, String... args) {
        // The arguments are joined with "\b\n\b", so lua("f", "a", "b") passes "a\b\n\bb" to the
        // Lua call.
        return Efunction.LuaCall(name, String.join("\b\n\b", args));
    }

    /**
     * This keeps only the messages starting with "OnSdkPay", in the order they were sent.
     */
    private List<String> payMessages() {
        List<String> found = new ArrayList<>();
        for (String message : EngineRecord.argsOf("sendMessageToLua")) {
            if (message.startsWith("OnSdkPay")) {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    public void sdkpayStartPaysOnlyWhenThePageSaysSo() throws Exception {
        // The engine record is cleared so that payMessages() counts only this test's messages.
        EngineRecord.clear();
        // the battery state the game activity reads at start, a sticky broadcast on a device
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // The game activity is started from the app's launch intent, as on a device.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        // The last argument is the load timeout. After notifyLoadFinish, five seconds of idling
        // still produce no pay message, so the load notice stops the timeout.
        lua("sdkpay_start", server.url("/cashier"), "key", "g1", "h1", "r1", "3000");
        UniH5PayActivity activity = Robolectric.buildActivity(UniH5PayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        String loaded = shadowOf(ShadowLoadedWebView.last).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.url("/cashier")));
        page("execute_extend_func", "{\"methodId\":\"notifyLoadFinish\"}", "load");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(payMessages().isEmpty());

        // closeNativePay with code 0 gets a reply with result 0. Its transParams become the detail
        // of the success that is later seen as "OnSdkPaySuccess, 0|order=1".
        page("execute_extend_func", "{\"methodId\":\"closeNativePay\",\"code\":0,\"transParams\":\"order=1\"}", "c1");
        assertTrue(lastJs(), lastJs().contains("\"result\":0"));
        page("closeWebView", "{}", "");
        assertTrue(activity.isFinishing());
        // The back press comes after the page has closed. The list checked below holds only one
        // message from this first payment, so this press adds no cancel.
        activity.onBackPressed();

        // a load timeout of 0 fails at once
        lua("sdkpay_start", server.url("/cashier"), "key", "g1", "h1", "r1", "0");
        Robolectric.buildActivity(UniH5PayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OnSdkPaySuccess, 0|order=1", "OnSdkPayFailure, " + ErrorCode.H5_LOAD_FAILED.getCode()),
                payMessages());

        // the preload loads the page off screen and reports nothing
        lua("sdkpay_preload", server.url("/cashier"), "key", "g1", "h1", "r1");
        assertNull(shadowOf(app).getNextStartedActivity());
        WebView view = ShadowLoadedWebView.last;
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertTrue(DataManager.getInstance().isPreloaded());
        assertEquals(2, payMessages().size());
    }

    @Test
    public void closingCancellingAndLoadTimeout() throws Exception {
        int cancel = ErrorCode.USER_CANCELED.getCode();
        // The first payment is cancelled with the back button. The second is cancelled with
        // closeNativePay code 3 followed by closeWebView. Each is expected to give exactly one
        // USER_CANCELED.
        open(params(server.url("/cashier")).build()).onBackPressed();
        open(params(server.url("/cashier")).build());
        page("execute_extend_func", "{\"methodId\":\"closeNativePay\",\"code\":3}", "c1");
        page("closeWebView", "{}", "");
        assertEquals(List.of(String.valueOf(cancel), String.valueOf(cancel)), results);

        results.clear();
        // With doLoadFailCb set, a page that is not loaded within the 1000 ms timeout gives
        // H5_LOAD_FAILED and finishes the activity.
        UniH5PayActivity failing = open(params(server.url("/cashier")).setLoadTimeout(1000).setDoLoadFailCb(true).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(String.valueOf(ErrorCode.H5_LOAD_FAILED.getCode())), results);
        assertTrue(failing.isFinishing());

        results.clear();
        // Without doLoadFailCb, the same timeout shows the open-browser button and hides the web
        // view. Clicking the button starts an ACTION_VIEW intent. Regaining window focus then
        // reports a success whose code is 1 and finishes the activity.
        UniH5PayActivity browser = open(params(server.url("/cashier")).setLoadTimeout(1000).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View button = browser.findViewById(R.id.btn_open_browser);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, ShadowLoadedWebView.last.getVisibility());
        button.performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        browser.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(results.get(0).startsWith("1|"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void invalidRequestsFailWithoutAPage() {
        // An empty URL and a null request both fail with 1003, asserted without idling the looper,
        // and no activity is started.
        UniPaymentSDK.getInstance().pay(app, new PaymentRequest<>(PaymentType.H5, params("").build()), callback);
        UniPaymentSDK.getInstance().pay(app, null, callback);
        assertEquals(List.of("1003", "1003"), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageBridgeQueries() throws Exception {
        // Alipay is installed in the shadow package manager, so the queries below see it as
        // present.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        UniH5PayActivity activity = open(params(server.url("/cashier")).build());

        page("execute_extend_func", "{\"methodId\":\"supportedPayMethods\"}", "s1");
        assertTrue(lastJs(), lastJs().contains("alipay") && lastJs().contains("s1"));
        // packageNames is a JSON array given as a string. The installed Alipay package answers 0
        // and the absent "x.y" answers 1, giving [0,1].
        page("execute_extend_func", "{\"methodId\":\"isAppInstalled\",\"packageNames\":\"[\\\"com.eg.android.AlipayGphone\\\",\\\"x.y\\\"]\"}", "i1");
        assertTrue(lastJs(), lastJs().contains("[0,1]"));
        page("execute_extend_func", "{\"methodId\":\"checkNativePay\",\"methodKey\":\"wxpay\"}", "k1");
        assertTrue(lastJs(), lastJs().contains("\"result\":0") && lastJs().contains("wxpay"));
        // openNativePay targets the installed Alipay package, with the url from methodParams as
        // the intent's data.
        page("execute_extend_func", "{\"methodId\":\"openNativePay\",\"methodKey\":\"alipay\",\"methodParams\":\"{\\\"url\\\":\\\"alipays://pay?x=1\\\"}\"}", "o1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipays://pay?x=1", intent.getDataString());
        assertEquals("com.eg.android.AlipayGphone", intent.getPackage());
        page("notifyNative", "{\"methodId\":\"client_log\",\"body\":{\"step\":\"page_step\"}}", "n1");
        assertTrue(events.toString().contains("page_step"));
        // None of these bridge queries is expected to end the payment, so no callback has fired.
        assertTrue(results.isEmpty());
    }

    @Test
    public void preloadRecordsWhetherThePageLoaded() {
        // This preload has no callback. It starts no activity, and once the page finishes it sets
        // the preloaded flag and destroys its web view.
        H5PayParams preload = params(server.url("/cashier")).setPreload(true).setLoadTimeout(1000).build();
        UniPaymentSDK.getInstance().pay(app, new PaymentRequest<>(PaymentType.H5, preload), null);
        assertNull(shadowOf(app).getNextStartedActivity());
        WebView view = ShadowLoadedWebView.last;
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertTrue(DataManager.getInstance().isPreloaded());
        assertTrue(shadowOf(view).wasDestroyCalled());

        // This time the page never reports finishing, so after the 1000 ms timeout the flag is
        // cleared and the callback gets H5_LOAD_FAILED.
        UniPaymentSDK.getInstance().pay(app, new PaymentRequest<>(PaymentType.H5, preload), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(DataManager.getInstance().isPreloaded());
        assertEquals(List.of(String.valueOf(ErrorCode.H5_LOAD_FAILED.getCode())), results);
    }

    @Test
    public void payWebViewFollowsTheCanaryFeature() throws Exception {
        // Before the "pay_webview" feature is registered, the helper reports the NG web view as
        // off and createPayWebView(false) gives an H5PayWebView.
        UniPaymentSDK.getInstance().preInit(app);
        assertFalse(PayWebViewHelper.isUseNgWebView());
        assertTrue(PayWebViewHelper.createPayWebView(false) instanceof H5PayWebView);
        // the canary server turning the feature on
        CanaryControl.getInstance().registerSDK(new SDKInfo("PayLibSDK", "1.1.0",
                List.of(new Feature("pay_webview", true, null, ""))));
        assertTrue(PayWebViewHelper.isUseNgWebView());
        assertTrue(PayWebViewHelper.createPayWebView(true) instanceof NgWebViewAdapter);

        // the cashier in the web view module: its close button cancels once
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        UniH5PayActivity activity = open(params(server.url("/cashier")).build());
        assertTrue(activity.isUsingNgWebView());
        // The clock is advanced a second before the close, the same wait that the module's page
        // activity needs before it accepts a close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NgWebviewProxy2.getInstance().closeWebview("button");
        shadowOf(Looper.getMainLooper()).idle();
        // Both the close button and the back press run, yet exactly one USER_CANCELED is expected.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(String.valueOf(ErrorCode.USER_CANCELED.getCode())), results);
        assertTrue(activity.isFinishing());
    }
}
