package com.netease.mpay.view.subview;

/**
 * State of an other-mobile verification as the server reports it.
 */
public class VerifyStatus {
    public static final int PENDING = 0;
    public static final int VERIFIED = 1;
    public static final int FAILED = 2;

    public static class Result {
        public final int status;
        public final String message;

        public Result(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }
}
