package com.netease.mcount.server;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }

    public static ServerException withMessage(String message) {
        return new ServerException(message);
    }

    /** A ServerException is passed on as it is; anything else becomes its cause. */
    public static ServerException wrap(Exception e) {
        return e instanceof ServerException ? (ServerException) e : new ServerException(e);
    }
}
