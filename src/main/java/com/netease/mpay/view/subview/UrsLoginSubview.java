/*
 * Password step of a URS login. bind() shows or hides the logout tip from Params, pre-fills the
 * account, and on a login tap checks both fields before posting them to the urs endpoint behind a
 * progress indicator. The response decides the next step. A true sms_required flag sends the
 * trimmed account to onSmsRequired. Otherwise a LoginResult parsed from the response goes to
 * onLoginResult. Request failures become toasts.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * URS (mail account) login by password; an account the server guards with SMS goes on to the SMS
 * step. After a logout the page says so.
 */
public class UrsLoginSubview extends Subview {

    /**
     * Set once by the holder. logout only switches the tip on, and urs is the text placed in the
     * account field.
     */
    public static class Params {
        final boolean logout;
        final String urs;

        public Params(boolean logout, String urs) {
            this.logout = logout;
            this.urs = urs;
        }
    }

    public interface Callback extends SubviewCallback {
        void onLoginResult(MobileSmsLoginSubview.LoginResult loginResult);

        void onSmsRequired(String urs);

        void showToast(String errMsg);
    }

    public UrsLoginSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__urs_login), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        rootView.findViewById(R.id.netease_mpay__logout_tip).setVisibility(params.logout ? View.VISIBLE : View.GONE);
        final EditText account = rootView.findViewById(R.id.netease_mpay__urs_account);
        account.setText(params.urs);
        final EditText password = rootView.findViewById(R.id.netease_mpay__password);
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // The account is trimmed but the password is not, so spaces around a password are
                // sent as typed.
                final String urs = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // The account is checked before the password, so with both fields empty only the
                // account prompt shows.
                if (urs.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__urs_input_account));
                    return;
                }
                if (pwd.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_password));
                    return;
                }
                new LoginApiTask(activity, "urs", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // optBoolean gives false when the key is missing, so a response without
                        // sms_required counts as a finished login.
                        if (result.optBoolean("sms_required")) {
                            cb.onSmsRequired(urs);
                        } else {
                            cb.onLoginResult(MobileSmsLoginSubview.LoginResult.parse(result, urs, 2));
                        }
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                }).param("urs", urs).param("password", pwd).showProgress().execute();
            }
        });
    }
}
