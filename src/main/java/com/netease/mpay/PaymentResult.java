/*
 * Possible outcomes of a payment, one constant for each outcome.
 */
package com.netease.mpay;

public enum PaymentResult {
    SUCCESS,
    PAY_CHANNEL_ERROR,
    USER_LOGOUT
}
