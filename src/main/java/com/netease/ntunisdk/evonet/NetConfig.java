package com.netease.ntunisdk.evonet;

/**
 * Plain holder with public, mutable fields. The setters return this for chaining.
 */
public class NetConfig {
    // ===== 基础配置项 =====
    /** 连接超时时间（毫秒），0表示使用库默认值 */
    public int connection_timeout = 0;
    
    /** Socket读取超时时间（毫秒），0表示使用库默认值 */
    public int socket_timeout = 0;
    
    /** 是否使用缓存，默认false */
    public boolean useCache = false;
    
    /** 队列名称，默认"UniSDK" */
    public String queueName = "UniSDK";
    
    /** 剩余重试次数，默认0（不重试） */
    public int leftRetryTimes = 0;

    /** No cache */
    public static final int CACHE_MODE_NONE = 0;

    /** Enable memory cache only */
    public static final int CACHE_MODE_MEMORY = 1;

    /** Enable file cache */
    public static final int CACHE_MODE_FILE = 2;

    /**
     * Package-private. setCacheMode stores any int as is; there is no check against the
     * CACHE_MODE_ constants.
     */
    int cacheMode = CACHE_MODE_NONE;

    // ===== 构造函数 =====
    
    /**
     * 默认构造函数，使用库默认值
     */
    public NetConfig() {
        // 所有字段已在声明时初始化为默认值
    }
    
    /**
     * @param connection_timeout 连接超时时间（毫秒）
     * @param socket_timeout Socket读取超时时间（毫秒）
     */
    public NetConfig(int connection_timeout, int socket_timeout) {
        this.connection_timeout = connection_timeout;
        this.socket_timeout = socket_timeout;
    }
    
    /**
     * 获取默认配置实例
     * 
     * @return 默认配置实例
     */
    public static NetConfig getDefault() {
        // Returns a new instance on each call, so callers may change it freely.
        return new NetConfig();
    }
    
    /**
     * 设置缓存模式
     * 
     * @param mode Cache mode:
     *             - {@link #CACHE_MODE_NONE}: No cache
     *             - {@link #CACHE_MODE_MEMORY}: Memory cache only
     *             - {@link #CACHE_MODE_FILE}: File cache
     * @return this for chaining
     */
    public NetConfig setCacheMode(int mode) {
        this.cacheMode = mode;
        return this;
    }
    
    /**
     * 获取缓存模式
     * 
     * @return 缓存模式：
     *         - {@link #CACHE_MODE_NONE}: No cache
     *         - {@link #CACHE_MODE_MEMORY}: Memory cache only
     *         - {@link #CACHE_MODE_FILE}: File cache
     */
    public int getCacheMode() {
        return cacheMode;
    }
    
    /**
     * 设置队列名称
     * 
     * @param queueName 队列名称
     * @return 当前配置实例（链式调用）
     */
    public NetConfig setQueueName(String queueName) {
        // Not validated here. CommonNetTask.getInstance maps names it rejects to "UniSDK".
        this.queueName = queueName;
        return this;
    }
    
    /**
     * 设置重试次数
     * 
     * @param times 重试次数
     * @return 当前配置实例（链式调用）
     */
    public NetConfig setRetryTimes(int times) {
        this.leftRetryTimes = times;
        return this;
    }
    
}
