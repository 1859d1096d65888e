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

    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * True when the subview handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void refresh() {
        bind();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void release() {
        onDestroy();
        hide();
    }

    /**
     * A blocking subview keeps the page from going back.
     */
    public boolean isBlocking() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }
}
