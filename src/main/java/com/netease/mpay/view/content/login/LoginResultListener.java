/*
 * Callback interface that delivers one string result.
 */
package com.netease.mpay.view.content.login;

public interface LoginResultListener {
    void onResult(String result);
}
