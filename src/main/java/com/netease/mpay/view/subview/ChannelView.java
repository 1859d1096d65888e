/*
 * The mobile channel page. A MobileEditor takes its history list from the ChannelAdapter's
 * accounts and reports picked numbers through onAccountChanged. The login button checks the host's
 * privacy box and the typed number, then hands the number over and asks the host to refresh. The
 * editor exists only after bind, so onPause checks it for null.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.MobileEditor;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.ArrayList;

/**
 * The mobile channel page: a mobile number (with the numbers used before) and a login button
 * that hands the number to the page once the privacy box is ticked.
 */
public class ChannelView extends Subview {

    /**
     * Host hooks beyond SubviewCallback: the state of the privacy box, and a page refresh once a
     * number is accepted.
     */
    public interface Callback extends SubviewCallback {
        boolean isPrivacyChecked();

        void refreshPage();
    }

    private MobileEditor editor;

    public ChannelView(Activity activity, ChannelAdapter adapter, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_channel), adapter, callback);
    }

    @Override
    void bind() {
        final Callback cb = (Callback) callback;
        // Through setPageVisible the editor shows or hides this subview's whole root. The history
        // list is read from the adapter each time it is asked for.
        editor = new MobileEditor(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), null, true) {
            @Override
            public void setPageVisible(boolean show) {
                rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public ArrayList getHistoryAccounts() {
                return ((ChannelAdapter) data).accounts;
            }

            @Override
            public String getHint() {
                return PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void onAccountSelected(String account) {
                cb.onAccountChanged(account);
            }

            @Override
            public void onEdit() {
            }
        };
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                String mobile = editor.getInput();
                // The privacy check runs first. So an unticked box with an empty number shows only
                // the agree-rule message, not the input-mobile hint.
                if (!cb.isPrivacyChecked()) {
                    cb.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
                } else if (mobile.isEmpty()) {
                    cb.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile));
                } else {
                    cb.onAccountChanged(mobile);
                    cb.refreshPage();
                }
            }
        });
    }

    @Override
    public void onPause() {
        if (editor != null) {
            editor.onPause();
        }
    }
}
