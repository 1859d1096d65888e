/*
 * Successful credentials result; CredentialsIntentData hands its authCode to the callback under
 * key "code".
 */
package com.netease.mpay.intent;

public class CredentialsSuccess {
    public final String authCode;

    public CredentialsSuccess(String authCode) {
        this.authCode = authCode;
    }
}
