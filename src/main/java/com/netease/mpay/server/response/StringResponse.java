/*
 * Wraps one string taken from a server answer, such as a token or a URL.
 */
package com.netease.mpay.server.response;

public class StringResponse {
    public final String value;

    public StringResponse(String value) {
        this.value = value;
    }
}
