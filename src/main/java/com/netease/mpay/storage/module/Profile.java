package com.netease.mpay.storage.module;

import android.content.SharedPreferences;

/**
 * The game's real-name settings from the server: ID check status (3 = checked), whether the
 * Alipay and face checks are offered, and the page explaining real-name rules.
 */
public class Profile {
    public final int idCheckStatus;
    public final boolean alipayVerifyEnabled;
    public final boolean faceVerifyEnabled;
    public final String realnameExplainUrl;

    public Profile(SharedPreferences prefs) {
        idCheckStatus = prefs.getInt("profile_id_check_status", 0);
        alipayVerifyEnabled = prefs.getBoolean("profile_alipay_verify", false);
        faceVerifyEnabled = prefs.getBoolean("profile_face_verify", false);
        realnameExplainUrl = prefs.getString("profile_realname_explain_url", null);
    }
}
