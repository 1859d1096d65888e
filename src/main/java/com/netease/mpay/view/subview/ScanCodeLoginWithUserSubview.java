/*
 * Fills the scan-code confirmation page from a Params object and reports the user's choice through
 * Callback. bind() shows the account name, switches the sensitive-request warning and the logout
 * tip on or off, then wires the OK and cancel buttons. OK hands back the same user and device
 * fingerprint that came in through Params. show() calls bind() every time, so the page is rebuilt
 * from data each time it appears.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.LogoutInfo;
import com.netease.mpay.storage.module.UserInfo;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * Scan-code login with a logged-in user: confirms that the scanned device logs in as this user
 * (or cancels). A sensitive request shows a warning; a logout message shows when there is one.
 */
public class ScanCodeLoginWithUserSubview extends Subview {

    /**
     * Input for one confirmation, with every field final. logout may be null, but user may not,
     * since bind() reads its account without a check.
     */
    public static class Params {
        public final LogoutInfo logout;
        public final UserInfo user;
        public final String deviceFingerprint;
        public final boolean sensitive;

        public Params(LogoutInfo logout, UserInfo user, String deviceFingerprint, boolean sensitive) {
            this.logout = logout;
            this.user = user;
            this.deviceFingerprint = deviceFingerprint;
            this.sensitive = sensitive;
        }
    }

    public interface Callback extends SubviewCallback {
        void onConfirmScan(UserInfo user, String deviceFingerprint);

        void onCancelScan();
    }

    public ScanCodeLoginWithUserSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__scancode_with_user), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(params.user.account);
        rootView.findViewById(R.id.netease_mpay__scan_sensitive).setVisibility(params.sensitive ? View.VISIBLE : View.GONE);
        TextView logout = rootView.findViewById(R.id.netease_mpay__logout_tip);
        // The tip shows only when both a LogoutInfo and its message exist. A null logout or a null
        // message hides the view and leaves its text unchanged.
        boolean hasLogout = params.logout != null && params.logout.message != null;
        logout.setVisibility(hasLogout ? View.VISIBLE : View.GONE);
        if (hasLogout) {
            logout.setText(params.logout.message);
        }
        rootView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Sends the params captured when bind() ran, so a later change of data reaches
                // this listener only after the next bind.
                cb.onConfirmScan(params.user, params.deviceFingerprint);
            }
        });
        rootView.findViewById(R.id.netease_mpay__cancel).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onCancelScan();
            }
        });
    }
}
