/*
 * No-argument notice that the floating web view has closed.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * 浮窗关闭后的回调
 */
public interface NgwebviewProxy2Callback {
    void close();
}
