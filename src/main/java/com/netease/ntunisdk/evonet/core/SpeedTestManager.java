/*
 * Probes each IP of a DomainInfo in turn by sending the domain's test url straight to that IP, and
 * records either the elapsed time or a failure on each IpInfo. A probe succeeds only when the
 * trimmed UTF-8 body equals the domain's expected test response; any other body or any exception
 * marks the IP failed.
 */
package com.netease.ntunisdk.evonet.core;

import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.base.Utils;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Times the domain's test url over each of its IPs; an IP that answers with the expected body
 * gets its latency, one that does not is marked failed.
 */
public class SpeedTestManager {
    private static final int TIMEOUT = 3000;
    private static final SpeedTestManager sInstance = new SpeedTestManager();

    public static SpeedTestManager getInstance() {
        return sInstance;
    }

    /**
     * Runs on the calling thread and blocks. Each IP may take up to 3000 ms to connect plus 3000
     * ms to read, so three unreachable IPs can cost about 18 s.
     */
    public void performSpeedTest(DomainInfo domainInfo) {
        if (domainInfo == null || !domainInfo.supportSpeedTest()) {
            return;
        }
        String testUrl = domainInfo.getTestUrl();
        String host = Utils.parseDomain(testUrl);
        for (IpInfo ipInfo : domainInfo.getIpInfos()) {
            long begin = System.currentTimeMillis();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(testUrl.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ipInfo.ip))).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestProperty("host", host);
                if (conn instanceof HttpsURLConnection) {
                    HttpDNSProxy.getInstance().wrapperHttpsConnection(host, ipInfo.ip, (HttpsURLConnection) conn);
                }
                String body = new String(Utils.inputStreamToByteArray(conn.getInputStream()), "UTF-8");
                if (domainInfo.getTestResponse().equals(body.trim())) {
                    // Latency is written only on success, so a failed IP keeps -1 or its last
                    // measured value.
                    ipInfo.latency = System.currentTimeMillis() - begin;
                    ipInfo.markAccessSuccess();
                } else {
                    ipInfo.markAccessFailure();
                }
            } catch (Exception e) {
                Logger.d("speed test " + ipInfo.ip + " failed:" + e);
                ipInfo.markAccessFailure();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        Logger.d("speed test:" + domainInfo);
    }
}
