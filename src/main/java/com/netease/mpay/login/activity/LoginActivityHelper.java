package com.netease.mpay.login.activity;

/**
 * Hands a login result from a login subview to the login page that is open.
 */
public class LoginActivityHelper {
    private static Receiver receiver;

    public interface Receiver {
        void handleLoginResult(LoginResult result);
    }

    public static void setReceiver(Receiver r) {
        receiver = r;
    }

    public static void deliver(LoginResult result) {
        if (receiver != null) {
            receiver.handleLoginResult(result);
        }
    }

    /**
     * A finished login: the account, its login channel and the server's token.
     */
    public static class LoginResult {
        public final String account;
        public final int loginType;
        public final String token;

        public LoginResult(String account, int loginType, String token) {
            this.account = account;
            this.loginType = loginType;
            this.token = token;
        }
    }
}
