/*
 * Shows a single-button login page. bind() fills the tip with the game name, loads the game icon
 * and wires the login button to onLogin. When CloudLoginParams.showOtherLogin is set, it also
 * shows an other-login link that calls onOtherLogin. The data and callback given to the
 * constructor are cast back to their concrete types inside bind().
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

public class DouyinCloudLoginView extends Subview {

    public static class CloudLoginParams {
        /**
         * Set by the caller. False both hides the other-login link and adds extra top margin to
         * the tip.
         */
        boolean showOtherLogin;

        public CloudLoginParams(boolean showOtherLogin) {
            this.showOtherLogin = showOtherLogin;
        }
    }

    public interface CloudLoginCallback extends SubviewCallback {
        void onOtherLogin();
        void onLogin();
    }

    public DouyinCloudLoginView(Activity activity, CloudLoginParams data, CloudLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud), data, callback);
    }

    @Override
    void bind() {
        TextView tipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        String appName = GameInfo.getGameName(activity);
        tipText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__douyin_cloud_login_tip, appName));
        // The tip gets space_10 more pixels of top margin only when the other-login link is
        // hidden; the changed params are set back on the view.
        if (!((CloudLoginParams) data).showOtherLogin) {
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
                ((CloudLoginCallback) callback).onLogin();
            }
        }.debounce());

        View loginOther = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The link's visibility and its listener are set together, so when the link is hidden this
        // bind() attaches no handler to it.
        if (((CloudLoginParams) data).showOtherLogin) {
            loginOther.setVisibility(View.VISIBLE);
            loginOther.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    ((CloudLoginCallback) callback).onOtherLogin();
                }
            });
        } else {
            loginOther.setVisibility(View.GONE);
        }
    }
}
