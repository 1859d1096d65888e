/*
 * Loads the SdkH5Payment plug-in the way the SDK host does, by class name, and drives it through
 * SdkMgr's order checks and extend calls against a LoopbackPayServer. Results come back two ways:
 * the direct CheckCallback writes into results, while calls routed through the host are read back
 * from ShadowLog lines under the "UniSDK SdkMgr" tag. ShadowLoadedWebView keeps the last loaded
 * WebView, and its AndroidJSBridge interface lets the tests post messages as the cashier page
 * would. setUp clears static state so one test's preload or loaded view is not seen by the next.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.paylib.ShadowLoadedWebView;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebViewImpl;
import com.netease.ntunisdk.paylib.model.DataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.pay.LoopbackPayServer;

/**
 * The H5 payment plug-in as the SDK host loads it: the cashier check with its result codes,
 * the preload, raw pay through extendFunc and the epay test switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadedWebView.class)
public class SdkH5PaymentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private LoopbackPayServer server;
    private SdkH5Payment plugin;

    /**
     * Used only where checkOrderWithCallback is called directly; checks routed through SdkMgr
     * report through the host log instead.
     */
    private final SdkH5Payment.CheckCallback callback = new SdkH5Payment.CheckCallback() {
        @Override
        public void onCheckOrderFinish(int retCode, String purchaseData) {
            results.add(String.valueOf(retCode));
        }

        @Override
        public void onRollback() {
            results.add("rollback");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The last loaded view and the DataManager preload flag are static, so both are reset
        // before each test.
        ShadowLoadedWebView.last = null;
        ShadowLog.clear();
        DataManager.getInstance().setPreloaded(false);
        server = new LoopbackPayServer();
        // the host creates its plug-ins by class name
        plugin = (SdkH5Payment) Class.forName("com.netease.ntunisdk.SdkH5Payment")
                .getConstructor(Context.class).newInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an order whose dataJson field holds cashier_url inside a JSON string, not a nested
     * object, which is the form jsonStr2Obj is handed here.
     */
    private OrderInfo order(String cashierUrl) throws Exception {
        String data = new JSONObject().put("cashier_url", cashierUrl).toString();
        return OrderInfo.jsonStr2Obj(new JSONObject().put("productId", "p1").put("dataJson", data).toString());
    }

    /**
     * Takes the next activity intent the app started, the cashier page, and runs it through setup
     * so its WebView and bridge exist.
     */
    private UniH5PayActivity page() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(UniH5PayActivity.class, intent).setup().get();
    }

    /**
     * Wraps methodId, the parsed reqData object and identifier "c1" into one JSON string and
     * passes it to postMsgToNative, then idles so posted work runs.
     */
    private void post(String methodId, String reqData) throws Exception {
        H5PayWebViewImpl bridge = (H5PayWebViewImpl) shadowOf(ShadowLoadedWebView.last).getJavascriptInterface("AndroidJSBridge");
        bridge.postMsgToNative(new JSONObject().put("methodId", methodId).put("reqData", new JSONObject(reqData))
                .put("identifier", "c1").toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String hostLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    // the host's answers to its orders, as it logs them
    private List<String> checked() {
        List<String> checked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            if (item.msg.startsWith("onCheckOrderFinish: ") || item.msg.startsWith("onRollback: ")) {
                // Keeps "rollback" for rollback lines. For a check line, split(" ")[1] takes the
                // first word after the prefix, so "onCheckOrderFinish: 2 ..." gives "2".
                checked.add(item.msg.startsWith("onRollback") ? "rollback" : item.msg.split(" ")[1]);
            }
        }
        return checked;
    }

    @Test
    public void cashierCheckGivesItsCodeOnce() throws Exception {
        SdkMgr.getInst().setPropStr("H5_CASHIER_EPAY_SDK_URL", server.url("/epay"));
        SdkMgr.getInst().ntCheckOrder(order(server.url("/cashier")));
        // The epay URL is applied to SdkConfig as soon as the check starts.
        assertEquals(server.url("/epay"), SdkConfig.getEpaySdkUrl());
        page();
        post("execute_extend_func", "{\"methodId\":\"closeNativePay\",\"code\":0,\"transParams\":\"t\"}");
        post("closeWebView", "{}");
        SdkMgr.getInst().ntCheckOrder(order(server.url("/cashier")));
        page().onBackPressed();
        SdkMgr.getInst().ntCheckOrder(order(""));
        // In order: 2 after the page sent closeNativePay with code 0 and then closeWebView, 11
        // after the back press, and 3 for an empty cashier_url.
        assertEquals(List.of("2", "11", "3"), checked());

        // a normal order falls back to native pay when the page does not load
        ShadowLog.clear();
        SdkMgr.getInst().ntCheckOrder(order(server.url("/cashier")));
        page();
        // Five seconds of looper time pass with no page load, so the load timeout fires; the order
        // rolls back to native pay, the epay URL is cleared and the fallback is logged.
        idleFor(5000);
        assertEquals(List.of("rollback"), checked());
        assertNull(SdkConfig.getEpaySdkUrl());
        assertTrue(hostLog(), hostLog().contains("h5_pay_fallback_to_native"));

        // a sign-pay order keeps the page and offers the browser instead
        ShadowLog.clear();
        SdkH5Payment.ExtOrderInfo sign = new SdkH5Payment.ExtOrderInfo(order(server.url("/cashier")));
        sign.isH5SignPay = true;
        SdkMgr.getInst().ntCheckOrder(sign);
        UniH5PayActivity activity = page();
        idleFor(5000);
        // A sign-pay order stays on the page after the timeout. Opening the browser and then
        // regaining window focus ends the check with 1.
        activity.findViewById(com.netease.ntunisdk.paylib.h5.R.id.btn_open_browser).performClick();
        activity.onWindowFocusChanged(true);
        assertEquals(List.of("1"), checked());
    }

    @Test
    public void preloadOnceFetchesThePayConfig() throws Exception {
        SdkMgr.getInst().setPropStr("H5_CASHIER_CHECK_STAND", "1");
        String preload = "{\"methodId\":\"h5PaymentPreloadOnce\"}";
        SdkMgr.getInst().ntExtendFunc(preload);
        shadowOf(Looper.getMainLooper()).idle();
        // With the check stand on but no pay config URL set, the preload loads no WebView.
        assertNull(ShadowLoadedWebView.last);

        SdkMgr.getInst().setPropStr("H5_CASHIER_PAY_CONFIG_URL", server.url("/pay_config"));
        SdkMgr.getInst().ntExtendFunc(preload);
        // The config fetch runs off the main thread, so this loop waits up to 100 times 20 ms,
        // idling the looper each round, for a view to be loaded.
        for (int i = 0; i < 100 && ShadowLoadedWebView.last == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView view = ShadowLoadedWebView.last;
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.url("/cashier")));
        // The page-finished callback is fired by hand, because that is what marks DataManager as
        // preloaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, server.url("/cashier"));
        assertTrue(DataManager.getInstance().isPreloaded());
    }

    @Test
    public void rawPayAnswersThroughExtendFuncCall() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"rawH5Pay\",\"cashier_url\":\"" + server.url("/cashier")
                + "\",\"load_timeout\":1000,\"do_load_fail_cb\":true}");
        page();
        // Idling past the 1000 ms load_timeout makes the first rawH5Pay fail, and do_load_fail_cb
        // asks for that failure to be reported.
        idleFor(1000);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"rawH5Preload\",\"cashier_url\":\"" + server.url("/cashier")
                + "\",\"load_timeout\":0}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"rawH5Pay\",\"channel\":\"other\",\"cashier_url\":\"x\"}");
        List<JSONObject> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            // Only INFO lines that start with "extendFuncCall: " are taken, and the remainder of
            // each is parsed as the JSON sent back to the game.
            if (item.type == Log.INFO && item.msg.startsWith("extendFuncCall: ")) {
                calls.add(new JSONObject(item.msg.substring("extendFuncCall: ".length())));
            }
        }
        // Exactly two answers: the load failure with 1002, and 1004 "invalid params" for a preload
        // with timeout 0. The rawH5Pay with channel "other" adds no line.
        assertEquals(calls.toString(), 2, calls.size());
        assertEquals("rawH5Pay", calls.get(0).getString("methodId"));
        assertEquals(1002, calls.get(0).getInt("errorCode"));
        assertEquals("H5收银台加载失败", calls.get(0).getJSONObject("result").getString("detail"));
        assertEquals("rawH5Preload", calls.get(1).getString("methodId"));
        assertEquals(1004, calls.get(1).getInt("errorCode"));
        assertEquals("invalid params", calls.get(1).getString("errorMsg"));
    }

    @Test
    public void epayTestEnvStopsTheAutoSwitch() throws Exception {
        SdkMgr.getInst().setPropStr("EPAY_TEST_SDK_URL", server.url("/epay-test"));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"enableEpayTestEnv\"}");
        assertEquals(server.url("/epay-test"), SdkConfig.getEpaySdkUrl());
        plugin.checkOrderWithCallback(order(server.url("/cashier")), callback);
        // Once the test environment is enabled, an order check leaves the test URL in place rather
        // than switching it.
        assertEquals(server.url("/epay-test"), SdkConfig.getEpaySdkUrl());
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"enableEpayTestEnv\",\"is_test\":false}");
        // Disabling the test environment with is_test false clears the URL to null.
        assertNull(SdkConfig.getEpaySdkUrl());
    }
}
