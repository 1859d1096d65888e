/*
 * Collects a URS account on the channel page and passes it on without a server call. On a tap, the
 * trimmed account goes to onAccountChanged. If Params.confirm is false, the page moves on at once
 * through onBack. Otherwise a dialog titled with the account asks first: confirming calls onBack,
 * and cancelling empties the field and calls clearInput.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * The URS (mail account) channel page: the account is handed to the page, which, once the user
 * confirms (when asked), goes on to the URS login step through onBack.
 */
public class UrsLoginView extends Subview {

    /**
     * confirm chooses whether a dialog must be accepted before the page moves on.
     */
    public static class Params {
        final boolean confirm;
        final String productId;

        public Params(boolean confirm, String productId) {
            this.confirm = confirm;
            this.productId = productId;
        }
    }

    public interface Verify extends DialogSubview.Callback {
    }

    public interface Callback extends SubviewCallback {
        void onBack();

        void showDialogWithCallback(String title, String message, Verify callback);

        void clearInput();
    }

    public UrsLoginView(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs), params, callback);
    }

    @Override
    void bind() {
        final Callback cb = (Callback) callback;
        final EditText account = rootView.findViewById(R.id.netease_mpay__urs_account);
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                String urs = account.getText().toString().trim();
                if (urs.isEmpty()) {
                    cb.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__urs_input_account));
                    return;
                }
                // The account is reported before the confirm check, so the holder has it even when
                // the dialog is later cancelled.
                cb.onAccountChanged(urs);
                // data is read at click time, not when bind() ran, so a replaced data object takes
                // effect without rebinding.
                if (!((Params) data).confirm) {
                    cb.onBack();
                    return;
                }
                cb.showDialogWithCallback(urs, PluginHelper.getText(activity, R.string.netease_mpay__urs_login_confirm), new Verify() {
                    @Override
                    public void onConfirm() {
                        cb.onBack();
                    }

                    @Override
                    public void onCancel() {
                        account.setText("");
                        cb.clearInput();
                    }
                });
            }
        });
    }
}
