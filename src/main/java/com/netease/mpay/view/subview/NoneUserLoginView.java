/*
 * Shows a mobile-number login page. bind() wraps the mobile field in a MobileEditor fed from
 * NoneUserLoginParams, wires the login button to send the typed number, hides the other-login
 * channel and shows any error message from the params. Picking a history entry and tapping login
 * both end in onMobileInput. onPause and onDestroy pass through to the editor once bind() has
 * created it.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.MobileEditor;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.ArrayList;

public class NoneUserLoginView extends Subview {

    public interface NoneUserLoginCallback extends SubviewCallback {
        void onMobileInput(String mobile);
    }

    /**
     * Created in bind() and null until then, which is why onPause and onDestroy check it.
     */
    protected MobileEditor mobileInput;

    public NoneUserLoginView(Activity activity, NoneUserLoginParams data, NoneUserLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), data, callback);
    }

    /**
     * The flag works inversely for the spacers. True hides both spacers (GONE) and shows the
     * other-login channel; false keeps the spacers' room as INVISIBLE and removes the channel.
     */
    protected void setSpaceVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.GONE);
        }
    }

    @Override
    void bind() {
        mobileInput = new MobileEditor(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), ((NoneUserLoginParams) data).mobile, false) {
            @Override
            public void setPageVisible(boolean show) {
                // Lets the editor hide or show the whole page.
                NoneUserLoginView.this.rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public ArrayList getHistoryAccounts() {
                return ((NoneUserLoginParams) NoneUserLoginView.this.data).accounts;
            }

            @Override
            public String getHint() {
                return PluginHelper.getText(NoneUserLoginView.this.activity, R.string.netease_mpay__login_input_mobile);
            }

            // A chosen history entry is sent straight to onMobileInput without pressing login.
            @Override
            public void onAccountSelected(String account) {
                ((NoneUserLoginCallback) NoneUserLoginView.this.callback).onMobileInput(account);
            }

            @Override
            public void onEdit() {
            }
        };
        DebounceClickListener clickListener = new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((NoneUserLoginCallback) callback).onMobileInput(mobileInput.getInput());
            }
        };
        // The listener installed is the one returned by debounce(), not the original.
        clickListener = clickListener.debounce();
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(clickListener);

        // bind() always starts with the other-login channel hidden and the spacers kept as blank
        // room.
        setSpaceVisible(false);

        // A non-empty error message from the params is shown once on each bind().
        if (!TextUtils.isEmpty(((NoneUserLoginParams) data).errorMessage)) {
            ((NoneUserLoginCallback) callback).showMessage(((NoneUserLoginParams) data).errorMessage);
        }
    }

    @Override
    public void onPause() {
        if (mobileInput != null) {
            mobileInput.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mobileInput != null) {
            mobileInput.onDestroy();
        }
        super.onDestroy();
    }
}
