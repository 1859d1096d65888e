/*
 * Hosts a mobile-number login screen that switches between an SMS subview (type 0) and a password
 * subview (type 1). bindContent picks the starting subview from smsMode and starts the SMS
 * countdown only in SMS mode. Both subviews are built from the account in MobileLoginParams and
 * forward their events through anonymous callbacks to the MobileLoginListener. Those callbacks
 * never switch subviews themselves; showSmsLogin and showPwdLogin do that when called, and
 * resetLogin stops the SMS countdown.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobilePasswordLoginSubview;
import com.netease.mpay.view.subview.MobileSmsLoginSubview;
import com.netease.mpay.view.subview.Subview;
import com.netease.mpay.view.subview.SubviewSwitcher;
import com.netease.mpay.widget.style.ContentStyle;

public class MobileLoginContent extends BaseContentView {

    private MobileLoginSwitcher subviews;

    public MobileLoginContent(Activity activity, MobileLoginParams data, MobileLoginListener callback, ContentStyle style) {
        super(activity, data, callback, R.layout.netease_mpay__mobile_login, style);
        subviews = new MobileLoginSwitcher();
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(true);
        if (((MobileLoginParams) data).smsMode) {
            // The countdown starts after switching to type 0, which is the subview startCountdown
            // looks up.
            subviews.switchTo(0);
            subviews.startCountdown();
        } else {
            // Password mode starts no countdown.
            subviews.switchTo(1);
        }
    }

    private class MobileLoginSwitcher extends SubviewSwitcher {

        @Override
        protected String subviewTag(int type) {
            // Tags exist for the two types; any other type gets null.
            switch (type) {
                case 0:
                    return "mobile_sms_login";
                case 1:
                    return "mobile_pwd_login";
            }
            return null;
        }

        @Override
        public Subview createSubview(int type) {

            // Type 1 builds the password subview from the account alone; every other type,
            // including 0, builds the SMS subview from the account and autoLogin.
            switch (type) {
                case 1:
                    return new MobilePasswordLoginSubview(activity, ((MobileLoginParams) data).account, new MobilePasswordLoginSubview.Callback() {
                        @Override
                        public void onOtherLogin() {
                            ((MobileLoginListener) callback).onOtherLogin();
                        }

                        @Override
                        public void onSwitchToSms(String account) {
                            ((MobileLoginListener) callback).onSwitchToSms(account);
                        }

                        @Override
                        public void onPasswordHelp() {
                            ((MobileLoginListener) callback).onPasswordHelp();
                        }
                    });
                default:
                    // Each callback method passes its arguments straight to the listener and
                    // changes no state in this content.
                    return new MobileSmsLoginSubview(activity, new MobileSmsLoginSubview.Params(((MobileLoginParams) data).account, ((MobileLoginParams) data).autoLogin), new MobileSmsLoginSubview.Callback() {
                        @Override
                        public void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult) {
                            ((MobileLoginListener) callback).onLoginResult(loginResult);
                        }

                        @Override
                        public void onSwitchToPassword(String account) {
                            ((MobileLoginListener) callback).onSwitchToPassword(account);
                        }

                        @Override
                        public void onOtherLogin() {
                            ((MobileLoginListener) callback).onOtherLogin();
                        }

                        @Override
                        public void showToast(String errMsg) {
                            ((MobileLoginListener) callback).showToast(errMsg);
                        }

                        @Override
                        public void onSmsHelp() {
                            ((MobileLoginListener) callback).onSmsHelp();
                        }
                    });
            }
        }

        private void startCountdown() {
            Subview subview = getSubview(0);
            // Always looks up type 0, so it only affects the SMS subview, and does nothing if that
            // lookup gives null or another type.
            if (subview != null && subview instanceof MobileSmsLoginSubview) {
                ((MobileSmsLoginSubview) subview).startCountdown();
            }
        }

        private void stopCountdown() {
            // Uses the same type-0 lookup as startCountdown and is reached through resetLogin.
            Subview subview = getSubview(0);
            if (subview != null && subview instanceof MobileSmsLoginSubview) {
                ((MobileSmsLoginSubview) subview).stopCountdown();
            }
        }
    }

    public static class MobileLoginParams {
        /**
         * true starts on the SMS subview with its countdown running; false starts on the password
         * subview.
         */
        boolean smsMode;
        /**
         * Used only in the SMS subview's params.
         */
        boolean autoLogin;
        String account;

        public MobileLoginParams(boolean smsMode, boolean autoLogin, String account) {
            this.smsMode = smsMode;
            this.autoLogin = autoLogin;
            this.account = account;
        }
    }

    public interface MobileLoginListener extends ContentListener {
        void onOtherLogin();

        /**
         * Receives the account string that the SMS subview passes to onSwitchToPassword.
         */
        void onSwitchToPassword(String unencryptedMobile);

        void onSwitchToSms(String account);

        void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult);

        void onSmsHelp();

        void onPasswordHelp();
    }

    public void resetLogin() {
        // Only stops the SMS countdown; the subview currently shown stays.
        subviews.stopCountdown();
    }

    public void showPwdLogin() {
        subviews.switchTo(1);
    }

    public void showSmsLogin() {
        subviews.switchTo(0);
    }
}
