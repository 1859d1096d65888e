package com.netease.mpay.view.subview;

import android.app.Activity;

/**
 * First page when the other-mobile channel (14) is preferred: the number starts the other-mobile
 * login through showAccountError, which the page gates itself.
 */
public class MobileSecondFirstPageView extends MobileFirstPageView {
    public MobileSecondFirstPageView(Activity activity, MobileFirstPageView.Data data, MobileFirstPageView.Callback callback) {
        super(activity, data, callback);
    }

    @Override
    protected void submit(String mobile) {
        callback.onAccountChanged(mobile);
        ((Callback) callback).showAccountError(mobile);
    }
}
