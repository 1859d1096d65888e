// Stand-in for the relocated copy of Glide the SDK ships (com.netease.glide): hands on to Glide 4 (com.bumptech.glide).
package com.netease.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }
}
