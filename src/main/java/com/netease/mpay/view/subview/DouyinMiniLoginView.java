/*
 * Shows a single-button login page with its own tip string, using the same root view id as
 * DouyinCloudLoginView. bind() fills the tip with the game name, loads the icon and wires the
 * button to onLogin. When showOtherLogin is set, it also shows a link that calls onOtherLogin.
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

public class DouyinMiniLoginView extends Subview {

    public static class MiniLoginParams {
        /**
         * False hides the other-login link and adds extra top margin to the tip.
         */
        boolean showOtherLogin;

        public MiniLoginParams(boolean showOtherLogin) {
            this.showOtherLogin = showOtherLogin;
        }
    }

    public interface MiniLoginCallback extends SubviewCallback {
        void onOtherLogin();
        void onLogin();
    }

    public DouyinMiniLoginView(Activity activity, MiniLoginParams data, MiniLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud), data, callback);
    }

    @Override
    void bind() {
        TextView tipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        String appName = GameInfo.getGameName(activity);
        tipText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__douyin_mini_login_tip, appName));
        // The tip's top margin grows by space_10 pixels only when the link is hidden; setting the
        // params back applies the change.
        if (!((MiniLoginParams) data).showOtherLogin) {
            LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
            tipLayoutParams.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_10);
            tipText.setLayoutParams(tipLayoutParams);
        }

        ImageView iconView = rootView.findViewById(R.id.netease_mpay__game_icon);
        GameIconLoader.load(activity, iconView, 0.2f);
        // The login button is wired whatever the value of showOtherLogin.
        Button login = rootView.findViewById(R.id.netease_mpay__login);
        login.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((MiniLoginCallback) callback).onLogin();
            }
        }.debounce());

        View loginOther = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The link gets a listener only in the visible branch, so when it is hidden this bind()
        // attaches none.
        if (((MiniLoginParams) data).showOtherLogin) {
            loginOther.setVisibility(View.VISIBLE);
            loginOther.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    ((MiniLoginCallback) callback).onOtherLogin();
                }
            });
        } else {
            loginOther.setVisibility(View.GONE);
        }
    }
}
