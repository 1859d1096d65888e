/*
 * Drives one verify page: bind() fills the mobile box from Params, then wires two debounced
 * buttons that read the box at click time. The send button passes the typed number to an
 * SmsCountdown tied to that same button. The confirm button posts the number, the typed code and
 * the stored number to the server. On success the countdown is stopped before the Callback hears
 * of it, and every problem reaches the user through Callback.showToast.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * Verifies a mobile by SMS code; with forceReBind the user must bind a new mobile (typed here)
 * instead.
 */
public class MobileVerifySubview extends Subview {

    /**
     * Set once by the caller; mobile is the number already on the account and is sent as
     * old_mobile even in rebind mode.
     */
    public static class Params {
        final String mobile;
        final boolean forceReBind;

        public Params(String mobile, boolean forceReBind) {
            this.mobile = mobile;
            this.forceReBind = forceReBind;
        }
    }

    public interface Callback extends SubviewCallback {
        void onVerified(String mobile);

        void showToast(String errMsg);
    }

    public MobileVerifySubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_verify), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        final EditText mobileInput = rootView.findViewById(R.id.netease_mpay__mobile_input);
        // In rebind mode the box starts empty and editable; otherwise it shows the stored number
        // and is locked, so only that number can be verified.
        mobileInput.setText(params.forceReBind ? "" : params.mobile);
        mobileInput.setEnabled(params.forceReBind);
        final EditText code = rootView.findViewById(R.id.netease_mpay__sms_code);
        final SmsCountdown countdown = new SmsCountdown(activity, (TextView) rootView.findViewById(R.id.netease_mpay__send_sms));
        rootView.findViewById(R.id.netease_mpay__send_sms).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Read and trimmed on each click, so edits made after bind are used; a blank box
                // stops here with a toast.
                String mobile = mobileInput.getText().toString().trim();
                if (mobile.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile));
                    return;
                }
                countdown.send("verify", mobile, cb::showToast);
            }
        });
        rootView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                final String mobile = mobileInput.getText().toString().trim();
                String sms = code.getText().toString().trim();
                // Either field blank gives the same code prompt, even when the missing one is the
                // mobile.
                if (mobile.isEmpty() || sms.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_sms_code));
                    return;
                }
                new LoginApiTask(activity, "mobile/verify", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        countdown.stop();
                        // The trimmed number captured at click time is handed on, which in rebind
                        // mode differs from Params.mobile.
                        cb.onVerified(mobile);
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                }).param("mobile", mobile).param("sms_code", sms).param("old_mobile", params.mobile).showProgress().execute();
            }
        });
    }
}
