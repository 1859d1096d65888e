/*
 * Shows a scan-code login screen whose layout and subview both depend on whether the params hold a
 * valid user according to UserChecker. The constructor picks the with-user or none-user layout,
 * and bindContent repeats the same check to create the matching subview. The two stay in step as
 * long as data.user does not change in between. The listener extends both subview callbacks, so
 * either branch can cast it.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.UserChecker;
import com.netease.mpay.storage.module.LogoutInfo;
import com.netease.mpay.storage.module.UserInfo;
import com.netease.mpay.view.subview.ScanCodeLoginNoneUserSubview;
import com.netease.mpay.view.subview.ScanCodeLoginWithUserSubview;
import com.netease.mpay.widget.style.ContentStyle;

public class ScanCodeLoginContent extends BaseContentView {

    public ScanCodeLoginContent(Activity activity, ScanCodeLoginParams data, ScanCodeLoginListener callback, ContentStyle style) {
        super(activity, data, callback, UserChecker.isValidUser(data.user) ? R.layout.netease_mpay__login_scancode_login_with_user : R.layout.netease_mpay__login_scancode_login_none_user, style);
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(false);
        if (UserChecker.isValidUser(((ScanCodeLoginParams) data).user)) {
            new ScanCodeLoginWithUserSubview(activity, (ScanCodeLoginWithUserSubview.Params) data,
                    (ScanCodeLoginWithUserSubview.Callback) callback).show();
        } else {
            // The none-user subview gets null params; only the callback is passed.
            new ScanCodeLoginNoneUserSubview(activity, null, (ScanCodeLoginNoneUserSubview.Callback) callback).show();
        }
    }

    public interface ScanCodeLoginListener extends ContentListener, ScanCodeLoginWithUserSubview.Callback, ScanCodeLoginNoneUserSubview.Callback {
    }

    public static class ScanCodeLoginParams extends ScanCodeLoginWithUserSubview.Params {

        public ScanCodeLoginParams(LogoutInfo logoutParams, UserInfo userTuple, String deviceFingerprint, boolean sensitive) {
            super(logoutParams, userTuple, deviceFingerprint, sensitive);
        }
    }
}
