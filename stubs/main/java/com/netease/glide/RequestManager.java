// Stand-in for the relocated Glide RequestManager: hands on to com.bumptech.glide.RequestManager.
package com.netease.glide;

import android.view.View;

import com.netease.glide.request.target.CustomTarget;

import java.io.File;

public class RequestManager {
    private final com.bumptech.glide.RequestManager manager;

    RequestManager(com.bumptech.glide.RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder load(File file) {
        return new RequestBuilder(manager.load(file));
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(manager.load(resourceId));
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(manager.load(url));
    }

    public void clear(CustomTarget<?> target) {
        manager.clear(target);
    }

    public void clear(View view) {
        manager.clear(view);
    }
}
