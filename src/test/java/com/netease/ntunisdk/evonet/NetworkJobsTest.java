/*
 * Runs the evonet and httpdns code against loopback servers from NetServers. setUp fills those
 * servers with name records for made-up .invalid hosts, a page at /page and a server list at
 * /g1.list, and only then initialises DomainManager for "g1". Requests go through HttpImpl.connect
 * or CommonNet.get, which fall back to addresses resolved by HTTPDNS, and HttpDNSProxy lookups are
 * awaited through the latch in resolve. NetServers.requests logs every request the servers saw, so
 * tests can check which names were asked for and how often. DomainManager, SDKContext,
 * AnyCastProxy and HttpDNSProxy are all reached through getInstance, so any state they keep
 * carries from one call to the next within a test.
 */
package com.netease.ntunisdk.evonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stubs.engine.StartDriver.request;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.netease.ntunisdk.evonet.core.DomainInfo;
import com.netease.ntunisdk.evonet.core.DomainManager;
import com.netease.ntunisdk.evonet.core.HttpImpl;
import com.netease.ntunisdk.evonet.core.SDKContext;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.net.NetServers;

/** evonet and httpdns against the loopback HTTPDNS, DoH and server-list stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Application context from Robolectric, used by DomainManager.init and by the queue cache.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts the servers with /g1.list, the path that gets its JSON content further down; the
        // failover test expects it to be fetched exactly once.
        NetServers.start("/g1.list");
        NetServers.addRecord("svc.invalid", "127.0.0.1");
        NetServers.addRecord("localhost", "127.0.0.1");
        // doh.invalid gets two addresses, which is why the DoH lookup later expects two entries.
        NetServers.addRecord("doh.invalid", "127.0.0.1", "127.0.0.2");
        NetServers.putFile("/page", "hello page", true);
        // Twelve fallback names, f0.invalid to f11.invalid, which is more than the failover walk
        // reaches, so a test can see where the walk stops.
        JSONArray fallbacks = new JSONArray();
        for (int i = 0; i < 12; i++) {
            fallbacks.put("f" + i + ".invalid");
        }
        // The entry for down.invalid holds the fallback names and an empty ip_addresses array.
        NetServers.putFile("/g1.list", new JSONObject().put("down.invalid",
                new JSONObject().put("fallback_domain", fallbacks).put("ip_addresses", new JSONArray())).toString(), false);
        DomainManager.getInstance().init(context, "g1", 0, true);
    }

    private String port() {
        return NetServers.httpBase().substring(NetServers.httpBase().lastIndexOf(':'));
    }

    @Test
    public void requestFailsOverToTheHttpDnsIpAndWebViewFollows() throws Exception {
        Response response = new HttpImpl().connect(NetMethod.GET, "http://svc.invalid" + port() + "/page",
                new HashMap<String, String>(), null, 0, 0, 0);
        // Names under .invalid never resolve through ordinary DNS (RFC 6761), so code 0 with the
        // page body means the request went over an address supplied by HTTPDNS.
        assertEquals(0, response.code);
        assertEquals("hello page", response.httpBody);
        DomainInfo info = SDKContext.getInstance().getDomainInfo("svc.invalid");
        assertTrue(info.isIpMode());
        assertEquals("127.0.0.1", info.getCurrentActiveIp());
        // The HTTPDNS server logged a /v2/ query that names the host.
        assertTrue(NetServers.requests.contains("GET /v2/?domain=svc.invalid"));

        // the host is in IP mode now: the web view's request for it is fetched over the IP
        WebResourceResponse web = DomainManager.getInstance().getWebResourceResponse(
                request("http://svc.invalid" + port() + "/page"), null);
        // Status, MIME type and encoding that the test expects from the response built by the
        // IP-mode fetch.
        assertEquals(200, web.getStatusCode());
        assertEquals("application/json", web.getMimeType());
        assertEquals("UTF-8", web.getEncoding());
        // a host not in IP mode keeps the web view's own loading
        assertNull(DomainManager.getInstance().getWebResourceResponse(request("http://other.invalid/"), null));
    }

    @Test
    public void failedIpAttemptRetriesTheNextIpAndIsCachedUnderTheCallersUrl() {
        NetServers.addRecord("ipswap.invalid", "127.0.0.1", "127.0.0.2");
        String url = "http://ipswap.invalid" + port() + "/page";
        assertTrue(DomainManager.getInstance().lookupIps(url));
        // the host was last reached over 127.0.0.2, where nothing listens any more
        DomainManager.getInstance().onIpAccessSuccess("ipswap.invalid", "127.0.0.2");
        // The final argument 1 asks for caching, as in the conditional GET test.
        Response first = new HttpImpl().connect(NetMethod.GET, url, null, null, 0, 0, 1);
        assertEquals("hello page", first.httpBody);
        // The response carries the URL the caller passed, not one rewritten to an IP, so the
        // repeated call below finds it under that same URL.
        assertEquals(url, first.url);
        assertEquals("127.0.0.1", SDKContext.getInstance().getDomainInfo(url).getCurrentActiveIp());
        // The identical object comes back, so the second call was served from the cache.
        assertSame(first, new HttpImpl().connect(NetMethod.GET, url, null, null, 0, 0, 1));
    }

    @Test
    public void failoverWalksTheFallbackDomainsAndStopsAfterTenAttempts() throws Exception {
        Response response = CommonNet.getInstance().get("http://down.invalid" + port() + "/page",
                new HashMap<String, String>(), new NetConfig());
        // CommonNet is called with a default NetConfig, and the test expects code 23 once every
        // attempt has failed.
        assertEquals(23, response.code);
        // Ten names end up in this list: down.invalid plus f0 to f8. That leaves f9, f10 and f11
        // of the twelve fallbacks never asked.
        List<String> asked = new ArrayList<>();
        // Keeps only the HTTPDNS queries, in the order the server logged them.
        for (String request : NetServers.requests) {
            if (request.startsWith("GET /v2/")) {
                // Cuts off the fixed 16-character prefix "GET /v2/?domain=", leaving just the name
                // that was asked for.
                asked.add(request.substring("GET /v2/?domain=".length()));
            }
        }
        // the host itself, then each fallback by name, nine attempts in all after the first
        assertEquals(Arrays.asList("down.invalid", "f0.invalid", "f1.invalid", "f2.invalid", "f3.invalid",
                "f4.invalid", "f5.invalid", "f6.invalid", "f7.invalid", "f8.invalid"), asked);
        // the server list is fetched once per process
        new HttpImpl().connect(NetMethod.GET, "http://down.invalid" + port() + "/page", null, null, 0, 0, 0);
        // The second connect to down.invalid does not fetch /g1.list again.
        assertEquals(1, Collections.frequency(NetServers.requests, "GET /g1.list"));
        // After every failed attempt the host is still not in IP mode.
        assertFalse(SDKContext.getInstance().getDomainInfo("down.invalid").isIpMode());
    }

    @Test
    public void conditionalGetServesTheCacheOn304() {
        // A plain loopback URL, so no name lookup is involved.
        String url = NetServers.httpBase() + "/page";
        // The first call with caching on gets a full 200 response.
        Response first = new HttpImpl().connect(NetMethod.GET, url, null, null, 0, 0, 1);
        assertEquals(200, first.httpCode);
        assertEquals("hello page", first.httpBody);
        Response second = new HttpImpl().connect(NetMethod.GET, url, null, null, 0, 0, 1);
        // The same object comes back, which is how the test sees the 304 answer being served from
        // the cache.
        assertSame(first, second);
        // without the cache flag the body is fetched again
        Response third = new HttpImpl().connect(NetMethod.GET, url, null, null, 0, 0, 0);
        assertEquals("hello page", third.httpBody);
    }

    @Test
    public void httpDnsAndDohResolve() throws Exception {
        // HTTPDNS only by default. The token and a timeout of "3" are passed as strings.
        JSONObject result = resolve(new JSONObject().put("domain", "svc.invalid").put("timeout", "3").put("token", "t"));
        assertEquals(0, result.getInt("code"));
        JSONObject ips = result.getJSONObject("httpdnsips");
        assertEquals("httpdns", ips.getString("ip_from"));
        assertEquals("127.0.0.1", ips.getJSONArray("addrs").getString(0));

        // with system DNS: both paths answer
        result = resolve(new JSONObject().put("domain", "localhost").put("httpdnsonly", "false").put("token", "t"));
        assertEquals(0, result.getInt("code"));
        // dnsips holds the system resolver's answer for localhost.
        assertTrue(result.getJSONObject("dnsips").getJSONArray("addrs").length() > 0);
        // neither path knows the name: failure with the server's status
        result = resolve(new JSONObject().put("domain", "none.invalid").put("httpdnsonly", "false").put("token", "t"));
        assertEquals(10404, result.getInt("code"));
        // HTTPDNS only, server refuses a request without token
        result = resolve(new JSONObject().put("domain", "svc.invalid"));
        // Without the "token" key, the same name that succeeded above fails with 10401.
        assertEquals(10401, result.getInt("code"));

        // other areas go to DoH
        result = resolve(new JSONObject().put("domain", "doh.invalid").put("oversea", "1"));
        // Setting oversea to "1" sends the lookup to DoH instead of HTTPDNS.
        assertEquals(0, result.getInt("code"));
        ips = result.getJSONObject("httpdnsips");
        assertEquals("doh", ips.getString("ip_from"));
        // Two addresses, matching the two records setUp registered for doh.invalid, plus a ttl of
        // 30 in the answer.
        assertEquals(2, ips.getJSONArray("addrs").length());
        assertEquals(30, ips.getInt("ttl"));

        // a request without a domain is answered at once
        assertEquals(1, resolveCode(new JSONObject().put("domain", "")));

        // every HTTPDNS server down: failure, with the network diagnosis attached
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        // Binding port 0 and closing the socket right away gives a loopback port that nothing in
        // this test listens on.
        closed.close();
        // Replaces the AnyCast config so the mainland server list holds only that closed address.
        // AnyCastProxy is reached through getInstance, so the setting outlasts this call.
        AnyCastProxy.getInstance().setConfigContent(new JSONObject()
                .put("mainland", new JSONArray().put("127.0.0.1:" + closed.getLocalPort())).toString());
        result = resolve(new JSONObject().put("domain", "svc.invalid").put("token", "t"));
        assertEquals(1, result.getInt("code"));
        // On failure the result also carries a diagnose object with a dns entry.
        assertTrue(result.getJSONObject("diagnose").has("dns"));
    }

    /**
     * Written by the callback in resolve and then copied into the result; each call overwrites it.
     */
    private int code;

    private JSONObject resolve(JSONObject req) throws Exception {
        // A one-element array, because a lambda may only capture effectively final locals.
        final JSONObject[] out = new JSONObject[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread. countDown happening before await returns gives a
        // happens-before edge, so out[0] and code are visible to the test thread afterwards.
        HttpDNSProxy.getInstance().httpdns(req, (errorCode, result) -> {
            code = errorCode;
            out[0] = result;
            latch.countDown();
        });
        // Fails the test if no answer arrives within 20 seconds.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        // Puts the error code into the result, so callers read a single object.
        out[0].put("code", code);
        return out[0];
    }

    private int resolveCode(JSONObject req) throws Exception {
        return resolve(req).getInt("code");
    }

    @Test
    public void queueCacheTasksAndResponseJson() throws Exception {
        // The queue cache is opened under the name "PAY".
        CommonNetQueueCache cache = new CommonNetQueueCache(context, "PAY");
        CommonNetQueue.QueueItem post = CommonNetQueue.NewQueueItem();
        post.method = NetMethod.POST;
        post.url = "http://svc.invalid/pay";
        post.bodyPairs.put("order", "1");
        assertTrue(cache.saveItem(post));
        // Restored by the id that NewQueueItem assigned; the body pairs and the method come back
        // intact.
        CommonNetQueue.QueueItem restored = cache.restoreItem(post.id);
        assertEquals("1", restored.bodyPairs.get("order"));
        assertEquals(NetMethod.POST, restored.method);
        // a POST without body is dropped for good
        CommonNetQueue.QueueItem empty = CommonNetQueue.NewQueueItem();
        empty.method = NetMethod.POST;
        cache.saveItem(empty);
        // restoreItem returns null for the POST with no body, and the count below stays at one.
        assertNull(cache.restoreItem(empty.id));
        assertEquals(1, cache.getCachedItemCount());
        cache.addToResendQueue(post.id);
        // Batch input is comma-separated. The blank middle entry is dropped and the spaces are
        // trimmed, so the queue reads post.id, "a", "b" in insertion order.
        cache.addToResendQueueBatch("a, ,b");
        assertEquals(Arrays.asList(post.id, "a", "b"), cache.getResendQueue());

        final CountDownLatch ran = new CountDownLatch(2);
        // Both a named queue and an unknown name accept a task, and the latch of two waits for
        // both runnables.
        assertTrue(CommonNetTask.getInstance("LOG").execute(ran::countDown));
        assertTrue(CommonNetTask.getInstance("no such queue").execute(ran::countDown));
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        Response response = new Response();
        response.code = 0;
        response.httpCode = 200;
        response.httpBody = "[1,2]";
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Set-Cookie", Arrays.asList("a=1", "b=2"));
        response.headers = headers;
        // Round trip through toJSON and fromJSON.
        Response back = Response.fromJSON(response.toJSON().toString());
        assertEquals("[1,2]", back.httpBody);
        // contentType was never set, so it comes back null.
        assertNull(back.contentType);
        // A lower-case lookup finds Set-Cookie, and its two values come back joined by a space.
        assertEquals("a=1 b=2", back.getHeaderProperty("set-cookie"));
        // Malformed JSON gives null rather than an exception.
        assertNull(Response.fromJSON("{not json"));
    }
}
