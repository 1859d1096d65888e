package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

/**
 * Base of the one-pass (carrier) login pages.
 */
public abstract class OnePassSubview extends Subview {

    /**
     * What the carrier's pre-check gave: the token, the carrier (channel id), the product and the
     * login flag.
     */
    public static class OnePassInfo {
        public final String token;
        public final String channelId;
        public final String productId;
        public final int loginFlag;

        public OnePassInfo(String token, String channelId, String productId, int loginFlag) {
            this.token = token;
            this.channelId = channelId;
            this.productId = productId;
            this.loginFlag = loginFlag;
        }
    }

    public OnePassSubview(Activity activity, View rootView, OnePassInfo info, SubviewCallback callback) {
        super(activity, rootView, info, callback);
    }
}
