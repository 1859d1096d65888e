/*
 * createEvent builds an event; report(WVTraceEvent) turns a non-null one into JSON text and passes
 * it to report(String), which by default only writes a debug log.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.event;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 创建并上报事件；宿主覆写 report(String) 把事件交出去
 */
public class WVTraceEventManager {
    private static final String TAG = "WVTraceEventManager";

    public WVTraceEvent createEvent(String name) {
        return new WVTraceEvent(name);
    }

    public void report(WVTraceEvent event) {
        if (event != null) {
            report(event.toString());
        }
    }

    /**
     * This is the override point; null events never reach it through the public method.
     */
    protected void report(String event) {
        NgWebviewLog.d(TAG, "report: " + event);
    }
}
