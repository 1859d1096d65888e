/*
 * Hosts a mobile login screen whose body is one of two subviews, chosen by an integer type. Both
 * subviews are built from the same params: the account plus the mobile and token from the login
 * response. bindContent switches to the type given in the response and starts that subview's
 * countdown. Each subview reports back through a callback that remembers its own type. On a login
 * result or an error code, that callback stops its type's countdown and then forwards the event to
 * the Mobile2LoginListener with the type attached.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.view.subview.Mobile2LoginSubview;
import com.netease.mpay.view.subview.MobileSmsLoginSubview;
import com.netease.mpay.view.subview.OtherMobileSmsSubview;
import com.netease.mpay.view.subview.OtherMobileVcodeSubview;
import com.netease.mpay.view.subview.Subview;
import com.netease.mpay.view.subview.SubviewSwitcher;
import com.netease.mpay.widget.style.ContentStyle;

public class Mobile2LoginContent extends BaseContentView {

    /**
     * Its constructor reads data, so it can only be built after the super constructor has run,
     * which field initialization guarantees.
     */
    private final Mobile2LoginSwitcher subviews = new Mobile2LoginSwitcher();

    public Mobile2LoginContent(Activity activity, Mobile2LoginParams data, Mobile2LoginListener callback, ContentStyle style) {
        super(activity, data, callback, R.layout.netease_mpay__mobile2_login, style);
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(true);
        // The countdown is started after the switch so it applies to the subview for that type; if
        // the lookup gives anything other than a Mobile2LoginSubview, nothing starts.
        subviews.switchTo(((Mobile2LoginParams) data).loginInfo.loginType);
        subviews.startCountdown(((Mobile2LoginParams) data).loginInfo.loginType);
    }

    public void showSubview(int type) {
        subviews.switchTo(type);
    }

    /**
     * Only the countdown of that type's subview is stopped; the switcher does not move away from
     * it.
     */
    public void hideSubview(int type) {
        subviews.stopCountdown(type);
    }

    public interface Mobile2LoginListener extends ContentListener {
        void onFailure(int nextSubview);

        void onMobileEntered(int originSubview, String s);

        void onLoginResult(int originSubview, MobileSmsLoginSubview.LoginResult loginResult);
    }

    public static class Mobile2LoginParams {
        MobileLoginResponse loginInfo;
        String account;

        public Mobile2LoginParams(String account, MobileLoginResponse loginInfo) {
            this.account = account;
            this.loginInfo = loginInfo;
        }
    }

    private class Mobile2LoginSwitcher extends SubviewSwitcher {
        Mobile2LoginSubview.Params params;

        private Mobile2LoginSwitcher() {
            params = new Mobile2LoginSubview.Params(((Mobile2LoginParams) data).account,
                    ((Mobile2LoginParams) data).loginInfo.mobile, ((Mobile2LoginParams) data).loginInfo.token);
        }

        @Override
        protected String subviewTag(int type) {
            // Types 1 and 2 have fixed tags; any other type gets a null tag.
            switch (type) {
                case 1:
                    return "other_mobile_sms";
                case 2:
                    return "other_mobile_vcode";
            }
            return null;
        }

        @Override
        public Subview createSubview(int type) {
            // Type 2 builds OtherMobileVcodeSubview, and every other type falls back to
            // OtherMobileSmsSubview, so an unknown type still gets a subview even though its tag
            // is null.
            switch (type) {
                case 2:
                    return new OtherMobileVcodeSubview(activity, params, new Mobile2SubviewCallback(type));

                default:
                    return new OtherMobileSmsSubview(activity, params, new Mobile2SubviewCallback(type));
            }
        }

        private void startCountdown(int type) {
            Subview subview = getSubview(type);
            // instanceof is also false for null, so a type with no subview yet is a no-op.
            if (subview instanceof Mobile2LoginSubview) {
                ((Mobile2LoginSubview) subview).startCountdown();
            }
        }

        private void stopCountdown(int type) {
            Subview subview = getSubview(type);
            if (subview instanceof Mobile2LoginSubview) {
                ((Mobile2LoginSubview) subview).stopCountdown();
            }
        }
    }

    private class Mobile2SubviewCallback implements Mobile2LoginSubview.Callback {
        /**
         * The subview type this callback belongs to, attached to forwarded events so the listener
         * knows which subview reported.
         */
        private final int type;

        private Mobile2SubviewCallback(int type) {
            this.type = type;
        }

        @Override
        public void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult) {
            if (subviews != null) {
                // The countdown is halted before forwarding, so the listener runs with this
                // subview's timer already stopped.
                subviews.stopCountdown(type);
            }
            ((Mobile2LoginListener) callback).onLoginResult(type, loginResult);
        }

        @Override
        public void showToast(String errMsg) {
            ((Mobile2LoginListener) callback).showToast(errMsg);
        }

        @Override
        public void onErrorCode(int errorCode) {
            // An error code ends the countdown just as a login result does, and is then passed to
            // onFailure as its argument.
            if (subviews != null) {
                subviews.stopCountdown(type);
            }
            ((Mobile2LoginListener) callback).onFailure(errorCode);
        }

        @Override
        public void onMobileEntered(String mobile) {
            ((Mobile2LoginListener) callback).onMobileEntered(type, mobile);
        }
    }
}
