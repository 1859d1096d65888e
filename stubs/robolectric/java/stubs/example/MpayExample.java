// Example: the account SDK (com.netease.mpay) as its caller, the channel plug-in, uses it: it opens
// the SDK's pages through the page host with the data it gives them, polls an order, lays the pay
// list and takes the deep-link request. Callbacks print one "  mpay:" line each; answer waits for them.
package stubs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.FeatureSupport;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PageLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PermissionActivityHandler;
import com.netease.mpay.R;
import com.netease.mpay.YiDunAliveDetectActivity;
import com.netease.mpay.deeplink.CbgLoginData;
import com.netease.mpay.deeplink.DeepLinkManager;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.intent.CredentialsIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PermissionIntentData;
import com.netease.mpay.intent.SetRealnameIntentData;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.pay.activity.PayDialog;
import com.netease.mpay.pay.activity.PayResultHandler;
import com.netease.mpay.pay.adapter.PayItemAdapter;
import com.netease.mpay.pay.divider.AdapterItemDecoration;
import com.netease.mpay.pay.divider.BottomSpacingDecoration;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.pay.engine.PollOrderResultEngine;
import com.netease.mpay.server.config.LoginFlags;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.server.response.ServerLogin;
import com.netease.mpay.storage.LocalStorage;
import com.netease.mpay.storage.module.RealnameInfo;
import com.netease.mpay.storage.module.UserAccountList;
import com.netease.mpay.storage.module.UserRecord;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.widget.PermissionUtils;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MpayExample {
    private static final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<>();

    /** The context the SDK host hands its plug-ins (as SdkMgr). */
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static void print(String line) {
        System.out.println("  mpay: " + line);
        answers.add(line);
    }

    /** The game's settings for the pages: 20001 Alipay auth app id, 20002 YiDun business id. */
    private static MpayConfig config(String alipayAppId, String yidunBizId) {
        return new MpayConfig().set(20001, alipayAppId).set(20002, yidunBizId);
    }

    /** Opens a page in the page host, as a plug-in starts an activity from its context. */
    private static String open(PageLauncher.Page page, IntentData data) {
        Intent intent = PageLauncher.createIntent(context(), page, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
        return page.name();
    }

    /**
     * The answers the callbacks gave since the last call, waiting up to MS milliseconds for one
     * while the main thread runs (the server answers on its own threads); null when none came.
     */
    public static String answer(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        StringBuilder out = new StringBuilder();
        for (String line = answers.poll(); line != null; line = answers.poll()) {
            out.append(out.length() > 0 ? "; " : "").append(line);
        }
        return out.length() > 0 ? out.toString() : null;
    }

    /**
     * The login page: channels "7,2" (login types), stored accounts "account:type,..." (the first
     * is offered), the game's product id; the listener prints the login or the cancel.
     */
    public static String openLogin(String gameId, String productId, String channels, String accounts) {
        return openLogin(gameId, productId, channels, accounts, false);
    }

    /** The same, with the channel's doulink switch (MpayConfig.doulinkEnabled), which the page launch applies. */
    public static String openLogin(String gameId, String productId, String channels, String accounts, boolean doulink) {
        MpayConfig config = config("", "");
        config.doulinkEnabled = doulink;
        LoginIntentData data = new LoginIntentData(new LaunchParams(gameId, null, config), new LoginIntentData.Listener() {
            @Override
            public void onLogin(LoginActivityHelper.LoginResult result) {
                print("login " + result.account + " type " + result.loginType + " token " + result.token);
            }

            @Override
            public void onCancel() {
                print("login cancelled");
            }
        });
        data.config = new LoginChannel.ServerConfig();
        for (String type : channels.split(",")) {
            data.config.channels.add(new ServerLogin(Integer.parseInt(type), "channel" + type));
        }
        data.accounts = new UserAccountList();
        for (String account : accounts.split(",")) {
            String[] parts = account.split(":");
            data.accounts.accounts.add(new UserRecord(parts[0], Integer.parseInt(parts[1]), "stored-" + parts[0]));
        }
        data.productId = productId;
        data.loginFlag = LoginFlags.PRIVACY;
        data.checkedByDefault = true;
        return open(PageLauncher.Page.LoginActivity, data);
    }

    /**
     * The native real-name page for a user logged in but not verified (the record the page reads
     * is stored first); prints the page's finish code (2 verified, 1 not, 999 no record).
     */
    public static String openRealname(String gameId, String uid, boolean forced) {
        new LocalStorage(context(), gameId).getRealnameStore().save(new RealnameInfo(7, uid, "token-" + uid, null), uid, "key-" + uid);
        SetRealnameIntentData data = new SetRealnameIntentData(new LaunchParams(gameId, uid, config("", "")), forced, null,
                result -> print("realname finish " + result));
        return open(PageLauncher.Page.SetRealnameActivity, data);
    }

    /** The web-links page for a link (logged in with a ticket first); its callbacks print. */
    public static String openWebLinks(String gameId, String uid, String url, String yidunBizId) {
        WebLinksIntentData data = new WebLinksIntentData(new LaunchParams(gameId, uid, config("", yidunBizId)),
                LoginTask.LoginType.LINK_URL).setUrl(url);
        data.verifyCallback = new WebLinksIntentData.VerifyCallback() {
            @Override
            public void onDialogFinish() {
                print("weblinks finish");
            }

            @Override
            public void onSuccess(String token) {
                print("weblinks verified " + token);
            }

            @Override
            public void onFailure(String message) {
                print("weblinks failed " + message);
            }
        };
        data.logoutCallback = (code, message) -> print("weblinks logout " + code);
        return open(PageLauncher.Page.WebLinksActivity, data);
    }

    /** The permission page asking for one permission, its reason and refusal warning the camera's. */
    public static String openPermission(String gameId, String uid, String permission) {
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<>();
        items.add(new PermissionUtils.PermissionItem(permission, R.string.netease_mpay__permission_alive_detect_confirm,
                R.string.netease_mpay__permission_reject_warning_camera, 4, true));
        PermissionIntentData data = new PermissionIntentData(new LaunchParams(gameId, uid, null), items, true,
                new PermissionActivityHandler.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        print("permission granted");
                    }

                    @Override
                    public void onFailure(String message) {
                        print("permission refused: " + message);
                    }
                });
        return open(PageLauncher.Page.PermissionActivity, data);
    }

    /** The YiDun liveness page with the game's business id (set as a page launch sets it). */
    public static String openYiDun(String yidunBizId) {
        FeatureSupport.applyIntentConfig(null, config("", yidunBizId));
        context().startActivity(new Intent(context(), YiDunAliveDetectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return YiDunAliveDetectActivity.class.getName();
    }

    /** The Alipay credential page with the game's Alipay app id; prints the auth code or the failure. */
    public static String openAlipayCredential(String gameId, String uid, String alipayAppId) {
        CredentialsIntentData data = new CredentialsIntentData(new LaunchParams(gameId, uid, config(alipayAppId, "")),
                new GetCredentialsCallback() {
                    @Override
                    public void onFail(GetCredentialsErrCode errCode) {
                        print("credential failed " + errCode);
                    }

                    @Override
                    public void onSuccess(Map map) {
                        print("credential code " + map.get("code"));
                    }
                });
        return open(PageLauncher.Page.AlipayVerifyActivity, data);
    }

    /**
     * Polls an order's result on the pay page (the caller's screen) every MS milliseconds: the
     * page's result prints (0 SUCCESS, 1 PAY_CHANNEL_ERROR, 3 USER_LOGOUT); an error shows the pay
     * dialog (retry or, for a logged-out user, log out).
     */
    public static String pollOrder(String gameId, String uid, String orderId, int ms) {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayIntentParams params = new PayIntentParams(new LaunchParams(gameId, uid, null), orderId, true);
        PollOrderResultEngine engine = new PollOrderResultEngine(page, params, new PayResultHandler(page) {
            @Override
            protected void onResult(int result, PaymentResult type, String message) {
                super.onResult(result, type, message);
                print("order " + orderId + " " + result + " " + type + (message != null ? " " + message : "")
                        + (response != null ? " status " + response.status : ""));
            }
        }, new PayDialog(page));
        // the payment came back: polling may start
        PollOrderResultEngine.setCanStartPolling(true);
        engine.startPolling(ms);
        return orderId;
    }

    /**
     * The pay list: names "a,b,c", the item at index header heads the second group; one column
     * lays bottom spacing, more a grid. Returns each item's offsets "name:left/right/bottom".
     */
    public static String payDividers(String names, int header, int columns, int spacing, int bottomSpacing) {
        ArrayList<PayItemAdapter.PayItem> items = new ArrayList<>();
        String[] list = names.split(",");
        for (int i = 0; i < list.length; i++) {
            items.add(new PayItemAdapter.PayItem(i == header ? 2 : 1, list[i]));
        }
        RecyclerView view = new RecyclerView(context());
        AdapterItemDecoration divider = columns > 1 ? new GridSpacingDecoration(spacing, bottomSpacing, columns)
                : new BottomSpacingDecoration(bottomSpacing);
        view.setLayoutManager(columns > 1 ? new GridLayoutManager(context(), columns) : new LinearLayoutManager(context()));
        view.setAdapter(new PayItemAdapter(items));
        view.addItemDecoration(divider);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 2000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Rect rect = new Rect();
            divider.getItemOffsets(rect, child, view, new RecyclerView.State());
            out.append(out.length() > 0 ? " " : "").append(items.get(view.getChildAdapterPosition(child)).name)
                    .append(':').append(rect.left).append('/').append(rect.right).append('/').append(rect.bottom);
        }
        return out.toString();
    }

    /** Takes the login request a link left (MpayRouteActivity), so a later link is routed again. */
    public static String takeDeepLink() {
        DeepLinkManager.Request request = DeepLinkManager.getInstance().takePending();
        if (request == null) {
            return "no request";
        }
        Object data = request.data;
        if (data instanceof TicketLoginData) {
            data = ((TicketLoginData) data).ticket + " from " + ((TicketLoginData) data).source;
        } else if (data instanceof CbgLoginData) {
            CbgLoginData cbg = (CbgLoginData) data;
            data = cbg.type + " " + cbg.reqCode + " to " + cbg.pkgName + " " + cbg.callbackUrl;
        }
        return request.type + " " + data;
    }
}
