/*
 * One name-value pair; HttpClient form-encodes it and BaseTask copies it into JSON.
 */
package com.netease.mcount.net;

public class NetParam {

    public final String name;
    public final String value;

    public NetParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
