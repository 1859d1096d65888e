/*
 * Holds process-wide payment state in a singleton; the preload flag starts false and is volatile,
 * so a write on one thread is seen by reads on others.
 */
package com.netease.ntunisdk.paylib.model;

/**
 * 进程内支付状态
 */
public class DataManager {
    private static final DataManager sInstance = new DataManager();

    /**
     * 收银台是否已预加载成功
     */
    private volatile boolean preloaded = false;

    public static DataManager getInstance() {
        return sInstance;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }
}
