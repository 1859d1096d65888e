/*
 * First other-mobile step: reuses the Mobile2LoginSubview base under its own layout id and kind
 * "sms", adding only a label with the account's mobile.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.widget.TextView;

import com.netease.mpay.R;

/**
 * Other-mobile step 1: an SMS code to the account's mobile.
 */
public class OtherMobileSmsSubview extends Mobile2LoginSubview {
    public OtherMobileSmsSubview(Activity activity, Params params, Callback callback) {
        super(activity, R.id.netease_mpay__other_mobile_sms, params, callback);
    }

    @Override
    protected String kind() {
        return "sms";
    }

    @Override
    void bind() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__login_username)).setText(((Params) data).mobile);
        super.bind();
    }
}
