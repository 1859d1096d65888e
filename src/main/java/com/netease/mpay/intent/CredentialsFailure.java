/*
 * Empty result type; like any result other than CredentialsSuccess, it makes CredentialsIntentData
 * report AUTH_FAILED.
 */
package com.netease.mpay.intent;

public class CredentialsFailure {
}
