package com.netease.mpay.task.core;

/**
 * Result of a server task, delivered on the main thread. A failure goes to onFailure, which hands
 * on to onError, so a callback overrides whichever of the two it uses.
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    default void onFailure(TaskError error, String errorMsg) {
        onError(error, errorMsg);
    }

    default void onError(TaskError error, String errorMsg) {
    }

    class TaskError {
        public enum Type {
            NONE,
            NETWORK,
            SERVER,
            LOGOUT,
            RELAUNCH
        }

        public final Type type;
        public final int code;
        public final String message;
        /**
         * The value a task returns when it ends without error (type NONE).
         */
        public final String data;

        public TaskError(Type type, int code, String message, String data) {
            this.type = type;
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public static TaskError none(String data) {
            return new TaskError(Type.NONE, 0, null, data);
        }

        public boolean isNone() {
            return type == Type.NONE;
        }

        public boolean shouldRelaunch() {
            return type == Type.RELAUNCH;
        }

        @Override
        public String toString() {
            return type + "(" + code + ")";
        }
    }
}
