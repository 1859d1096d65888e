/*
 * Failover state for one host name, shared between threads through volatile fields and
 * copy-on-write lists. It holds the host's candidate IPs with their latency and availability, an
 * ordered list of fallback domains walked by an index, and a separate list of accelerated domains.
 * The switch methods move status between local DNS, IP direct and fallback: switching to an IP
 * resets the sub-stage to 0, entering fallback raises a sub-stage of 0 to 1, and switchToLocalDns
 * clears the active IP, the index and the sub-stage. switchToFallbackDomain does not advance the
 * index; only nextFallbackDomain does.
 */
package com.netease.ntunisdk.evonet.core;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Failover state of one host: local DNS (1), IP direct (2) or a fallback domain (3), with the
 * host's known IPs, fallback domains and speed-test settings.
 */
public class DomainInfo {
    public static final int STATUS_LOCAL_DNS = 1;
    public static final int STATUS_IP_DIRECT = 2;
    public static final int STATUS_FALLBACK = 3;

    private final String domain;
    private volatile int status = STATUS_LOCAL_DNS;
    private final CopyOnWriteArrayList<IpInfo> ipInfos = new CopyOnWriteArrayList<>();
    private volatile IpInfo currentActiveIp;
    private final CopyOnWriteArrayList<String> fallbackDomains = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> fallbackAccDomains = new CopyOnWriteArrayList<>();
    /**
     * Index into fallbackDomains of the domain in use or next to try; only nextFallbackDomain
     * raises it, and switchToLocalDns sets it back to 0.
     */
    private volatile int fallbackIndex = 0;
    /**
     * Stays false until setHasResolverIp(true), and while it is false needLookupDomains reports
     * true.
     */
    private volatile boolean hasResolverIp = false;
    private String testUrl;
    private String testResponse;
    private final FailoverState failoverState = new FailoverState();

    /**
     * Sub-stage while on a fallback domain: 1 uses the fallback host by name, 2 its IP.
     */
    public static class FailoverState {
        /**
         * 0 outside fallback; the setter does not check its value, so any int is stored.
         */
        private volatile int currentSubStage = 0;

        public int getCurrentSubStage() {
            return currentSubStage;
        }

        public void setCurrentSubStage(int currentSubStage) {
            this.currentSubStage = currentSubStage;
        }
    }

    public DomainInfo(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        // Any status other than 2 or 3, including values stored through setStatus, is reported as
        // "local_dns".
        switch (status) {
            case STATUS_IP_DIRECT:
                return "ip_direct";
            case STATUS_FALLBACK:
                return "fallback";
            default:
                return "local_dns";
        }
    }

    public boolean isIpMode() {
        return status == STATUS_IP_DIRECT;
    }

    public boolean isFallbackDomain() {
        return status == STATUS_FALLBACK;
    }

    public FailoverState getFailoverState() {
        return failoverState;
    }

    // ===== IP direct =====

    public void addIpAddress(String ip, String source) {
        // Duplicates are matched by ip string, so the first source recorded for an ip is the one
        // kept.
        if (TextUtils.isEmpty(ip) || getIpInfo(ip) != null) {
            return;
        }
        ipInfos.add(new IpInfo(ip, source));
    }

    public IpInfo getIpInfo(String ip) {
        if (ip == null) {
            return null;
        }
        for (IpInfo ipInfo : ipInfos) {
            if (ipInfo.ip.equals(ip)) {
                return ipInfo;
            }
        }
        return null;
    }

    public List<IpInfo> getIpInfos() {
        // Returns the live list, so changes made by a caller affect this host directly.
        return ipInfos;
    }

    public boolean hasValidIp() {
        return bestIpInfo() != null;
    }

    // The active IP while it works, else the usable IP with the best speed test (list order on ties)
    public String selectBestIp() {
        // The volatile field is read once into a local, so a concurrent setCurrentActiveIp cannot
        // change the IP between the availability check and the return.
        IpInfo active = currentActiveIp;
        if (active != null && active.isAvailable()) {
            return active.ip;
        }
        IpInfo best = bestIpInfo();
        return best == null ? null : best.ip;
    }

    private IpInfo bestIpInfo() {
        IpInfo best = null;
        for (IpInfo ipInfo : ipInfos) {
            if (!ipInfo.isAvailable()) {
                continue;
            }
            // A negative latency is handled as untested: a tested IP beats an untested one, and a
            // lower latency wins. Example: A untested, B 120, C 80 gives A, then B, then C as
            // best; if every IP is untested, the first available one is chosen.
            if (best == null || (ipInfo.latency >= 0 && (best.latency < 0 || ipInfo.latency < best.latency))) {
                best = ipInfo;
            }
        }
        return best;
    }

    public String getCurrentActiveIp() {
        IpInfo active = currentActiveIp;
        // Unlike selectBestIp, this returns the active IP even when it is no longer available, and
        // it picks the best one only when no IP is active.
        return active != null ? active.ip : selectBestIp();
    }

    public void setCurrentActiveIp(IpInfo ipInfo) {
        currentActiveIp = ipInfo;
    }

    public boolean switchToFirstIpDirect() {
        // Takes the first available IP in insertion order and ignores latency.
        for (IpInfo ipInfo : ipInfos) {
            if (ipInfo.isAvailable()) {
                return switchTo(ipInfo);
            }
        }
        return false;
    }

    public boolean switchToIpDirect() {
        String ip = selectBestIp();
        // Keeps the active IP while it is available and otherwise takes the best; because switchTo
        // returns true, false means no usable IP was found.
        return ip != null && switchTo(getIpInfo(ip));
    }

    public boolean switchToBestIpDirect() {
        IpInfo best = bestIpInfo();
        return best != null && switchTo(best);
    }

    private boolean switchTo(IpInfo ipInfo) {
        currentActiveIp = ipInfo;
        status = STATUS_IP_DIRECT;
        // The fallback sub-stages do not apply in IP mode, so the sub-stage goes back to 0.
        failoverState.setCurrentSubStage(0);
        return true;
    }

    public boolean needLookupDomains() {
        return !hasResolverIp;
    }

    public void setHasResolverIp(boolean hasResolverIp) {
        this.hasResolverIp = hasResolverIp;
    }

    // ===== fallback domains =====

    public void addFallbackDomain(String fallbackDomain) {
        if (!TextUtils.isEmpty(fallbackDomain) && !fallbackDomains.contains(fallbackDomain)) {
            fallbackDomains.add(fallbackDomain);
        }
    }

    public void addFallbackAccDomain(String accDomain) {
        if (!TextUtils.isEmpty(accDomain) && !fallbackAccDomains.contains(accDomain)) {
            fallbackAccDomains.add(accDomain);
        }
    }

    public CopyOnWriteArrayList<String> getFallbackAccDomainAddresses() {
        // Returns the live list of accelerated domains.
        return fallbackAccDomains;
    }

    // Outside fallback mode the current entry is still untried; inside it, one after it must exist
    public boolean hasMoreFallbackDomains() {
        // Example with 2 fallback domains: at index 0 outside fallback, next is 0 and gives true;
        // at index 0 in fallback, next is 1 and gives true; after nextFallbackDomain, index 1 in
        // fallback gives next 2 and false.
        int next = status == STATUS_FALLBACK ? fallbackIndex + 1 : fallbackIndex;
        return next < fallbackDomains.size();
    }

    public boolean switchToFallbackDomain() {
        // Fails when the index has run past the list, including when the list is empty. A
        // sub-stage that is already set is kept, so entering fallback again does not reset it.
        if (fallbackIndex >= fallbackDomains.size()) {
            return false;
        }
        status = STATUS_FALLBACK;
        if (failoverState.getCurrentSubStage() == 0) {
            failoverState.setCurrentSubStage(1);
        }
        return true;
    }

    public void nextFallbackDomain() {
        fallbackIndex++;
    }

    public String getCurrentFallbackDomain() {
        // The index is read once, so the bounds check and the get use the same value.
        int index = fallbackIndex;
        return index < fallbackDomains.size() ? fallbackDomains.get(index) : null;
    }

    public void switchToLocalDns() {
        status = STATUS_LOCAL_DNS;
        currentActiveIp = null;
        fallbackIndex = 0;
        failoverState.setCurrentSubStage(0);
    }

    // ===== speed test =====

    public boolean supportSpeedTest() {
        // A speed test needs both a test url and an expected response.
        return !TextUtils.isEmpty(testUrl) && !TextUtils.isEmpty(testResponse);
    }

    public String getTestUrl() {
        return testUrl;
    }

    public void setTestUrl(String testUrl) {
        this.testUrl = testUrl;
    }

    public String getTestResponse() {
        return testResponse;
    }

    public void setTestResponse(String testResponse) {
        this.testResponse = testResponse;
    }

    @Override
    public String toString() {
        // Gives the full failover state in one line for logs.
        return "DomainInfo{" + domain + ", " + getStatusName() + ", ips=" + ipInfos + ", active=" + currentActiveIp
                + ", fallback=" + fallbackDomains + "@" + fallbackIndex + ", acc=" + fallbackAccDomains
                + ", subStage=" + failoverState.getCurrentSubStage() + "}";
    }
}
