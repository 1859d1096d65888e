/*
 * Sets the password of a mobile account, held as the subview's data. The OK button checks that the
 * password is not empty and that both fields match. It then posts the mobile and password to the
 * set-password call, tells the host the mobile on success, and shows the server's message on
 * failure.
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
 * Sets the password of a mobile account (typed twice).
 */
public class MobileSetPasswordSubview extends Subview {

    public interface Callback extends SubviewCallback {
        void onPasswordSet(String mobile);

        void showToast(String errMsg);
    }

    public MobileSetPasswordSubview(Activity activity, String mobile, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_set_pass), mobile, callback);
    }

    @Override
    void bind() {
        final String mobile = (String) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(mobile);
        // Both fields are read only when the button is clicked, so any edits made before the click
        // count.
        final EditText password = rootView.findViewById(R.id.netease_mpay__password);
        final EditText again = rootView.findViewById(R.id.netease_mpay__password_again);
        rootView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                String pwd = password.getText().toString();
                // The empty check comes before the match check, so two empty fields give the
                // input-password message.
                if (pwd.isEmpty()) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__input_password));
                    return;
                }
                // Compared untrimmed and case-sensitively with String.equals. For example, "abc"
                // against "abc " fails here.
                if (!pwd.equals(again.getText().toString())) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__password_mismatch));
                    return;
                }
                new LoginApiTask(activity, "mobile/set_password", new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The reply body is not read; success alone is enough to report the
                        // mobile.
                        cb.onPasswordSet(mobile);
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                }).param("mobile", mobile).param("password", pwd).showProgress().execute();
            }
        });
    }
}
