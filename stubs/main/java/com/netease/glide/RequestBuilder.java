// Stand-in for the relocated Glide RequestBuilder: hands on to com.bumptech.glide.RequestBuilder.
package com.netease.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.glide.request.target.CustomTarget;

public class RequestBuilder {
    private final com.bumptech.glide.RequestBuilder<Drawable> builder;

    RequestBuilder(com.bumptech.glide.RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public void into(ImageView view) {
        builder.into(view);
    }

    public void into(CustomTarget<Drawable> target) {
        builder.into(target);
    }
}
