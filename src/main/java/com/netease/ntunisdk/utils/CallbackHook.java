package com.netease.ntunisdk.utils;

/**
 * 可串联的进程内回调 hook。
 * <p>
 * 多 hook 由 {@link CallbackHookManager} 按 {@link #getPriority()} 降序串联：
 * 高优先级先执行，onFinish(成功码) 继续后续 hook，否则中断。
 * <p>
 * 数据由管理器泛型 T 承载（各 hook 从 T 里取自己的字段），hook 在主线程上被依次调用。
 */
public interface CallbackHook<T> {

    /** 多 hook 排序优先级，数值越大越优先执行。 */
    int getPriority();

    /** 处理唯一标识，用于日志输出。 */
    String getKey();

    /**
     * 执行实际逻辑，最终必须调用 {@code callback.onFinish(...)}：
     * code 等于成功码时放行后续 hook，其余值中断。
     */
    void onHook(T data, Callback callback);

    /**
     * Call onFinish exactly once per onHook. If it is never called the chain stalls; if it is
     * called twice the chain advances twice.
     */
    interface Callback {
        /**
         * @param code 成功码（一般为 0）继续 hook 链，其他值中断
         * @param msg  附带的描述
         */
        void onFinish(int code, String msg);
    }
}
