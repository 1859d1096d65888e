/*
 * Runs the web view activities under Robolectric, with a plain Activity standing in for the game.
 * openPageActivity makes the game call NgWebView.openWebView, checks that the started intent
 * targets NgWebviewActivityEx, and builds that activity from it. The tests then act as the page by
 * posting bridge JSON to NgWebviewProxy2 or UniWeChatPayActivity. host() reads the results back
 * from JSON that the SDK logs under the tag "UniSDK SdkMgr". setUp clears the log and the
 * killed-process record, so host() and wasKilled see only this test's entries.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.evonet.core.SDKContext;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.UniWeChatPayActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The activity forms: NgWebviewActivityEx opened by NgWebView, and the WeChat pay page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivitiesTest {
    /**
     * This URL is passed to openWebView, and the first test expects it back as the inputURL of the
     * NGWebViewOpenURL log entry.
     */
    private static final String PAGE = "http://127.0.0.1:9/pay.html";
    private Activity game;
    /**
     * This is kept as a controller so tearDown can destroy the page. A test that destroys it
     * itself sets it to null, which stops tearDown from destroying it a second time.
     */
    private ActivityController<NgWebviewActivityEx> page;

    @Before
    public void setUp() {
        // host() takes the first matching entry for the tag, so entries left by an earlier test
        // would be found before this test's entries.
        ShadowLog.clear();
        ShadowProcess.clearKilledProcesses();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.destroy();
        }
    }

    /**
     * This runs the main-looper work due within the next 200 ms of the shadow clock, so the work
     * posted after a close message has run before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    /** The game opens the page in the web view process, as NgWebView starts it. */
    private NgWebviewActivityEx openPageActivity() {
        WebViewConfig config = new WebViewConfig();
        config.setFullScreen(true);
        config.setTurnOffSensor(true);
        config.setCallbackChannel("pay");
        // This is set before the page opens; the first test then expects "g1" as the game id in
        // SDKContext.
        NgWebViewInitializer.setCommonNetParams("g1", 1);
        NgWebView.getInst().openWebView(game, PAGE, config);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NgWebviewActivityEx.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(NgWebviewActivityEx.class, intent).setup();
        // a close within a second of the last one (or of the clock's start) is ignored
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return page.get();
    }

    /**
     * Each log message is cut at its first '{' and parsed as JSON, and the first one whose
     * methodId matches is returned, or null if none does. Because start must be above 0, a message
     * that begins with '{' is skipped. A suffix that is not valid JSON throws JSONException.
     */
    private static JSONObject host(String methodId) throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            int start = item.msg.indexOf('{');
            if (start > 0 && methodId.equals(new JSONObject(item.msg.substring(start)).optString("methodId"))) {
                return new JSONObject(item.msg.substring(start));
            }
        }
        return null;
    }

    @Test
    public void pageActivityOpensAndReturnsCallbackDataOnClose() throws Exception {
        NgWebviewActivityEx activity = openPageActivity();
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        assertNotNull(proxy);
        assertEquals(PAGE, host("NGWebViewOpenURL").getString("inputURL"));
        assertEquals("g1", SDKContext.getInstance().getJfGameId());

        // The reqData object of a closeWebView message is expected back as the callbackData string
        // of ngwebviewCallbackToChannel, e.g. {"orderId":"o-7"}.
        proxy.postMsgToNative("{\"methodId\":\"closeWebView\",\"reqData\":{\"orderId\":\"o-7\"}}");
        idle();
        assertEquals("{\"orderId\":\"o-7\"}", host("ngwebviewCallbackToChannel").getString("callbackData"));
        assertNotNull(host("ModuleBaseReInit"));
        assertTrue(activity.isFinishing());
        // Destroying the page is what should end this process; page is then set to null so
        // tearDown does not destroy it again.
        page.destroy();
        page = null;
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The container is looked up by the resource name "main" instead of a generated id, and its
     * first child is taken to be the pay WebView.
     */
    private static WebView payWebView(UniWeChatPayActivity activity) {
        ViewGroup main = activity.findViewById(activity.getResources().getIdentifier("main", "id", activity.getPackageName()));
        return (WebView) main.getChildAt(0);
    }

    @Test
    public void weChatPayOpensTheAppOrToastsAndClosesThePageWithItsData() throws Exception {
        // The page activity is opened first because the last assert of this test expects
        // NgWebviewActivity.getInstance() to be finishing once the pay page closes.
        openPageActivity();
        Intent pay = new Intent(game, UniWeChatPayActivity.class).putExtra("url", "http://127.0.0.1:9/wxpay.html");
        String deepLink = "weixin://wap/pay?prepayid=wx1";

        // WeChat is not installed yet, so the deep link is expected to show a toast and finish the
        // pay activity.
        UniWeChatPayActivity missing = Robolectric.buildActivity(UniWeChatPayActivity.class, pay).setup().get();
        WebView webView = payWebView(missing);
        assertEquals("http://127.0.0.1:9/wxpay.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, deepLink);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // Once a package named com.tencent.mm is installed in the shadow package manager, the same
        // link is handled (true is returned) and an intent carrying the link as its data is
        // started.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        UniWeChatPayActivity installed = Robolectric.buildActivity(UniWeChatPayActivity.class, pay).setup().get();
        WebView payView = payWebView(installed);
        assertTrue(shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, deepLink));
        assertEquals(deepLink, shadowOf(installed).getNextStartedActivity().getDataString());

        // Closing from the pay page finishes it, forwards its reqData as callbackData, and also
        // closes the page activity underneath, while the pay WebView stays VISIBLE.
        installed.postMsgToNative("{\"methodId\":\"closeWebView\",\"reqData\":{\"status\":\"paid\"}}");
        idle();
        assertTrue(installed.isFinishing());
        assertEquals("{\"status\":\"paid\"}", host("ngwebviewCallbackToChannel").getString("callbackData"));
        assertTrue(NgWebviewActivity.getInstance().isFinishing());
        assertEquals(View.VISIBLE, payView.getVisibility());
    }
}
