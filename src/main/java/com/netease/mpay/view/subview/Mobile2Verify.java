package com.netease.mpay.view.subview;

/**
 * Input and callback of the other-mobile verification page.
 */
public class Mobile2Verify {
    public static class Params {
        final String productId;
        final String account;
        final boolean showAccount;
        final boolean autoQuery;

        public Params(String productId, String account, boolean showAccount, boolean autoQuery) {
            this.productId = productId;
            this.account = account;
            this.showAccount = showAccount;
            this.autoQuery = autoQuery;
        }
    }

    public interface Callback extends SubviewCallback {
        void onVerifyStatus(VerifyStatus.Result status);

        void onVerifyError(String message);

        /**
         * The server sent an SMS code of this length to finish the verification.
         */
        void onSmsCode(int length);
    }
}
