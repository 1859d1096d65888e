// Stand-in for the renamed copy of Glide the web view module ships: hands on to Glide.
package com.netease.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }
}
