/*
 * Receives either the parsed response or a failure code and message.
 */
package com.netease.ntunisdk.h5payment.task;

/**
 * 服务端接口结果，在主线程回调
 */
public interface ServerApiCallback<T> {
    void onSuccess(T resp);

    void onFailure(int code, String msg);
}
