/*
 * Runs the SMS step of a URS login. bind() shows the account, ties the send button to an
 * SmsCountdown with the urs_login scene, and on login posts the entered code and the account to
 * urs/sms behind a progress indicator. Success stops the countdown and passes a LoginResult parsed
 * from the response up through onLoginResult. Send and login errors both reach the user through
 * showToast. The data object held by Subview is the account string itself.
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
 * The SMS step of a URS login: a code to the account's mobile finishes the login.
 */
public class UrsLoginSmsSubview extends Subview {

    public interface Callback extends SubviewCallback {
        void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult);

        void showToast(String errMsg);
    }

    public UrsLoginSmsSubview(Activity activity, String urs, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__urs_login_sms), urs, callback);
    }

    @Override
    void bind() {
        // data is the account the constructor received as a String. Any other type here would
        // throw ClassCastException.
        final String urs = (String) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(urs);
        final EditText code = rootView.findViewById(R.id.netease_mpay__sms_code);
        // The countdown gets the send button so it can disable it and rewrite its label during the
        // 60-second wait.
        final SmsCountdown countdown = new SmsCountdown(activity, (TextView) rootView.findViewById(R.id.netease_mpay__send_sms));
        rootView.findViewById(R.id.netease_mpay__send_sms).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                countdown.send("urs_login", urs, cb::showToast);
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                String sms = code.getText().toString().trim();
                // The code is trimmed first, so input of only spaces counts as empty and makes no
                // request.
                if (sms.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_sms_code));
                    return;
                }
                new LoginApiTask(activity, "urs/sms", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        countdown.stop();
                        cb.onLoginResult(MobileSmsLoginSubview.LoginResult.parse(result, urs, 2));
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                }).param("urs", urs).param("sms_code", sms).showProgress().execute();
            }
        });
    }
}
