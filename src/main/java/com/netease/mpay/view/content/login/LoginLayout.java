/*
 * Drives the login screen: one layout whose page area is switched between sub-pages named by
 * LoginMode, with a privacy-agreement row below them. bindContent picks the first page from the
 * LoginParams data. It chooses by mock login, by whether saved accounts exist, and for a single
 * saved account by QR support. Each switchToPage shows the page through LoginPageFactory, sets the
 * back and close buttons and the privacy row, then pushes the mode onto a PageStack that
 * onBackPressed pops. Actions that need consent go through the runIfAgreed methods: they run at
 * once when the box is ticked, and otherwise checkAgreeThenFull may show a confirm dialog.
 */
package com.netease.mpay.view.content.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.BackResultHandler;
import com.netease.mpay.login.LoginChannelHelper;
import com.netease.mpay.login.LoginManager;
import com.netease.mpay.server.config.LoginFlags;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.task.PrivacyConfirmTask;
import com.netease.mpay.view.content.BaseContentView;
import com.netease.mpay.view.subview.LoginWithUserView;
import com.netease.mpay.view.subview.Subview;
import com.netease.mpay.view.widget.CheckBoxToggle;
import com.netease.mpay.view.widget.PrivacyHintView;
import com.netease.mpay.widget.AgeTipsHelper;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.QrLoginChecker;
import com.netease.mpay.widget.SpannableHelper;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LoginLayout extends BaseContentView {

    /**
     * Read from loginFlag in bindContent before initPrivacy runs; when false no hint view is built
     * and checkAgreeThenFull shows a toast instead of the confirm dialog.
     */
    private boolean privacyFlowEnabled;
    /**
     * Holds the sub-page views keyed by LoginMode.getCode(); getCurrent() is the page last passed
     * to show().
     */
    private final LoginPageFactory subViewManager = new LoginPageFactory(this);
    /**
     * History of shown modes; current is the top and is what onBackPressed, switchAgreeMode and
     * updateOnePassInfo inspect.
     */
    private final PageStack loginState = new PageStack();
    private View privacyContentView;
    private PrivacyHintView privacyHelper;
    /**
     * These three are set by showMobile2Verify, showDouyinMigrate and showDouyinCloudMigrate just
     * before the matching page is switched to.
     */
    String accountName;
    VerifyListener verifyListener;
    LoginResultListener migrateListener;
    /**
     * Created in initPrivacy, so isPrivacyChecked and the runIfAgreed methods need show() to have
     * run first.
     */
    CheckBoxToggle privacyCheckbox;

    public LoginLayout(Activity activity, LoginParams data, LoginCallback callback, AgeTipsHelper.Config config) {
        super(activity, data, callback, R.layout.netease_mpay__login,config);
    }

    /**
     * The page is shown before the mode is pushed, so the back button follows the canGoBack
     * argument and not the stack.
     */
    void switchToPage(LoginMode state, boolean canGoBack, boolean alwaysRemember) {
        showPage(state, canGoBack);
        loginState.push(state, alwaysRemember);
    }

    /**
     * A null mode shows nothing and leaves the buttons and privacy row as they were.
     */
    private void showPage(LoginMode login, boolean canGoBack) {
        if (login == null) {
            return;
        }
        subViewManager.show(login.getCode());
        showPageViews(login, canGoBack);
    }

    /**
     * The entry flags are tested in a fixed order and the first true one wins; for example
     * douyinCloud and qrCode both true give LOGIN_DOUYIN_CLOUD. With none set, the choice falls to
     * resolveNormalMode.
     */
    private LoginMode resolveDouyinMode() {
        LoginParams parameter = (LoginParams) data;
        if (parameter.serverLoginInfo.entryConfig.douyin) {
            return LoginMode.LOGIN_DOUYIN;

        } else if (parameter.serverLoginInfo.entryConfig.douyinCloud) {
            return LoginMode.LOGIN_DOUYIN_CLOUD;

        } else if (parameter.serverLoginInfo.entryConfig.douyinMini) {
            return LoginMode.LOGIN_DOUYIN_MINI;

        } else if (parameter.serverLoginInfo.entryConfig.qrCode) {
            return LoginMode.LOGIN_QRCODE_LOGIN;

        }
        return resolveNormalMode();
    }

    /**
     * moreChannelFirst overrides everything else. A single channel decides the page only when the
     * server list has exactly one entry and exactly one visible channel. For example, two channels
     * with one visible give onlyChannel == null and fall through to the hasChannel checks.
     */
    private LoginMode resolveNormalMode() {
        LoginParams parameter = (LoginParams) data;
        if (parameter.serverLoginInfo.moreChannelFirst) {
            return LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        // the only channel, if exactly one is offered
        ArrayList visibleChannels = parameter.serverLoginInfo.getVisibleChannels();
        LoginChannel onlyChannel;
        if (1 == ((LoginParams) data).serverLoginInfo.channels.size()
                && null != visibleChannels && 1 == visibleChannels.size()) {
            onlyChannel = (LoginChannel) visibleChannels.get(0);
        } else {
            onlyChannel = null;
        }

        // With a single type-7 channel, pendingVerify decides the page: null gives
        // LOGIN_MOBILE_CHANNEL, set gives LOGIN_MOBILE_ONE_PASS.
        if (null != onlyChannel && 7 == onlyChannel.type) {
            // 仅有运营商登录.
            return null == ((LoginParams) data).pendingVerify ? LoginMode.LOGIN_MOBILE_CHANNEL : LoginMode.LOGIN_MOBILE_ONE_PASS;

        } else if (null != onlyChannel && 14 == onlyChannel.type) {
            return LoginMode.LOGIN_MOBILE2_CHANNEL;

        } else if (null != onlyChannel && 1 == onlyChannel.type) {
            return LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE;

        } else if (null != onlyChannel && LoginChannelHelper.Types.DOUYIN_CLOUD == onlyChannel.type) {
            // 仅抖音云登录
            return LoginMode.LOGIN_DOUYIN_CLOUD;

        } else if (null != onlyChannel && LoginChannelHelper.Types.DOUYIN_MINI == onlyChannel.type) {
            // 抖音小游戏
            return LoginMode.LOGIN_DOUYIN_MINI;

        } else if (parameter.serverLoginInfo.hasChannel(activity, 7)) {
            // The one-pass first page is picked only when nothing has been shown yet and verify
            // info already exists; later calls get LOGIN_PREFER_MOBILE_FIRST_PAGE, which
            // updateOnePassInfo can swap once the info arrives.
            if (null == loginState.current && null != ((LoginParams) data).pendingVerify) {
                return LoginMode.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE;
            }
            return LoginMode.LOGIN_PREFER_MOBILE_FIRST_PAGE;

        } else if (parameter.serverLoginInfo.hasChannel(activity, 14)) {
            return LoginMode.LOGIN_PREFER_MOBILE2_FIRST_PAGE;

        }

        // Reached when no single channel matched and neither type 7 nor type 14 is offered.
        return LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }

    private void initPrivacy() {
        // The layout must contain this row; every later step here and showPageViews dereference
        // it.
        privacyContentView = activity.findViewById(R.id.netease_mpay__privacy_checkbox_content);

        // One listener is shared by the whole row and by the rule text, so tapping either one
        // flips the box and reports the new state.
        DebounceClickListener privacyContentClickListener = new DebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                privacyCheckbox.setChecked(!privacyCheckbox.isChecked());
                notifyAgreed(privacyCheckbox.isChecked());
            }
        };

        privacyContentView.setOnClickListener(privacyContentClickListener);

        TextView privacyRule = privacyContentView.findViewById(R.id.netease_mpay__privacy_rule);
        privacyRule.setOnClickListener(privacyContentClickListener);
        // A transparent highlight keeps a tapped link span from leaving a coloured background.
        privacyRule.setHighlightColor(0x00000000);
        // The inline version: plain colour, no account prefix, no service-rule link and no closing
        // period; the dialog version is built in checkAgreeThenFull.
        buildPrivacyText(privacyRule, false, false, null, null);
        expandIfOverflow(privacyRule);
        View privacySelectedView = privacyContentView.findViewById(R.id.netease_mpay__rule_selected);
        View privacyUnselectedView = privacyContentView.findViewById(R.id.netease_mpay__rule_unselected);

        // The initial tick comes from checkedByDefault; later changes go through notifyAgreed.
        privacyCheckbox = new CheckBoxToggle(privacySelectedView, privacyUnselectedView, ((LoginParams) data).checkedByDefault).setOnCheckedChangeListener(new CheckBoxToggle.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                notifyAgreed(isChecked);
            }
        });

        // The hint view only exists in the privacy flow, and it starts from the checkbox's initial
        // state.
        if (privacyFlowEnabled) {
            privacyHelper = new PrivacyHintView(activity, privacyRule);
            privacyHelper.updateChecked(privacyCheckbox.isChecked());
        }
    }

    @Override
    protected void bindContent() {
        // Back starts hidden; each page switch sets it again through showPageViews.
        bindGoBackButton(false);

        // Must come before initPrivacy, which decides from this flag whether to build the hint
        // view.
        privacyFlowEnabled = LoginFlags.isPrivacyEnabled(((LoginParams) data).loginFlag);
        initPrivacy();

        LoginParams parameter = (LoginParams) data;
        // A mock marker is pushed under the first real page without being shown, so going back
        // from that page pops to the marker and onBackPressed hands a BackResultHandler to
        // startIntent instead.
        if (parameter.mockLogin) {
            loginState.push(LoginMode.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK, true);
            switchToPage(resolveDouyinMode(), true, true);
            return;
        } else if (parameter.isAccountEmpty()) {
            switchToPage(resolveDouyinMode(), false, true);
        } else {
            // With saved accounts, the QR page is chosen only when QR login is supported, channel
            // 17 is enabled and the sole saved account came from channel 17; otherwise the
            // saved-account page shows.
            if (QrLoginChecker.isSupported() && LoginManager.getInstance().isChannelEnabled(17) && ((LoginParams)data).isSingleSmsAccount()) {
                switchToPage(LoginMode.LOGIN_QRCODE_LOGIN, false, true);
            } else {
                switchToPage(LoginMode.LOGIN_WITH_USER, false, true);
            }
        }
    }

    /**
     * Returns the inverse of loginState.isRoot(), the same test the other methods use for
     * canGoBack.
     */
    public boolean isLoginStateIdle() {
        return !loginState.isRoot();
    }

    /**
     * The third argument is true when the server config is not restricted.
     */
    LoginWithUserView.Params createVerifyInfo() {
        LoginParams parameter = ((LoginParams) data);
        return new LoginWithUserView.Params(parameter.userStorage, parameter.accountStorage, !parameter.serverLoginInfo.isRestricted());
    }

    /**
     * A blocking page swallows the back press; otherwise the stack is popped and the new top is
     * shown, with back visible unless it is the root.
     */
    public void onBackPressed() {
        if (isViewBlocking()) {
            return;
        }
        loginState.pop();
        LoginMode login = loginState.current;
        if (login == LoginMode.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK) {
            ((LoginCallback) callback).startIntent(new BackResultHandler());
        } else {
            showPage(login, !loginState.isRoot());
        }
    }

    public boolean isPrivacyChecked() {
        return privacyCheckbox.isChecked();
    }

    public boolean isLoginWithUser() {
        return loginState.current == LoginMode.LOGIN_WITH_USER;
    }

    public boolean isQrcodeLogin() {
        return loginState.current == LoginMode.LOGIN_QRCODE_LOGIN;
    }

    public boolean isViewBlocking() {
        Subview layout = subViewManager.getCurrent();
        if (null != layout) {
            return layout.isBlocking();
        }
        return false;
    }

    public boolean isViewLoading() {
        Subview layout = subViewManager.getCurrent();
        if (null != layout) {
            return layout.isLoading();
        }
        return false;
    }

    /**
     * Works only when the cached LOGIN_WITH_USER page is a LoginWithUserView; if the saved
     * accounts have become empty the whole stack is rebuilt instead of refreshing that page.
     */
    public void refreshLoginWithUser() {
        Subview view = subViewManager.get(LoginMode.LOGIN_WITH_USER.getCode());
        if (view instanceof LoginWithUserView){
            if (((LoginParams) data).isAccountEmpty()) {
                refreshCurrentPage();
            } else {
                ((LoginWithUserView) view).setParams(createVerifyInfo());
                ((LoginWithUserView) view).refresh();
            }
        } else  {
            Logger2.e("[LoginLayout] refresh: no LoginWithUserView found, skipping");
        }

    }

    /**
     * Only the hint view and the page currently shown get the pause.
     */
    public void onPause() {
        if (null != privacyHelper) {
            privacyHelper.onPause();
        }
        Subview layout = subViewManager.getCurrent();
        if (null != layout) {
            layout.onPause();
        }
    }

    @Override
    public void release() {
        super.release();

        if (null != privacyHelper) {
            privacyHelper.release();
            // Nulled so that onPause and notifyAgreed skip the hint view after release.
            privacyHelper = null;
        }
        Subview layout = subViewManager.getCurrent();
        if (null != layout) {
            layout.release();
        }
    }

    public void clearViews() {
        // Refreshes the factory's views; the page stack is left as it is.
        subViewManager.refresh();
    }

    /**
     * canGoBack and current are read before the pop, so the replacement page keeps the back state
     * of the page it replaces. Example: on the QR page at root, the mobile first page is shown
     * with back hidden.
     */
    public void switchAgreeMode() {
        boolean canGoBack = !loginState.isRoot();
        LoginMode resume = loginState.current;
        if (LoginMode.LOGIN_QRCODE_LOGIN == resume || LoginMode.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE == resume) {
            loginState.pop();
            switchToPage(LoginMode.LOGIN_PREFER_MOBILE_FIRST_PAGE, canGoBack, true);
        } else if (LoginMode.LOGIN_MOBILE_ONE_PASS == resume) {
            loginState.pop();
            switchToPage(LoginMode.LOGIN_MOBILE_CHANNEL, canGoBack, true);
        }
    }

    public void showSecondPage() {
        switchToPage(LoginMode.LOGIN_MORE_CHANNEL_SECOND_PAGE, true, true);
    }

    public void showFirstPage() {
        switchToPage(resolveDouyinMode(), true, true);
    }

    /**
     * The stack is emptied first, so the chosen page becomes the new root with back hidden.
     */
    public void refreshCurrentPage() {
        loginState.clear();
        switchToPage(resolveDouyinMode(), false, true);
    }

    /**
     * Only the douyinCloud flag is checked here; the other entry flags tested by resolveDouyinMode
     * are skipped.
     */
    public void showDouyinOrRecommend() {
        LoginParams parameter = (LoginParams) data;
        if (parameter.serverLoginInfo.entryConfig.douyinCloud) {
            switchToPage(LoginMode.LOGIN_DOUYIN_CLOUD, true, true);
        } else {
            switchToPage(resolveNormalMode(), true, true);
        }
    }

    public void showChannelPage() {
        switchToPage(resolveNormalMode(), true, true);
    }

    /**
     * Builds the agreement sentence with clickable spans. The optional account prefix is inserted
     * first, so each span start is measured after it. For example, if prefix and agreed text total
     * 12 characters and the rule text is 6, the rule link covers 12 to 18 and a service link would
     * start after the joining text.
     */
    private void buildPrivacyText(TextView privacyRule, boolean highLight, boolean mobileRegisterPrivacy, final ServiceRuleListener serviceRfProtocolListener, String accountPart) {
        final int textColor = ViewUtils.getColor(activity,
                highLight ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);

        ArrayList spans = new ArrayList<>();
        StringBuilder builder = new StringBuilder(mobileRegisterPrivacy ? PluginHelper.getText(activity, R.string.netease_mpay__mobile_register_privacy_agreed)
                : PluginHelper.getText(activity, R.string.netease_mpay__privacy_agreed));
        // The prefix is inserted before spanStart is measured, so the span offsets already include
        // it.
        if (!TextUtils.isEmpty(accountPart)) {
            builder.insert(0, String.format(Locale.getDefault(), PluginHelper.getText(activity, R.string.netease_mpay__auto_login_privacy_prefix), accountPart));
        }
        int spanStart = builder.length();
        // Server-supplied rule text is used when non-empty; otherwise the bundled string.
        String privacyRuleText = ((LoginParams) data).ruleText;
        builder.append(
                TextUtils.isEmpty(privacyRuleText) ?
                        PluginHelper.getText(activity, R.string.netease_mpay__privacy_rule_text) : privacyRuleText);
        spans.add(
                new SpannableHelper.ClickableSpanInfo(spanStart, builder.length(),
                        textColor,
                        new DebounceClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                ((LoginCallback) callback).openPrivacyRule();
                            }
                        }));

        // The service-rule link only appears in the highlighted dialog text for mobile
        // registration.
        if (highLight && mobileRegisterPrivacy) {
            builder.append(PluginHelper.getText(activity, R.string.netease_mpay__and2));
            spanStart = builder.length();

            builder.append(PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text));
            spans.add(
                    new SpannableHelper.ClickableSpanInfo(
                            spanStart, builder.length(),
                            textColor,
                            new DebounceClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    // A caller-supplied listener takes over the service-rule
                                    // click; without one it goes to the LoginCallback.
                                    if (null == serviceRfProtocolListener) {
                                        ((LoginCallback) callback).openServiceRule();
                                    } else {
                                        serviceRfProtocolListener.onServiceRuleClick();
                                    }
                                }
                            }));
        }

        // The closing period is only added to the dialog version.
        if (highLight) {
            builder.append(PluginHelper.getText(activity, R.string.netease_mpay__period));
        }

        SpannableHelper.setSpannedText(privacyRule, builder.toString(), spans);
    }

    /**
     * The migrate page has back hidden and close hidden (see showPageViews), and is pushed with
     * alwaysRemember false.
     */
    public void showDouyinMigrate(LoginResultListener migrateListener) {
        this.migrateListener = migrateListener;
        switchToPage(LoginMode.LOGIN_DOUYIN_MIGRATE, false, false);
    }

    public void checkAgreeThen(Runnable onAgreed) {
        checkAgreeThenOrElse(onAgreed, null);
    }

    public void checkAgreeThenOptions(Runnable onAgreed, boolean mobileRegister, boolean mobileRegisterPrivacy, final ServiceRuleListener serviceRfProtocolListener) {
        checkAgreeThenFull(onAgreed, null, mobileRegister, mobileRegisterPrivacy, serviceRfProtocolListener, null);
    }

    private void checkAgreeThenOrElse(Runnable onAgreed, Runnable onCancel) {
        checkAgreeThenFull(onAgreed, onCancel, false, false, null, null);
    }

    /**
     * If privacyFlowEnabled is false, shows a toast and runs onCancel. If mobileRegister is true,
     * runs onAgreed at once without showing the dialog or ticking the box. Otherwise the confirm
     * dialog decides; agreeing there ticks the box and notifies before onAgreed runs. onAgreed must
     * be non-null.
     */
    private void checkAgreeThenFull(final Runnable onAgreed, final Runnable onCancel, boolean mobileRegister, final boolean mobileRegisterPrivacy, final ServiceRuleListener customServiceRfProtocolListener, final String accountPart) {
        // With the privacy flow off there is no dialog: a toast asks the user to agree, onCancel
        // runs if given, and onAgreed does not run.
        if (!privacyFlowEnabled) {
            ((LoginCallback) callback).showToast(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
            if (null != onCancel) {
                onCancel.run();
            }
            return;
        }

        // Mobile registration runs onAgreed at once, without a dialog and without ticking the box.
        if (mobileRegister) {
            onAgreed.run();
            return;
        }

        // The dialog asks for the rule text through onBindRuleText, which builds the highlighted
        // version with the options given here.
        new PrivacyConfirmTask(activity, new PrivacyConfirmTask.Callback() {

            @Override
            public void onAgreed() {
                // The box is ticked and reported before onAgreed runs, so the action already sees
                // isPrivacyChecked() as true.
                privacyCheckbox.setChecked(true);
                notifyAgreed(true);
                onAgreed.run();
            }

            @Override
            public void onCancelled() {
                if (null != onCancel) {
                    onCancel.run();
                }
            }

            @Override
            public void onBindRuleText(TextView privacyRule) {
                buildPrivacyText(privacyRule, true, mobileRegisterPrivacy, customServiceRfProtocolListener, accountPart);
            }
        }).start();
    }

    /**
     * Reports to the callback first, then to the hint view when the privacy flow is on.
     */
    private void notifyAgreed(boolean agreed) {
        ((LoginCallback) callback).setPrivacyChecked(agreed);
        if (null != privacyHelper) {
            privacyHelper.updateChecked(agreed);
        }
    }

    /**
     * Widens a single-line text view once so its text fits. Width is checked after layout; if the
     * measured text is wider, the layout width is set to the text width. For example, a view 300
     * wide with text measuring 340.5 gets width 340.
     */
    private static void expandIfOverflow(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int width = textView.getWidth();
                // A width of zero means the view has not been laid out yet, so the listener stays
                // registered for the next pass.
                if (0 >= width) {
                    return;
                }

                // Removed before measuring so the width change below does not trigger another
                // adjustment.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float textWidth = textView.getPaint().measureText(textView.getText().toString());
                Logger2.d("textViewOverFlowed origin: " + width + " " + textWidth);
                if (width < textWidth) {
                    ViewGroup.LayoutParams params = textView.getLayoutParams();
                    params.width = (int) textWidth;
                    Logger2.d("textViewOverFlowed new: " + params.width);
                    textView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Back follows canGoBack. Close is hidden only on the migrate page. The privacy row is hidden
     * on the listed pages and shown on every other page.
     */
    private void showPageViews(LoginMode login, boolean canGoBack) {

        bindGoBackButton(canGoBack);

        switch (login) {
            case LOGIN_WITH_USER:
            case LOGIN_MOBILE2_VERIFY:
            case LOGIN_URS_CHANNEL:
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
            case LOGIN_QRCODE_LOGIN:
            case LOGIN_DOUYIN_CLOUD_MIGRATE:
                bindCloseButton(true);
                privacyContentView.setVisibility(View.GONE);
                break;
            case LOGIN_DOUYIN_MIGRATE:
                bindCloseButton(false);
                privacyContentView.setVisibility(View.GONE);
                break;
            default:
                bindCloseButton(true);
                privacyContentView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void showDouyinCloudMigrate(LoginResultListener migrateListener) {
        this.migrateListener = migrateListener;
        switchToPage(LoginMode.LOGIN_DOUYIN_CLOUD_MIGRATE, false, false);
    }

    /**
     * The name and listener are stored before switching so they are already set when the verify
     * page is shown.
     */
    public void showMobile2Verify(String accountName, VerifyListener verifyListener) {
        this.accountName = accountName;
        this.verifyListener = verifyListener;
        switchToPage(LoginMode.LOGIN_MOBILE2_VERIFY, true, true);
    }

    /**
     * Stores the verify info, then replaces the current mobile page with its one-pass counterpart,
     * keeping its back-button state. Other pages are left as they are.
     */
    public void updateOnePassInfo(String token, String contract, String carrier) {
        ((LoginParams) data).setVerifyTask(token, contract, carrier);
        // Same pattern as switchAgreeMode: the back state is read before the pop so the one-pass
        // page inherits it.
        boolean canGoBack = !loginState.isRoot();
        LoginMode state = loginState.current;
        if (LoginMode.LOGIN_PREFER_MOBILE_FIRST_PAGE == state) {
            loginState.pop();
            switchToPage(LoginMode.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE, canGoBack, true);
        } else if (LoginMode.LOGIN_MOBILE_CHANNEL == state) {
            loginState.pop();
            switchToPage(LoginMode.LOGIN_MOBILE_ONE_PASS, canGoBack, true);
        }
    }

    /**
     * Shorthands that all end in runIfAgreedFull with no cancel action, no mobile-register options
     * and no account prefix unless given.
     */
    public void runIfAgreed(Runnable onAgreed) {
        runIfAgreedOrElse(onAgreed, null);
    }

    public void runIfAgreedOrElse(Runnable onAgreed, Runnable onCancel) {
        runIfAgreedWith(onAgreed, onCancel, false, false, null);
    }

    public void runIfAgreedOptions(Runnable onAgreed, boolean mobileRegister, boolean mobileRegisterPrivacy, final ServiceRuleListener serviceRfProtocolListener) {
        runIfAgreedWith(onAgreed, null, mobileRegister, mobileRegisterPrivacy, serviceRfProtocolListener);
    }

    public void runIfAgreedWith(final Runnable onAgreed, final Runnable onCancel, boolean mobileRegister, boolean mobileRegisterPrivacy, final ServiceRuleListener customServiceRfProtocolListener) {
        runIfAgreedFull(onAgreed, onCancel, mobileRegister, mobileRegisterPrivacy, customServiceRfProtocolListener, null);
    }

    public void runIfAgreedFull(final Runnable onAgreed, final Runnable onCancel, boolean mobileRegister, boolean mobileRegisterPrivacy, final ServiceRuleListener customServiceRfProtocolListener, final String accountPart) {
        // A ticked box runs the action at once, whatever options were passed; the options only
        // matter when the dialog path is taken.
        if (isPrivacyChecked()) {
            onAgreed.run();
        } else {
            checkAgreeThenFull(onAgreed, onCancel, mobileRegister, mobileRegisterPrivacy, customServiceRfProtocolListener, accountPart);
        }
    }

}
