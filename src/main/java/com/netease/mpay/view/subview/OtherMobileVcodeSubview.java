/*
 * Second other-mobile step: unlike the SMS step, the number comes from an input box, returned by
 * mobile() and reported to the Callback before the base countdown starts.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.widget.EditText;

import com.netease.mpay.R;

/**
 * Other-mobile step 2: the user types a mobile of their own, which gets a verification code.
 */
public class OtherMobileVcodeSubview extends Mobile2LoginSubview {
    private EditText mobileInput;

    public OtherMobileVcodeSubview(Activity activity, Params params, Callback callback) {
        super(activity, R.id.netease_mpay__other_mobile_vcode, params, callback);
    }

    @Override
    protected String kind() {
        return "vcode";
    }

    @Override
    protected String mobile() {
        // Null until bind has found the box.
        return mobileInput == null ? null : mobileInput.getText().toString().trim();
    }

    @Override
    public void startCountdown() {
        String mobile = mobile();
        // A blank or missing number is not reported, but the base countdown still starts.
        if (mobile != null && !mobile.isEmpty()) {
            ((Callback) callback).onMobileEntered(mobile);
        }
        super.startCountdown();
    }

    @Override
    void bind() {
        mobileInput = rootView.findViewById(R.id.netease_mpay__mobile_input);
        super.bind();
    }
}
