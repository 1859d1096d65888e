/*
 * Page input for a payment: the order id and a silentQuery flag, carried with the launch params
 * through the intent key.
 */
package com.netease.mpay.intent;

import android.content.Intent;

public class PayIntentParams extends IntentData {
    public String orderId;
    public boolean silentQuery;

    public PayIntentParams(LaunchParams params, String orderId, boolean silentQuery) {
        super(params);
        this.orderId = orderId;
        this.silentQuery = silentQuery;
    }

    public PayIntentParams(Intent intent) {
        super(intent);
        // When the intent names no stored PayIntentParams, orderId stays null and silentQuery
        // stays false.
        if (source instanceof PayIntentParams) {
            orderId = ((PayIntentParams) source).orderId;
            silentQuery = ((PayIntentParams) source).silentQuery;
        }
    }

    public String getUser() {
        return getUid();
    }
}
