/*
 * Shows a mobile verification screen by passing its params and listener straight to a
 * MobileVerifySubview. MobileVerifyParams and MobileVerifyListener extend the subview's own Params
 * and Callback, so bindContent can cast data and callback to them.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobileVerifySubview;

public class MobileVerifyContent extends BaseContentView {

    public MobileVerifyContent(Activity activity, MobileVerifyParams data, MobileVerifyListener callback) {
        super(activity, data, callback, R.layout.netease_mpay__mobile_verify);
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(false);
        new MobileVerifySubview(activity, (MobileVerifySubview.Params) data, (MobileVerifySubview.Callback) callback).show();
    }

    public interface MobileVerifyListener extends ContentListener, MobileVerifySubview.Callback {
    }

    public static class MobileVerifyParams extends MobileVerifySubview.Params {

        /**
         * forceReBindMobile is only forwarded to the subview's params.
         */
        public MobileVerifyParams(String mobile, boolean forceReBindMobile) {
            super(mobile, forceReBindMobile);
        }
    }

}
