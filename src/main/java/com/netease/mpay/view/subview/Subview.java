package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

/**
 * A part of a content page's layout (its root view), shown one at a time by a SubviewSwitcher;
 * bind() fills it each time it is shown.
 */
public abstract class Subview {
    protected final Activity activity;
    protected final View rootView;
    protected Object data;
    protected final SubviewCallback callback;

    public Subview(Activity activity, View rootView, Object data, SubviewCallback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.data = data;
        this.callback = callback;
    }

    abstract void bind();

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        bind();
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void release() {
        hide();
    }
}
