// Stands in for the CC live-URL resolver and the stream's CDN: a loopback HTTP server (the URL
// start returns is the one the engine hands to StartLive / playLive). GET /live/<room> answers
// the resolve request from its query: the bit-rates it offers, the one asked for (vbrname, else
// the first), cdnfree from isfree, and a video URL on this server; GET /stream/<room> serves the
// video file. A room that is not live answers 404. Each resolve query is kept in requests.
package stubs.cc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.Loopback;

public class LiveResolveServer {
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer server;

    /** rooms and vbrs are ";"-separated; returns the resolver URL of the first room. */
    public static synchronized String start(String videoPath, String rooms, String vbrs) throws IOException {
        stop();
        final byte[] video = Files.readAllBytes(Paths.get(videoPath));
        final List<String> live = Arrays.asList(rooms.split(";"));
        final List<String> vbrList = Arrays.asList(vbrs.split(";"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/live/", exchange -> {
            String room = exchange.getRequestURI().getPath().substring("/live/".length());
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(room + "?" + query);
            if (!live.contains(room)) {
                Loopback.reply(exchange, 404, new byte[0]);
                return;
            }
            Map<String, String> params = Loopback.form(query);
            String vbr = vbrList.contains(params.get("vbrname")) ? params.get("vbrname") : vbrList.get(0);
            JSONObject answer = new JSONObject();
            try {
                answer.put("vbrname_list", new JSONArray(vbrList));
                answer.put("videourl", base + "/stream/" + room + "?vbr=" + vbr + "&sid=" + params.get("sid"));
                answer.put("cdn_sel", "loopback");
                answer.put("anchorccid", 0);
                answer.put("transformer_id", 0);
                answer.put("gametype", 0);
                answer.put("vbrname_sel", vbr);
                answer.put("roomId", room.matches("\\d+") ? Integer.parseInt(room) : 0);
                answer.put("subId", 0);
                answer.put("cdnfree", "1".equals(params.get("isfree")) ? 1 : 0);
            } catch (Exception e) {
                throw new IOException(e);
            }
            Loopback.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stream/", exchange -> {
            String room = exchange.getRequestURI().getPath().substring("/stream/".length());
            Loopback.reply(exchange, live.contains(room) ? 200 : 404, live.contains(room) ? video : new byte[0]);
        });
        server.start();
        return base + "/live/" + live.get(0);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
