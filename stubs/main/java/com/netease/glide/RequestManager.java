// Stand-in for the renamed copy of Glide's RequestManager: hands on to Glide's.
package com.netease.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.netease.glide.request.target.CustomTarget;

import java.io.File;

public class RequestManager {
    private final com.bumptech.glide.RequestManager manager;

    RequestManager(com.bumptech.glide.RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder<Drawable> load(String url) {
        return manager.load(url);
    }

    public RequestBuilder<Drawable> load(File file) {
        return manager.load(file);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return manager.load(resourceId);
    }

    public void clear(CustomTarget<?> target) {
        manager.clear(target);
    }

    public void clear(View view) {
        manager.clear(view);
    }
}
