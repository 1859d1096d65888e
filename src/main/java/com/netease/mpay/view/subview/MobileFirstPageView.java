/*
 * The mobile-first login page. A MobileEditor takes the number, with its history list from
 * Data.accounts, and a login button passes the raw input to submit. When showChannels is set and a
 * config is given, the page also shows a row of buttons for the other login channels, which the
 * host binds. submit checks the privacy box and the number before handing the number to the host
 * and asking for a refresh; subclasses override submit to start a different flow.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.server.response.ServerLogin;
import com.netease.mpay.view.widget.MobileEditor;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.ArrayList;

/**
 * First page when the mobile channel is preferred: a mobile number with a login button and,
 * when the flag is set, a row with the other channels (bound by the page).
 */
public class MobileFirstPageView extends Subview {

    /**
     * config may be null, and then the channel row is hidden even when showChannels is true.
     */
    public static class Data {
        final ArrayList accounts;
        final boolean showChannels;
        final LoginChannel.ServerConfig config;

        public Data(ArrayList accounts, boolean showChannels, LoginChannel.ServerConfig config) {
            this.accounts = accounts;
            this.showChannels = showChannels;
            this.config = config;
        }
    }

    public interface Callback extends SubviewCallback {
        void showAccountError(String error);

        void setPageMode(int page);

        void bindChannelView(View channelView, ServerLogin serverLogin);

        boolean isPrivacyChecked();

        void unbindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin);

        void refreshPage();
    }

    /**
     * Null until bind; onPause checks for that.
     */
    protected MobileEditor editor;

    public MobileFirstPageView(Activity activity, Data data, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_prefer_mobile), data, callback);
    }

    @Override
    void bind() {
        final Data d = (Data) data;
        editor = new MobileEditor(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), null, true) {
            @Override
            public void setPageVisible(boolean show) {
                rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public ArrayList getHistoryAccounts() {
                return d.accounts;
            }

            @Override
            public String getHint() {
                return PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void onAccountSelected(String account) {
                callback.onAccountChanged(account);
            }

            @Override
            public void onEdit() {
            }
        };
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Subclasses may replace submit, which changes what this button does.
                submit(editor.getInput());
            }
        });
        ViewGroup row = rootView.findViewById(R.id.netease_mpay__other_login_channel);
        // Cleared first, so a second bind does not keep the earlier buttons in the row.
        row.removeAllViews();
        row.setVisibility(d.showChannels && d.config != null ? View.VISIBLE : View.GONE);
        if (d.showChannels && d.config != null) {
            for (ServerLogin channel : d.config.getChannelList()) {
                // Types 7 and 14 are left out of the row. They are the login types that this
                // package's mobile and other-mobile flows report. For example, a config with types
                // 7, 3 and 14 yields one button.
                if (channel.type == 7 || channel.type == 14) {
                    continue;
                }
                // Each button is added to the row before the host binds it, so the host gets a
                // view that is already in the layout.
                Button button = new Button(activity);
                row.addView(button);
                ((Callback) callback).bindChannelView(button, channel);
            }
        }
    }

    /**
     * Mobile (SMS) login: the number goes to the page, which opens the SMS step.
     */
    protected void submit(String mobile) {
        Callback cb = (Callback) callback;
        if (!cb.isPrivacyChecked()) {
            cb.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
        } else if (mobile.isEmpty()) {
            cb.showAccountError(mobile);
        } else {
            cb.onAccountChanged(mobile);
            cb.refreshPage();
        }
    }

    @Override
    public void onPause() {
        if (editor != null) {
            editor.onPause();
        }
    }
}
