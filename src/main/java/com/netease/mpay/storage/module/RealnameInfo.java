/*
 * Holds a user's stored real-name state and turns it into a JSON string and back for LocalStorage.
 * encode and decode use the same six snake_case keys, so a field renamed in one must be renamed in
 * the other, or it comes back as its default.
 */
package com.netease.mpay.storage.module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's real-name state as the login left it: how the user logged in, the login token, and
 * whether the identity is authenticated and adult.
 */
public class RealnameInfo {
    public int loginType;
    public String account;
    public String token;
    public boolean authed;
    public boolean adult;
    /**
     * LocalStorage.RealnameStore.save overwrites this just before encoding, replacing whatever the
     * caller set.
     */
    public String accountKey;

    public RealnameInfo(int loginType, String account, String token, String accountKey) {
        this.loginType = loginType;
        this.account = account;
        this.token = token;
        this.accountKey = accountKey;
    }

    public String encode() {
        try {
            return new JSONObject().put("login_type", loginType).put("account", account).put("token", token)
                    .put("authed", authed).put("adult", adult).put("account_key", accountKey).toString();
        } catch (JSONException e) {
            // A JSON failure gives null rather than a partial record.
            return null;
        }
    }

    public static RealnameInfo decode(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // Missing keys fall back to 0, null or false, so a partial record still decodes.
            RealnameInfo info = new RealnameInfo(json.optInt("login_type"), json.optString("account", null),
                    json.optString("token", null), json.optString("account_key", null));
            info.authed = json.optBoolean("authed");
            info.adult = json.optBoolean("adult");
            return info;
        } catch (JSONException e) {
            // Text that is not JSON reads as no record, the same as a missing entry.
            return null;
        }
    }
}
