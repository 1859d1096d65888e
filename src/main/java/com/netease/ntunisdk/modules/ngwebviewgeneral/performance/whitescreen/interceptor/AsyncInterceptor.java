/*
 * The chain advances only when a step calls finish or proceed, either at once or from a later
 * callback.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor;

/**
 * 链上的一个异步检测步骤：给出结果时调 chain.finish，无法判断时调 chain.proceed 交给下一个
 */
public interface AsyncInterceptor<Req, Res> {
    void intercept(AsyncInterceptorChain<Req, Res> chain);
}
