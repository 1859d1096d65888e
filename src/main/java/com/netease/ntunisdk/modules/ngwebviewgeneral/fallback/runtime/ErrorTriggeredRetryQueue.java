/*
 * Holds one shared, ordered list of fallback domains, and batches are merged into it under the
 * instance lock.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 出错时改用的兜底域名队列
 */
public class ErrorTriggeredRetryQueue {
    private static final ErrorTriggeredRetryQueue sInstance = new ErrorTriggeredRetryQueue();

    private final List<String> fallbackDomains = new ArrayList<>();

    public static ErrorTriggeredRetryQueue getInstance() {
        return sInstance;
    }

    public synchronized void addDomainFallbackBatch(List<String> domains) {
        for (String domain : domains) {
            // The linear contains check keeps each domain once, at its first-seen position: adding
            // [a, b] and then [b, c] leaves [a, b, c].
            if (!fallbackDomains.contains(domain)) {
                fallbackDomains.add(domain);
            }
        }
    }
}
