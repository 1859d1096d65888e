/*
 * Logs in to the account related to a mobile. bind shows the masked mobile and shows the SMS row
 * only when needFillSmsCode is set. The send button requests related_login codes for the mobile in
 * extraInfo, and the login button posts the token, mobile and code to the related login call. On
 * success the countdown stops and a type-7 LoginResult is reported; on failure the message is
 * shown.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.MobileRelatedLoginResponse;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * Logs in to the account related to a mobile, with an SMS code when the server asks for one.
 */
public class MobileRelatedLoginSubview extends Subview {

    /**
     * maskedMobile is only displayed. The unmasked mobile and the token both come from extraInfo.
     */
    public static class Params {
        final String maskedMobile;
        final boolean needFillSmsCode;
        final MobileRelatedLoginResponse extraInfo;

        public Params(String maskedMobile, boolean needFillSmsCode, MobileRelatedLoginResponse extraInfo) {
            this.maskedMobile = maskedMobile;
            this.needFillSmsCode = needFillSmsCode;
            this.extraInfo = extraInfo;
        }
    }

    public interface Callback extends SubviewCallback {
        void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult);

        void showToast(String errMsg);
    }

    /**
     * Callers get the page as a plain Subview. The constructor is private, so this is the only way
     * to create one.
     */
    public static Subview create(Activity activity, Params params, Callback callback) {
        return new MobileRelatedLoginSubview(activity, params, callback);
    }

    private MobileRelatedLoginSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_related_login), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(params.maskedMobile);
        final EditText code = rootView.findViewById(R.id.netease_mpay__sms_code);
        // Local to bind, so only the listeners created here hold it, and only a successful login
        // stops it.
        final SmsCountdown countdown = new SmsCountdown(activity, (TextView) rootView.findViewById(R.id.netease_mpay__send_sms));
        rootView.findViewById(R.id.netease_mpay__sms_row).setVisibility(params.needFillSmsCode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.netease_mpay__send_sms).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                countdown.send("related_login", params.extraInfo.mobile, cb::showToast);
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                String sms = code.getText().toString().trim();
                // The code is required only when the SMS row is shown; otherwise an empty field is
                // accepted.
                if (params.needFillSmsCode && sms.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_sms_code));
                    return;
                }
                // sms_code is passed as null when no code is needed, so text left in the hidden
                // field is not sent.
                new LoginApiTask(activity, "mobile/related", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        countdown.stop();
                        // The result's fallback account is the unmasked mobile from extraInfo, not
                        // the masked one on screen.
                        cb.onLoginResult(MobileSmsLoginSubview.LoginResult.parse(result, params.extraInfo.mobile, 7));
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                }).param("token", params.extraInfo.token).param("mobile", params.extraInfo.mobile)
                        .param("sms_code", params.needFillSmsCode ? sms : null).showProgress().execute();
            }
        });
    }
}
