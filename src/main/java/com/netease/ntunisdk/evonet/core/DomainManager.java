/*
 * Routes HTTP traffic for a domain to HTTPDNS-resolved IPs or to fallback addresses, with
 * per-domain state kept in DomainInfo objects held by SDKContext. init hands the context and game
 * id to SDKContext and HttpDNSProxy, and later calls read the game id back through SDKContext.
 * lookupIps and lookupFallbackAccDomain send HTTPDNS requests and add the returned addresses to a
 * DomainInfo. wrapperUrl then rewrites a URL's host from that DomainInfo's status and failover
 * sub-stage, and setSNI keeps the original domain as Host header and SNI on HTTPS connections.
 * getWebResourceResponse applies the same rewriting to WebView requests, and onIpAccessSuccess and
 * onIpAccessFailure feed each attempt's result back into the DomainInfo.
 */
package com.netease.ntunisdk.evonet.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.netease.ntunisdk.evonet.Callback;
import com.netease.ntunisdk.evonet.Code;
import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.base.Utils;
import com.netease.ntunisdk.evonet.fallback.FallbackImpl;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainManager {
    /**
     * Seconds that lookupIps waits on its latch; the same number is also sent as a string in each
     * HTTPDNS request.
     */
    private final static int TIMEOUT = 6;
    private final static String TOKEN = "HTTPDNS_TOKEN_PLACEHOLDER";
    private final static String PRODUCT_NAME = "mpay";
    private FallbackImpl mFallbackImpl = new FallbackImpl();
    private SpeedTestCallback speedTestCallback;
    
    // 将构造函数私有化，防止外部实例化
    private DomainManager() {
    }

    // 单例模式的实现
    private static volatile DomainManager sInstance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock on the fast path.
     */
    public static DomainManager getInstance() {
        if (sInstance == null) {
            synchronized (DomainManager.class) {
                if (sInstance == null) {
                    sInstance = new DomainManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so two concurrent init calls cannot interleave the SDKContext and HttpDNSProxy
     * setup.
     */
    public synchronized void init(Context context, String jfGameId, int jfChannelId, boolean online) {
        SDKContext.getInstance().init(context, jfGameId, jfChannelId, online);
        HttpDNSProxy.getInstance().init(context, jfGameId);
    }

    /**
     * Returns false when the URL is empty, its domain cannot be parsed, or SDKContext has no
     * DomainInfo for it; otherwise the DomainInfo decides.
     */
    public boolean isIpMode(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String domain = Utils.parseDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        DomainInfo domainInfo = SDKContext.getInstance().getDomainInfo(domain);
        if (domainInfo == null) {
            return false;
        }
        return domainInfo.isIpMode();
    }

    /**
     * Returns the same connection object; only HTTPS URLs whose DomainInfo is in IP mode get the
     * Host header and SNI handling, and every other case passes through untouched.
     */
    public HttpURLConnection wrapperConnection(String url, HttpURLConnection conn, DomainInfo domainInfo) {
        if (!TextUtils.isEmpty(url) && conn != null && domainInfo != null) {
            if (domainInfo.isIpMode()) {
                setSNI(url.startsWith("https://"), conn, domainInfo);
            }
        }
        return conn;
    }

    public String wrapperUrl(String url, DomainInfo domainInfo) {
        if (domainInfo != null && !TextUtils.isEmpty(url)) {
            String domain = extractDomain(url);
            if(TextUtils.isEmpty(domain)){
                return null;
            }
            // 正常模式：使用IP替换域名
            if (domainInfo.getStatus() == DomainInfo.STATUS_IP_DIRECT) {
                String bestIp = domainInfo.selectBestIp();
                if (TextUtils.isEmpty(bestIp)) {
                    return null;
                }
                // replaceFirst changes only the first match, which for an http(s) URL is the host,
                // so repeats of the domain later in the path or query stay as they are.
                String newUrl = url.replaceFirst(Pattern.quote(domain), Matcher.quoteReplacement(bestIp));
                Logger.d("new url (IP):" + newUrl);
                return newUrl;
            }
            // fallback模式处理
            else if (domainInfo.getStatus() == DomainInfo.STATUS_FALLBACK) {
                int subStage = domainInfo.getFailoverState().getCurrentSubStage();
                String fallbackAddress = domainInfo.getCurrentFallbackDomain();
                Logger.d("new url (Fallback):" + fallbackAddress +", sub_state:" + subStage);
                // 阶段1：使用加速域名
                if (subStage == 1) {
                    if (TextUtils.isEmpty(fallbackAddress)) {
                        return null;
                    }
                    String newUrl = url.replaceFirst(Pattern.quote(domain), Matcher.quoteReplacement(fallbackAddress));
                    Logger.d("new url (Fallback):" + newUrl);
                    return newUrl;
                }
                // 阶段2：使用备用域名对应的IP
                else if (subStage == 2) {
                    if (TextUtils.isEmpty(fallbackAddress)) {
                        return null;
                    }
                    // In stage 2 the backup domain gets its own DomainInfo, created on first use,
                    // and its current active IP is used rather than a freshly selected best IP.
                    DomainInfo backupDomainInfo = SDKContext.getInstance().getOrCreateDomain(fallbackAddress);
                    String bestBackupIp = backupDomainInfo.getCurrentActiveIp();
                    if (TextUtils.isEmpty(bestBackupIp)) {
                        return null;
                    }
                    String newUrl = url.replaceFirst(Pattern.quote(domain), Matcher.quoteReplacement(bestBackupIp));
                    Logger.d("new url (fallback IP):" + newUrl);
                    return newUrl;
                }
            }
        }
        return url;
    }

    /**
     * 从URL中提取域名
     *
     * @param url 完整URL
     * @return 提取的域名
     */
    private String extractDomain(String url) {
        // Strings without an http or https scheme are returned as they are, so a bare domain
        // passed to lookupIps is used directly; a URL with a scheme but no host yields null from
        // Uri.getHost.
        if(url.startsWith("http://") || url.startsWith("https://")){
            Uri uri = Uri.parse(url);
            return uri.getHost();
        }
        return url;
    }

    /**
     * 是否需要处理Failover
     * @param errorType 错误类型
     * @return 是否需要处理Failover
     */
    public boolean checkNeedHandleFailover(int errorType) {
        // Only these seven connection-level error codes trigger failover; every other code returns
        // false.
        Logger.d("checkNeedHandleFailover:" + errorType);
        switch (errorType) {
            case Code.UNKNOWN_HOST:
            case Code.CONNECT_FAILED:
            case Code.SOCKET_ERROR:
            case Code.SOCKET_TIMEOUT:
            case Code.SSL_PEER_UNVERIFIED:
            case Code.SSL_HANDSHAKE:
            case Code.NO_ROUTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike wrapperConnection, nothing here is null-checked, so conn must be non-null; setSNI
     * still skips non-HTTPS connections and DomainInfo objects that are not in IP mode.
     */
    public void configureConnection(HttpURLConnection conn, DomainInfo domainInfo) {
        String url = conn.getURL().toString();
        setSNI(url.startsWith("https://"), conn, domainInfo);
    }

    /**
     * 设置SNI
     *
     * @param isHttps    是否是HTTPS请求
     * @param conn       HTTP连接对象
     * @param domainInfo 域名信息
     */
    private void setSNI(boolean isHttps, HttpURLConnection conn, DomainInfo domainInfo) {
        // The URL now holds an IP, so the Host header is set back to the real domain for
        // server-side virtual hosting, and HttpDNSProxy gets both the domain and the active IP to
        // handle SNI. Plain HTTP connections get no Host header from here.
        if (isHttps) {
            if (conn instanceof HttpsURLConnection && domainInfo != null && domainInfo.isIpMode()) {
                String domain = domainInfo.getDomain();
                conn.setRequestProperty("host", domain);

                // 使用HttpDnsProxy设置SNI
                HttpDNSProxy.getInstance().wrapperHttpsConnection(domain, domainInfo.getCurrentActiveIp(), (HttpsURLConnection) conn);
            }
        }
    }

    /**
     * 域名解析流程
     *
     * @param url 原始URL
     * @return 是否成功解析
     */
    public boolean lookupIps(String url) {
        // Blocks the calling thread for up to TIMEOUT seconds. If the DomainInfo says no lookup is
        // needed, the method returns at once with whether it already has a valid IP. It returns
        // true only when the callback arrived in time and selectBestIp yields an address. A
        // callback arriving after the timeout still adds its IPs to the shared DomainInfo for
        // later calls.
        Logger.i("start lookupIps:" + url);
        boolean httpdnsSuccess = false;
        if (!Utils.isSupportHttpDns()) {
            Logger.i("httpdns not support");
            return httpdnsSuccess;
        }
        if (TextUtils.isEmpty(url)) {
            return httpdnsSuccess;
        }
        String domain = extractDomain(url);
        DomainInfo domainInfo = SDKContext.getInstance().getOrCreateDomain(domain);
        if (!domainInfo.needLookupDomains()) {
            return domainInfo.hasValidIp();
        }

        // One count, released by the HTTPDNS callback, lets this thread wait for an asynchronous
        // result.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        JSONObject httpdnsJson = createHttpDnsReqJson(url, Integer.toString(TIMEOUT), "true", PRODUCT_NAME, TOKEN, SDKContext.getInstance().getJfGameId(), "1");
        final DomainInfo finalDomainInfo = domainInfo;
        HttpDNSProxy.getInstance().httpdns(httpdnsJson, new HttpDnsCallBack() {
            @Override
            public void onResult(int errorCode, JSONObject result) {
                // 处理HTTP DNS解析结果
                Logger.d("httpdns:" + result);
                if (result != null) {
                    JSONObject httpdns = result.optJSONObject("httpdnsips");
                    if (httpdns != null) {
                        JSONArray addrs = httpdns.optJSONArray("addrs");
                        if (addrs != null) {
                            for (int i = 0; i < addrs.length(); i++) {
                                String ip = addrs.optString(i);
                                finalDomainInfo.addIpAddress(ip, "http_dns");
                            }
                        }
                    }
                }
                Logger.d("httpdns:" + finalDomainInfo);
                // Marked as resolved even when the result is null or has no addresses, so an empty
                // answer still counts as a completed lookup.
                finalDomainInfo.setHasResolverIp(true);
                countDownLatch.countDown();
            }
        });
        boolean isComplete;
        try {
            isComplete = countDownLatch.await(TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and reports failure without reading any IPs that
            // have arrived so far.
            return httpdnsSuccess;
        }
        if (!isComplete) {
            Logger.i("httpdns timeout");
        }
        String bestIp = domainInfo.selectBestIp();
        Logger.d("bestIp:" + bestIp + ",completed:" + isComplete);
        if (isComplete && !TextUtils.isEmpty(bestIp)) {
            httpdnsSuccess = true;
        }
        return httpdnsSuccess;
    }

    /**
     * 域名解析加速域名
     *
     * @param domainInfo    域名信息
     * @param onLookupResult 是否成功解析
     */
    public void lookupFallbackAccDomain(final DomainInfo domainInfo, final Callback<Boolean> onLookupResult) {
        // Every early exit calls onFinish(false) once when a callback is given. Otherwise one
        // HTTPDNS request is sent per accelerated domain, and all returned IPs go into the same
        // DomainInfo tagged "anycast_ip".
        Logger.d("开始解析fallback加速域名");
        if(domainInfo == null){
            Logger.d("domainInfo为空，退出");
            if (onLookupResult != null) {
                onLookupResult.onFinish(false);
            }
            return;
        }
        if (!Utils.isSupportHttpDns()) {
            Logger.i("httpdns not support");
            if (onLookupResult != null) {
                onLookupResult.onFinish(false);
            }
            return;
        }
        
        // Being a CopyOnWriteArrayList, the loop below walks a snapshot, so changes to the list
        // during iteration do not affect it.
        CopyOnWriteArrayList<String> accDomains = domainInfo.getFallbackAccDomainAddresses();
        if(accDomains == null || accDomains.size() <= 0){
            Logger.d("加速域名列表为空，退出");
            if (onLookupResult != null) {
                onLookupResult.onFinish(false);
            }
            return;
        }
        // Counts outstanding callbacks; with three domains it starts at 3, and whichever callback
        // brings it to 0 reports the combined result.
        final AtomicInteger pending = new AtomicInteger(accDomains.size());
        // Set by any callback that saw at least one address, so the final result is true if any
        // domain resolved, not only the last one.
        final AtomicBoolean anyResolved = new AtomicBoolean(false);
        for (String accDomain : accDomains) {
            JSONObject httpdnsJson = createHttpDnsReqJson(accDomain, Integer.toString(TIMEOUT), "true", PRODUCT_NAME, TOKEN, SDKContext.getInstance().getJfGameId(), "1");
            HttpDNSProxy.getInstance().httpdns(httpdnsJson, new HttpDnsCallBack() {
                @Override
                public void onResult(int errorCode, JSONObject result) {
                    // 处理HTTP DNS解析结果
                    Logger.d("解析加速域名结果[" + accDomain + "]:" + result);
                    if (result != null) {
                        JSONObject httpdns = result.optJSONObject("httpdnsips");
                        if (httpdns != null) {
                            JSONArray addrs = httpdns.optJSONArray("addrs");
                            if (addrs != null) {
                                for (int i = 0; i < addrs.length(); i++) {
                                    String ip = addrs.optString(i);
                                    domainInfo.addIpAddress(ip, "anycast_ip");
                                    anyResolved.set(true);
                                }
                            }
                        }
                    }
                    if (pending.decrementAndGet() == 0 && onLookupResult != null) {
                        onLookupResult.onFinish(anyResolved.get());
                    }
                }
            });
        }
    }


    /**
     * 构造HTTP DNS请求JSON
     *
     * @param domain        域名
     * @param timeout       超时时间
     * @param httpdnsonly   是否仅使用HTTP DNS
     * @param project       项目名称
     * @param token         令牌
     * @param source        来源
     * @param open_log      是否开启日志
     * @return JSON对象
     */
    public JSONObject createHttpDnsReqJson(String domain, String timeout, String httpdnsonly, String project, String token, String source, String open_log) {
        // domain, timeout and httpdnsonly are always put, while the four optional fields are left
        // out when empty. A JSONException is only logged, and the object built so far is returned.
        JSONObject root = new JSONObject();
        try {
            root.put("domain", domain);
            root.put("timeout", timeout);
            root.put("httpdnsonly", httpdnsonly);
            if (!TextUtils.isEmpty(project)) {
                root.put("project", project);
            }
            if (!TextUtils.isEmpty(token)) {
                root.put("token", token);
            }
            if (!TextUtils.isEmpty(source)) {
                root.put("source", source);
            }
            if (!TextUtils.isEmpty(open_log)) {
                root.put("open_log", open_log);
            }
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        }
        return root;
    }

    /**
     * Uses a 5000 ms connect and read timeout.
     */
    public WebResourceResponse getWebResourceResponse(WebResourceRequest request, WebResourceResponse defaultResponse) {
        return getWebResourceResponse(request, defaultResponse, 5000);
    }

    /**
     * Falls back to defaultResponse for a null request, a non-HTTP(S) scheme, a URL not in IP
     * mode, a null fetch result, or any exception. The last case includes a failed connection and
     * the WebResourceResponse constructor rejecting the status code or reason phrase.
     */
    public WebResourceResponse getWebResourceResponse(WebResourceRequest request, WebResourceResponse defaultResponse, int timeout) {
        if (null == request) {
            return defaultResponse;
        }
        String scheme = request.getUrl().getScheme();
        if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return defaultResponse;
        }
        try {
            String requestUrl = request.getUrl().toString();
            requestUrl = requestUrl.trim();
            if (!getInstance().isIpMode(requestUrl)) {
                return defaultResponse;
            } else {
                WebViewResponse webViewRsp = fetchWebViewRsp(request, requestUrl, SDKContext.getInstance().getDomainInfo(requestUrl), timeout);
                if(webViewRsp == null){
                    return defaultResponse;
                }
                return new WebResourceResponse(webViewRsp.contentType ,webViewRsp.encoding ,
                            webViewRsp.code, webViewRsp.reasonPhrase, webViewRsp.headers,
                            webViewRsp.inputStream);
            }
        } catch (Exception e) {

        }
        return defaultResponse;
    }

    /**
     * Fetches the request over the rewritten address and packs status, reason, headers, content
     * type, encoding and body stream into a WebViewResponse. It throws when domainInfo is null,
     * and a null from wrapperUrl makes new URL throw, so the caller falls back to the default
     * response.
     */
    protected WebViewResponse fetchWebViewRsp(
            WebResourceRequest request, String url, DomainInfo domainInfo, int timeout) throws Exception {
        WebViewResponse webViewRsp = null;
        if (null == domainInfo) {
            throw new Exception("no need httpdns");
        }
        // 将域名替换为IP或fallback地址
        String newUrl = getInstance().wrapperUrl(url, domainInfo);
        HttpURLConnection conn = (HttpURLConnection) new URL(newUrl).openConnection();
        if (null != domainInfo) {
            // The scheme is taken from the original URL, because the rewritten one may differ only
            // in its host.
            getInstance().setSNI(url.startsWith("https://"), conn, domainInfo);
        }
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        // Here timeout is in milliseconds and applies to connect and read separately.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        String method = request.getMethod();
        // Only GET and POST are set explicitly; any other method leaves the HttpURLConnection
        // default, which is GET.
        if ("GET".equalsIgnoreCase(method)) {
            conn.setRequestMethod("GET");
        } else if ("POST".equalsIgnoreCase(method)) {
            conn.setRequestMethod("POST");
        }

        Map<String, String> headers = request.getRequestHeaders();
        for (String key : headers.keySet()) {
            try {
                // Headers the connection rejects are logged and skipped, so one bad header does
                // not abort the request.
                conn.addRequestProperty(key, headers.get(key));
            } catch (IllegalArgumentException e) {
                Logger.logStackTrace(e);
            }
        }

        webViewRsp = new WebViewResponse();

        final int statusCode = conn.getResponseCode();
        String reason = conn.getResponseMessage();
        webViewRsp.code = statusCode;
        webViewRsp.reasonPhrase = reason;
        Logger.d(String.format(Locale.ROOT, "fetch resp: code = %d, reason = %s", webViewRsp.code, webViewRsp.reasonPhrase));

        // HttpURLConnection returns -1 when the response is not valid HTTP, and this is turned
        // into an IOException for the caller.
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        webViewRsp.headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // getHeaderField keeps only the last value of a repeated header, so multi-valued
            // headers are collapsed to one value per key.
            String headerValue = conn.getHeaderField(entry.getKey());
            webViewRsp.headers.put(entry.getKey(), headerValue);
        }
        try {
            String contentType = conn.getContentType();
            // For example, "text/html; charset=UTF-8" gives contentType "text/html" and encoding
            // "UTF-8". A missing content type throws here and leaves both fields null.
            String[] fields = contentType.split(";");
            if (fields.length > 0) webViewRsp.contentType = fields[0].trim();
            if (fields.length > 1) webViewRsp.encoding = fields[1].trim().replaceFirst("(?i)^charset=", "");
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        try {
            // For error statuses getInputStream throws, and the error stream is used instead so
            // the WebView still receives the error body.
            webViewRsp.inputStream = conn.getInputStream();
        } catch (IOException e) {
            webViewRsp.inputStream = conn.getErrorStream();
        }
        return webViewRsp;
    }

    // 回调接口：用于通知SDK访问成功/失败
    public void onIpAccessSuccess(String domain, String ip) {
        // Nothing happens when the domain or IP is unknown. On success the IP's record is marked,
        // it becomes the active IP, and the domain switches to direct-IP status, which takes it
        // out of fallback mode.
        DomainInfo domainInfo = SDKContext.getInstance().getDomainInfo(domain);
        if (domainInfo == null) return;

        IpInfo ipInfo = domainInfo.getIpInfo(ip);
        if (ipInfo != null) {
            ipInfo.markAccessSuccess();
            domainInfo.setCurrentActiveIp(ipInfo);
            domainInfo.setStatus(DomainInfo.STATUS_IP_DIRECT);
        }
    }

    public synchronized void fetchServerList() {
        // Synchronized, and passes the game id from SDKContext to FallbackImpl.
        mFallbackImpl.getFallbackList(SDKContext.getInstance().getJfGameId());
    }

    /**
     * Synchronized, so concurrent failure reports update the active IP's failure record one at a
     * time.
     */
    public synchronized void onIpAccessFailure(DomainInfo domainInfo) {
        if (domainInfo == null) return;

        // 标记当前IP访问失败
        IpInfo ipInfo = domainInfo.getIpInfo(domainInfo.getCurrentActiveIp());
        if (ipInfo != null) {
            ipInfo.markAccessFailure();
        }

        // 触发对未测速IP的测速
        triggerSpeedTestForUntestedIps(domainInfo);
    }

    // 测速接口
    public interface SpeedTestCallback {
        boolean testIpConnectivity(String domain, String ip);
    }

    public void setSpeedTestCallback(SpeedTestCallback callback) {
        this.speedTestCallback = callback;
    }


    private void triggerSpeedTestForUntestedIps(DomainInfo domainInfo) {
    }
}
