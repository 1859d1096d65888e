/*
 * Shows how an account's other-mobile verification stands. reload calls mobile2/verify with the
 * product id and account, writes the returned message into the status text and reports the status
 * to the host. When the server gives an SMS code length, it reports that too. bind runs reload
 * once when autoQuery is set, and the refresh button runs it again.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * Asks the server how the other-mobile verification of an account stands and shows it; the
 * refresh button asks again.
 */
public class Mobile2VerifyView extends Subview {

    public Mobile2VerifyView(Activity activity, Mobile2Verify.Params params, Mobile2Verify.Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile2_verify), params, callback);
    }

    @Override
    void bind() {
        Mobile2Verify.Params params = (Mobile2Verify.Params) data;
        TextView account = rootView.findViewById(R.id.netease_mpay__login_username);
        account.setText(params.account);
        // The name is set even when it is hidden.
        account.setVisibility(params.showAccount ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.netease_mpay__verify_refresh).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                reload();
            }
        });
        if (params.autoQuery) {
            reload();
        }
    }

    public void reload() {
        final Mobile2Verify.Params params = (Mobile2Verify.Params) data;
        final Mobile2Verify.Callback cb = (Mobile2Verify.Callback) callback;
        new LoginApiTask(activity, "mobile2/verify", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optInt and optString fall back to 0 and an empty string when the reply lacks the
                // keys.
                VerifyStatus.Result status = new VerifyStatus.Result(result.optInt("status"), result.optString("message"));
                ((TextView) rootView.findViewById(R.id.netease_mpay__verify_status)).setText(status.message);
                cb.onVerifyStatus(status);
                // A missing or zero sms_length skips onSmsCode. For example, sms_length 6 calls
                // onSmsCode(6) after onVerifyStatus.
                if (result.optInt("sms_length") > 0) {
                    cb.onSmsCode(result.optInt("sms_length"));
                }
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                // On failure the status text is left as it was.
                cb.onVerifyError(errorMsg);
            }
        }).param("product_id", params.productId).param("account", params.account).execute();
    }
}
