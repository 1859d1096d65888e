package com.netease.mpay.view.subview;

/**
 * A question a subview asks through the page's dialog.
 */
public class DialogSubview {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
