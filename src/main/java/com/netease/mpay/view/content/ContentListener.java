package com.netease.mpay.view.content;

/**
 * What a content page tells its host.
 */
public interface ContentListener {
    void onClose();

    void onGoBack();

    void showToast(String message);

    void onCancel();
}
