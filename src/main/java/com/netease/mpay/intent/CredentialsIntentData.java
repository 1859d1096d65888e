/*
 * Page input for a credentials request that carries a GetCredentialsCallback; returnResult turns
 * the page's result into that callback's success or failure.
 */
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;

import java.util.HashMap;

public class CredentialsIntentData extends IntentData {
    public GetCredentialsCallback callback;

    public CredentialsIntentData(LaunchParams params, GetCredentialsCallback callback) {
        super(params);
        this.callback = callback;
    }

    public CredentialsIntentData(Intent intent) {
        super(intent);
        // Only an object of this type stored under the intent's key gives back a callback;
        // otherwise callback stays null and onResult does nothing.
        if (source instanceof CredentialsIntentData) {
            callback = ((CredentialsIntentData) source).callback;
        }
    }

    @Override
    protected void onResult(Object result) {
        if (callback == null) {
            return;
        }
        // A success becomes a map with the single entry "code"; a null result or any other object
        // reports AUTH_FAILED.
        if (result instanceof CredentialsSuccess) {
            HashMap<String, String> map = new HashMap<>();
            map.put("code", ((CredentialsSuccess) result).authCode);
            callback.onSuccess(map);
        } else {
            callback.onFail(GetCredentialsErrCode.AUTH_FAILED);
        }
    }
}
