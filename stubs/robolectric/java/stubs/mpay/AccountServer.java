// Stand-in for the account SDK's server (sign-in is not rebuilt): a loopback HTTP server that answers
// the pages' form POSTs from what they carry (real-name checks look at the ID number's form only).
// Orders stay unpaid unless a test's or a script's own call sets them (setOrder). start (a script line)
// points the SDK at it.
package stubs.mpay;

import com.netease.mpay.ServerAddress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.Loopback;

public class AccountServer {
    /** The server start gave the script (the driver's calls of its methods reach it). */
    public static AccountServer instance;
    /** Order states: 0 open (unpaid), 1 paid, 2 refused by the pay channel. */
    private final Map<String, Integer> orderStatus = new ConcurrentHashMap<>();
    private final Map<String, String> orderMessage = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();
    private final AtomicInteger queries = new AtomicInteger();
    private final HttpServer server;
    /** Answers the login pages (/api/login/). */
    public final LoginServer login = new LoginServer();

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts a server and points the SDK at it (setting mpay.api_prefix); returns its prefix. */
    public static synchronized String start() throws IOException {
        if (instance != null) {
            instance.stop();
        }
        instance = new AccountServer();
        System.setProperty("mpay.api_prefix", instance.prefix());
        // ServerAddress reads the setting when it loads: one loaded already takes it here
        ServerAddress.PRODUCTION_API_PREFIX = instance.prefix();
        return instance.prefix();
    }

    /** The API prefix to put in the setting mpay.api_prefix (ServerAddress). */
    public String prefix() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many order queries were answered. */
    public int queries() {
        return queries.get();
    }

    public void setOrder(String orderId, int status, String message) {
        orderStatus.put(orderId, status);
        if (message != null) {
            orderMessage.put(orderId, message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Loopback.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            String user = form.get("user_id");
            String game = form.get("game_id");
            if (path.startsWith("/api/login/")) {
                answer = login.handle(path.substring("/api/login/".length()), form);
            } else if (empty(user) || empty(game)) {
                answer.put("code", 1301).put("reason", "not logged in");
            } else if (path.equals("/api/orders/query")) {
                queries.incrementAndGet();
                String order = form.get("order_id");
                if (empty(order)) {
                    answer.put("code", 1).put("reason", "no order");
                } else {
                    answer.put("code", 0).put("status", orderStatus.getOrDefault(order, 0))
                            .put("message", orderMessage.get(order));
                }
            } else if (path.equals("/api/face/token")) {
                answer.put("code", 0).put("token", "face-" + game + "-" + user + "-" + serial.incrementAndGet());
            } else if (path.equals("/api/users/login/link")) {
                String url = form.get("url");
                if (empty(url) && !empty(form.get("link_key"))) {
                    url = prefix() + "/links/" + form.get("link_key");
                }
                if (empty(url)) {
                    answer.put("code", 1).put("reason", "no link");
                } else {
                    String ticket = "ticket-" + user + "-" + serial.incrementAndGet();
                    answer.put("code", 0).put("url", url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket);
                }
            } else if (path.equals("/api/realname/verify") || path.equals("/api/realname/submit")) {
                String id = form.get("id_num");
                if (empty(form.get("realname")) || !validIdNumber(id)) {
                    answer.put("code", 1).put("reason", "ID number invalid");
                } else {
                    answer.put("code", 0).put("name", form.get("realname")).put("id_card", id).put("verified", true)
                            .put("adult", isAdult(id));
                }
            } else if (path.equals("/api/realname/alipay")) {
                if (empty(form.get("auth_code")) || empty(form.get("app_id"))) {
                    answer.put("code", 1).put("reason", "no auth code");
                } else {
                    answer.put("code", 0).put("name", "alipay-" + form.get("auth_code")).put("id_card", "").put("verified", true);
                }
            } else {
                answer.put("code", 404).put("reason", "unknown api " + path);
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 500).put("reason", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An 18-character resident ID number with a valid check character (ISO 7064 MOD 11-2). */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(id.charAt(17)) == check;
    }

    /** 18 or older today, by the birth date in the ID number. */
    static boolean isAdult(String id) {
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return !birth.plusYears(18).isAfter(LocalDate.now());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
