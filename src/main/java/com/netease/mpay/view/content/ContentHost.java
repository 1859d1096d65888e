/*
 * Shows a content view for an activity either at once or later. show binds the data immediately
 * when FeatureSupport allows it, and otherwise stores the data as pending until a later resume
 * finds the condition met. Subclasses build the view in createContent and fill it in bindContent,
 * and release drops both the view and any pending data.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.FeatureSupport;
import com.netease.mpay.MpayConfig;

public abstract class ContentHost {
    private BaseContentView content;
    private PendingContent pending;

    /**
     * 不满足显示条件时先缓存数据，待 resume 时再显示
     */
    public void show(Activity activity, MpayConfig appInfo, Object data) {
        if (activity == null) {
            return;
        }

        if (FeatureSupport.canShowContent(activity, appInfo)) {
            showPending(data);
        } else {
            // Only the latest data is kept, so a second deferred show replaces the earlier pending
            // data.
            pending = new PendingContent(data);
        }
    }

    public void release() {
        if (content != null) {
            content.release();
            content = null;
        }
        pending = null;
    }

    public synchronized void resume(Activity activity, MpayConfig appInfo) {
        if (pending != null && FeatureSupport.canShowContent(activity, appInfo)) {
            showPending(pending.data);
        }
    }

    public boolean isShowing(Class cls) {
        return content != null && content.getClass().equals(cls);
    }

    private void showPending(Object data) {
        // Pending is cleared first, so a later resume will not bind the same data again.
        pending = null;
        // The view is created and shown only once; later calls just bind new data to the same
        // view.
        if (content == null) {
            content = createContent();
            content.show();
        }
        bindContent(content, data);
    }


    public abstract BaseContentView createContent();

    public abstract void bindContent(BaseContentView content, Object data);

    private class PendingContent {
        Object data;

        PendingContent(Object data) {
            this.data = data;
        }
    }
}
