package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A real-name record from the server: the identity, the contacts, whether it is verified (and
 * adult), and the face check's token when one was used.
 */
public class RealnameResponse {
    public final String name;
    public final String idCard;
    public final String mobile;
    public final String email;
    public final boolean verified;
    public final boolean adult;
    public final String faceToken;

    public RealnameResponse(JSONObject json) {
        name = json.optString("name", null);
        idCard = json.optString("id_card", null);
        mobile = json.optString("mobile", null);
        email = json.optString("email", null);
        verified = json.optBoolean("verified");
        adult = json.optBoolean("adult");
        faceToken = json.optString("face_token", null);
    }
}
