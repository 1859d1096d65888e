package com.netease.ntunisdk.evonet.core;

/**
 * One address of a domain, where it came from, and how it fared.
 */
public class IpInfo {
    public final String ip;
    public final String source;
    // Speed-test time in ms, -1 while untested
    public long latency = -1;
    private boolean failed;
    private int successCount;
    private int failureCount;

    public IpInfo(String ip, String source) {
        this.ip = ip;
        this.source = source;
    }

    public void markAccessSuccess() {
        successCount++;
        failed = false;
    }

    public void markAccessFailure() {
        failureCount++;
        failed = true;
    }

    public boolean isAvailable() {
        return !failed;
    }

    @Override
    public String toString() {
        return ip + "(" + source + ", ok=" + successCount + ", fail=" + failureCount + ", latency=" + latency + ")";
    }
}
