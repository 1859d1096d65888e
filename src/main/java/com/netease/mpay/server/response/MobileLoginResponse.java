package com.netease.mpay.server.response;

/**
 * Answer to the start of an other-mobile login: which step follows (1 SMS, 2 verification code),
 * the mobile and the step's token.
 */
public class MobileLoginResponse {
    public int loginType;
    public String mobile;
    public String token;

    public MobileLoginResponse(int loginType, String mobile, String token) {
        this.loginType = loginType;
        this.mobile = mobile;
        this.token = token;
    }
}
