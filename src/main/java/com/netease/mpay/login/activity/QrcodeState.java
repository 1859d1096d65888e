package com.netease.mpay.login.activity;

/**
 * States of a QR code shown for login: waiting, scanned, confirmed or expired.
 */
public class QrcodeState {
    public static final int WAITING = 0;
    public static final int SCANNED = 1;
    public static final int CONFIRMED = 2;
    public static final int EXPIRED = 3;

    /**
     * The login a confirmed QR code gives.
     */
    public static class Result extends LoginActivityHelper.LoginResult {
        public Result(String account, String token) {
            super(account, 17, token);
        }
    }
}
