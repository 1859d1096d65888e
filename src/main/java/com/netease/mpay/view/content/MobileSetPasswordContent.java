/*
 * Shows a set-password screen for a mobile number: the mobile string is stored as data and passed,
 * with the listener as callback, to a MobileSetPasswordSubview that bindContent creates and shows.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobileSetPasswordSubview;

public class MobileSetPasswordContent extends BaseContentView {

    public MobileSetPasswordContent(Activity activity, String mobile, MobileSetPasswordListener callback) {
        super(activity, mobile, callback, R.layout.netease_mpay__mobile_set_pass);
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(false);
        new MobileSetPasswordSubview(activity, (String) data, (MobileSetPasswordSubview.Callback) callback).show();
    }

    public interface MobileSetPasswordListener extends ContentListener, MobileSetPasswordSubview.Callback {
    }
}
