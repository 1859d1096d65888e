package com.netease.mpay.server.response;

/**
 * Answer naming the account related to a mobile: its token for the related login.
 */
public class MobileRelatedLoginResponse {
    public String mobile;
    public String token;

    public MobileRelatedLoginResponse(String mobile, String token) {
        this.mobile = mobile;
        this.token = token;
    }
}
