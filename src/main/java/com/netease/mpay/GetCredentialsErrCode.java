/*
 * Failure reasons for a credential request; AUTH_FAILED is the only one.
 */
package com.netease.mpay;

public enum GetCredentialsErrCode {
    AUTH_FAILED
}
