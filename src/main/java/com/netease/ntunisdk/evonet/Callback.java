package com.netease.ntunisdk.evonet;

/**
 * Result callback of an asynchronous step.
 */
public interface Callback<T> {
    void onFinish(T result);
}
