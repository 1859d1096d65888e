/*
 * Logs in with a stored account. selectedUser picks the current user when it is a stored
 * UserRecord in the list, and otherwise the list's first entry. bind fills in the name and channel
 * icon and wires the login, remove and other-account buttons to the host. setParams only swaps the
 * data; refresh runs bind again so the new params show.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.UserAccount;
import com.netease.mpay.storage.module.UserAccountList;
import com.netease.mpay.storage.module.UserRecord;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * Logs in with a stored account: the current user (or else the latest stored one), with buttons
 * to log in, to remove it, and to use another account.
 */
public class LoginWithUserView extends Subview {

    /**
     * Input of the page. When accounts is null or empty, bind sets nothing.
     */
    public static class Params {
        final UserAccount user;
        final UserAccountList accounts;
        final boolean showOtherLogin;

        public Params(UserAccount user, UserAccountList accounts, boolean showOtherLogin) {
            this.user = user;
            this.accounts = accounts;
            this.showOtherLogin = showOtherLogin;
        }
    }

    public interface Callback extends SubviewCallback {
        void setIconResource(ImageView iv, int loginChannel);

        void removeUser(UserRecord user);

        void onOtherLogin();

        void onUserSelected(UserRecord user);

        void showDialog(String title, String text, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener, boolean autoDismiss);
    }

    public LoginWithUserView(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user), params, callback);
    }

    /**
     * Takes effect on the next bind, for example through refresh.
     */
    public void setParams(Params params) {
        data = params;
    }

    @Override
    public void refresh() {
        bind();
    }

    /**
     * Returns null when there are no stored accounts. The current user is kept only if it is a
     * UserRecord that the list contains, going by equals. Otherwise the first record is shown:
     * with a user missing from a list of two records, the first of the two is used.
     */
    private UserRecord selectedUser() {
        Params params = (Params) data;
        if (params.accounts == null || params.accounts.accounts.isEmpty()) {
            return null;
        }
        if (params.user instanceof UserRecord && params.accounts.accounts.contains(params.user)) {
            return (UserRecord) params.user;
        }
        return (UserRecord) params.accounts.accounts.get(0);
    }

    @Override
    void bind() {
        final UserRecord user = selectedUser();
        final Callback cb = (Callback) callback;
        // With no user, the views keep whatever text and listeners an earlier bind set.
        if (user == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(user.account);
        cb.setIconResource((ImageView) rootView.findViewById(R.id.netease_mpay__login_channel_icon), user.loginChannel);
        // Each listener captures this bind's user. A later bind with new params replaces these
        // listeners with ones for the new user.
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onUserSelected(user);
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_remove).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Asks before removing. The positive button calls removeUser, the cancel button
                // has no listener, and autoDismiss is passed as true.
                cb.showDialog(user.account, PluginHelper.getText(activity, R.string.netease_mpay__remove_user_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cb.removeUser(user);
                            }
                        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), null, true);
            }
        });
        View other = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The other-account button is wired even when it is hidden.
        other.setVisibility(((Params) data).showOtherLogin ? View.VISIBLE : View.GONE);
        other.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onOtherLogin();
            }
        });
    }
}
