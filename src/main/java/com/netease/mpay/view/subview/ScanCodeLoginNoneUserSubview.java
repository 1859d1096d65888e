/*
 * Shows the scan-code page used when no user is logged in and turns its two buttons into
 * callbacks: the login button calls onLoginFirst and the cancel button calls onCancelScan. bind()
 * reads nothing from the params object and re-attaches both listeners each time show() runs it.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * Scan-code login without a logged-in user: asks to log in first (or cancel).
 */
public class ScanCodeLoginNoneUserSubview extends Subview {

    public interface Callback extends SubviewCallback {
        void onLoginFirst();

        void onCancelScan();
    }

    public ScanCodeLoginNoneUserSubview(Activity activity, Object params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__scancode_none_user), params, callback);
    }

    @Override
    void bind() {
        // The cast only works because the constructor accepts only this Callback type. Taps within
        // 500 ms of the last accepted one never reach it.
        final Callback cb = (Callback) callback;
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onLoginFirst();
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
