/*
 * Resolves one domain for a parent Task by running up to two lookups at once: an optional system
 * DNS lookup on its own thread, and a remote lookup against configured servers. The remote lookup
 * is an HTTPDNS GET when the area is "0" and a JSON DNS-over-HTTPS query for any other area. Each
 * lookup reports a code to onCallBack, which sums the codes, waits for one or two reports, maps
 * the sum to a final code and hands it with the shared Result to the task's callback through
 * onResult. A timer armed in call() delivers a partial result if the lookups are too slow. On
 * remote failure the code moves through the server list and falls back from DoH to HTTPDNS; once
 * the list runs out, it runs a blocking network diagnosis and attaches its output to the result.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.net.DohRequest;
import com.netease.ntunisdk.httpdns.net.NetHttpdnsResquest;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;
import com.netease.pharos.diagnose.Callback;
import com.netease.pharos.diagnose.DiagnoseConfig;
import com.netease.pharos.diagnose.ExecutorProxy;
import com.netease.pharos.diagnose.PharosDiagnose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance serves one Task for one run: call() schedules mTask, and a TimerTask can be
 * scheduled only once, so a second call() on the same instance throws inside the try and returns
 * 1.
 */
public class Call implements Callable<Integer> {
    public static final String TAG = "Call";

    /**
     * Must be set through setmParentTask before call(); call() reads domain, timeout, area and
     * flags from it, and onCallBack and onResult do nothing while it is null.
     */
    private Task mParentTask = null;
    /**
     * Collects the domain, local DNS addresses, remote addresses, final code and diagnosis; this
     * same object is handed to the task callback.
     */
    private Result mResult = new Result();
    /**
     * Reports received by onCallBack since the last delivery; compared with 1 or 2 depending on
     * httpDnsOnly, and reset to 0 by onResult.
     */
    private int mHasFinishCount = 0;
    /**
     * Running sum of report codes: local DNS adds 1000 on success or 10000 on failure, and the
     * remote path adds 10 or 100, so each decimal digit records one source; onCallBack and
     * onResult rewrite the sum into the final code.
     */
    private int mHttpdnsCode = 0;
    /**
     * Set by the timer; while it is true, onCallBack stores the final code without delivering it,
     * because onResult has already run from the timer. The DoH fallback clears it again.
     */
    private boolean mIsTimeout = false;
    /**
     * Set by onResult just before the task callback runs; the timer checks it so that a late
     * firing does nothing.
     */
    private boolean mIsCallBack = false;
    private boolean mFinish = false;
    /**
     * Daemon timer created in call() and cancelled in onResult.
     */
    private Timer mTimer = null;
    /**
     * Written on the handler thread and read on the timer thread, hence volatile.
     */
    private volatile boolean mDohDone = false;

    /**
     * Host name of the HTTPDNS server chosen in execHttpDns; also the target of the diagnosis
     * started when the server list is exhausted.
     */
    String host;

    /**
     * Written by startDiagnoseSync and attached to the result in onCallBack; stays null when no
     * diagnosis ran.
     */
    private JSONObject diagnoseResult = null;
    //请求类型
    private int currentType = 1;

    /**
     * One-shot timeout, armed in call(); it does nothing once onResult has run. For DoH that has
     * not yet reported it does not report. It feeds code 7 into the handler, which treats it as a
     * DoH failure and falls back to HTTPDNS with mIsTimeout cleared, so the later HTTPDNS result
     * is still delivered.
     */
    TimerTask mTask = new TimerTask() {
        public void run() {
            LogUtil.i(TAG + " [mTask] start");
            if (!mIsCallBack) {
                LogUtil.i(TAG + " [mTask] 任务超时，回调");
                // Set before delivering, so that a later onCallBack stores its code instead of
                // calling onResult a second time.
                mIsTimeout = true;
                if (currentType == 2 && !mDohDone) {
                    handler.onHandle(7, null);
                } else {
                    // The partial sum is mapped by onResult's timeout branch: with local DNS done
                    // (1000) and no remote answer yet, the caller gets 2.
                    onResult();
                }
            } else {
                LogUtil.i(TAG + " [mTask] 任务未超时");
            }
        }
    };

    /* 网络请求回调 */
    NetResponseHandler handler = new NetResponseHandler() {
        // Synchronized on the handler object, not on Call, so it does not exclude onCallBack or
        // execHttpDns; it receives DoH results through the wrapper in execDoh, HTTPDNS results
        // directly, and code 7 from the timer.
        public synchronized void onHandle(int code, String info) {
            LogUtil.i(TAG + " [onHandle] start:" + currentType);
            if (currentType == 2) {
                LogUtil.i(TAG + " [onCallBack] doh result: code=" + code + ", content=" + info);
                LogUtil.saveClientLog("func", "httpdns", "step", "httpdns_doh_done",
                        "httpdns_version", "1.4.3",
                        "httpdns_code", String.valueOf(code),
                        "raw_info", TextUtils.isEmpty(info) ? "{}" : info);
                // DoH responses are judged by code 10 from the request layer, while HTTPDNS
                // responses below are judged by HTTP 200; any other DoH code, or an empty body,
                // falls back to HTTPDNS on the head of httpdnsIps.
                if (code != 10 || TextUtils.isEmpty(info)) {
                    LogUtil.i(TAG + " [handler]doh failure, retry httpdns");
                    // Setting currentType to 1 first lets execHttpDns run and makes the DoH
                    // wrapper drop any DoH response that still arrives; clearing mIsTimeout lets
                    // the HTTPDNS result be delivered after a timer-triggered fallback.
                    currentType = 1;
                    mIsTimeout = false;
                    execHttpDns(httpdnsIps.get(0));
                    return;
                }
                try {
                    JSONTokener jsonParser = new JSONTokener(info);
                    JSONObject jobj = (JSONObject) jsonParser.nextValue();
                    ArrayList<JSONObject> answerList = new ArrayList<JSONObject>();
                    JSONArray addrs = new JSONArray();
                    JSONArray value = jobj.optJSONArray("Answer");
                    if (value != null) {
                        // ttl starts at 10 and only grows: A records with TTL 30 and 300 give 300,
                        // and a record without TTL counts as 10, so the stored ttl is never below
                        // 10.
                        int ttl = 10;
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject currentTest = value.getJSONObject(i);
                            int type = currentTest.optInt("type");
                            String dataText = currentTest.optString("data");
                            if (!TextUtils.isEmpty(dataText)) {
                                // 只取 type 1 (ipv4)
                                if (type == 1) {
                                    ttl = Math.max(ttl, currentTest.optInt("TTL", 10));
                                    addrs.put(dataText);
                                }
                            }
                        }
                        JSONObject ips = new JSONObject();
                        ips.put("ttl", ttl);
                        ips.put("ip_from", "doh");
                        ips.put("addrs", addrs);
                        if (ips.has("domain")) {
                            ips.remove("domain");
                        }
                        mResult.addHttpDnsIps(ips);
                        mDohDone = true;
                        // Reported as remote success code 10 even when addrs is empty, for example
                        // when the Answer array holds only non-IPv4 records.
                        onCallBack(10);
                    } else {
                        // A response without an Answer array falls back to HTTPDNS the same way as
                        // a failed request.
                        LogUtil.i(TAG + " [handler]doh failure, retry httpdns");
                        currentType = 1;
                        mIsTimeout = false;
                        execHttpDns(httpdnsIps.get(0));
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object makes the parse or the cast throw, which
                    // also falls back.
                    LogUtil.i(TAG + " [handler]doh failure, retry httpdns");
                    currentType = 1;
                    mIsTimeout = false;
                    execHttpDns(httpdnsIps.get(0));
                }

            } else {
                LogUtil.i(TAG + " [handler] [onHandle] code=" + code + ", info=" + info);
                LogUtil.saveClientLog("func", "httpdns", "step", "httpdns_server_done",
                        "httpdns_version", "1.4.3",
                        "httpdns_code", String.valueOf(code),
                        "raw_info", TextUtils.isEmpty(info) ? "{}" : info);

                // Remote failure code 100 is the default, so a 200 response with an empty or
                // unparsable body reports failure.
                int mCode = 100;
                if (200 == code) {
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject ips = new JSONObject(info);
                            if (ips.has("domain")) {
                                ips.remove("domain");
                            }
                            mCode = 10;
                            // A status field marks a server-side error even on HTTP 200; the body
                            // is still stored so that onCallBack can fold its status value into
                            // the final code.
                            if (ips.has("status")) {
                                mCode = 100;
                            }
                            ips.put("ip_from", "httpdns");
                            LogUtil.i(TAG + " [handler] [onHandle] result=" + ips);
                            LogUtil.i(TAG + " [handler] [onHandle] successed");
                            mResult.addHttpDnsIps(ips);
                            onCallBack(mCode);
                            return;
                        } catch (JSONException e) {
                            LogUtil.i(TAG + " [handler] [onHandle] JSONException=" + e);
                        }
                    }
                    onCallBack(mCode);
                } else {
                    // On a non-200 response, drop the server just tried, which is always the head,
                    // and retry with the next one; exec picks HTTPDNS or DoH again from the area.
                    if (httpdnsIps != null && !httpdnsIps.isEmpty()) {
                        httpdnsIps.remove(0);
                    }
                    if (httpdnsIps != null && !httpdnsIps.isEmpty()) {
                        exec(httpdnsIps.get(0));
                    } else {
                        LogUtil.i(TAG + " [handler] [onHandle] failure");
                        // The diagnosis runs synchronously on this thread and can block it for up
                        // to 18 seconds, so diagnoseResult is set before onCallBack attaches it to
                        // the result.
                        if (!TextUtils.isEmpty(host)) {
                            String url = "https://" + host + "/v2/";
                            startDiagnoseSync(url);
                        }
                        onCallBack(100);
                    }
                }
            }
        }
    };

    private ArrayList<String> httpdnsIps;

    @Override
    public Integer call() throws Exception {
        try {
            LogUtil.i(TAG + " [call] 执行任务");
            LogUtil.i(TAG + " [call] timeout = " + mParentTask.getmTimeout());
            mTimer = new Timer(true);
            // getmTimeout is in seconds, so a value of 5 arms the timer for 5000 ms; the same
            // value bounds the connect and read timeouts of each request.
            mTimer.schedule(mTask, mParentTask.getmTimeout() * 1000);
            LogUtil.i("thread id=" + Thread.currentThread().getId() + ", taskId=" + mParentTask.getmTaskId());
            LogUtil.i(TAG + " [call] mParentTask=" + mParentTask.toString());
            mResult.addDomain(mParentTask.getmDoamin());
            // Local DNS runs in parallel with the remote path, and only when httpDnsOnly is
            // exactly "false"; otherwise the thread ends without reporting, and onCallBack waits
            // for a single report.
            Thread dnsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String httpDnsOnly = mParentTask.getmHttpDnsOnly();
                    LogUtil.i(TAG + " [call] httpDnsOnly=" + httpDnsOnly);
                    JSONObject ipsList = new JSONObject();
                    if (!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")) {
                        LogUtil.i(TAG + " [call] 执行dns解析 start");
                        ArrayList dnsIpsList = Utils.dns(mParentTask.getmDoamin());
                        JSONArray addrs = new JSONArray();
                        if (dnsIpsList != null && dnsIpsList.size() > 0) {
                            LogUtil.i(TAG + " [call] 执行dns解析 dnsIpsList=" + dnsIpsList.toString());
                            for (int i = 0; i < dnsIpsList.size(); i++) {
                                addrs.put(dnsIpsList.get(i));
                            }
                        }
                        // An empty local answer leaves ipsList without addrs, which becomes
                        // failure code 10000 below.
                        if (addrs.length() > 0) {
                            try {
                                ipsList.put("addrs", addrs);
                            } catch (JSONException e) {
                                LogUtil.i(TAG + " [call] 执行dns解析 JSONException=" + e.toString());
                                e.printStackTrace();
                            }
                        }
                        mResult.addDnsIps(ipsList);
                        // Domain, task id and the back-reference to this Call are stored in
                        // mResult only on this path, so they are set only when local DNS runs.
                        mResult.setmDomain(mParentTask.getmDoamin());
                        mResult.setmTaskId(mParentTask.getmTaskId());
                        mResult.setmCall(Call.this);
                        if (ipsList.has("addrs")) {
                            onCallBack(1000);
                        } else {
                            onCallBack(10000);
                        }
                    }
                }
            });
            dnsThread.setName("dnsThread");
            dnsThread.start();
            LogUtil.i(TAG + " [call] httpdnsThread start");
            // Candidate server addresses; the head is always the one in use, and each non-200
            // response removes it.
            httpdnsIps = new ArrayList<>();
            LogUtil.i(TAG + " [call] use configContent");
            String configContent = AnyCastProxy.getInstance().getConfigContent();
            if (!TextUtils.isEmpty(configContent)) {
                try {
                    JSONObject jsonObject = new JSONObject(configContent);
                    LogUtil.i(TAG + " [call] configJson=" + jsonObject.toString() + ", HttpDNSProxy.getInstance().getmArea()=" + mParentTask.getmOversea());
                    // An empty area selects no list, and any area other than "0" takes the oversea
                    // list, matching exec, which uses DoH for those areas.
                    if (!TextUtils.isEmpty(mParentTask.getmOversea())) {
                        if ("0".equals(mParentTask.getmOversea())) {
                            if (jsonObject.has("mainland")) {
                                JSONArray httpdnsArray = jsonObject.optJSONArray("mainland");
                                if (httpdnsArray != null && httpdnsArray.length() > 0) {
                                    for (int i = 0; i < httpdnsArray.length(); i++) {
                                        httpdnsIps.add(httpdnsArray.optString(i));
                                    }
                                }
                            }
                        } else {
                            if (jsonObject.has("oversea")) {
                                JSONArray httpdnsArray = jsonObject.optJSONArray("oversea");
                                if (httpdnsArray != null && httpdnsArray.length() > 0) {
                                    for (int i = 0; i < httpdnsArray.length(); i++) {
                                        httpdnsIps.add(httpdnsArray.optString(i));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG + " [call] Exception=" + e);
                }
            }
            // With no servers configured, the remote path reports failure at once so onCallBack
            // still gets its remote report; if local DNS is enabled and succeeds, the sum 1100
            // becomes final code 2.
            if (httpdnsIps == null || httpdnsIps.size() <= 0) {
                LogUtil.i(TAG + " [call] ip错误");
                onCallBack(100);
            }
            LogUtil.i(TAG + " [call] httpdnsIps=" + httpdnsIps.toString());
            if (httpdnsIps != null && httpdnsIps.size() > 0) {
                LogUtil.i(TAG + " [call] 执行httpdns解析 start");
                exec(httpdnsIps.get(0));
                LogUtil.i(TAG + " [call] 执行httpdns解析 end");
            }
        } catch (Exception e) {
            LogUtil.i(TAG + " [call] Exception=" + e.toString());
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Returns without reporting when ip is empty or no task is set, which leaves delivery to the
     * timer. Otherwise it starts a new thread where area "0" chooses HTTPDNS and any other
     * non-empty area chooses DoH; an empty area starts nothing.
     */
    private void exec(String ip) {
        if (TextUtils.isEmpty(ip) || mParentTask == null) {
            return;
        }
        // 按区域选择 httpdns 或 doh
        Thread httpdnsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String area = mParentTask.getmOversea();
                if (!TextUtils.isEmpty(area)) {
                    if ("0".equals(area)) {
                        currentType = 1;
                        execHttpDns(ip);
                    } else {
                        currentType = 2;
                        execDoh(ip);
                    }
                }
            }
        });
        httpdnsThread.setName("httpdnsThread");
        httpdnsThread.start();
    }

    /**
     * Builds a JSON resolve query for the A records of the task's domain and sends it through
     * NetProxy; returns early if a fallback has already switched to HTTPDNS.
     */
    private synchronized void execDoh(final String ip) {
        LogUtil.i(TAG + " [call] doh start");
        if (currentType == 1) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("name", mParentTask.getmDoamin()); //解析域名
        map.put("type", "a");  //a for ipv4 aaaa for ipv6
        StringBuilder sb = new StringBuilder("https://dns.google/resolve");
        // encodeQs turns the name and type pairs into the query string; when it yields nothing,
        // the bare resolve URL is sent.
        String qs = Utils.encodeQs(map);
        if (!TextUtils.isEmpty(qs)) {
            sb.append("?");
            sb.append(qs);
        }
        String domain = mParentTask.getmDoamin();

        HashMap<String, Object> dohHeaderMap = new HashMap<>();
        dohHeaderMap.put("Accept", "application/dns-json");

        DohRequest request = new DohRequest(sb.toString(), dohHeaderMap);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domain", domain);
        request.setmParams(params);

        int timeout = mParentTask.getmTimeout() * 1000;
        request.setmConnectTimeOut(timeout);
        request.setmReadTimeOut(timeout);
        LogUtil.i(TAG + " [execDoh] request=" + request.toString());
        LogUtil.saveClientLog("func", "httpdns", "step", "httpdns_doh_start", "httpdns_version", "1.4.3", "raw_info",
                request.toJSONString());
        // The wrapper forwards a response only while currentType is still 2, so a DoH answer that
        // arrives after the fallback to HTTPDNS is dropped rather than handled twice.
        request.setmNetResponseHandler(new NetResponseHandler() {
            @Override
            public void onHandle(int code, String info) {
                LogUtil.i(TAG + " [execDoh] doh currentType=" + currentType + ",ip:" + ip);
                if (currentType == 2) {
                    handler.onHandle(code, info);
                }
            }
        });
        NetProxy.getInstance().sendRequest(request);
    }

    private synchronized void execHttpDns(final String ip) {
        LogUtil.i(TAG + " [execHttpdns] 执行httpdns解析");
        if (currentType == 2) {
            return;
        }
        String url = "https://" + ip + "/v2/";
        host = "httpdns.mainland.example";

        final HashMap<String, Object> headerMap = new HashMap<>();
        headerMap.put("AUTH-TOKEN", mParentTask.getmToken());
        headerMap.put("AUTH-PROJECT", mParentTask.getmProjectCode());
        // The app id is sent only when the proxy's game id is the literal string "null" and an app
        // id exists; in every other case the game id is sent as it is.
        if (HttpDNSProxy.getInstance().getmJFGameId().equals("null")
                && !TextUtils.isEmpty(mParentTask.getmAppid())) {
            headerMap.put("X-NTES-PROJECT", mParentTask.getmAppid());
        } else {
            headerMap.put("X-NTES-PROJECT", HttpDNSProxy.getInstance().getmJFGameId());
        }
        headerMap.put("X-NTES-SDK", mParentTask.getmSource());

        String area = mParentTask.getmOversea();
        if (!TextUtils.isEmpty(area)) {
            if ("0".equals(area)) {
                host = "httpdns.mainland.example";
            } else {
                host = "httpdns.oversea.example";
            }
            LogUtil.i(TAG + " [execHttpdns] 执行httpdns解析 host=" + host);
        }

        NetRequest request = new NetHttpdnsResquest(url, host, "GET", headerMap, null);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domain", mParentTask.getmDoamin());
        request.setmParams(params);
        int timeout = mParentTask.getmTimeout() * 1000;
        request.setmConnectTimeOut(timeout);
        request.setmReadTimeOut(timeout);
        LogUtil.i(TAG + " [execHttpdns] request=" + request.toString());
        LogUtil.saveClientLog("func", "httpdns", "step", "httpdns_server_start",
                "httpdns_version", "1.4.3",
                "raw_info", request.toJSONString());
        request.setmNetResponseHandler(handler);
        NetProxy.getInstance().sendRequest(request);
    }

    public Task getmParentTask() {
        return mParentTask;
    }

    public void setmParentTask(Task mParentTask) {
        this.mParentTask = mParentTask;
    }

    /**
     * Called once per source: local DNS passes 1000 or 10000, and the remote path passes 10 or
     * 100. Once the expected number of reports has arrived, it maps the sum to the final code and
     * delivers it through onResult, unless the timer has already delivered.
     */
    public synchronized void onCallBack(int code) {
        LogUtil.i(TAG + " [onCallBack]  start：" + code);
        if (mParentTask == null) {
            return;
        }
        mHasFinishCount++;
        String httpDnsOnly = mParentTask.getmHttpDnsOnly();
        LogUtil.i(TAG + " [onCallBack] httpDnsOnly=" + httpDnsOnly);
        // Two reports are needed when local DNS also runs, otherwise one.
        int needFinishCount = 1;
        if (!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")) {
            needFinishCount = 2;
        } else {
            needFinishCount = 1;
        }
        mHttpdnsCode += code;
        LogUtil.i(TAG + " [onCallBack] mHasFinishCount=" + mHasFinishCount + ", needFinishCount=" + needFinishCount + ", status:" + 0);
        if (needFinishCount == mHasFinishCount) {
            int status = 0;
            JSONObject httpdnsips;
            // status comes from the stored remote result, which only the HTTPDNS branch can fill
            // with a status; for DoH results it stays 0.
            if (mResult.getResult().has("httpdnsips")) {
                httpdnsips = mResult.getResult().optJSONObject("httpdnsips");
                if (httpdnsips != null && httpdnsips.has("status")) {
                    LogUtil.i(TAG + " [onCallBack]  httpdnsips=" + httpdnsips.toString());
                    status = httpdnsips.optInt("status");
                }
            }
            LogUtil.i(TAG + " [onCallBack] mHttpdnsCode=" + mHttpdnsCode);
            if (!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")) {
                // With both sources: 1010 (both ok) gives 0, 10100 (both failed) gives 1, 10010
                // (only remote ok) gives 3, and 1100 (only local ok) gives 2. A server status of 5
                // turns 10100 into 10005 and 1100 into 20005; any other sum is kept unchanged.
                if (1010 == mHttpdnsCode) {
                    mHttpdnsCode = 0;
                } else if (10100 == mHttpdnsCode) {
                    mHttpdnsCode = 1;
                    if (status != 0) {
                        mHttpdnsCode = 10000 * 1 + status;
                    }
                } else if (10010 == mHttpdnsCode) {
                    mHttpdnsCode = 3;
                } else if (1100 == mHttpdnsCode) {
                    mHttpdnsCode = 2;
                    if (status != 0) {
                        mHttpdnsCode = 10000 * 2 + status;
                    }
                }
            } else {
                // Remote only: 10 gives 0, and 100 gives 1, or 10000 plus the server status when
                // one is set, for example 10004 for status 4.
                if (10 == mHttpdnsCode) {
                    mHttpdnsCode = 0;
                } else if (100 == mHttpdnsCode) {
                    mHttpdnsCode = 1;
                    if (status != 0) {
                        mHttpdnsCode = 10000 + status;
                    }
                }
            }
            mFinish = true;
            mResult.setmCode(mHttpdnsCode);
            mResult.addDiagnose(diagnoseResult);
            LogUtil.i(TAG + " [onCallBack]  callback to user, mIsTimeout=" + mIsTimeout + ", mHttpdnsCode=" + mHttpdnsCode+",diagnoseResult:"+diagnoseResult);
            // When mIsTimeout is set, onResult has already run from the timer, so the code and
            // diagnosis are only stored in mResult.
            if (!mIsTimeout) {
                onResult();
            }
        }
    }

    /**
     * Delivers the current code and mResult to the task callback, cancels the timer, and resets
     * the counter and the sum. After a timeout the sum is still partial and is mapped here: 10 or
     * 10000 becomes 3, 100 or 1000 becomes 2, and anything else, including 0, becomes 1. It is not
     * synchronized: from onCallBack it runs under Call's lock, but from the timer it does not.
     */
    public void onResult() {
        if (mParentTask != null) {
            LogUtil.i(TAG + " [onResult] onResult mHttpdnsCode=" + mHttpdnsCode);
            if (mIsTimeout) {
                if (10 == mHttpdnsCode) {
                    mHttpdnsCode = 3;
                } else if (100 == mHttpdnsCode) {
                    mHttpdnsCode = 2;
                } else if (1000 == mHttpdnsCode) {
                    mHttpdnsCode = 2;
                } else if (10000 == mHttpdnsCode) {
                    mHttpdnsCode = 3;
                } else {
                    mHttpdnsCode = 1;
                }
            }
            LogUtil.saveClientLog("func", "httpdns", "step", "httpdns_done",
                    "httpdns_version", "1.4.3",
                    "httpdns_code", String.valueOf(mHttpdnsCode),
                    "raw_info", mResult == null || mResult.getResult() == null ? "null" : mResult.getResult().toString());
            LogUtil.i(TAG + " [onResult] onResult mHttpdnsCode=" + mHttpdnsCode + ", mResult=" + mResult);
            mIsCallBack = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mParentTask.getmTaskCallback().onResult(mHttpdnsCode, this, mResult);
            mHasFinishCount = 0;
            mHttpdnsCode = 0;
        }
    }

    /**
     * 开始诊断,只会返回一次结果
     *
     */
  public JSONObject startDiagnoseSync(String url) {
      LogUtil.i("startDiagnose:" + url);
      diagnoseResult = null;

      if (!Utils.isSupportDiagnose()) {
          LogUtil.i("is Not Support Diagnose");
          return diagnoseResult;
      }

      if (!TextUtils.isEmpty(url)) {
          //同步获取
          final CountDownLatch latch = new CountDownLatch(1);

          String requestId = UUID.randomUUID().toString();
          // The task's project code is preferred; the proxy's game id is used when it is empty.
          String project = mParentTask.getmProjectCode();
          if(TextUtils.isEmpty(project)){
              project = HttpDNSProxy.getInstance().getmJFGameId();
          }
          PharosDiagnose.init(HttpDNSProxy.getInstance().getmContext());

          JSONObject diagParams = mParentTask.getDiagnoseParams();
          // Counts down the latch even when result is null, so the waiting thread is released as
          // soon as the diagnosis finishes, whatever its outcome.
          final Callback callback = new Callback<JSONObject>() {
              @Override
              public void onFinish(JSONObject result) {
                  LogUtil.i("diagnose[result]:" + result);
                  if (result != null) {
                      try {
                          diagnoseResult = result;
                      } catch (Exception e) {
                          LogUtil.e("diagnose exception:" + e);
                      }
                      try {
                          result.put("step", "pharos_diagnose");
                          LogUtil.saveClientLog(result.toString());
                      } catch (Exception e) {
                          LogUtil.e("diagnose exception:" + e);
                      }
                  }
                  latch.countDown();
              }
          };
          // Defaults are added to the task's params object only when missing: the modules dns, mtr
          // and curl_info, and a whitelist holding only url. Values the game already set are kept.
          if (diagParams != null) {
              LogUtil.d("use game diagnose params:" + diagParams);
              if (!diagParams.has("modules")) {
                  try {
                      JSONArray modules = new JSONArray().put("dns").put("mtr").put("curl_info");
                      diagParams.put("modules", modules);
                  } catch (Exception e) {
                      LogUtil.e("diagnose add modules exception:" + e);
                  }

              }
              if (!diagParams.has("domain_whitelist")) {
                  try {
                      JSONArray path = new JSONArray().put(url);
                      diagParams.put("domain_whitelist", path);
                  } catch (Exception e) {
                      LogUtil.e("diagnose add modules domain_whitelist:" + e);
                  }
              }
              DiagnoseConfig diagnoseConfig = DiagnoseConfig.fromJson(diagParams).url(url);
              diagnoseConfig.setProject(project);
              diagnoseConfig.setRequestId(requestId);
              diagnoseConfig.setInternUse(true);
              diagnoseConfig.setLogOpen(true);
              // The diagnosis itself is allowed 20 seconds, while the wait below gives up after
              // 18.
              long timeout = 20 * 1000L; //默认的20秒
              diagnoseConfig.timeout(timeout);
              diagnoseConfig.setArea(mParentTask.getmOversea());

              // Each diagnosis job runs on a new plain thread supplied through ExecutorProxy.
              PharosDiagnose.startDiagnose(diagnoseConfig, callback, new ExecutorProxy() {
                  @Override
                  public void run(Runnable runnable) {
                      new Thread(runnable).start();
                  }
              });
          } else {
              //都不修改当前的方式
              LogUtil.d("use unisdk diagnose params");
              // Without game params the global config is used, with only the project overridden.
              PharosDiagnose.getGlobalConfig().setProject(project);
              PharosDiagnose.startDiagnose(url, requestId, callback,new ExecutorProxy() {
                  @Override
                  public void run(Runnable runnable) {
                      new Thread(runnable).start();
                  }
              });
          }

          try {
              // On timeout the result is replaced by an object holding only an error field, so the
              // caller still gets a non-null value.
              boolean finished = latch.await(18, TimeUnit.SECONDS);
              if (!finished) {
                  LogUtil.e("Diagnose timed out after 18 seconds");
                  // 超时处理
                  diagnoseResult = new JSONObject();
                  diagnoseResult.put("error", "Diagnose timed out"); // 添加超时错误信息
              }
          } catch (Exception e) {
              LogUtil.e("latch await exception:" + e);
              // Any exception here, including InterruptedException from the wait, sets the
              // thread's interrupt flag; diagnoseResult stays as the callback left it, possibly
              // null.
              Thread.currentThread().interrupt();
          }

      } else {
          LogUtil.e("host is null, not start diagnose");
      }

      return diagnoseResult;
  }

    @Override
    public String toString() {
        // Empty string when no task is set; otherwise only the domain.
        if (mParentTask == null) {
            return "";
        }
        return "mDomain:" + mParentTask.getmDoamin();
    }
}
