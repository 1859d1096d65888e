/*
 * Maps task failures to the integer error codes the game receives.
 */
package com.netease.mpay;

import com.netease.mpay.task.core.TaskCallback;

public class MpayApi {
    public static class ErrorCode {
        public static final int NETWORK_ERROR = 2;
        public static final int SERVER_ERROR = 5;
        public static final int USER_LOGOUT = 3;

        /**
         * A task error as the error code reported to the game.
         */
        public static int convertErrCode(TaskCallback.TaskError err) {
            if (err == null) {
                return SERVER_ERROR;
            }
            // Network failures give 2 and logouts give 3; a null error and every other type give
            // 5.
            switch (err.type) {
                case NETWORK:
                    return NETWORK_ERROR;
                case LOGOUT:
                    return USER_LOGOUT;
                default:
                    return SERVER_ERROR;
            }
        }
    }
}
