/*
 * Robolectric tests that open each SDK page from the intent that starts it and check what the page
 * reports back. Deep links go through MpayRouteActivity and are read back from DeepLinkManager's
 * pending request. The other pages are built by PageLauncher, opened in MpayActivity and driven
 * through their dialogs, permission results and focus changes. Callbacks append to the shared
 * results list, and assertions compare its text. setUp clears the singleton and shadow state that
 * would otherwise carry over between tests, but the static settings changed by some tests are not
 * all reset.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.deeplink.CbgLoginData;
import com.netease.mpay.deeplink.DeepLinkManager;
import com.netease.mpay.intent.CredentialsIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.PermissionIntentData;
import com.netease.mpay.view.content.BaseContentView;
import com.netease.mpay.view.content.ContentHost;
import com.netease.mpay.widget.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

/** The account SDK's pages, each opened from the intent that starts it. */
@RunWith(RobolectricTestRunner.class)
public class MpayPagesTest {
    /**
     * Filled in call order by the callbacks from recorder() and credentials(), then compared as
     * text, e.g. "[code=ac1, fail]". JUnit makes a new instance for each test method, so it starts
     * empty in every test, and clear() resets it between the steps of one test.
     */
    private final ArrayList<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // DeepLinkManager is a singleton, so taking the pending request here drops any request
        // left over from an earlier test.
        DeepLinkManager.getInstance().takePending();
        // Resetting makes getLatestAlertDialog return only dialogs shown by this test.
        ShadowAlertDialog.reset();
        // The Alipay task reports SYS_ERR with no bundle unless a test sets another result.
        OpenAuthTask.setResult(OpenAuthTask.SYS_ERR, null);
    }

    /**
     * Starts the route activity on a VIEW intent for the link and requires it to finish during
     * create, whether or not the link was accepted. It returns the request the link left pending,
     * or null when the link was rejected.
     */
    private DeepLinkManager.Request route(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        MpayRouteActivity activity = Robolectric.buildActivity(MpayRouteActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return DeepLinkManager.getInstance().takePending();
    }

    @Test
    public void deepLinksReachTheirHandler() {
        DeepLinkManager.Request request = route("neteasempay://open/app/login/mpay_ticket?ticket=t1&source=web");
        // A ticket link with a ticket value becomes a "ticket" request, but an empty ticket= value
        // leaves nothing pending.
        assertEquals("ticket", request.type);
        assertNull(route("neteasempay://open/app/login/mpay_ticket?ticket=&source=web"));

        // URL_SAFE with NO_WRAP keeps the encoded JSON fit for a query value, and the request must
        // carry the decoded JSON unchanged, including the "?>" characters.
        String data = Base64.encodeToString("{\"k\":\"?>\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        request = route("neteasempay://open/app/unisdk/login/game_auth?data=" + data);
        assertEquals("h5auth", request.type);
        assertEquals("{\"k\":\"?>\"}", request.data);

        assertEquals("startlogin", route("neteasempay://open/app/login/dashen?action=startlogin").type);
        // With action=finishlogin, the code=false query value arrives as the Boolean false, not as
        // the string.
        assertEquals(false, route("neteasempay://open/app/login/dashen?action=finishlogin&code=false").data);
        // dygame123 links are rejected until a config with doulinkEnabled is applied through
        // FeatureSupport.applyIntentConfig, and are accepted as "doulink" after that.
        assertNull(route("dygame123://open/x/author_to_dy?a=1"));
        MpayConfig doulink = new MpayConfig();
        doulink.doulinkEnabled = true;
        FeatureSupport.applyIntentConfig(Robolectric.buildActivity(FragmentActivity.class).get(), doulink);
        assertEquals("doulink", route("dygame123://open/x/author_to_dy?a=1").type);

        String cbg = "neteasempay://open/app/mpsdk/login/cbg_evoke?type=1&req_code=7&callback_url=cb%3A%2F%2Fx&pkg_name=com.example.cbg";
        // Rejected while no package named by pkg_name is installed, so the same link is tried
        // again after installing it in the shadow package manager.
        assertNull(route(cbg));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cbg";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        request = route(cbg);
        assertEquals("cbg", request.type);
        assertEquals("cb://x", ((CbgLoginData) request.data).callbackUrl);
        // a link that comes while one is processed is dropped
        DeepLinkManager.getInstance().startLogin(Robolectric.buildActivity(FragmentActivity.class).get());
        // startLogin leaves a "startlogin" request pending, so the cbg link routed after it is not
        // what takePending returns.
        assertEquals("startlogin", route(cbg).type);
    }

    /**
     * Records onSuccess as "success" and onFailure as "failure:" followed by the message.
     */
    private PermissionActivityHandler.PermissionCallback recorder() {
        return new PermissionActivityHandler.PermissionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(String message) {
                results.add("failure:" + message);
            }
        };
    }

    /**
     * setup() runs the activity up to resumed, so any dialog or permission request the page makes
     * when it opens is already there for the test.
     */
    private ActivityController<MpayActivity> open(PageLauncher.Page page, IntentData data) {
        Intent intent = PageLauncher.createIntent(RuntimeEnvironment.getApplication(), page, data);
        return Robolectric.buildActivity(MpayActivity.class, intent).setup();
    }

    /**
     * Idling the main looper runs the work the click posts, so the asserts that follow see its
     * effects.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraPermissionRefusedThenGrantedInSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<>();
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.CAMERA, R.string.netease_mpay__permission_alive_detect_confirm,
                R.string.netease_mpay__permission_reject_warning_camera, 4, true));
        LaunchParams params = new LaunchParams("g1", "u1", null);

        // The first open shows the explain dialog, because no refusal has been recorded yet for
        // this permission.
        ActivityController<MpayActivity> page = open(PageLauncher.Page.PermissionActivity, new PermissionIntentData(params, items, true, recorder()));
        // the explain dialog, then the system request, refused
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(page.get()).getLastRequestedPermission().requestedPermissions[0]);
        // A refusal reported for request code 1 fails with the item's refusal warning as the
        // message and closes the page.
        page.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        String warning = app.getString(R.string.netease_mpay__permission_reject_warning_camera);
        assertEquals("[failure:" + warning + "]", results.toString());
        assertTrue(page.get().isFinishing());

        // the refusal is remembered: the next request goes to the settings dialog
        results.clear();
        // The same params and items are opened again, and the page now shows a dialog whose
        // positive button reads goto_setting instead of the explain dialog.
        page = open(PageLauncher.Page.PermissionActivity, new PermissionIntentData(params, items, true, recorder()));
        assertEquals(app.getString(R.string.netease_mpay__goto_setting),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to this app's details screen in system settings.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Losing and regaining focus stands for coming back from settings, and the page then
        // checks again, finds CAMERA granted and reports success.
        page.get().onWindowFocusChanged(false);
        page.get().onWindowFocusChanged(true);
        assertEquals("[success]", results.toString());

        // already granted: no page at all
        results.clear();
        // Called directly with CAMERA already granted, it reports success before returning, with
        // no page opened.
        PermissionUtils.request(page.get(), "u1", "g1", null, items, true, recorder());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void severalPermissionsAskEachTolerableOneOnce() {
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<>();
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.RECORD_AUDIO, R.string.netease_mpay__ok, R.string.netease_mpay__retry, 3, true));
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.READ_CONTACTS, R.string.netease_mpay__ok, R.string.netease_mpay__return, 3, true));
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.READ_CALENDAR, R.string.netease_mpay__ok, R.string.netease_mpay__close, 2, true));
        ActivityController<MpayActivity> page = open(PageLauncher.Page.PermissionActivity,
                new PermissionIntentData(new LaunchParams("g1", "u3", null), items, true, recorder()));
        // no explain dialog for several: the system request at once
        assertEquals(3, shadowOf(page.get()).getLastRequestedPermission().requestedPermissions.length);
        // An empty result grants none of them. After two negative clicks the callback reports
        // success rather than failure, since every item here is built with true as its last
        // argument.
        page.get().onRequestPermissionsResult(1, new String[0], new int[0]);
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[success]", results.toString());
        Application app = RuntimeEnvironment.getApplication();
        // One toast lists the second string of each of the three items, in list order and one per
        // line.
        assertEquals(app.getString(R.string.netease_mpay__retry) + "\n" + app.getString(R.string.netease_mpay__return) + "\n"
                + app.getString(R.string.netease_mpay__close), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explainDialogCancelAndEmptyList() {
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<>();
        LaunchParams params = new LaunchParams("g1", "u2", null);
        // An empty item list reports success straight on open, with no dialog or system request.
        open(PageLauncher.Page.PermissionActivity, new PermissionIntentData(params, items, false, recorder()));
        assertEquals("[success]", results.toString());

        results.clear();
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.RECORD_AUDIO, R.string.netease_mpay__ok,
                R.string.netease_mpay__cancel, 1, true));
        open(PageLauncher.Page.PermissionActivity, new PermissionIntentData(params, items, false, recorder()));
        // A single item shows the explain dialog, and the negative button fails with that item's
        // second string.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[failure:" + RuntimeEnvironment.getApplication().getString(R.string.netease_mpay__cancel) + "]", results.toString());
    }

    /**
     * Records onFail as "fail" and onSuccess as "code=" followed by the map's "code" value.
     */
    private GetCredentialsCallback credentials() {
        return new GetCredentialsCallback() {
            @Override
            public void onFail(GetCredentialsErrCode errCode) {
                results.add("fail");
            }

            @Override
            public void onSuccess(Map map) {
                results.add("code=" + map.get("code"));
            }
        };
    }

    @Test
    public void alipayCredential() throws Exception {
        LaunchParams params = new LaunchParams("g1", "u1", new MpayConfig().set(20001, "app1"));
        Bundle answer = new Bundle();
        answer.putString("auth_code", "ac1");
        OpenAuthTask.setResult(9000, answer);
        ActivityController<MpayActivity> page = open(PageLauncher.Page.AlipayVerifyActivity, new CredentialsIntentData(params, credentials()));
        // The Alipay result is handled on the main looper, so nothing is recorded until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[code=ac1]", results.toString());
        assertTrue(page.get().isFinishing());

        // Result code 9000 with no auth_code fails. results is not cleared here, so the fail is
        // appended after the earlier code.
        OpenAuthTask.setResult(9000, new Bundle());
        open(PageLauncher.Page.AlipayVerifyActivity, new CredentialsIntentData(params, credentials()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[code=ac1, fail]", results.toString());

        // back from Alipay without an answer: failure after 2 seconds
        results.clear();
        // A null result stands for returning from Alipay with no answer. Regaining focus starts a
        // 2 second wait before failing.
        OpenAuthTask.setResult(null, null);
        page = open(PageLauncher.Page.AlipayVerifyActivity, new CredentialsIntentData(params, credentials()));
        page.get().onWindowFocusChanged(true);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is reported 1500 ms in. The loop then allows up to 50 × 100 ms = 5 s more for
        // the fail to arrive.
        assertEquals("[]", results.toString());
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[fail]", results.toString());

        // no app id configured
        results.clear();
        // A config without the Alipay app id fails as soon as the page opens.
        open(PageLauncher.Page.AlipayVerifyActivity, new CredentialsIntentData(new LaunchParams("g1", "u1", new MpayConfig()), credentials()));
        assertEquals("[fail]", results.toString());
    }

    @Test
    public void yiDunDetectionEndsWithItsErrorCode() {
        FeatureSupport.applyIntentConfig(Robolectric.buildActivity(FragmentActivity.class).get(), new MpayConfig().set(20002, "biz1"));
        ActivityController<YiDunAliveDetectActivity> detect = Robolectric.buildActivity(YiDunAliveDetectActivity.class).setup();
        // Advancing the looper clock by 31 seconds takes the detection past its timeout and shows
        // the timeout error dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // the detection timed out: the error dialog, then "return"
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netease_mpay__yidun_alive_detect_timeout), shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(detect.get().isFinishing());
        // The "return" button ends the activity with result_code -1 in its result intent.
        assertEquals(-1, shadowOf(detect.get()).getResultIntent().getIntExtra("result_code", 0));

        FeatureSupport.applyIntentConfig(Robolectric.buildActivity(FragmentActivity.class).get(), new MpayConfig());
        // With a config that lacks the detection setting, the activity finishes at once.
        detect = Robolectric.buildActivity(YiDunAliveDetectActivity.class).setup();
        assertTrue(detect.get().isFinishing());
    }

    @Test
    public void contentWaitsForTheActivityInFront() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        ContentHost contents = new ContentHost() {
            @Override
            public BaseContentView createContent() {
                return new BaseContentView(host.get(), null, null, R.layout.netease_mpay__login_progress_dialog) {
                    @Override
                    protected void bindContent() {
                        results.add("shown");
                    }
                };
            }

            @Override
            public void bindContent(BaseContentView content, Object data) {
                results.add("bound:" + data);
            }
        };
        // The host is created but not yet started, so neither show call displays anything.
        contents.show(host.get(), null, "a");
        contents.show(host.get(), null, "b");
        assertEquals("[]", results.toString());
        host.start().resume();
        contents.resume(host.get(), null);
        contents.resume(host.get(), null);
        // After the host is resumed, the first resume shows the content once and binds only the
        // last data, "b", replacing "a". The second resume adds nothing.
        assertEquals("[shown, bound:b]", results.toString());
    }

    @Test
    public void hostKeepsTheSdkSettingsOverARecreate() {
        LaunchParams params = new LaunchParams("g1", "u1", new MpayConfig().set(20001, "app1"));
        OpenAuthTask.setResult(null, null);
        ActivityController<MpayActivity> page = open(PageLauncher.Page.AlipayVerifyActivity, new CredentialsIntentData(params, credentials()));
        // These static settings are changed after the page is open, so only the saved state can
        // carry them into the recreated activity.
        PluginKeys.sandboxMode = true;
        PluginKeys.channel = SdkChannel.fromCode(5);
        ServerAddress.TEST_API_PREFIX = "http://127.0.0.1:1";
        Bundle saved = new Bundle();
        page.saveInstanceState(saved);
        // Clearing them before the recreate proves that create(saved) restores them from the
        // bundle.
        PluginKeys.sandboxMode = false;
        PluginKeys.channel = null;
        ServerAddress.TEST_API_PREFIX = null;
        Robolectric.buildActivity(MpayActivity.class, page.getIntent()).create(saved);
        assertTrue(PluginKeys.sandboxMode);
        assertEquals(5, PluginKeys.channel.getCode());
        assertEquals("http://127.0.0.1:1", ServerAddress.getApiPrefix());
        // sandboxMode is static, so it is set back to false here so it does not carry over into
        // other tests.
        PluginKeys.sandboxMode = false;
    }
}
