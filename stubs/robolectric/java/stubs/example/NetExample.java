// Plays the network SDK's caller (another SDK module, not in this project) for script lines
// (`call stubs.example.NetExample.METHOD ARGS`): it builds evonet's, httpdns' and lbs' objects as
// that module would and returns one line of what the library answers. The servers are
// stubs.net.NetServers, started and pointed at by a script line of their own.
package stubs.example;

import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.evonet.CommonNet;
import com.netease.ntunisdk.evonet.CommonNetQueue;
import com.netease.ntunisdk.evonet.CommonNetQueueCache;
import com.netease.ntunisdk.evonet.NetConfig;
import com.netease.ntunisdk.evonet.NetMethod;
import com.netease.ntunisdk.evonet.Response;
import com.netease.ntunisdk.evonet.core.DomainInfo;
import com.netease.ntunisdk.evonet.core.DomainManager;
import com.netease.ntunisdk.evonet.core.SDKContext;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.lbs.AESCryptoUtilsWrapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.StartDriver;

public class NetExample {

    /** DomainManager.init with the caller's game id and publish area (0 mainland). */
    public static String init(String gameId, int area) {
        DomainManager.getInstance().init(RuntimeEnvironment.getApplication(), gameId, area, false);
        return "game " + SDKContext.getInstance().getJfGameId() + ", area " + SDKContext.getInstance().getPublishArea();
    }

    /** A GET through CommonNet (HttpImpl and DomainManager's failover chain): the answer and the host's state. */
    public static String get(String url) {
        Response response = CommonNet.getInstance().get(url, new HashMap<String, String>(), new NetConfig());
        String line = "code " + response.code + ", HTTP " + response.httpCode + ", "
                + (response.code == 0 ? "'" + response.httpBody + "'" : response.message);
        DomainInfo info = SDKContext.getInstance().getDomainInfo(url);
        return info == null ? line : line + "; " + info;
    }

    /** DomainManager's server list (fetched once a process): the entry it holds for domain. */
    public static String serverList(String domain) {
        DomainManager.getInstance().fetchServerList();
        DomainInfo info = SDKContext.getInstance().getDomainInfo(domain);
        return info == null ? "no entry for " + domain : info.toString();
    }

    /** The web view's GET of url through getWebResourceResponse: fetched over the IP for a host in IP mode. */
    public static String webResponse(final String url) throws Exception {
        WebResourceResponse web = DomainManager.getInstance().getWebResourceResponse(StartDriver.request(url), null);
        if (web == null) {
            return "none: the web view loads " + url + " itself";
        }
        try (InputStream in = web.getData()) {
            return web.getStatusCode() + " " + web.getReasonPhrase() + " " + web.getMimeType() + " " + web.getEncoding()
                    + " '" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "'";
        }
    }

    /** HttpDNSProxy.httpdns (one httpdns Call): area 0 asks HTTPDNS, another DoH; the code and result. */
    public static String resolve(String domain, int area, String token) throws Exception {
        JSONObject req = new JSONObject().put("domain", domain).put("oversea", String.valueOf(area)).put("token", token);
        final String[] answer = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        HttpDNSProxy.getInstance().httpdns(req, (code, result) -> {
            answer[0] = "code " + code + " " + result;
            latch.countDown();
        });
        return latch.await(30, TimeUnit.SECONDS) ? answer[0] : "no answer";
    }

    /** A POST with form body (a=1&b=2) kept in the queue's cache for resending; returns its id. */
    public static String enqueue(String queue, String url, String body) {
        CommonNetQueueCache cache = new CommonNetQueueCache(RuntimeEnvironment.getApplication(), queue);
        CommonNetQueue.QueueItem item = CommonNetQueue.NewQueueItem();
        item.method = NetMethod.POST;
        item.url = url;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                item.bodyPairs.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        cache.saveItem(item);
        cache.addToResendQueue(item.id);
        return item.id;
    }

    /** The queue's resend list as the cache restores it (a POST without body is dropped). */
    public static String resend(String queue) {
        CommonNetQueueCache cache = new CommonNetQueueCache(RuntimeEnvironment.getApplication(), queue);
        List<String> items = new ArrayList<>();
        for (String id : cache.getResendQueue()) {
            CommonNetQueue.QueueItem item = cache.restoreItem(id);
            items.add(id + (item == null ? " dropped" : " " + item.method.value + " " + item.url + " " + item.bodyPairs));
        }
        return queue + ": " + cache.getCachedItemCount() + " cached, resend " + items;
    }

    /** The host's feature switch (e.g. ENABLE_LOCATION_ENCRYPT), as its config sets it. */
    public static boolean feature(String name, boolean on) {
        SdkMgr.getInst().setFeature(name, on);
        return SdkMgr.getInst().hasFeature(name);
    }

    /** lbs checkEncrypt of a location report: the upload URL and the report. */
    public static String checkEncrypt(String report, String plt, String url, String param) throws Exception {
        Pair<String, JSONObject> out = AESCryptoUtilsWrapper.checkEncrypt(report, plt, url, param);
        return out.first + " " + out.second;
    }
}
