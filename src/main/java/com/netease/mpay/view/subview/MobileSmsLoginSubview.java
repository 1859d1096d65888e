/*
 * Mobile login by SMS code. bind shows the account and creates an SmsCountdown that sends
 * mobile_login codes to it. Both the login button and, when autoLogin is set, a field that reaches
 * CODE_LENGTH characters call login. login posts the mobile and the trimmed code to the mobile
 * login call, stops the countdown on success and hands a type-7 LoginResult to the host. onDestroy
 * also stops the countdown.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * Mobile login by SMS code: the code is sent when the countdown starts; with autoLogin a full
 * 6-digit code logs in without the button.
 */
public class MobileSmsLoginSubview extends Subview {
    /**
     * Length that triggers autoLogin; the login button accepts a non-empty code of any length.
     */
    static final int CODE_LENGTH = 6;

    /**
     * account is the mobile that is shown, sent the code, and passed as the mobile parameter.
     */
    public static class Params {
        final String account;
        final boolean autoLogin;

        public Params(String account, boolean autoLogin) {
            this.account = account;
            this.autoLogin = autoLogin;
        }
    }

    /**
     * A mobile login's result; next names a step the server still asks for ("related",
     * "set_password", "verify") or is empty, related the related account's token.
     */
    public static class LoginResult extends LoginActivityHelper.LoginResult {
        public final String next;
        public final String related;

        public LoginResult(String account, int loginType, String token, String next, String related) {
            super(account, loginType, token);
            this.next = next;
            this.related = related;
        }

        /**
         * Builds a result from a reply using optString's fallbacks: the account defaults to the
         * one passed in, and token, next and related default to empty strings. For example, a
         * reply holding only token "t", parsed with account "a", gives account "a" and next "".
         */
        static LoginResult parse(JSONObject json, String account, int loginType) {
            return new LoginResult(json.optString("account", account), loginType, json.optString("token"),
                    json.optString("next"), json.optString("related"));
        }
    }

    public interface Callback extends SubviewCallback {
        void onLoginResult(LoginResult loginResult);

        void onSwitchToPassword(String account);

        void onOtherLogin();

        void showToast(String errMsg);

        void onSmsHelp();
    }

    /**
     * Both are set in bind. startCountdown and stopCountdown check countdown for null. login reads
     * code directly, since login is only called from listeners that bind sets up after assigning
     * it.
     */
    private SmsCountdown countdown;
    private EditText code;

    public MobileSmsLoginSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_sms_login), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(params.account);
        code = rootView.findViewById(R.id.netease_mpay__sms_code);
        countdown = new SmsCountdown(activity, (TextView) rootView.findViewById(R.id.netease_mpay__send_sms));
        rootView.findViewById(R.id.netease_mpay__send_sms).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                startCountdown();
            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed length, so any six characters start a login. For example, "
                // 12345" triggers it, and login then sends "12345".
                if (params.autoLogin && s.length() == CODE_LENGTH) {
                    login();
                }
            }
        });
        // This button and the autoLogin watcher both call the same login.
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                login();
            }
        });
        rootView.findViewById(R.id.netease_mpay__switch_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Passes the shown account along with the switch.
                cb.onSwitchToPassword(params.account);
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onOtherLogin();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_help).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onSmsHelp();
            }
        });
    }

    private void login() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        // Trimmed, so whitespace alone shows the input-code message and sends nothing.
        String sms = code.getText().toString().trim();
        if (sms.isEmpty()) {
            cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_sms_code));
            return;
        }
        new LoginApiTask(activity, "mobile", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The countdown stops before the host hears about the result.
                stopCountdown();
                cb.onLoginResult(LoginResult.parse(result, params.account, 7));
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                cb.showToast(errorMsg);
            }
        }).param("mobile", params.account).param("sms_code", sms).showProgress().execute();
    }

    public void startCountdown() {
        final Callback cb = (Callback) callback;
        if (countdown == null) {
            return;
        }
        // Before bind, countdown is null and nothing is sent. The code kind is mobile_login.
        countdown.send("mobile_login", ((Params) data).account, cb::showToast);
    }

    public void stopCountdown() {
        if (countdown != null) {
            countdown.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown when the page is destroyed, whether or not a login happened.
        stopCountdown();
    }
}
