/*
 * One step of the other-mobile login. bind wires a send button to an SmsCountdown for the step's
 * kind and mobile. It also wires a login button that posts the code, with the step's token, to the
 * mobile2 login call. On success the host gets a LoginResult of type 14; on failure the message is
 * shown and the error code is passed on so the host can pick the next step. Subclasses supply kind
 * and may override mobile.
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
 * One step of the other-mobile login: a code sent to the mobile, typed in and checked with the
 * step's token. A refused code's error code names the step to go on with.
 */
public abstract class Mobile2LoginSubview extends Subview {

    /**
     * account is only the fallback account for the parsed result when the reply has none. token is
     * sent with every code check.
     */
    public static class Params {
        final String account;
        final String mobile;
        final String token;

        public Params(String account, String mobile, String token) {
            this.account = account;
            this.mobile = mobile;
            this.token = token;
        }
    }

    public interface Callback extends SubviewCallback {
        void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult);

        void showToast(String errMsg);

        void onErrorCode(int errorCode);

        void onMobileEntered(String mobile);
    }

    /**
     * Created in bind and null before it; startCountdown and stopCountdown both check for that.
     */
    private SmsCountdown countdown;

    protected Mobile2LoginSubview(Activity activity, int rootId, Params params, Callback callback) {
        super(activity, activity.findViewById(rootId), params, callback);
    }

    /** "sms" or "vcode". */
    protected abstract String kind();

    /** The mobile the code goes to. */
    protected String mobile() {
        return ((Params) data).mobile;
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        final EditText code = rootView.findViewById(R.id.netease_mpay__sms_code);
        countdown = new SmsCountdown(activity, (TextView) rootView.findViewById(R.id.netease_mpay__send_sms));
        rootView.findViewById(R.id.netease_mpay__send_sms).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                startCountdown();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty and no request is sent.
                String sms = code.getText().toString().trim();
                if (sms.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_sms_code));
                    return;
                }
                new LoginApiTask(activity, "mobile2", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // 14 is the login type reported for this flow. An account in the reply
                        // takes precedence over params.account.
                        cb.onLoginResult(MobileSmsLoginSubview.LoginResult.parse(result, params.account, 14));
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                        cb.onErrorCode(error.code);
                    }
                }).param("token", params.token).param("kind", kind()).param("mobile", mobile()).param("code", sms).showProgress().execute();
            }
        });
    }

    public void startCountdown() {
        final Callback cb = (Callback) callback;
        // Sends nothing before bind, or when mobile() is null or empty.
        if (countdown == null || mobile() == null || mobile().isEmpty()) {
            return;
        }
        // Uses mobile() rather than params.mobile, so a subclass override also decides where the
        // code goes.
        countdown.send(kind(), mobile(), cb::showToast);
    }

    public void stopCountdown() {
        if (countdown != null) {
            countdown.stop();
        }
    }
}
