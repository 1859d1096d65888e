/*
 * Forwards performance-monitor logging to the module logger, so its debug output follows the same
 * switch that NgWebviewLog.setDebug sets.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.log;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 性能监控日志，跟随模块调试开关
 */
public class PerformanceLog {
    public static boolean isDebug() {
        return NgWebviewLog.isDebug();
    }

    public static void d(String tag, String msg) {
        NgWebviewLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        NgWebviewLog.i(tag, msg);
    }
}
