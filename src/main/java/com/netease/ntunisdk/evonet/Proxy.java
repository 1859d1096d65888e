package com.netease.ntunisdk.evonet;

/**
 * A hook the host hands in, e.g. the client-log sink that receives traces.
 */
public interface Proxy<R, P> {
    R handle(P param);
}
