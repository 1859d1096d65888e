/*
 * Holds the game's request for a check. It is filled only through Builder, whose setters write
 * straight into the single instance that build returns. GLIdentifySdk keeps that instance while
 * the check runs. IdentifyActivity sends toJson to the start endpoint, and GLHttpClient reads
 * getToken for every later request.
 */
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game hands to GLIdentifySdk.startIdentify. toJson gives the body of the identity
 * server's start request.
 */
public class IdentifyData {

    /**
     * Must be non-empty, or IdentifyActivity ends the check at once with CODE_NO_TOKEN.
     */
    private String token;
    private String appKey;
    private String account;
    private BusinessType businessType;
    /**
     * Sent as given. Nothing fills it in, so if it is never set it goes out as 0.
     */
    private long timestamp;
    private Source source;
    private JSONObject ext;

    public String getToken() {
        return token;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("app_key", appKey);
        json.put("account", account);
        // Enums go out by their constant name, for example LOGIN. An unset type or source is sent
        // as an empty string rather than JSON null.
        json.put("business_type", businessType == null ? "" : businessType.name());
        json.put("timestamp", timestamp);
        json.put("source", source == null ? "" : source.name());
        // An unset ext is sent as {}, so the body always holds an object here.
        json.put("ext", ext == null ? new JSONObject() : ext);
        return json;
    }

    public static class Builder {
        /**
         * build returns this same object, not a copy, so setters called after build still change
         * the data that was handed out.
         */
        private final IdentifyData data = new IdentifyData();

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setAppKey(String appKey) {
            data.appKey = appKey;
            return this;
        }

        public Builder setAccount(String account) {
            data.account = account;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType) {
            data.businessType = businessType;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            data.timestamp = timestamp;
            return this;
        }

        public Builder setSource(Source source) {
            data.source = source;
            return this;
        }

        public Builder setExt(JSONObject ext) {
            data.ext = ext;
            return this;
        }

        public IdentifyData build() {
            return data;
        }
    }
}
