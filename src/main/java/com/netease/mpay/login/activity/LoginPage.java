/*
 * Runs the login page: it reads its LoginIntentData, primes the shared LoginManager and feature
 * switches, waits for the skin plug-in, then shows one content view at a time, either the platform
 * choice, a QR code, the scan confirm or the login layout. Views call back through LoginCallback
 * and the inner listener classes, and each login request here runs as a LoginApiTask whose answer
 * goes to handleLoginResult. A result that names a next step is kept in pending while that step's
 * view is shown, and the step's success finishes with pending. A finished result, a cancel or a
 * close goes through returnResult, which ends the activity and then tells the caller's listener.
 * While the page lives it is the LoginActivityHelper receiver, so results delivered from elsewhere
 * reach handleLoginResult.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.login.LoginChannelHelper;
import com.netease.mpay.login.LoginManager;
import com.netease.mpay.server.config.FeatureSwitch;
import com.netease.mpay.server.model.AccountList;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.MobileRelatedLoginResponse;
import com.netease.mpay.storage.module.RuleInfo;
import com.netease.mpay.storage.module.UserAccount;
import com.netease.mpay.storage.module.UserInfo;
import com.netease.mpay.storage.store.SettingsStore;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.BaseContentView;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.view.content.Mobile2LoginContent;
import com.netease.mpay.view.content.MobileLoginContent;
import com.netease.mpay.view.content.MobileRelatedLoginContent;
import com.netease.mpay.view.content.MobileSetPasswordContent;
import com.netease.mpay.view.content.MobileVerifyContent;
import com.netease.mpay.view.content.QrCodeScanResultContent;
import com.netease.mpay.view.content.ScanCodeLoginContent;
import com.netease.mpay.view.content.SelectPlatformContent;
import com.netease.mpay.view.content.UrsLoginContent;
import com.netease.mpay.view.content.UrsLoginSmsContent;
import com.netease.mpay.view.content.WxQrCodeView;
import com.netease.mpay.view.content.login.LoginCallback;
import com.netease.mpay.view.content.login.LoginLayout;
import com.netease.mpay.view.content.login.LoginParams;
import com.netease.mpay.view.content.login.LoginResultListener;
import com.netease.mpay.view.content.login.VerifyListener;
import com.netease.mpay.view.subview.DialogSubview;
import com.netease.mpay.view.subview.MobileSmsLoginSubview;
import com.netease.mpay.view.subview.MoreChannelView;
import com.netease.mpay.view.subview.VerifyStatus;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.style.ContentStyle;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The login page: shows the login layout and the login steps it leads to (mobile SMS and
 * password, other mobile, related account, set password, verify, URS, Douyin migrate), and the
 * pages it is opened for instead (platform choice, scan-code confirm, WeChat QR code). A finished
 * login or a cancel ends the page and reaches the caller's listener.
 */
public class LoginPage extends LoginBasePage implements LoginCallback, LoginActivityHelper.Receiver {
    /**
     * Typed view of intentData, set in onCreate; when the intent named no stored LoginIntentData
     * its fields keep their defaults (nulls, zeros, false).
     */
    private LoginIntentData data;
    /**
     * Set only while the login layout is the content and null on any step page; onBackPressed and
     * the layout callbacks branch on it.
     */
    private LoginLayout layout;
    /**
     * The single content view on screen; showContent releases it before replacing it and onDestroy
     * releases the last one.
     */
    private BaseContentView content;
    private final ContentStyle style = new ContentStyle();
    /**
     * Account or mobile entered or handed over by the current view; refreshPage, onBack and the
     * mobile pages read it, and clearInput or onOtherLogin reset it to null.
     */
    private String accountName;
    /**
     * Agreement state, seeded from checkedByDefault and then kept up by the layout; showLogin
     * passes it into every rebuilt layout so it survives a trip to a step page.
     */
    private boolean privacyChecked;
    /** A login that waits for a last step (set password, verify) before it is handed back. */
    private LoginActivityHelper.LoginResult pending;

    public LoginPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        // onCreate reads this back through intentData and casts it to LoginIntentData.
        return new LoginIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (LoginIntentData) intentData;
        // LoginManager is a singleton, so each new page overwrites the product id and config of
        // any earlier one and resets selfCheckNew to false.
        LoginManager.getInstance().setup(data.productId, data.config, false);
        // Clears a platform left by an earlier page; only a pick in showFirst sets it again.
        LoginManager.getInstance().setPlatform(0);
        FeatureSwitch.set(data.featureSwitches);
        privacyChecked = data.checkedByDefault;
        // Makes this page the target of LoginActivityHelper.deliver; onDestroy unregisters it so
        // results stop reaching a destroyed page.
        LoginActivityHelper.setReceiver(this);
        // The pages take their colours and texts from the skin plug-in: they show once it is in.
        PluginHelper.initSkinPlugin(activity, new PluginCallback() {
            @Override
            public void onFinish() {
                showFirst();
            }
        });
    }

    private void showFirst() {
        // platforms is a bit set tested with masks 1, 2 and 8; e.g. 9 turns on the first and third
        // flags and leaves the second off, while 0 skips the choice and goes straight to
        // showStart.
        if (data.platforms != 0) {
            showContent(new SelectPlatformContent(activity, (data.platforms & 1) != 0, (data.platforms & 2) != 0,
                    (data.platforms & 8) != 0, false, new PageListener() {
                        @Override
                        public void onPlatformSelected(int platform) {
                            // The pick stays in LoginManager for the rest of the login, then the
                            // start content is chosen.
                            LoginManager.getInstance().setPlatform(platform);
                            showStart();
                        }
                    }));
        } else {
            showStart();
        }
    }

    private void showStart() {
        // The order decides which purpose wins when several are set: a QR bitmap beats a scan
        // uuid, which beats the plain login.
        if (data.wxQrCode != null) {
            showContent(new WxQrCodeView(activity, data.wxQrCode, new PageListener(), style));
        } else if (data.scanUuid != null) {
            showScan();
        } else {
            showLogin();
        }
    }

    private void showContent(BaseContentView view) {
        // The replaced view is released here because onDestroy releases only the current one.
        if (content != null) {
            content.release();
        }
        content = view;
        // Any view other than the login layout sets layout to null, which onBackPressed reads as
        // being on a step page.
        layout = view instanceof LoginLayout ? (LoginLayout) view : null;
        view.show();
    }

    private void showLogin() {
        // The layout is rebuilt from the intent data each time, with the current privacyChecked,
        // the stored user and accounts bound and mock login as given.
        LoginParams params = new LoginParams(data.config, data.channelList, data.subChannelList, data.productId,
                privacyChecked, data.ruleText, data.loginFlag, data.channelType, data.scene)
                .bindStorage(data.user, data.accounts).setMockLogin(data.mockLogin);
        // A one-pass token means the carrier pre-check ran; the layout gets it, the carrier and
        // the product id for its verify task.
        if (data.onePassToken != null) {
            params.setVerifyTask(data.onePassToken, data.onePassCarrier, data.productId);
        }
        showContent(new LoginLayout(activity, params, this, style));
    }

    /**
     * Back goes through the layout's history; at its root it cancels the login. A step page goes
     * back to the layout.
     */
    @Override
    public boolean onBackPressed() {
        // A null layout means a step page is shown, so back rebuilds the login layout instead of
        // leaving.
        if (layout == null) {
            showLogin();
        } else if (layout.isLoginStateIdle()) {
            layout.onBackPressed();
        } else {
            onClose();
        }
        // Always consumed, so the activity's default back handling is not reached from here.
        return true;
    }

    @Override
    public void onPause() {
        if (layout != null) {
            layout.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (content != null) {
            content.release();
        }
        // Clears the static receiver so it no longer points at this finished page.
        LoginActivityHelper.setReceiver(null);
    }

    private void finish(Object result) {
        // returnResult finishes the activity and then calls the listener: a LoginResult gives
        // onLogin, while null or any other object gives onCancel.
        intentData.returnResult(activity, result);
    }

    private void showText(String message) {
        getToaster().showToast(message, 0, 0);
    }

    // ---- login requests

    private TaskCallback<JSONObject> loginCallback(final String account, final int loginType) {
        // Shared handler for login answers: the server's account wins over the given one (which
        // may be null), and token, next and related are read with optString, so absent keys give
        // empty strings; e.g. {"token":"t"} with account "a" yields account a, token t and an
        // empty next, so the login is handed back at once.
        return new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleLoginResult(new MobileSmsLoginSubview.LoginResult(result.optString("account", account), loginType,
                        result.optString("token"), result.optString("next"), result.optString("related")));
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                // A failure only shows the server's message; the current content stays so the user
                // can try again.
                showText(errorMsg);
            }
        };
    }

    /**
     * Douyin login (21, cloud 30, mini 31): the server answers a login or the accounts the
     * Douyin user may migrate to; two accounts are chosen between, one is migrated to.
     */
    private void douyinLogin(final int type) {
        new LoginApiTask(activity, "douyin", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray list = result.optJSONArray("migrate");
                // No migrate list, an empty one, or no layout on screen makes the answer a plain
                // login result with no fallback account.
                if (list == null || list.length() == 0 || layout == null) {
                    loginCallback(null, type).onSuccess(result);
                    return;
                }
                // Each listed account gets the requested channel type, and the list replaces
                // LoginManager's accounts for the migrate view to read.
                AccountList accounts = new AccountList();
                for (int i = 0; i < list.length(); i++) {
                    accounts.accounts.add(new AccountList.Account(list.optString(i), type));
                }
                LoginManager.getInstance().setAccountInfo(accounts);
                // The rule name and url from the same answer are saved to settings before the
                // migrate view opens.
                new SettingsStore(activity).saveRuleInfo(new RuleInfo(result.optString("rule_name"), result.optString("rule_url")));
                final String douyinToken = result.optString("douyin_token");
                // The token from this answer stays with the listener and goes back with the user's
                // choice in the migrate request.
                LoginResultListenerImpl migrate = new LoginResultListenerImpl(douyinToken, type);
                // Exactly two accounts open the two-account view; one, three or more open the
                // other migrate view.
                if (accounts.accounts.size() == 2) {
                    layout.showDouyinCloudMigrate(migrate);
                } else {
                    layout.showDouyinMigrate(migrate);
                }
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                showText(errorMsg);
            }
        }).param("type", String.valueOf(type)).showProgress().execute();
    }

    /**
     * Answers the migrate view: the choice and the earlier token go to the migrate request, whose
     * answer runs through loginCallback with the choice as fallback account and the original
     * channel type.
     */
    private class LoginResultListenerImpl implements LoginResultListener {
        final String douyinToken;
        final int type;

        LoginResultListenerImpl(String douyinToken, int type) {
            this.douyinToken = douyinToken;
            this.type = type;
        }

        @Override
        public void onResult(String choice) {
            new LoginApiTask(activity, "migrate", loginCallback(choice, type)).param("douyin_token", douyinToken)
                    .param("choice", choice).showProgress().execute();
        }
    }

    // ---- LoginCallback

    @Override
    public void onClose() {
        // Closing ends the page with a null result, which the listener hears as a cancel, as
        // onCancel below does too.
        finish(null);
    }

    @Override
    public void onGoBack() {
        // Routed through onBackPressed so the layout's own back button follows the same rules as
        // the system back key.
        onBackPressed();
    }

    @Override
    public void showToast(String message) {
        showText(message);
    }

    @Override
    public void onCancel() {
        finish(null);
    }

    @Override
    public void startIntent(ActivityResultHandler result) {
        // The handler sets its result code and finishes the activity first; finish(null) then
        // still tells the listener onCancel.
        result.handle(activity);
        finish(null);
    }

    @Override
    public void onUserSelected(UserAccount user) {
        // A stored account logs in again with its saved token; the answer falls back to that
        // account's name and login channel.
        new LoginApiTask(activity, "token", loginCallback(user.account, user.loginChannel)).param("account", user.account)
                .param("token", user.token).showProgress().execute();
    }

    @Override
    public void setPageMode(int subViewId) {
        // subViewId is a page or channel code: the more page opens the second page, 2 opens the
        // URS page through onBack, 7 and 14 open the channel page, 21, 30 and 31 run douyinLogin
        // with that code, and any other code is only logged.
        switch (subViewId) {
            case MoreChannelView.PAGE_MORE:
                layout.showSecondPage();
                break;
            case 2:
                onBack();
                break;
            case 7:
            case 14:
                layout.showChannelPage();
                break;
            case 21:
            case LoginChannelHelper.Types.DOUYIN_CLOUD:
            case LoginChannelHelper.Types.DOUYIN_MINI:
                douyinLogin(subViewId);
                break;
            default:
                Logger2.d("LoginPage: no page for channel " + subViewId);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts the login on channel 31 whatever channel was used before.
        douyinLogin(LoginChannelHelper.Types.DOUYIN_MINI);
    }

    @Override
    public void fillAccount(String account) {
        // The one-pass token arrives as the account argument; it is sent as the token of an
        // onepass request whose result is tagged with channel 7 and takes its account from the
        // server.
        new LoginApiTask(activity, "onepass", loginCallback(null, 7)).param("token", account).showProgress().execute();
    }

    @Override
    public void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * With a mobile handed over by the page, goes on to its SMS login; else renews the page.
     */
    @Override
    public void refreshPage() {
        if (TextUtils.isEmpty(accountName)) {
            layout.refreshCurrentPage();
        } else {
            showMobileLogin(true);
        }
    }

    @Override
    public void removeUser(UserAccount user) {
        // accounts is null when none were stored; otherwise the user leaves the list the intent
        // handed over, and the layout redraws its user list either way.
        if (data.accounts != null) {
            data.accounts.accounts.remove(user);
        }
        layout.refreshLoginWithUser();
    }

    /**
     * A login the server still asks a step for goes on to that step; any other is handed back.
     */
    @Override
    public void handleLoginResult(LoginActivityHelper.LoginResult loginResult) {
        // Only results of the mobile SMS subview type can carry a next step; any other LoginResult
        // is treated as finished.
        String next = loginResult instanceof MobileSmsLoginSubview.LoginResult ? ((MobileSmsLoginSubview.LoginResult) loginResult).next : null;
        if (TextUtils.isEmpty(next)) {
            // When the page was opened to confirm a scan and has no valid scan user yet, the fresh
            // login becomes the scan user (built from the account twice and the token) and the
            // scan page comes back instead of finishing.
            if (data.scanUuid != null && !UserChecker.isValidUser(data.scanUser)) {
                data.scanUser = new UserInfo(loginResult.account, loginResult.account, loginResult.token);
                showScan();
                return;
            }
            finish(loginResult);
            return;
        }
        // Kept so the step view can finish with this login once its step succeeds.
        pending = loginResult;
        if ("related".equals(next)) {
            // The cast holds because next is only non-empty for the SMS subview result type
            // checked above.
            showContent(new MobileRelatedLoginContent(activity, new MobileRelatedLoginContent.MobileRelatedLoginParams(loginResult.account,
                    true, new MobileRelatedLoginResponse(loginResult.account, ((MobileSmsLoginSubview.LoginResult) loginResult).related)),
                    new RelatedListener(), style));
        } else if ("set_password".equals(next)) {
            showContent(new MobileSetPasswordContent(activity, loginResult.account, new StepListener()));
        } else if ("verify".equals(next)) {
            showContent(new MobileVerifyContent(activity, new MobileVerifyContent.MobileVerifyParams(loginResult.account, false), new StepListener()));
        } else if ("mobile2_verify".equals(next)) {
            // The layout is rebuilt first so layout is non-null when the verify view is opened on
            // it.
            showLogin();
            layout.showMobile2Verify(loginResult.account, new VerifyListener() {
                @Override
                public void onVerifyStatus(VerifyStatus.Result status) {
                    // Only VERIFIED and FAILED act; any other status leaves the view as it is.
                    if (status.status == VerifyStatus.VERIFIED) {
                        finish(pending);
                    } else if (status.status == VerifyStatus.FAILED) {
                        showText(status.message);
                    }
                }

                @Override
                public void onVerifyError(String message) {
                    showText(message);
                }
            });
        } else {
            // A next value with no matching step is handed back as a finished login.
            finish(loginResult);
        }
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener ok, String cancelButtonText, DialogInterface.OnClickListener cancel, boolean canceledOnTouchOutside) {
        // Title and message are joined by a newline into one text; the confirm button uses the
        // SDK's ok string.
        getToaster().show(title + "\n" + message, PluginHelper.getText(activity, R.string.netease_mpay__ok), ok, cancelButtonText, cancel, canceledOnTouchOutside);
    }

    @Override
    public void showDialogWithCallback(String title, String message, final DialogSubview.Callback callback) {
        // Touch outside does not cancel this dialog; its two buttons map to the callback's
        // onConfirm and onCancel.
        getToaster().show(title + "\n" + message, PluginHelper.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        }, false);
    }

    /**
     * The other-mobile login starts with the mobile the page handed over.
     */
    @Override
    public void showAccountError(final String message) {
        // An empty mobile only shows the prompt to enter one and sends no request.
        if (TextUtils.isEmpty(message)) {
            showText(PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile));
            return;
        }
        // Kept before the request so refreshPage, the URS page and later steps reuse this mobile.
        accountName = message;
        new LoginApiTask(activity, "mobile2/start", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // login_type defaults to 1 when the server leaves it out; mobile and token default
                // to empty strings.
                MobileLoginResponse response = new MobileLoginResponse(result.optInt("login_type", 1), result.optString("mobile"), result.optString("token"));
                showContent(new Mobile2LoginContent(activity, new Mobile2LoginContent.Mobile2LoginParams(message, response), new Mobile2Listener(), style));
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                showText(errorMsg);
            }
        }).param("mobile", message).showProgress().execute();
    }

    @Override
    public void showMessage(String message) {
        showText(message);
    }

    /**
     * The URS page hands back to this page, which goes on to the URS login for its account.
     */
    @Override
    public void onBack() {
        // The URS page is prefilled with accountName, which is null when nothing was entered.
        showContent(new UrsLoginContent(activity, new UrsLoginContent.UrsLoginParams(false, accountName), new UrsListener(), style));
    }

    @Override
    public boolean isSmsLogin() {
        // Judged by the content's type, so this is true while the mobile login content is shown,
        // even after it switched to its password form.
        return content instanceof MobileLoginContent;
    }

    @Override
    public void setIconResource(ImageView logoView, int loginChannel) {
        // Codes 21, 30 and 31 get the douyin icon; every other code gets the generic account icon.
        boolean douyin = loginChannel == 21 || loginChannel == LoginChannelHelper.Types.DOUYIN_CLOUD || loginChannel == LoginChannelHelper.Types.DOUYIN_MINI;
        logoView.setImageResource(douyin ? R.drawable.netease_mpay__icon_douyin : R.drawable.netease_mpay__icon_account);
    }

    /**
     * The layout's own privacy row covers every channel; nothing to bind per channel.
     */
    @Override
    public void bindPrivacyView(View agreeContent, TextView agreeText, LoginChannel serverLoginInfo) {
    }

    @Override
    public void unbindPrivacyView(View agreeContent, TextView agreeText, LoginChannel serverLoginInfo) {
    }

    @Override
    public void openPrivacyRule() {
        // Without a privacy url nothing opens; the service and help links follow the same rule.
        if (!TextUtils.isEmpty(data.privacyUrl)) {
            ViewUtils.openUrl(activity, data.privacyUrl);
        }
    }

    @Override
    public void openServiceRule() {
        if (!TextUtils.isEmpty(data.serviceUrl)) {
            ViewUtils.openUrl(activity, data.serviceUrl);
        }
    }

    @Override
    public void bindChannelView(View loginButton, final LoginChannel channel) {
        ((TextView) loginButton).setText(channel.name);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click runs setPageMode with the channel's type only after the layout's
                // agreement check lets it through.
                layout.runIfAgreed(() -> setPageMode(channel.type));
            }
        });
    }

    @Override
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void clearInput() {
        // With accountName null, refreshPage renews the current page instead of opening the SMS
        // login.
        accountName = null;
    }

    @Override
    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    @Override
    public void setPrivacyChecked(boolean value) {
        privacyChecked = value;
    }

    @Override
    public void onAccountChanged(String account) {
        accountName = account;
    }

    @Override
    public void onPageShown() {
        Logger2.d("LoginPage: QR code login shown");
    }

    // ---- the steps' pages

    private void showMobileLogin(boolean sms) {
        // refreshPage calls this with sms true; the form is prefilled with accountName.
        showContent(new MobileLoginContent(activity, new MobileLoginContent.MobileLoginParams(sms, true, accountName), new MobileListener(), style));
    }

    private void showScan() {
        // The device's build fingerprint is passed in; the confirm request below sends the
        // fingerprint it gets back as its device param.
        showContent(new ScanCodeLoginContent(activity, new ScanCodeLoginContent.ScanCodeLoginParams(data.logoutInfo, data.scanUser,
                android.os.Build.FINGERPRINT, false), new ScanListener(), style));
    }

    private void openHelp() {
        if (!TextUtils.isEmpty(data.helpUrl)) {
            ViewUtils.openUrl(activity, data.helpUrl);
        }
    }

    /**
     * What every step page tells: close cancels the login, back returns to the login layout.
     */
    private class PageListener implements ContentListener, SelectPlatformContent.SelectPlatformListener, WxQrCodeView.WxQrCodeListener {
        @Override
        public void onClose() {
            finish(null);
        }

        @Override
        public void onGoBack() {
            showLogin();
        }

        @Override
        public void showToast(String message) {
            showText(message);
        }

        @Override
        public void onCancel() {
            finish(null);
        }

        /**
         * Empty by default; showFirst's own listener overrides it for the platform choice.
         */
        @Override
        public void onPlatformSelected(int platform) {
        }
    }

    private class MobileListener extends PageListener implements MobileLoginContent.MobileLoginListener {
        @Override
        public void onOtherLogin() {
            ((MobileLoginContent) content).resetLogin();
            // Cleared after the form resets so the rebuilt layout and a later refreshPage start
            // without the old account.
            accountName = null;
            showLogin();
        }

        @Override
        public void onSwitchToPassword(String unencryptedMobile) {
            ((MobileLoginContent) content).showPwdLogin();
        }

        @Override
        public void onSwitchToSms(String account) {
            ((MobileLoginContent) content).showSmsLogin();
        }

        @Override
        public void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onSmsHelp() {
            openHelp();
        }

        @Override
        public void onPasswordHelp() {
            openHelp();
        }
    }

    private class Mobile2Listener extends PageListener implements Mobile2LoginContent.Mobile2LoginListener {
        @Override
        public void onFailure(int nextSubview) {
            // Only subviews 1 and 2 are switched to; any other failure code leaves the current
            // subview in place.
            if (nextSubview == 1 || nextSubview == 2) {
                ((Mobile2LoginContent) content).showSubview(nextSubview);
            }
        }

        @Override
        public void onMobileEntered(int originSubview, String s) {
            // The mobile typed is kept for refreshPage and the URS page.
            accountName = s;
        }

        @Override
        public void onLoginResult(int originSubview, MobileSmsLoginSubview.LoginResult loginResult) {
            handleLoginResult(loginResult);
        }
    }

    private class RelatedListener extends PageListener implements MobileRelatedLoginContent.MobileRelatedLoginListener {
        @Override
        public void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult) {
            // A related-account login may still name a next step, so it goes through the same
            // handling as any other result.
            handleLoginResult(loginResult);
        }
    }

    /**
     * Set password and verify end the login that led to them.
     */
    private class StepListener extends PageListener implements MobileSetPasswordContent.MobileSetPasswordListener, MobileVerifyContent.MobileVerifyListener {
        @Override
        public void onPasswordSet(String mobile) {
            // pending holds the login that led to this step; it goes back to the caller unchanged.
            finish(pending);
        }

        @Override
        public void onVerified(String mobile) {
            finish(pending);
        }
    }

    /**
     * URS results go through handleLoginResult; an account that needs SMS opens the SMS page with
     * this same listener, so its result lands in the same place.
     */
    private class UrsListener extends PageListener implements UrsLoginContent.UrsLoginListener, UrsLoginSmsContent.UrsLoginSmsListener {
        @Override
        public void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onSmsRequired(String urs) {
            showContent(new UrsLoginSmsContent(activity, urs, this, style));
        }
    }

    private class ScanListener extends PageListener implements ScanCodeLoginContent.ScanCodeLoginListener, QrCodeScanResultContent.QrCodeScanListener {
        @Override
        public void onConfirmScan(UserInfo user, String deviceFingerprint) {
            // Confirms the scanned code with the scan user's uid and token; any failure is shown
            // as an expired code, whatever the error was.
            new LoginApiTask(activity, "qrcode/confirm", new TaskCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    showScanResult(QrCodeScanResultContent.QrCodeScanState.LOGIN_QR_CODE_SCANNED);
                }

                @Override
                public void onFailure(TaskError error, String errorMsg) {
                    showScanResult(QrCodeScanResultContent.QrCodeScanState.QR_CODE_EXPIRED);
                }
            }).param("uuid", data.scanUuid).param("uid", user.uid).param("token", user.token)
                    .param("device", deviceFingerprint).showProgress().execute();
        }

        private void showScanResult(QrCodeScanResultContent.QrCodeScanState state) {
            // The scan view is released by showContent, and the state is set on the result view
            // only after it is shown.
            QrCodeScanResultContent result = new QrCodeScanResultContent(activity, this);
            showContent(result);
            result.showResult(state);
        }

        @Override
        public void onCancelScan() {
            finish(null);
        }

        @Override
        public void onLoginFirst() {
            // Returns to the layout; while the scan user is still not valid, the next finished
            // login comes back to the scan page through handleLoginResult.
            showLogin();
        }

        @Override
        public boolean showGoBack() {
            // The scan pages show no go-back control, so leaving them is through cancel or retry.
            return false;
        }

        /**
         * The caller scans again.
         */
        @Override
        public void onRetry() {
            finish(null);
        }
    }
}
