/*
 * Base for performance monitors. It holds an optional event manager and turns event creation and
 * reporting into no-ops when that manager is null.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.base;

import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEvent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;

/**
 * 性能监控客户端基类，事件经 WVTraceEventManager 上报
 */
public abstract class AbstractPerformanceClient {
    protected final WVTraceEventManager eventManager;

    public AbstractPerformanceClient(WVTraceEventManager eventManager) {
        this.eventManager = eventManager;
    }

    protected WVTraceEvent createEvent(String name) {
        // Returns null when there is no manager, so subclasses have to cope with a null event
        // before filling it.
        return eventManager == null ? null : eventManager.createEvent(name);
    }

    protected void report(WVTraceEvent event) {
        if (eventManager != null) {
            eventManager.report(event);
        }
    }

    /**
     * Each subclass frees its own resources here; the base holds nothing to release.
     */
    public abstract void destroy();
}
