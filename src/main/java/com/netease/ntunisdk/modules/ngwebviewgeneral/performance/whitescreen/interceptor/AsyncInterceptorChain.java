/*
 * Runs interceptors one at a time in list order, each one started by proceed. The first finish
 * ends the chain and fires the callback once. Running past the last interceptor delivers the
 * fallback result.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步拦截器链：依次交给各拦截器，第一个给出结果的结束链；都跳过时给出兜底结果
 */
public class AsyncInterceptorChain<Req, Res> {
    public interface Callback<Res> {
        void onResult(Res result);
    }

    private final List<AsyncInterceptor<Req, Res>> interceptors;
    private final Callback<Res> onResult;
    private final Res fallback;
    private Req request;
    private int index;
    private boolean finished;

    public AsyncInterceptorChain(List<? extends AsyncInterceptor<Req, Res>> interceptors, Req request,
                                 Callback<Res> onResult, Res fallback) {
        // Copying the list keeps later changes to the caller's list from shifting the index.
        this.interceptors = new ArrayList<>(interceptors);
        this.request = request;
        this.onResult = onResult;
        this.fallback = fallback;
    }

    public void proceed(Req request) {
        AsyncInterceptor<Req, Res> next;
        // The lock covers only the chain's state; intercept and onResult run outside it, so
        // callbacks never run while the lock is held.
        synchronized (this) {
            if (finished) {
                return;
            }
            // Each proceed may swap in a new request that later steps will see.
            this.request = request;
            // For example, with two interceptors, the third proceed finds index 2 and finishes
            // with the fallback.
            if (index >= interceptors.size()) {
                next = null;
            } else {
                next = interceptors.get(index++);
            }
        }
        if (next == null) {
            finish(fallback);
        } else {
            next.intercept(this);
        }
    }

    public void finish(Res result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            // Setting the flag under the lock means only one of several racing finish calls
            // delivers a result.
            finished = true;
        }
        onResult.onResult(result);
    }

    public synchronized void cancel() {
        // After cancel, later proceed and finish calls do nothing, and no result is ever
        // delivered.
        finished = true;
    }

    public synchronized Req getRequest() {
        return request;
    }
}
