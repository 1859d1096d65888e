/*
 * bind() fills the message line from Params and wires the page's buttons to the Callback. Submit
 * reads both boxes at click time, refuses blanks with a toast, and otherwise hands the name and ID
 * number to onVerifyInput with a listener. On success onIdCardEntered gets the ID number and the
 * result's verified flag; on failure the error is toasted. The Alipay button is shown only where
 * FeatureSupport allows it and calls onSwitchAccount, the web button calls onContactService, and
 * cancel is hidden when the page is forced.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.FeatureSupport;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.ArrayList;

/**
 * Entry of the real name and ID number. Once the server accepts them the content moves on to the
 * confirm subview; the Alipay check and the web real-name page are the other ways.
 */
public class RealnameInputSubview extends Subview {
    public static class Params {
        /**
         * Forced: the page can't be left without a real name.
         */
        final boolean forced;
        final boolean isVerified;
        /**
         * The message shown above the form.
         */
        final String message;
        /**
         * Kept as a raw ArrayList; its element type is not fixed by this class.
         */
        final ArrayList idRegions;
        final boolean isOnline;

        public Params(boolean forced, boolean isVerified, String message, ArrayList idRegions, boolean isOnline) {
            this.forced = forced;
            this.isVerified = isVerified;
            this.message = message;
            this.idRegions = idRegions;
            this.isOnline = isOnline;
        }
    }

    public interface Callback extends SubviewCallback {
        void onCancel();

        void showToast(String message);

        void onVerifyInput(String realname, String idNum, String verifyToken, RealnameVerifyTask.Listener listener);

        void onIdCardEntered(String idCard, boolean verified);

        void onContactService();

        void onSwitchAccount();
    }

    public RealnameInputSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_input), params, callback);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        TextView message = rootView.findViewById(R.id.netease_mpay__realname_message);
        message.setText(params.message);
        // A null or empty message hides the line.
        message.setVisibility(TextUtils.isEmpty(params.message) ? View.GONE : View.VISIBLE);
        final EditText nameInput = rootView.findViewById(R.id.netease_mpay__realname_name);
        final EditText idInput = rootView.findViewById(R.id.netease_mpay__realname_id_num);
        // The listener reads the boxes found at bind; a rebind finds them again and replaces this
        // listener.
        rootView.findViewById(R.id.netease_mpay__realname_submit).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                final String realname = nameInput.getText().toString().trim();
                final String idNum = idInput.getText().toString().trim();
                // Both values are trimmed, so input of spaces alone counts as empty.
                if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(idNum)) {
                    cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__realname_input_empty));
                    return;
                }
                // An empty string goes as the verify token.
                cb.onVerifyInput(realname, idNum, "", new RealnameVerifyTask.Listener() {
                    @Override
                    public void onSuccess(RealnameResponse result) {
                        // The trimmed ID number from this click is passed on with the server's
                        // verified flag; the name is not.
                        cb.onIdCardEntered(idNum, result.verified);
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.showToast(errorMsg);
                    }
                });
            }
        });
        View alipay = rootView.findViewById(R.id.netease_mpay__realname_alipay);
        // Hidden unless FeatureSupport reports Alipay support; when shown, its click goes to
        // onSwitchAccount.
        alipay.setVisibility(FeatureSupport.isAlipaySupported() ? View.VISIBLE : View.GONE);
        alipay.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onSwitchAccount();
            }
        });
        rootView.findViewById(R.id.netease_mpay__realname_web).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onContactService();
            }
        });
        View cancel = rootView.findViewById(R.id.netease_mpay__realname_cancel);
        // A forced page hides cancel, so the Callback's onCancel cannot be reached from here.
        cancel.setVisibility(params.forced ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onCancel();
            }
        });
    }
}
