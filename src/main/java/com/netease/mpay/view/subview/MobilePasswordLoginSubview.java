/*
 * Mobile login by password for one account, held as the subview's data. The login button posts the
 * mobile and password to the mobile login call. A type-7 LoginResult goes straight to
 * LoginActivityHelper.deliver rather than to the callback, and errors show as ErrorDialog toasts.
 * The other buttons only report to the host: switch to SMS with the account, use another account,
 * and password help.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.ErrorDialog;

import org.json.JSONObject;

/**
 * Mobile login by password; the result goes to the open login page (LoginActivityHelper),
 * errors show as a toast.
 */
public class MobilePasswordLoginSubview extends Subview {

    /**
     * Hooks for leaving the page; the login result itself does not pass through them.
     */
    public interface Callback extends SubviewCallback {
        void onOtherLogin();

        void onSwitchToSms(String account);

        void onPasswordHelp();
    }

    public MobilePasswordLoginSubview(Activity activity, String account, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_pwd_login), account, callback);
    }

    @Override
    void bind() {
        final String account = (String) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(account);
        final EditText password = rootView.findViewById(R.id.netease_mpay__password);
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Not trimmed, so a password of spaces is sent as typed.
                String pwd = password.getText().toString();
                if (pwd.isEmpty()) {
                    // Shown through a new ErrorDialog rather than the host callback, so the host
                    // is not told about the empty password.
                    new ErrorDialog(activity).showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_password), 0, 0);
                    return;
                }
                new LoginApiTask(activity, "mobile", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // An account in the reply replaces the typed one. The token, next and
                        // related values come from the reply too.
                        LoginActivityHelper.deliver(MobileSmsLoginSubview.LoginResult.parse(result, account, 7));
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        new ErrorDialog(activity).showToast(errorMsg, 0, 0);
                    }
                }).param("mobile", account).param("password", pwd).showProgress().execute();
            }
        });
        rootView.findViewById(R.id.netease_mpay__switch_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // The host gets the same account string that this page shows.
                cb.onSwitchToSms(account);
            }
        });
        // Reported with no data; the host decides what opens next.
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onOtherLogin();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_help).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onPasswordHelp();
            }
        });
    }
}
