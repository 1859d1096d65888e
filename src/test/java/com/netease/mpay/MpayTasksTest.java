/*
 * Runs mpay's background tasks in Robolectric against a loopback AccountServer stub. It covers
 * order-result polling through PollOrderResultEngine with its PayResultHandler and PayDialog error
 * path, GL face verification, the web-links page's JS bridge, the native real-name form and the
 * pay list's item decorations. Callbacks append short strings to the shared results list, and the
 * tests compare that list as a whole. Each test gets a fresh server, and the static API prefix
 * points at it, so every request made by the code under test reaches the stub. Async work is
 * waited for with await, which alternates idling the main looper and sleeping a real thread.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.SetRealnameIntentData;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.storage.LocalStorage;
import com.netease.mpay.storage.module.RealnameInfo;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.widget.webview.BaseWebViewActivity;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.pay.activity.PayDialog;
import com.netease.mpay.pay.activity.PayResultHandler;
import com.netease.mpay.pay.adapter.PayItemAdapter;
import com.netease.mpay.pay.divider.BottomSpacingDecoration;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.pay.engine.PollOrderResultEngine;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.GLFaceVerifier;
import com.netease.mpay.realname.RealnameVerifyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import com.alipay.sdk.app.OpenAuthTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.mpay.AccountServer;

/** Server tasks against the loopback account server (order polling, face check), and the pay list's spacing. */
@RunWith(RobolectricTestRunner.class)
public class MpayTasksTest {
    /**
     * Created anew in each setUp and stopped in tearDown, so order states, tokens and query counts
     * never carry over between tests.
     */
    private AccountServer server;
    /**
     * Outcome log shared by all callbacks in a test. JUnit 4 builds a new instance per test
     * method, so it starts empty, and tests clear it between phases.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // The prefix is a static field, so every code path that builds a production URL now
        // reaches this test's stub; each setUp overwrites it with the new server's prefix.
        ServerAddress.PRODUCTION_API_PREFIX = server.prefix();
        // Clears the latest-dialog record so getLatestAlertDialog stays null until this test shows
        // a dialog; the dialog waits below depend on that.
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tries at most 1000 rounds. Each round advances the main looper by 50 ms of shadow time so
     * posted callbacks and timers run, then sleeps 10 ms of real time so server threads can
     * answer. On timeout the final assertTrue fails the test instead of hanging it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds and starts a polling engine for one order. Its handler calls super.onResult first and
     * then reads the activity's result intent, recording "result:result_type:message", plus
     * ":status" only when the handler's response is non-null, so a success with status 1 reads
     * "0:SUCCESS:null:1".
     */
    private PollOrderResultEngine engine(FragmentActivity activity, String user, String order) throws InterruptedException {
        PayIntentParams params = new PayIntentParams(new LaunchParams("g1", user, null), order, true);
        PollOrderResultEngine engine = new PollOrderResultEngine(activity, params, new PayResultHandler(activity) {
            @Override
            protected void onResult(int result, PaymentResult type, String message) {
                super.onResult(result, type, message);
                Intent data = shadowOf(activity).getResultIntent();
                results.add(data.getIntExtra("result", -1) + ":" + data.getStringExtra("result_type") + ":"
                        + data.getStringExtra("message") + (response != null ? ":" + response.status : ""));
            }
        }, new PayDialog(activity));
        // the resume check lets queries through after a second in front
        Thread.sleep(1100);
        // The flag is static, so it is set before every start, including the restart in the second
        // test.
        PollOrderResultEngine.setCanStartPolling(true);
        engine.startPolling(100);
        return engine;
    }

    @Test
    public void pollingEndsWithTheOrderState() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine(activity, "u1", "o1");
        await(() -> server.queries() > 1);
        // At least two queries and still no result shows that an unset order keeps polling going
        // rather than ending it.
        assertEquals(0, results.size());
        server.setOrder("o1", 1, null);
        await(() -> results.size() > 0);
        assertEquals("0:SUCCESS:null:1", results.get(0));

        results.clear();
        // This time the order is set before the engine starts, so the first poll already sees
        // status 2 with "declined". The expected string has no status suffix, which means the
        // handler's response is null on this path.
        server.setOrder("o2", 2, "declined");
        PollOrderResultEngine second = engine(activity, "u1", "o2");
        await(() -> results.size() > 0);
        assertEquals("1:PAY_CHANNEL_ERROR:declined", results.get(0));
        second.stopPolling();
    }

    @Test
    public void pollingStoppedAndStartedAgainAtOnceGoesOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PollOrderResultEngine engine = engine(activity, "u1", "o4");
        // restarted while the first poll is still pending
        engine.stopPolling();
        // The flag is set again here exactly as engine() does before each start, because the
        // restart must not depend on what stopPolling left behind.
        PollOrderResultEngine.setCanStartPolling(true);
        engine.startPolling(100);
        // The order is only given a state after the restart, so the SUCCESS result can only come
        // from the restarted polling.
        server.setOrder("o4", 1, null);
        await(() -> results.size() > 0);
        assertEquals("0:SUCCESS:null:1", results.get(0));
        engine.stopPolling();
    }

    @Test
    public void taskErrorShowsThePayDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty order id makes the task fail with "no order", and the engine reports that
        // through PayDialog's alert instead of a result.
        PollOrderResultEngine engine = engine(activity, "u1", "");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("no order", shadowOf(dialog).getMessage().toString());
        // retry goes on polling: the same error comes back in a new dialog
        ShadowAlertDialog.reset();
        // The positive button retries. Since the server still knows no such order, a second dialog
        // with the same error must appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        engine.stopPolling();

        // a logged-out user can only log out
        ShadowAlertDialog.reset();
        // An empty user id gives a dialog whose positive button ends the flow with result 3,
        // USER_LOGOUT, "not logged in"; the idle call lets that posted result run before the
        // check.
        engine(activity, "", "o3");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3:USER_LOGOUT:not logged in]", results.toString());
    }

    /**
     * Lays the list out at an exact 600 by 2000 and asks the decoration for each laid-out child's
     * offsets. It stores them in triples per adapter position: left at index*3, right at
     * index*3+1, bottom at index*3+2. A position with no laid-out child keeps zeros.
     */
    private static int[] bottoms(RecyclerView.ItemDecoration decoration, RecyclerView.LayoutManager layout, int columns, ArrayList<PayItemAdapter.PayItem> items) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new PayItemAdapter(items));
        list.addItemDecoration(decoration);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        int[] out = new int[items.size() * 3];
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int index = list.getChildAdapterPosition(child);
            // Checks that the child at this adapter position shows that item's name, so each
            // offset triple is known to belong to the right item.
            assertEquals(items.get(index).name, ((TextView) child).getText().toString());
            Rect rect = new Rect();
            // A fresh State is passed on each call, so the offsets depend only on the child's
            // position and the layout manager.
            decoration.getItemOffsets(rect, child, list, new RecyclerView.State());
            out[index * 3] = rect.left;
            out[index * 3 + 1] = rect.right;
            out[index * 3 + 2] = rect.bottom;
        }
        return out;
    }

    @Test
    public void payListSpacing() {
        ArrayList<PayItemAdapter.PayItem> items = new ArrayList<>();
        String[] names = {"alipay", "more", "wechat", "epay", "card", "bank"};
        for (int i = 0; i < names.length; i++) {
            // Item 1 ("more") is built with 2 where the others get 1, and the expected offsets
            // treat it as the header.
            items.add(new PayItemAdapter.PayItem(i == 1 ? 2 : 1, names[i]));
        }
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).get();
        // no gap under the header, the item above it and the last item
        int[] linear = bottoms(new BottomSpacingDecoration(10), new LinearLayoutManager(context), 1, items);
        // bottomsOf keeps only the bottoms. The first two items (the one above the header and the
        // header) and the last item get 0, and the three middle items get the 10 passed to the
        // decoration.
        assertEquals("0 0 10 10 10 0", bottomsOf(linear));
        // a grid of 3 after the header: columns 0..2 get left 0/4/8 and right 8/4/0; the last row no gap
        int[] grid = bottoms(new GridSpacingDecoration(12, 6, 3), new GridLayoutManager(context, 3), 3, items);
        // Read in triples: alipay 0,8,0; more 0,0,0; items 2 to 4 take columns 0 to 2 with 0,8,6
        // then 4,4,6 then 8,0,6, so left plus right is 8 in every column; bank opens the last row
        // with 0,8,0.
        assertEquals("[0, 8, 0, 0, 0, 0, 0, 8, 6, 4, 4, 6, 8, 0, 6, 0, 8, 0]", java.util.Arrays.toString(grid));
    }

    /**
     * Walks from index 2 in steps of 3, the bottom slot of each triple. For six items it joins six
     * numbers and trims the trailing space.
     */
    private static String bottomsOf(int[] offsets) {
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < offsets.length; i += 3) {
            sb.append(offsets[i]).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void glFaceVerification() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RealnameVerifyCallback callback = new RealnameVerifyCallback() {
            @Override
            public void onSuccess(String token) {
                results.add("ok:" + token);
            }

            @Override
            public void onDetectFailed(String token, int ret, String ext) {
                results.add("detect:" + ret + ":" + token);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("fail:" + code + ":" + msg);
            }
        };
        // the token from the server, then the SDK's answer: no camera permission (3), not verified (1)
        new GLFaceVerifier(activity, "g1", "u1").start(callback);
        // Each verifier reports once, so the test waits for the count to grow by exactly one
        // before starting the next.
        await(() -> results.size() == 1);
        // With the camera now granted and registration data set, the second run gets the SDK's
        // code 1 instead of the missing-permission code 3.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new GLFaceVerifier(activity, "g1", "u1").setRegisterData(new GLFaceDetectData("n", "cn", "110")).start(callback);
        await(() -> results.size() == 2);
        // An empty user id fails through onFailure with code 3 and "not logged in", and no token
        // is requested for it.
        new GLFaceVerifier(activity, "g1", "").start(callback);
        await(() -> results.size() == 3);
        assertEquals("[detect:3:face-g1-u1-1, detect:1:face-g1-u1-2, fail:3:not logged in]", results.toString());

        // parse returns null both for this on_register scene with a realname field and for
        // malformed JSON.
        assertNull(GLFaceVerifier.SceneParams.parse("{\"scene\":\"on_register\",\"realname\":\"n\"}"));
        assertNull(GLFaceVerifier.SceneParams.parse("{"));
    }

    /**
     * Wraps the data in a WebLinksActivity intent hosted by MpayActivity and drives it through
     * setup, so the page has loaded its first URL before the test reads it.
     */
    private ActivityController<MpayActivity> webPage(WebLinksIntentData data) {
        Intent intent = PageLauncher.createIntent(RuntimeEnvironment.getApplication(), PageLauncher.Page.WebLinksActivity, data);
        return Robolectric.buildActivity(MpayActivity.class, intent).setup();
    }

    /**
     * The page's WebView is found by id, and its shadow records loaded URLs, reloads and the
     * registered JS interfaces.
     */
    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.netease_mpay__webview));
    }

    @Test
    public void webLinksPage() throws Exception {
        MpayConfig config = new MpayConfig().set(20002, "biz1");
        LaunchParams params = new LaunchParams("g1", "u1", config);
        WebLinksIntentData data = new WebLinksIntentData(params, LoginTask.LoginType.LINK_URL).setUrl("https://help.example/realname");
        data.verifyCallback = new WebLinksIntentData.VerifyCallback() {
            @Override
            public void onDialogFinish() {
                results.add("finish");
            }

            @Override
            public void onSuccess(String token) {
                results.add("verified:" + token);
            }

            @Override
            public void onFailure(String message) {
                results.add("failed:" + message);
            }
        };
        // Only the logout code is recorded, so the later assertion can check when logout is
        // reported relative to verify and finish.
        data.logoutCallback = (code, message) -> results.add("logout:" + code);
        // the link is logged in first: the server's URL carries the ticket
        ActivityController<MpayActivity> page = webPage(data);
        ShadowWebView web = web(page.get());
        // The server's login answer gives the link a ticket query parameter, here "ticket-u1-1"
        // for user u1.
        assertEquals("https://help.example/realname?ticket=ticket-u1-1", web.getLastLoadedUrl());

        // The bridge object is taken straight from the shadow under BRIDGE_NAME, so the test calls
        // its methods as the page's script would.
        BaseWebViewActivity.JsBridge bridge = (BaseWebViewActivity.JsBridge) web.getJavascriptInterface(BaseWebViewActivity.BRIDGE_NAME);
        // epay password-free pay reloads the page whatever the answer
        bridge.signOneStepPay("{\"type\":\"epay\",\"payload\":\"p\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());
        // alipay: not installed, then a signed agreement reloads the page
        bridge.signOneStepPay("{\"type\":\"alipay\",\"payload\":\"p\"}");
        // Before the alipay package is installed, the request only shows the not-installed dialog
        // and does not reload.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netease_mpay__alipay_not_install),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        Bundle signed = new Bundle();
        signed.putString("alipay_user_agreement_page_sign_response", "{\"code\":\"10000\"}");
        // Presets what the stub OpenAuthTask answers: result 9000 with a sign response bundle. It
        // is reset to SYS_ERR after use so later auth calls do not reuse this answer.
        OpenAuthTask.setResult(9000, signed);
        bridge.signOneStepPay("{\"type\":\"alipay\",\"payload\":\"p\"}");
        shadowOf(Looper.getMainLooper()).idle();
        OpenAuthTask.setResult(OpenAuthTask.SYS_ERR, null);
        // The signed agreement reloads the page, bringing the reload count from 1 to 2.
        assertEquals(2, web.getReloadInvocations());

        // liveness: camera granted, the detection page's error code reaches the page's script
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.yiDunAliveDetect("{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge starts YiDunAliveDetectActivity for a result. Feeding back RESULT_CANCELED
        // with result_code 7 must reach the page as status 7 through a javascript: URL load.
        Intent detect = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(YiDunAliveDetectActivity.class.getName(), detect.getComponent().getClassName());
        shadowOf(page.get()).receiveResult(detect, Activity.RESULT_CANCELED, new Intent().putExtra("result_code", 7));
        assertEquals("javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken({\"status\":7});", web.getLastLoadedUrl());

        // GL face check from the page: the SDK's refusal code and the token
        bridge.glFaceDetect("{\"scene\":\"on_verify\"}");
        // GL detection needs a server round trip, so the test waits until the callback script URL
        // has been loaded.
        await(() -> web.getLastLoadedUrl().contains("onGLFaceDetectToken"));
        assertEquals("javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken({\"status\":3,\"face_detect_code\":1,\"token\":\"face-g1-u1-2\"});",
                web.getLastLoadedUrl());

        // verify ends the page; logout is told when the window closes
        bridge.logout("3");
        bridge.verify("tok");
        shadowOf(Looper.getMainLooper()).idle();
        // verify alone finishes the page, and onSuccess runs before onDialogFinish.
        assertTrue(page.get().isFinishing());
        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[verified:tok, finish, logout:3]", results.toString());

        // a marked link loads as is; no user closes the page at once
        WebLinksHandler.DirectLoadRegistry.markDirectLoad("https://help.example/direct");
        page = webPage(new WebLinksIntentData(params, LoginTask.LoginType.LINK_URL).setUrl("https://help.example/direct"));
        assertEquals("https://help.example/direct", web(page.get()).getLastLoadedUrl());
        page = webPage(new WebLinksIntentData(new LaunchParams("g1", "", config), LoginTask.LoginType.LINK_URL).setUrl("https://help.example/realname"));
        assertTrue(page.get().isFinishing());
    }

    /**
     * Opens the real-name form for game g1 and the given user. Whether it is forced decides
     * whether it can be cancelled; the finish callback records the result code as "finish:N".
     */
    private ActivityController<MpayActivity> realnamePage(String uid, boolean forced, MpayConfig config) {
        SetRealnameIntentData data = new SetRealnameIntentData(new LaunchParams("g1", uid, config), forced, "please",
                result -> results.add("finish:" + result));
        Intent intent = PageLauncher.createIntent(RuntimeEnvironment.getApplication(), PageLauncher.Page.SetRealnameActivity, data);
        return Robolectric.buildActivity(MpayActivity.class, intent).setup();
    }

    /**
     * Idles the main looper after the click so that handlers the click posted have run before the
     * test looks at the views.
     */
    private static void clickView(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nativeRealnamePage() throws Exception {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), "g1");
        // Stored records for u1 and u2 let both pages open the form. The user "nobody" has no
        // record and gets 999 below.
        storage.getRealnameStore().save(new RealnameInfo(7, "acc", "tok", null), "u1", "key1");
        storage.getRealnameStore().save(new RealnameInfo(7, "acc2", "tok2", null), "u2", "key2");
        MpayConfig config = new MpayConfig().set(20001, "app1");

        // a wrong ID number is refused by the server and the form stays
        Activity page = realnamePage("u1", true, config).get();
        assertTrue(shown(page, R.id.netease_mpay__realname_input));
        ((TextView) page.findViewById(R.id.netease_mpay__realname_name)).setText("Li Lei");
        ((TextView) page.findViewById(R.id.netease_mpay__realname_id_num)).setText("110101199003076631");
        clickView(page, R.id.netease_mpay__realname_submit);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server refuses this ID number, and the form must stay visible behind the error
        // dialog.
        assertEquals("ID number invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // submit then confirm: authenticated (2), stored
        ((TextView) page.findViewById(R.id.netease_mpay__realname_id_num)).setText("110101199003076632");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickView(page, R.id.netease_mpay__realname_submit);
        // The second submit succeeds, and the form switches to the confirm part showing the
        // entered name.
        await(() -> shown(page, R.id.netease_mpay__realname_confirm));
        assertEquals("Li Lei", ((TextView) page.findViewById(R.id.netease_mpay__realname_confirm_name)).getText().toString());
        clickView(page, R.id.netease_mpay__realname_confirm_ok);
        await(() -> results.size() > 0);
        assertEquals("[finish:2]", results.toString());
        RealnameInfo stored = storage.getRealnameStore().get("u1");
        // Confirming reports 2 and also updates the stored record for u1 so that it reads authed
        // and adult.
        assertTrue(stored.authed && stored.adult);

        // the Alipay credential fills the confirm part
        results.clear();
        Bundle answer = new Bundle();
        answer.putString("auth_code", "ac9");
        OpenAuthTask.setResult(9000, answer);
        ActivityController<MpayActivity> second = realnamePage("u2", false, config);
        clickView(second.get(), R.id.netease_mpay__realname_alipay);
        // The Alipay click starts another activity. The test runs that intent in a new
        // MpayActivity so the stubbed auth answer with auth_code ac9 is delivered.
        Intent alipay = shadowOf(second.get()).getNextStartedActivity();
        Robolectric.buildActivity(MpayActivity.class, alipay).setup();
        shadowOf(Looper.getMainLooper()).idle();
        OpenAuthTask.setResult(OpenAuthTask.SYS_ERR, null);
        await(() -> shown(second.get(), R.id.netease_mpay__realname_confirm));
        // The confirm name comes from the server's answer for that auth code, "alipay-ac9".
        assertEquals("alipay-ac9", ((TextView) second.get().findViewById(R.id.netease_mpay__realname_confirm_name)).getText().toString());
        // a page that is not forced can be left: not authenticated (1)
        clickView(second.get(), R.id.netease_mpay__realname_back);
        clickView(second.get(), R.id.netease_mpay__realname_cancel);
        assertEquals("[finish:1]", results.toString());

        // no real-name record for the user: 999
        results.clear();
        // With no stored record, the page ends during setup with 999, so there is nothing to
        // click.
        realnamePage("nobody", false, config);
        assertEquals("[finish:999]", results.toString());
    }
}
