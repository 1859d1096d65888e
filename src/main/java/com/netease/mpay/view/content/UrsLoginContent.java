/*
 * Shows the Urs login screen by passing its params and listener to a UrsLoginSubview, whose Params
 * and Callback types they extend. The back button follows the back-disabled flag from AppRuntime
 * instead of a value from the params.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.runtime.AppRuntime;
import com.netease.mpay.view.subview.UrsLoginSubview;
import com.netease.mpay.widget.style.ContentStyle;

public class UrsLoginContent extends BaseContentView {

    public UrsLoginContent(Activity activity, UrsLoginParams data, UrsLoginListener callback, ContentStyle style) {
        super(activity, data, callback, R.layout.netease_mpay__login_urs_login, style);
    }

    private void refreshUrsState() {
        bindGoBackButton(!AppRuntime.getInstance().isBackDisabled());
    }

    @Override
    protected void bindContent() {
        // Runs before the subview is created and reads AppRuntime again each time bindContent
        // runs.
        refreshUrsState();

        new UrsLoginSubview(activity, (UrsLoginSubview.Params) data, (UrsLoginSubview.Callback) callback).show();
    }

    public interface UrsLoginListener extends ContentListener, UrsLoginSubview.Callback {
    }

    public static class UrsLoginParams extends UrsLoginSubview.Params {

        public UrsLoginParams(boolean logout, String urs) {
            super(logout, urs);
        }
    }
}
