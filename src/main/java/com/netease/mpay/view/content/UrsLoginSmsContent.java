/*
 * Shows an SMS step for Urs login: the urs string is stored as data and, with the listener acting
 * as UrsLoginSmsSubview.Callback, passed to a UrsLoginSmsSubview that bindContent creates and
 * shows, with no bindGoBackButton call.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.UrsLoginSmsSubview;
import com.netease.mpay.widget.style.ContentStyle;

public class UrsLoginSmsContent extends BaseContentView {

    public UrsLoginSmsContent(Activity activity, String urs, UrsLoginSmsListener callback, ContentStyle style) {
        super(activity, urs, callback, R.layout.netease_mpay__login_urs_login_sms, style);
    }

    @Override
    protected void bindContent() {
        new UrsLoginSmsSubview(activity, (String) data, (UrsLoginSmsSubview.Callback) callback).show();
    }

    public interface UrsLoginSmsListener extends ContentListener, UrsLoginSmsSubview.Callback {
    }

}
