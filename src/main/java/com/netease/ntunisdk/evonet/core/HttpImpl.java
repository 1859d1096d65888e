/*
 * Sends one HTTP request over HttpURLConnection and, when the request throws, walks a failover
 * chain that re-sends it through a changed DomainInfo. The public connect methods enter a private
 * connect. That method rewrites the URL and connection through DomainManager, adds cache
 * validators from Cache, reads and decompresses the body, and records timing in NetworkSliceData.
 * On an exception it starts a diagnosis; then, if DomainManager allows, handleFailoverStrategy
 * picks the next route (IP direct, fallback domains and their IPs, then best IP or local DNS), and
 * retryConnect re-enters connect with the retry count raised by one. The DomainInfo comes from the
 * per-host cache in SDKContext, so route switches made here persist and shape later requests to
 * that host.
 */
package com.netease.ntunisdk.evonet.core;

import android.text.TextUtils;

import com.netease.ntunisdk.evonet.Code;
import com.netease.ntunisdk.evonet.CommonNetTask;
import com.netease.ntunisdk.evonet.NetConfig;
import com.netease.ntunisdk.evonet.NetMethod;
import com.netease.ntunisdk.evonet.Response;
import com.netease.ntunisdk.evonet.base.Cache;
import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.base.Utils;
import com.netease.pharos.diagnose.Callback;
import com.netease.pharos.diagnose.ExecutorProxy;
import com.netease.pharos.diagnose.PharosDiagnose;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class HttpImpl {
    protected static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    protected static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    /**
     * Bounds the recursion through retryConnect: attempts numbered 0 to 9 reach the network, so
     * one call makes at most ten network attempts, and the eleventh entry returns the error
     * response below without connecting.
     */
    private static final int MAX_RETRY_COUNT = 10;
    private static final int FALLBACK_WAIT_TIMEOUT = 10;

    /**
     * Starts at retry 0 on the "UniSDK" queue with no DomainInfo, so the private connect looks the
     * host up in SDKContext itself.
     */
    public Response connect(NetMethod method, String url, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache) {
        return connect(method, url, null, headers, httpBody, connectTimeout, readTimeout, useCache, 0, "UniSDK");
    }

    /**
     * A null domainInfo here still falls back to the SDKContext lookup inside the private connect.
     */
    public Response connect(NetMethod method, String url, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, String queueName) {
        return connect(method, url, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, 0, queueName);
    }

    /**
     * retryCount counts nested attempts and only retryConnect raises it. The result is the cached
     * response on a 304, a non-null response returned by failover, or this attempt's own response
     * filled with the error.
     */
    private Response connect(NetMethod method, String url, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, int retryCount, String queueName) {
        // 递归容灾最大重试次数检查
        if (retryCount >= MAX_RETRY_COUNT) {
            Logger.w(String.format("[容灾结束] 达到最大重试次数: %d (URL: %s)", MAX_RETRY_COUNT, url));
            // Returned before any connection or telemetry, with a fixed code and message and no
            // throwable.
            Response response = new Response();
            response.code = 23;
            response.message = "Max retry count reached";
            return response;
        }

        // Only the memory and file modes enable caching. The raw value is passed on to
        // Cache.writeResponse.
        boolean useCacheFlag = useCache == NetConfig.CACHE_MODE_MEMORY || useCache == NetConfig.CACHE_MODE_FILE;
        Logger.w("useCache:" + useCacheFlag);

        NetworkSliceData networkSliceData = new NetworkSliceData();
        networkSliceData.method = method.value;
        networkSliceData.url = url;
        networkSliceData.queueName = queueName;
        long beginMs = System.currentTimeMillis();
        Response response = new Response();
        response.url = url;

        // Non-positive timeouts become 5000 ms, so a caller passing 0 gets a five-second limit
        // instead of HttpURLConnection's unbounded wait.
        if (connectTimeout <= 0) {
            connectTimeout = 5000;
        }
        if (readTimeout <= 0) {
            readTimeout = 5000;
        }
        // This only reads the cache and never creates an entry; with no earlier failure for the
        // host the value stays null, which handleFailoverStrategy later treats as a first failure.
        if (domainInfo == null) {
            domainInfo = SDKContext.getInstance().getDomainInfo(url);
        }
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        // Set to the caller's URL before the try so the catch block still has an address to
        // diagnose if wrapperUrl throws.
        String urlString = url;
        try {
            urlString = DomainManager.getInstance().wrapperUrl(url, domainInfo);
            // An empty result from the wrapper means no rewrite, and the caller's URL is sent
            // unchanged.
            if (TextUtils.isEmpty(urlString)) {
                urlString = url;
            }

            // 记录是否使用 IP 直连
            networkSliceData.http_dns = domainInfo != null && domainInfo.isIpMode();

            // 日志: 记录请求信息包括重试次数和容灾状态
            String stageName = domainInfo != null ? domainInfo.getStatusName() : "null";
            Logger.d(String.format("http request: %s (重试: %d, 状态: %s)", urlString, retryCount, stageName));
            if (httpBody != null) {
                Logger.d("http body:" + new String(httpBody));
            }

            networkSliceData.wrapDomainInfo(domainInfo);
            // Connection options come first, then the method, then DomainManager's adjustments,
            // then the caller's headers. All of them must be set before the body is written or the
            // status is read, because HttpURLConnection rejects request changes once it has
            // connected.
            connection = openConnection(urlString, connectTimeout, readTimeout);
            connection.setRequestMethod(method.value);
            DomainManager.getInstance().wrapperConnection(urlString, connection, domainInfo);

            // add header
            if (headers != null && !headers.isEmpty()) {
                Logger.d("header:{");
                // addRequestProperty appends rather than replaces, so a value already set for the
                // same key stays alongside the caller's value.
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    Logger.d(key + ":" + value);
                    connection.addRequestProperty(key, value);
                }
                Logger.d("}");
            }

            Response localResponse = null;
            if (useCacheFlag) {
                // The cache is keyed by the caller's URL, not the rewritten one, so a cached entry
                // is still found after a switch to IP direct or a fallback domain.
                localResponse = Cache.getInstance().getResponse(url);
                if (localResponse != null && localResponse.headers != null) {
                    Logger.d("local response code:" + localResponse.httpCode);
                    // Validators are sent only for a cached 2xx response; the ETag lookup tries
                    // the lowercase name when the capitalised one yields nothing.
                    if (localResponse.httpCode >= 200 && localResponse.httpCode < 300) {
                        String etag = localResponse.getHeaderProperty("ETag");
                        if (TextUtils.isEmpty(etag)) {
                            etag = localResponse.getHeaderProperty("etag");
                        }
                        Logger.d("local etag:" + etag);
                        if (!TextUtils.isEmpty(etag)) {
                            connection.addRequestProperty("If-None-Match", etag);
                        }

                        String modified = localResponse.getHeaderProperty("Last-Modified");
                        if (!TextUtils.isEmpty(modified)) {
                            connection.addRequestProperty("If-Modified-Since", modified);
                        }
                    }
                }
            }

            // body
            if (httpBody != null) {
                // setDoOutput must precede getOutputStream, and obtaining that stream opens the
                // connection, so this step comes after every header.
                connection.setDoOutput(true);
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(httpBody);
                os.close();
            }

            // Throws on connect or read failures, which sends control to the catch block below.
            int httpCode = connection.getResponseCode();

            try {
                // For status 400 and above getInputStream throws, so the error stream is read
                // instead; it can be null when the server sent no body.
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                inputStream = connection.getErrorStream();
            }
            response.httpCode = httpCode;

            networkSliceData.status_code = httpCode;
            long currentMs = System.currentTimeMillis();
            networkSliceData.elapsed_time = currentMs - beginMs;

            Logger.d("http status:" + httpCode);
            Logger.d("http connect cost:" + (currentMs - beginMs));

            // A 304 is answered from the cache only when caching is on. The cached response is
            // returned as is and the fresh response object is dropped, while the finally block
            // still closes this connection.
            if (httpCode == 304 && useCacheFlag) {
                // 内容未修改，返回本地缓存
                Logger.traceServerApi(networkSliceData);
                Logger.d("local response:" + localResponse);
                return localResponse;
            }

            // code becomes 0 only when a body stream exists; with none, httpBody stays unset and
            // code keeps Response's initial value.
            if (inputStream != null) {
                response.code = 0;
                response.httpBody = decompressResponse(inputStream, connection.getContentEncoding());
            }
            response.headers = connection.getHeaderFields();
            response.contentType = connection.getContentType();

            Logger.d("http response:" + response);
            // Only exactly 200 is stored, so a 203 or 206 body is never cached, even though any
            // cached 2xx would produce validators above.
            if (useCacheFlag && httpCode == 200) {
                Cache.getInstance().writeResponse(response, useCache);
            }
            Logger.traceServerApi(networkSliceData);
        } catch (Throwable throwable) {
            // The error is traced first, then a diagnosis is started, and only then is failover
            // considered, so every failed attempt, nested retries included, produces its own trace
            // and diagnosis.
            Logger.logStackTrace(throwable);
            int code = Code.convertExceptionCode(throwable);
            networkSliceData.elapsed_time = System.currentTimeMillis() - beginMs;
            networkSliceData.rawcode = code;
            networkSliceData.raw_msg = throwable.getMessage();
            Logger.traceServerApi(networkSliceData);

            startDiagnose(urlString, domainInfo);
            Logger.d("start checkNeedHttpdns");
            // DomainManager decides from the converted code alone whether this failure warrants
            // switching routes; when it does not, the error response is returned unchanged.
            boolean checkNeedHandleFailover = DomainManager.getInstance().checkNeedHandleFailover(code);
            Logger.d("checkNeedHandleFailover:" + checkNeedHandleFailover);
            if (checkNeedHandleFailover) {
                Logger.d("start handleFailoverStrategy");
                // The caller's url, not the wrapped urlString, is what failover receives, so every
                // retry is wrapped and cached from the caller's host.
                Response r = handleFailoverStrategy(method, url, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
                // A null result means failover only changed the DomainInfo for later requests, or
                // had nothing to try, so this attempt's error response is returned.
                if (r != null) {
                    r.throwable = throwable;
                    return r;
                }
            }
            response.throwable = throwable;
            response.code = code;
            response.message = throwable.getMessage();
        } finally {
            // Nested retries run inside the catch block, so this attempt's stream and connection
            // are closed only after they return; a failed close is ignored so it cannot replace
            // the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * 启动诊断
     */
    private static void startDiagnose(String url, DomainInfo domainInfo) {
        // Does nothing when diagnosis is unsupported or the request went to an IP directly. Each
        // call initialises PharosDiagnose and refreshes its area and project through SDKContext
        // before starting a run.
        Logger.i("call diagnose");
        if (!Utils.isSupportDiagnose()) {
            Logger.i("diagnose not support");
            return;
        }
        if (domainInfo != null && domainInfo.isIpMode()) {
            return;
        }
        Logger.i("start diagnose:" + url);
        PharosDiagnose.init(SDKContext.getInstance().getContext());
        SDKContext.getInstance().updateDiagnoseConfig();
        // Each run gets a fresh random UUID; the callback tags a non-null result with step
        // "pharos_diagnose" before tracing it.
        PharosDiagnose.triggerDiagnose(url, UUID.randomUUID().toString(), new Callback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result) {
                Logger.d("diagnose result:" + result);
                if (result != null) {
                    try {
                        result.put("step", "pharos_diagnose");
                        Logger.traceDiagnose(result.toString());
                    } catch (Exception e) {
                        Logger.logStackTrace(e);
                    }
                }
            }
        }, new ExecutorProxy() {
            @Override
            public void run(Runnable r) {
                // Diagnosis work is queued on the "UniSDK" CommonNetTask rather than run on the
                // failing request's thread.
                CommonNetTask.getInstance("UniSDK").execute(r);
            }
        });
    }

    /**
     * 处理 Failover 策略
     * Fallback -> Best IP -> Local DNS
     * 
     * @param domainInfo DomainInfo 指针（可能为 null）
     */
    private Response handleFailoverStrategy(NetMethod method, String urlString, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, int retryCount, String queueName) {
        // Case 1: domainInfo 传入为空，创建实例并走全流程
        if (domainInfo == null) {
            // domainInfo is null here only when SDKContext had no entry for the host, and every
            // retry passes a non-null one, so this branch runs on a host's first failure at retry
            // 0. The entry created below is the shared one in SDKContext, so the switches made on
            // it also apply to later requests for this host.
            Logger.i(String.format("[容灾-步骤1]初次失败，创建 DomainInfo (URL: %s)", urlString));
            
            // 创建 DomainInfo
            domainInfo = SDKContext.getInstance().getOrCreateDomain(urlString);
            
            // 有可用解析结果时，切换到 IP 直连
            if (DomainManager.getInstance().lookupIps(urlString) && domainInfo.switchToFirstIpDirect()) {
                Logger.i(String.format("[容灾-步骤1] 切换到 IP 直连 (域名: %s, IP: %s)", 
                        domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
                // 用 IP 直连重连，继续容灾逻辑
                return retryConnect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
            }
            // 失败，需要进入 Fallback 逻辑
            Logger.i(String.format("[容灾-步骤1] 无可用 IP，等待 Fallback (域名: %s)", domainInfo.getDomain()));
            // 解析 Fallback，并执行测速
            fetchFallbackAndSpeedTest(domainInfo);
            // 步骤 2: Failover Domain，尝试下一个 Fallback 或切换到 Best IP 或 Local DNS
            return tryFallbackOrBestIp(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
        }

        // Case 2: 使用传入的 domainInfo 实例
        // 先尝试 IP 直连，失败后可进入 Fallback 逻辑

        // 如果尚未重试且有可用 IP，切换到 IP 直连
        if (retryCount < 1 && DomainManager.getInstance().lookupIps(urlString) && domainInfo.switchToFirstIpDirect()) {
            // retryCount < 1 limits this step to the first failure of a call that arrived with a
            // DomainInfo. Because of short-circuiting, switchToFirstIpDirect is called only when
            // lookupIps succeeds.
            Logger.i(String.format("[容灾-步骤1] 切换到 最佳IP (域名: %s, IP: %s)", 
                domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
            return retryConnect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
        }

        // 根据当前状态判断失败阶段
        if (domainInfo.isIpMode()) {
            // IP 直连失败，进入 Fallback 逻辑，在fallback域名中取一个
            Logger.i(String.format("[容灾-步骤2] IP 直连失败 (域名: %s, IP: %s)", 
                    domainInfo.getDomain(), domainInfo.getCurrentActiveIp()));
            
            // 记录 IP 访问失败
            DomainManager.getInstance().onIpAccessFailure(domainInfo);
            
            // 请求fallback
            fetchFallbackAndSpeedTest(domainInfo);
            // 尝试fallback域名
            return tryFallbackOrBestIp(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
            
        } else if (domainInfo.isFallbackDomain()) {
            // 正在使用 Fallback 域名，失败
            Logger.i(String.format("[容灾-步骤3] Fallback 失败 (域名: %s, Fallback: %s)", 
                    domainInfo.getDomain(), domainInfo.getCurrentFallbackDomain()));
            // A failure while on a fallback domain is resolved by the sub-stage kept in the
            // DomainInfo's FailoverState. A DomainInfo in neither IP nor fallback mode reaches the
            // null below, which ends failover for this call.
            return handleFallbackFailure(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
        }

        // 其他情况，返回 null 让外层处理
        return null;
    }

    /**
     * 获取 Fallback 域名并进行测速
     *
     * 执行流程：
     * 1. 请求 server list
     * 2. 查找 fallback 域名
     * 3. 支持测速的域名随后进行测速
     */
    private synchronized void fetchFallbackAndSpeedTest(DomainInfo domainInfo) {
        // 发起 fallback 解析请求
        DomainManager.getInstance().fetchServerList();
        
        // Both branches look up fallback domains the same way and differ only in the speed test
        // that follows. This method and the two below are synchronized on this HttpImpl, so
        // concurrent failovers on one instance run these steps one at a time.
        if (domainInfo.supportSpeedTest()) {
            // 支持测速的域名：先查找 fallback 域名
            DomainManager.getInstance().lookupFallbackAccDomain(domainInfo, null);
            // 进行测速
            SpeedTestManager.getInstance().performSpeedTest(domainInfo);
        } else {
            // 不支持测速的域名：直接查找 fallback 域名
            DomainManager.getInstance().lookupFallbackAccDomain(domainInfo, null);
        }
    }

    /**
     * 尝试切换到下一个 Fallback 域名；如果没有，再尝试 IP 直连或 Local DNS
     */
    private synchronized Response tryFallbackOrBestIp(NetMethod method, String urlString, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, int retryCount, String queueName) {
        
        // 检查是否有可用 Fallback 域名
        if (domainInfo.hasMoreFallbackDomains() && domainInfo.switchToFallbackDomain()) {
            Logger.i("[容灾-步骤2] 切换到 Fallback成功: " + domainInfo.getCurrentFallbackDomain());

            // The nested retry runs while this instance's lock is held; Java lets the same thread
            // re-acquire it when the retry fails again and re-enters these methods.
            return retryConnect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
        }

        // With no fallback to switch to, this request ends with its error; the IP or local DNS
        // switch below only affects later requests.
        Logger.i("[容灾-步骤3] 无可用 Fallback, 准备切换到IP直连");
        // Fallback 不可用，尝试 IP 直连
        if (domainInfo.hasValidIp() && domainInfo.switchToIpDirect()) {
            Logger.i("[容灾-步骤4] 切换到 IP ，连接结束");
            // 返回 null，本次请求结束
            return null;
        }
        // IP 直连也不可用，切换到 Local DNS
        Logger.i("[容灾-步骤4] 无可用IP，切换到 Local DNS");
        // Reached when there is no valid IP or when switchToIpDirect refuses.
        domainInfo.switchToLocalDns();
        Logger.i("[容灾结束] 降级到 Local DNS");
        return null;
    }
    /**
     * 处理fallback域名失败
     */
    private synchronized Response handleFallbackFailure(NetMethod method, String urlString, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, int retryCount, String queueName) {
        // Each fallback domain gets two tries: sub-stage 1 means its domain form failed, and
        // sub-stage 2 means its IPs also failed. Example with fallbacks A and B: A fails at stage
        // 1, IPs are found, and stage 2 retries; that fails, so B is selected at stage 1 and
        // retried; if B then fails with no IPs, case 1 falls into case 2, finds no more fallbacks
        // and settles on best IP or local DNS, returning null.
        DomainInfo.FailoverState failoverState = domainInfo.getFailoverState();
        
        switch (failoverState.getCurrentSubStage()) {
            case 1:
                Logger.i(String.format("[容灾-步骤3.1] fallback domain 失败，创建 fallback DomainInfo (URL: %s)", urlString));
                // 当前 Fallback 失败，尝试 IP 直连
                if (DomainManager.getInstance().lookupIps(domainInfo.getCurrentFallbackDomain())) {
                    // 进入子阶段 2
                    failoverState.setCurrentSubStage(2);
                    
                    Logger.i("[容灾-步骤3.1] 重试 IP");
                    
                    return retryConnect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
                }
                // 该Fallback无可用IP，继续尝试这个fallback列表中的下一个
                Logger.i("[容灾-步骤3.2] fallback domain 无可用 IP，准备切到下一个Fallback domain");
                // 下降穿透到子阶段 2
            case 2:
                // 该 Fallback 的 IP 直连也失败，尝试下一个 Fallback
                if (domainInfo.hasMoreFallbackDomains()) {
                    domainInfo.switchToFallbackDomain();
                    domainInfo.nextFallbackDomain();
                    
                    // 重置子阶段为 1，让下一个 Fallback 先尝试域名再尝试 IP
                    failoverState.setCurrentSubStage(1);
                    
                    Logger.i("[容灾-步骤3.2] 下一个 Fallback:" + domainInfo.getCurrentFallbackDomain());
                    
                    return retryConnect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, retryCount, queueName);
                }
                // 没有更多 Fallback，尝试 Best IP
                if (domainInfo.hasValidIp() && domainInfo.switchToBestIpDirect()) {
                    // As in tryFallbackOrBestIp, the best-IP and local DNS outcomes end this
                    // request with its error and only change the route for later requests.
                    Logger.i("[容灾-步骤3.3] 有可用IP，切换到 Best IP，连接结束");
                    return null;
                }
                // IP 直连也不可用，切换到 Local DNS
                Logger.i("[容灾-步骤3.4] 无可用IP，切换到LOCAL DNS，连接结束");
                domainInfo.switchToLocalDns();
                return null;
            // Any other sub-stage value ends failover without a retry.
            default:
                return null;
        }
    }

    /**
     * 使用更新后的 DomainInfo 重新连接，重试次数加一
     */
    private Response retryConnect(NetMethod method, String urlString, DomainInfo domainInfo, Map<String, String> headers, byte[] httpBody, int connectTimeout, int readTimeout, int useCache, int currentRetryCount, String queueName) {
        // Every path that re-sends a request goes through here, so MAX_RETRY_COUNT bounds the
        // recursion depth.
        return connect(method, urlString, domainInfo, headers, httpBody, connectTimeout, readTimeout, useCache, currentRetryCount + 1, queueName);
    }

    /**
     * Reads the whole stream and decodes it with the platform default charset. The encoding match
     * ignores case, so "GZIP" and "gzip" both unwrap, while a missing or unknown Content-Encoding
     * is read raw.
     */
    private String decompressResponse(InputStream inputStream, String encoding) throws IOException {
        if (encoding == null) {
            return new String(Utils.inputStreamToByteArray(inputStream));
        }
        switch (encoding.toLowerCase()) {
            case "gzip":
                return new String(Utils.inputStreamToByteArray(new GZIPInputStream(inputStream)));
            case "deflate":
                return new String(Utils.inputStreamToByteArray(new InflaterInputStream(inputStream)));
            default:
                return new String(Utils.inputStreamToByteArray(inputStream));
        }
    }

    /**
     * Only configures the connection and does not connect. HttpURLConnection's own caching is off,
     * so revalidation comes only from the Cache handling in connect.
     */
    public HttpURLConnection openConnection(String urlString, int connectTimeout, int readTimeout) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty(HEADER_ACCEPT_CHARSET, DEFAULT_PARAMS_ENCODING);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }
}
