/*
 * Shows a login page with one login button and an optional second link. bind() fills the tip with
 * the game name, loads the icon, wires the button to onLogin and shows the link only when
 * showOtherLogin is set. DouyinLoginParams.mobileLogin decides both the link's label and whether a
 * tap calls onMobileLogin or onOtherLogin.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.GameInfo;

public class DouyinLoginView extends Subview {

    public static class DouyinLoginParams {
        boolean showOtherLogin;
        /**
         * Only matters when showOtherLogin is true. It switches the link between the mobile-login
         * text and callback and the other-accounts ones.
         */
        boolean mobileLogin;

        public DouyinLoginParams(boolean showOtherLogin, boolean mobileLogin) {
            this.showOtherLogin = showOtherLogin;
            this.mobileLogin = mobileLogin;
        }
    }

    public interface DouyinLoginCallback extends SubviewCallback {
        void onOtherLogin();
        void onMobileLogin();
        void onLogin();
    }

    public DouyinLoginView(Activity activity, DouyinLoginParams data, DouyinLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin), data, callback);
    }

    @Override
    void bind() {
        TextView tipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        String appName = GameInfo.getGameName(activity);
        tipText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__douyin_login_tip, appName));
        // Hiding the link adds space_10 pixels to the tip's top margin; the params are set back so
        // the layout picks up the change.
        if (!((DouyinLoginParams) data).showOtherLogin) {
            LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
            tipLayoutParams.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_10);
            tipText.setLayoutParams(tipLayoutParams);
        }

        ImageView iconView = rootView.findViewById(R.id.netease_mpay__game_icon);
        GameIconLoader.load(activity, iconView, 0.2f);
        Button login = rootView.findViewById(R.id.netease_mpay__login);
        login.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((DouyinLoginCallback) callback).onLogin();
            }
        }.debounce());

        TextView loginOther = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (((DouyinLoginParams) data).showOtherLogin) {
            loginOther.setVisibility(View.VISIBLE);
            // With mobileLogin true the link shows the confirm_login_mobile text; otherwise it
            // shows login_with_other_accounts.
            loginOther.setText(PluginHelper.getText(activity, ((DouyinLoginParams) data).mobileLogin ? R.string.netease_mpay__confirm_login_mobile : R.string.netease_mpay__login_with_other_accounts));
            loginOther.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    // mobileLogin is read again at tap time from the same data object that chose
                    // the label, so the label and the action match.
                    if (((DouyinLoginParams) data).mobileLogin) {
                        ((DouyinLoginCallback) callback).onMobileLogin();
                    } else {
                        ((DouyinLoginCallback) callback).onOtherLogin();
                    }
                }
            });
        } else {
            // When the link is hidden, this bind() attaches no listener to it.
            loginOther.setVisibility(View.GONE);
        }
    }
}
