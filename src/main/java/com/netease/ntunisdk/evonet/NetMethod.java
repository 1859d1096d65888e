package com.netease.ntunisdk.evonet;

/**
 * HTTP methods a request may use; value is the name sent on the wire.
 */
public enum NetMethod {
    GET("GET"),
    POST("POST");

    public final String value;

    NetMethod(String value) {
        this.value = value;
    }
}
