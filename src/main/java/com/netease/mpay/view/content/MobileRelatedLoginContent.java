/*
 * Shows a mobile-related login screen by handing everything to a single MobileRelatedLoginSubview.
 * The params object also serves as the subview's params, and the listener also serves as the
 * subview's callback. Both types extend the subview's own types, which is why bindContent can cast
 * them directly.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.MobileRelatedLoginResponse;
import com.netease.mpay.view.subview.MobileRelatedLoginSubview;
import com.netease.mpay.widget.style.ContentStyle;

public class MobileRelatedLoginContent extends BaseContentView {

    public MobileRelatedLoginContent(Activity activity, MobileRelatedLoginParams data, MobileRelatedLoginListener callback, ContentStyle style) {
        super(activity, data, callback, R.layout.netease_mpay__mobile_related_login2, style);
    }

    @Override
    protected void bindContent() {
        // Both casts rely on the constructor's parameter types; the subview is shown at once and
        // no reference to it is kept.
        MobileRelatedLoginSubview.create(activity, (MobileRelatedLoginSubview.Params) data,
                (MobileRelatedLoginSubview.Callback) callback).show();
    }

    public interface MobileRelatedLoginListener extends ContentListener, MobileRelatedLoginSubview.Callback {
    }

    public static class MobileRelatedLoginParams extends MobileRelatedLoginSubview.Params {
        public MobileRelatedLoginParams(String maskedMobile, boolean needFillSmsCode, MobileRelatedLoginResponse extraInfo) {
            super(maskedMobile, needFillSmsCode, extraInfo);
        }
    }
}
