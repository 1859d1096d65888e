// Stand-in for the key-app authorisation SDK's result callback.
package com.netease.gl.authsdk.auth;

import android.content.Intent;

import java.util.List;

public interface AuthOrderlyClearCallback {
    void onSuccess();

    void onError(List<ErrorResult> errors);

    void onCancel();

    /** Several key apps can authorise: one intent each, to start with AuthHelper.login. */
    void onChoose(List<Intent> intents);
}
