package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * Status of a payment order: "status" is 1 paid, 2 refused by the pay channel, other still open.
 */
public class OrderQueryResponse {
    public final int status;
    public final String errorMessage;

    public OrderQueryResponse(JSONObject json) {
        status = json.optInt("status");
        errorMessage = json.optString("message", null);
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isChannelError() {
        return status == 2;
    }
}
