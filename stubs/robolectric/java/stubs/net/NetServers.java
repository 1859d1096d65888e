// Stands in for the network SDK's servers on loopback. HTTPS (certificate for the HTTPDNS and DoH
// host names, stubs/net/loopback.p12): the HTTPDNS server (GET /v2/?domain=) and the DoH JSON
// resolver (GET /resolve?name=&type=a), both answering from the zone given to addRecord. HTTP:
// files put with putFile (e.g. the server list /<game>.list) with ETag / If-None-Match, gzip when
// the file is put zipped, and the client-log collector (POST /log). Every request is kept in
// requests ("METHOD path?query"). start(listPath) is the script's line: it starts them and makes
// the four settings point the code here.
package stubs.net;

import com.netease.ntunisdk.evonet.core.SDKContext;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.modules.personalinfolist.ClientLogReporter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.Loopback;

public class NetServers {
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, List<String>> zone = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> gzipped = new ConcurrentHashMap<>();

    private static HttpsServer dns;
    private static HttpServer http;
    private static SSLContext ssl;

    /** Starts both servers (once) and makes this process trust the loopback certificate. */
    public static synchronized void start() throws Exception {
        requests.clear();
        logs.clear();
        zone.clear();
        files.clear();
        gzipped.clear();
        if (dns != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = NetServers.class.getResourceAsStream("loopback.p12")) {
            keyStore.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "loopback".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        dns = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dns.setHttpsConfigurator(new HttpsConfigurator(ssl));
        dns.createContext("/v2/", NetServers::httpdns);
        dns.createContext("/resolve", NetServers::doh);
        dns.start();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/log", NetServers::log);
        http.createContext("/", NetServers::file);
        http.start();
    }

    /**
     * Starts the servers and points the code at them: HTTPDNS servers of both areas, the DoH host,
     * the server list (at listPath, put with putFile) and the client-log reports. Returns httpBase().
     */
    public static String start(String listPath) throws Exception {
        start();
        JSONArray servers = new JSONArray().put(dnsAddress());
        AnyCastProxy.getInstance().setConfigContent(new JSONObject().put("mainland", servers).put("oversea", servers).toString());
        NetProxy.getInstance().setHostAddress("dns.google", dnsAddress());
        SDKContext.getInstance().setFallbackUrl(httpBase() + listPath);
        ClientLogReporter.setReportUrl(httpBase() + "/log");
        return httpBase();
    }

    /** "127.0.0.1:port" of the HTTPS server (HTTPDNS and DoH). */
    public static String dnsAddress() {
        return "127.0.0.1:" + dns.getAddress().getPort();
    }

    /** Base URL of the HTTP server, e.g. http://127.0.0.1:1234 */
    public static String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void addRecord(String name, String... ips) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, ips);
        zone.put(name, list);
    }

    /** addRecord with plain strings (a script line): ips comma-separated. */
    public static String addRecords(String name, String ips) {
        addRecord(name, ips.split(","));
        return name + " " + zone.get(name);
    }

    /** The HTTP server's URL of path under the host name host, e.g. http://svc.invalid:1234/page */
    public static String url(String host, String path) {
        return "http://" + host + ":" + http.getAddress().getPort() + path;
    }

    public static void putFile(String path, String body, boolean gzip) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
        gzipped.put(path, gzip);
    }

    private static void httpdns(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String domain = query.get("domain");
        JSONObject answer = new JSONObject();
        try {
            answer.put("domain", domain);
            String token = exchange.getRequestHeaders().getFirst("AUTH-TOKEN");
            if (token == null || token.isEmpty()) {
                answer.put("status", 401);
            } else if (domain == null || !zone.containsKey(domain)) {
                answer.put("status", 404);
            } else {
                answer.put("addrs", new JSONArray(zone.get(domain)));
                answer.put("ttl", 60);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void doh(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String name = query.get("name");
        JSONObject answer = new JSONObject();
        try {
            // The zone is matched on the exact string sent, so case and a trailing dot count here,
            // while DNS names themselves compare without regard to case.
            List<String> ips = name == null ? null : zone.get(name);
            answer.put("Status", ips == null ? 3 : 0);
            if (ips != null) {
                JSONArray records = new JSONArray();
                for (String ip : ips) {
                    // The type parameter of the query is ignored: every answer is an A record
                    // (type 1) with a fixed TTL of 30, and the name is echoed as sent. Google's
                    // JSON resolver answers the type asked for and gives names with a trailing
                    // dot.
                    records.put(new JSONObject().put("name", name).put("type", 1).put("TTL", 30).put("data", ip));
                }
                answer.put("Answer", records);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void file(HttpExchange exchange) throws IOException {
        query(exchange);
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (body == null) {
            reply(exchange, 404, new byte[0], null);
            return;
        }
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // If-None-Match must equal the ETag exactly to get the 304. HTTP also allows a list of
        // tags, weak tags or "*", and here each of those gets the full 200.
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        if (Boolean.TRUE.equals(gzipped.get(path))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        reply(exchange, 200, body, null);
    }

    private static void log(HttpExchange exchange) throws IOException {
        query(exchange);
        try (InputStream in = exchange.getRequestBody()) {
            logs.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        reply(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (raw == null ? "" : "?" + raw));
        return Loopback.form(raw);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        } else if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        Loopback.reply(exchange, code, body);
    }
}
