/*
 * Reads the match answer's "data" object one field at a time using opt getters. A missing key
 * therefore leaves false, 0 or an empty string instead of throwing. LoopUploadViewModel.match
 * creates it from the server's answer.
 */
package com.netease.gl.glidentify.bean;

import org.json.JSONObject;

/** The identity server's match answer. */
public class ServerVerifyResult {

    public boolean valid;
    public boolean adult;
    public boolean actionEnable;
    public String msg;
    public int errCode;
    private String actionContent;
    private String actionUrl;

    /**
     * The caller must pass a non-null object. LoopUploadViewModel.match makes sure of this by
     * checking the type first.
     */
    public static ServerVerifyResult fromJson(JSONObject json) {
        ServerVerifyResult result = new ServerVerifyResult();
        result.valid = json.optBoolean("valid");
        result.adult = json.optBoolean("adult");
        result.actionEnable = json.optBoolean("action_enable");
        result.msg = json.optString("msg");
        result.errCode = json.optInt("err_code");
        result.actionContent = json.optString("action_content");
        result.actionUrl = json.optString("action_url");
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getActionContent() {
        return actionContent;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
