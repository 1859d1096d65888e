package com.netease.gl.glidentify.http.result;

/**
 * An identity server answer: the result code and message, and the answer's body ("data") read into
 * T. Code 200 is success.
 */
public class GLResult<T> {

    public static final int CODE_OK = 200;

    private final Result result;
    private final T specific;

    public GLResult(Result result, T specific) {
        this.result = result;
        this.specific = specific;
    }

    public Result getResult() {
        return result;
    }

    public T getSpecific() {
        return specific;
    }

    public boolean isSuccess() {
        return result != null && result.getCode() == CODE_OK;
    }

    public static class Result {
        private final int code;
        private final String msg;

        public Result(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
