package com.netease.mpay.view.subview;

/**
 * What every subview may tell its page.
 */
public interface SubviewCallback {
    default void showMessage(String message) {
    }

    default void onAccountChanged(String account) {
    }
}
