package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.OrderInfo;

/**
 * 第三方支付通道提供者：提供通道标识，并可在跳第三方支付前做预检查。
 */
public interface ThirdPayChannelProvider {

    /** 本实现对应的第三方 payChannel 标识。 */
    String getThirdPayChannel();

    /** 优先级，数值越大越优先。 */
    int getPriority();

    /** 处理唯一标识。 */
    String getKey();

    /**
     * 跳第三方前的预检查；默认直接以 0 放行。
     * 实现方需调用 onFinish(0) 放行，或以非 0 值中断。
     */
    default void onPreCheckOrder(OrderInfo info, CallbackHook.Callback callback) {
        // Finishes synchronously on the caller's thread and ignores info. 0 is the pass value, so
        // any non-zero code interrupts.
        callback.onFinish(0, "no pre-check hook");
    }
}
