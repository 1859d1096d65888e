package com.netease.mpay.view.subview;

/**
 * What a subview tells the content that holds it.
 */
public interface SubviewCallback {
    default void showMessage(String message) {
    }

    default void onAccountChanged(String account) {
    }
}
