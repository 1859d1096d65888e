// Stand-in for the network diagnosis SDK's result callback.
package com.netease.pharos.diagnose;

public interface Callback<T> {
    void onFinish(T result);
}
