/*
 * Builds the login subview for each LoginMode and names those pages for the switcher. createPage
 * turns a page code into a LoginMode and constructs the matching view, wiring that view's callback
 * to the host LoginLayout and its LoginCallback listener. getPageName maps the same codes to
 * page-name strings, and refresh reloads the current page when it is a mobile-verify view. Most
 * actions that switch pages or show messages go through the host's runIfAgreed or
 * runIfAgreedOptions instead of being called directly, while account changes always pass straight
 * to the listener. All state comes from the host at construction.
 */
package com.netease.mpay.view.content.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.login.LoginManager;
import com.netease.mpay.login.activity.QrcodeState;
import com.netease.mpay.server.model.AccountList;
import com.netease.mpay.server.response.MigrateInfo;
import com.netease.mpay.server.response.ServerFlags;
import com.netease.mpay.server.response.ServerLogin;
import com.netease.mpay.storage.module.UserRecord;
import com.netease.mpay.view.subview.ChannelAdapter;
import com.netease.mpay.view.subview.ChannelView;
import com.netease.mpay.view.subview.DouyinCloudLoginView;
import com.netease.mpay.view.subview.DouyinCloudMigrateView;
import com.netease.mpay.view.subview.DouyinLoginView;
import com.netease.mpay.view.subview.DouyinMigrateLoginView;
import com.netease.mpay.view.subview.DouyinMiniLoginView;
import com.netease.mpay.view.subview.LoginWithUserSceneView;
import com.netease.mpay.view.subview.LoginWithUserView;
import com.netease.mpay.view.subview.Mobile2Verify;
import com.netease.mpay.view.subview.Mobile2VerifyView;
import com.netease.mpay.view.subview.MobileFirstPageView;
import com.netease.mpay.view.subview.MobileSecondFirstPageView;
import com.netease.mpay.view.subview.MoreChannelView;
import com.netease.mpay.view.subview.NoneUserLoginParams;
import com.netease.mpay.view.subview.NoneUserLoginView;
import com.netease.mpay.view.subview.OnePassView;
import com.netease.mpay.view.subview.QrcodeLoginView;
import com.netease.mpay.view.subview.Subview;
import com.netease.mpay.view.subview.SubviewSwitcher;
import com.netease.mpay.view.subview.UrsLoginView;
import com.netease.mpay.view.subview.VerifyStatus;

/**
 * Supplies the createPage and getPageName hooks that SubviewSwitcher calls.
 */
class LoginPageFactory extends SubviewSwitcher {

    /**
     * Login parameters taken from host.data. createPage reads channel lists, server login info,
     * the scene, the channel type and the auth flag from it.
     */
    private final LoginParams data;
    /**
     * The owning layout. It supplies the activity, verify info, the runIfAgreed gates, page
     * navigation and the optional verify and migrate listeners.
     */
    private final LoginLayout host;
    /**
     * Receives view events. Most callbacks built below forward to it one-to-one.
     */
    private final LoginCallback listener;

    /**
     * Both casts throw ClassCastException if the host's data is not a LoginParams or its callback
     * is not a LoginCallback, so the host must hold those before this factory is created.
     */
    public LoginPageFactory(LoginLayout host) {
        this.host = host;
        this.data = (LoginParams) host.data;
        this.listener = (LoginCallback) host.callback;
    }

    /**
     * Maps a page code to a page name by resolving it through LoginMode.fromCode and then the
     * enum's ordinal. Several codes can share one name, as the user-index and more-login pairs do.
     */
    @Override
    protected String getPageName(int page) {
        LoginMode mode = LoginMode.fromCode(page);
        // 按枚举序号区分页面
        switch (mode.ordinal()) {
            // Cases match positions in the LoginMode declaration, not constant names, so inserting
            // or reordering LoginMode constants changes which name each mode gets.
            case 0:
                return "token_login";
            case 1:
            case 2:
                return "user_index";
            case 6:
            case 7:
                return "more_login";
            case 9:
            case 10:
                // The flag is read from LoginManager on every call, so the same mode can report
                // either self-check name depending on the manager's current state.
                if (LoginManager.getInstance().isSelfCheckNew()) {
                    return "mobile_selfcheck_2";
                } else {
                    return "mobile_selfcheck";
                }
            case 11:
                return "douyin";
            case 14:
                return "douyin_transfer";
            case 12:
                return "douyin_cloud";
            case 13:
                return "douyin_mini";
            case 15:
                return "douyin_transfer_choose";
            // Modes without a case get no page name.
            default:
                return null;
        }
    }

    /**
     * Only a current page that is a Mobile2VerifyView is reloaded; any other page, or no page, is
     * left untouched.
     */
    public void refresh() {
        Subview current = current();
        if (current instanceof Mobile2VerifyView) {
            ((Mobile2VerifyView) current).reload();
        }
    }

    /**
     * Converts the code with LoginMode.fromCode and builds a new view on every call. Modes without
     * their own case reach the default branch and fall back to the first-page MoreChannelView at
     * the end.
     */
    @Override
    public Subview createPage(int page) {
        LoginMode loginMode = LoginMode.fromCode(page);
        switch (loginMode) {
            case LOGIN_WITH_USER:
                // One callback instance serves whichever of the two user-list views is built.
                LoginWithUserView.Callback callback = initLoginWithUserViewCallback();
                // When the scene flags check passes for data.scene, the scene variant is returned
                // instead of the plain LoginWithUserView. Each variant gets a fresh
                // host.createVerifyInfo().
                if (ServerFlags.SceneFlags.check(data.scene)) {
                    LoginWithUserSceneView loginWithUserSceneView = new LoginWithUserSceneView(
                            host.activity,
                            host.createVerifyInfo(),
                            callback
                    );
                    return loginWithUserSceneView;
                }
                LoginWithUserView loginWithUserView = new LoginWithUserView(
                        host.activity,
                        host.createVerifyInfo(),
                        callback
                );
                return loginWithUserView;
            case LOGIN_MOBILE2_VERIFY:
                // Captures the product id and host.accountName as they are when the page is
                // created.
                Mobile2Verify.Params verifyData = new Mobile2Verify.Params(
                        LoginManager.getInstance().getProductId(), host.accountName, false, true
                );
                // Verify status and errors are forwarded only while host.verifyListener is set;
                // otherwise they are dropped.
                return new Mobile2VerifyView(host.activity, verifyData, new Mobile2Verify.Callback() {
                    @Override
                    public void onVerifyStatus(VerifyStatus.Result status) {
                        if (host.verifyListener != null) {
                            host.verifyListener.onVerifyStatus(status);
                        }
                    }

                    @Override
                    public void onVerifyError(String message) {
                        if (host.verifyListener != null) {
                            host.verifyListener.onVerifyError(message);
                        }
                    }

                    @Override
                    public void onSmsCode(int length) {

                    }

                    @Override
                    public void onAccountChanged(String account) {
                        // Account changes from the verify view go to the listener directly, unlike
                        // status and errors, which also need host.verifyListener to be set.
                        listener.onAccountChanged(account);
                    }
                });
            // Second page of the channel list. A null serverLoginInfo gives the config a null
            // channel list instead of failing here.
            case LOGIN_MORE_CHANNEL_SECOND_PAGE: {
                return new MoreChannelView(
                        host.activity,
                        new MoreChannelView.Config(
                                MoreChannelView.Style.LOGIN,
                                data.serverLoginInfo != null ? data.serverLoginInfo.getSecondPageChannelList() : null),
                        new MoreChannelView.Callback() {
                            @Override
                            public void setPageMode(int page) {
                                // A switch to PAGE_MORE goes straight to the listener. Any other
                                // page is handed to host.runIfAgreed, so moving to an actual login
                                // channel depends on that gate.
                                if (MoreChannelView.PAGE_MORE == page) {
                                    listener.setPageMode(page);
                                } else {
                                    host.runIfAgreed(() -> listener.setPageMode(page));
                                }
                            }

                            @Override
                            public void bindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin) {
                                listener.bindPrivacyView(privacyScope, anchor, serverLogin);
                            }
                        }
                );
            }
            // Lists data.channelList through a ChannelAdapter. Messages pass through
            // host.runIfAgreedOptions with the options true, false, null, the same options every
            // gated call in this factory uses.
            case LOGIN_MOBILE_CHANNEL: {
                return new ChannelView(
                        host.activity,
                        new ChannelAdapter(data.channelList),
                        new ChannelView.Callback() {
                            @Override
                            public void showMessage(String message) {
                                host.runIfAgreedOptions(() -> listener.showMessage(message), true, false, null);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public boolean isPrivacyChecked() {
                                return listener.isPrivacyChecked();
                            }

                            @Override
                            public void refreshPage() {
                                listener.refreshPage();
                            }
                        }
                );
            }
            // Built on data.subChannelList. Mobile input is reported to the listener as an account
            // error, and only through the gated call.
            case LOGIN_MOBILE2_CHANNEL: {
                return new NoneUserLoginView(
                        host.activity,
                        new NoneUserLoginParams(data.subChannelList),
                        new NoneUserLoginView.NoneUserLoginCallback() {
                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public void onMobileInput(String account) {
                                host.runIfAgreedOptions(() -> listener.showAccountError(account), true, false, null);
                            }
                        }
                );
            }
            case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                // Preferred-mobile first page over data.channelList. The channel-type flag check
                // is passed into the data as a boolean together with the server login info.
                return new MobileFirstPageView(
                        host.activity,
                        new MobileFirstPageView.Data(
                                data.channelList,
                                ServerFlags.ChannelFlags.check(data.channelType),
                                data.serverLoginInfo
                        ),
                        new MobileFirstPageView.Callback() {
                            @Override
                            public void showAccountError(String error) {
                                host.runIfAgreedOptions(() -> listener.showAccountError(error), true, false, null);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public void setPageMode(int page) {
                                if (MoreChannelView.PAGE_MORE == page) {
                                    listener.setPageMode(page);
                                } else {
                                    host.runIfAgreed(() -> listener.setPageMode(page));
                                }
                            }

                            @Override
                            public void bindChannelView(View channelView, ServerLogin serverLogin) {
                                listener.bindChannelView(channelView, serverLogin);
                            }

                            @Override
                            public boolean isPrivacyChecked() {
                                return listener.isPrivacyChecked();
                            }

                            @Override
                            public void showMessage(String message) {
                                host.runIfAgreedOptions(() -> listener.showMessage(message), true, false, null);
                            }

                            @Override
                            public void unbindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin) {
                                listener.unbindPrivacyView(privacyScope, anchor, serverLogin);
                            }

                            @Override
                            public void refreshPage() {
                                listener.refreshPage();
                            }
                        }
                );
            // Same callback shape as the page above, but built over data.subChannelList. Here
            // isPrivacyChecked always returns false and refreshPage does nothing, so this page
            // never asks the listener for either.
            case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                return new MobileSecondFirstPageView(
                        host.activity,
                        new MobileFirstPageView.Data(
                                data.subChannelList,
                                ServerFlags.ChannelFlags.check(data.channelType),
                                data.serverLoginInfo
                        ),
                        new MobileFirstPageView.Callback() {
                            @Override
                            public void showAccountError(String error) {
                                host.runIfAgreedOptions(() -> listener.showAccountError(error), true, false, null);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public void setPageMode(int page) {
                                if (MoreChannelView.PAGE_MORE == page) {
                                    listener.setPageMode(page);
                                } else {
                                    host.runIfAgreed(() -> listener.setPageMode(page));
                                }
                            }

                            @Override
                            public void bindChannelView(View channelView, ServerLogin serverLogin) {
                                listener.bindChannelView(channelView, serverLogin);
                            }

                            @Override
                            public boolean isPrivacyChecked() {
                                return false;
                            }

                            @Override
                            public void showMessage(String message) {
                                host.runIfAgreedOptions(() -> listener.showMessage(message), true, false, null);
                            }

                            @Override
                            public void unbindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin) {
                                listener.unbindPrivacyView(privacyScope, anchor, serverLogin);
                            }

                            @Override
                            public void refreshPage() {
                            }
                        }
                );
            // Both one-pass modes share one view built from data.pendingVerify. Switching the
            // agree mode goes to the host; every other callback goes to the listener.
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                return new OnePassView(
                        host.activity,
                        data.pendingVerify,
                        new OnePassView.Callback() {
                            @Override
                            public void fillAccount(String account) {
                                listener.fillAccount(account);
                            }

                            @Override
                            public void openServiceRule() {
                                listener.openServiceRule();
                            }

                            @Override
                            public void openPrivacyRule() {
                                listener.openPrivacyRule();
                            }

                            @Override
                            public void setAccountName(String accountName) {
                                listener.setAccountName(accountName);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public void setPrivacyChecked(boolean checked) {
                                listener.setPrivacyChecked(checked);
                            }

                            @Override
                            public void setIconResource(ImageView iv) {
                                listener.setIconResource(iv, 7);
                            }

                            @Override
                            public void onSwitchAgreeMode() {
                                host.switchAgreeMode();
                            }
                        }
                );
            // URS login built with true and data.productId. Every callback forwards to the
            // listener directly, with no gate.
            case LOGIN_URS_CHANNEL:
                return new UrsLoginView(
                        host.activity,
                        new UrsLoginView.Params(true, data.productId),
                        new UrsLoginView.Callback() {
                            @Override
                            public void onBack() {
                                listener.onBack();
                            }

                            @Override
                            public void showDialogWithCallback(String title, String message, UrsLoginView.Verify callback) {
                                listener.showDialogWithCallback(title, message, callback);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }

                            @Override
                            public void clearInput() {
                                listener.clearInput();
                            }
                        }
                );
            // The QR-code view receives null as its second constructor argument.
            case LOGIN_QRCODE_LOGIN:
                return new QrcodeLoginView(
                        host.activity,
                        null,
                        new QrcodeLoginView.Callback() {

                            @Override
                            public void handleLoginResult(QrcodeState.Result result) {
                                listener.handleLoginResult(result);
                            }

                            @Override
                            public void onBackToMoreChannel() {
                                // Going back opens the first channel page with both switch flags
                                // true when the server enables QR codes; otherwise it calls
                                // host.switchAgreeMode. data.serverLoginInfo is read here without
                                // a null check, so it must be set.
                                if (data.serverLoginInfo.qrcodeEnabled) {
                                    host.switchToPage(LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, true);
                                } else {
                                    host.switchAgreeMode();
                                }
                            }

                            @Override
                            public boolean isGoBackVisible() {
                                // Reports false when the host has no go-back view, so a missing
                                // view counts as hidden.
                                return host.goBackView != null && host.goBackView.getVisibility() == View.VISIBLE;
                            }

                            @Override
                            public void onPageShown() {
                                listener.onPageShown();
                            }
                        }
                );
            case LOGIN_DOUYIN:
                // The first flag is true when no auth is needed or douyin.mobileBound is true; the
                // second is true only when both hold. For example, auth not needed gives (true,
                // false), needed and bound gives (true, true), and needed but unbound gives
                // (false, false). When auth is not needed, mobileBound is never read.
                DouyinLoginView douyinLoginView = new DouyinLoginView(host.activity,
                        new DouyinLoginView.DouyinLoginParams(
                                !data.isAuthNeeded() || data.serverLoginInfo.douyin.mobileBound,
                                data.isAuthNeeded() && data.serverLoginInfo.douyin.mobileBound),
                        new DouyinLoginView.DouyinLoginCallback() {
                            @Override
                            public void onOtherLogin() {
                                // While the listener reports SMS login, the other-login action is
                                // ignored; otherwise host.showDouyinOrRecommend handles it.
                                if (listener.isSmsLogin()) {
                                    return;
                                }
                                host.showDouyinOrRecommend();
                            }

                            @Override
                            public void onMobileLogin() {
                                // Mobile login only hides the keyboard, and only once the gate
                                // runs it.
                                host.runIfAgreed(() -> listener.hideKeyboard());
                            }

                            @Override
                            public void onLogin() {
                                // Login asks the listener to switch page only when
                                // host.runIfAgreed runs it.
                                host.runIfAgreed(() -> listener.setPageMode(21));
                            }
                        });
                return douyinLoginView;
            case LOGIN_DOUYIN_MIGRATE:
                // Copies the manager's current account list into an array when the page is
                // created, so later changes to the list do not alter this array.
                AccountList.Account[] accounts = (AccountList.Account[]) LoginManager.getInstance().getAccountInfo().accounts
                        .toArray(new AccountList.Account[0]);
                DouyinMigrateLoginView.MigrateAccountsData accountsData = new DouyinMigrateLoginView
                        .MigrateAccountsData(accounts);
                DouyinMigrateLoginView douyinMigrateLoginView = new DouyinMigrateLoginView(host.activity, accountsData,
                        new DouyinMigrateLoginView.DouyinMigrateLoginCallback() {
                            @Override
                            public void onOtherLoginClick() {
                                if (listener.isSmsLogin()) {
                                    return;
                                }
                                // Other-login leaves this page as a back press on the host, not by
                                // picking a specific page.
                                host.onBackPressed();
                            }

                            @Override
                            public void onMigrateConfirm() {
                                // The fixed result "douyin" is delivered only after agreement, and
                                // is dropped if migrateListener is unset.
                                host.runIfAgreed(() -> {
                                    if (host.migrateListener != null) {
                                        host.migrateListener.onResult("douyin");
                                    }
                                });
                            }

                            @Override
                            public void onPrivacyRuleClick(String rule) {
                                // The clicked rule string is passed unchanged to
                                // listener.setAccountName.
                                listener.setAccountName(rule);
                            }

                            @Override
                            public void onAccountChanged(String account) {
                                listener.onAccountChanged(account);
                            }
                        });
                return douyinMigrateLoginView;
            case LOGIN_DOUYIN_CLOUD:
                // Cloud login takes only whether auth is not needed. Other-login opens the host's
                // channel page, and login only hides the keyboard after the gate.
                DouyinCloudLoginView cloudLoginView = new DouyinCloudLoginView(host.activity,
                        new DouyinCloudLoginView.CloudLoginParams(!data.isAuthNeeded()),
                        new DouyinCloudLoginView.CloudLoginCallback() {
                            @Override
                            public void onOtherLogin() {
                                if (listener.isSmsLogin()) {
                                    return;
                                }
                                host.showChannelPage();
                            }

                            @Override
                            public void onLogin() {
                                host.runIfAgreed(() -> listener.hideKeyboard());
                            }
                        });
                return cloudLoginView;
            case LOGIN_DOUYIN_CLOUD_MIGRATE:
                // Takes the same array copy of the account list as the migrate case, here to build
                // the cloud-migrate account data.
                AccountList.Account[] cloudAccounts = (AccountList.Account[]) LoginManager.getInstance().getAccountInfo().accounts
                        .toArray(new AccountList.Account[0]);
                DouyinCloudMigrateView.AccountsData cloudAccountsData = new DouyinCloudMigrateView.AccountsData(cloudAccounts);
                DouyinCloudMigrateView cloudMigrateView = new DouyinCloudMigrateView(host.activity, cloudAccountsData, new DouyinCloudMigrateView.DouyinCloudMigrateCallback() {
                    @Override
                    public void onAccountChosen(MigrateInfo.Account account) {
                        // The chosen account's name becomes the migration result after the gated
                        // check. It is dropped if migrateListener is unset.
                        host.runIfAgreedOptions(() -> {
                            if (host.migrateListener != null) {
                                host.migrateListener.onResult(account.name);
                            }
                        }, true, false, null);
                    }

                    @Override
                    public void onPrivacyRuleClick(String rule) {
                        listener.setAccountName(rule);
                    }

                    @Override
                    public void onAccountChanged(String account) {
                        listener.onAccountChanged(account);
                    }

                    @Override
                    public void onOtherLoginClick() {
                        // Same SMS-login guard as the other Douyin pages; otherwise it acts as a
                        // back press.
                        if (listener.isSmsLogin()) {
                            return;
                        }
                        host.onBackPressed();
                    }
                });
                return cloudMigrateView;
            // Mini login mirrors the cloud page, except that a gated login asks the listener to
            // refresh instead of hiding the keyboard.
            case LOGIN_DOUYIN_MINI:
                DouyinMiniLoginView douyinMiniLoginView = new DouyinMiniLoginView(host.activity,
                        new DouyinMiniLoginView.MiniLoginParams(!data.isAuthNeeded()),
                        new DouyinMiniLoginView.MiniLoginCallback() {
                            @Override
                            public void onOtherLogin() {
                                if (listener.isSmsLogin()) {
                                    return;
                                }
                                host.showChannelPage();
                            }

                            @Override
                            public void onLogin() {
                                host.runIfAgreed(() -> listener.onRefresh());
                            }
                        });
                return douyinMiniLoginView;
            default:
                break;
        }
        // Fallback first channel page, built from serverLoginInfo.getChannelList(), or from null
        // when the info is absent. Its page switching follows the same PAGE_MORE rule as the
        // second page.
        return new MoreChannelView(
                host.activity,
                new MoreChannelView.Config(
                        MoreChannelView.Style.LOGIN,
                        data.serverLoginInfo != null ? data.serverLoginInfo.getChannelList() : null
                ),
                new MoreChannelView.Callback() {
                    @Override
                    public void setPageMode(int page) {
                        if (MoreChannelView.PAGE_MORE == page) {
                            listener.setPageMode(page);
                        } else {
                            host.runIfAgreed(() -> listener.setPageMode(page));
                        }
                    }

                    @Override
                    public void bindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin) {
                        listener.bindPrivacyView(privacyScope, anchor, serverLogin);
                    }
                }
        );
    }

    /**
     * Builds the callback shared by both user-list views. Everything forwards to the listener
     * except other-login, which is ignored during SMS login and otherwise returns the host to its
     * first page.
     */
    private LoginWithUserView.Callback initLoginWithUserViewCallback() {
        return new LoginWithUserView.Callback() {
            @Override
            public void setIconResource(ImageView iv, int loginChannel) {
                listener.setIconResource(iv, loginChannel);
            }

            @Override
            public void removeUser(UserRecord user) {
                listener.removeUser(user);
            }

            @Override
            public void onOtherLogin() {
                if (listener.isSmsLogin()) {
                    return;
                }
                host.showFirstPage();
            }

            @Override
            public void onUserSelected(UserRecord user) {
                listener.onUserSelected(user);
            }

            @Override
            public void showDialog(String title, String text, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener, boolean autoDismiss) {
                listener.showDialog(title, text, positiveListener, negative, negativeListener, autoDismiss);
            }
        };
    }
}
