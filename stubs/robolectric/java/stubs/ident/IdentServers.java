// Stands in for the identity SDK's servers and the client-log config server, on one loopback HTTP
// server; start sets the properties that point the code at it ("glidentify.server",
// "glidentify.upload_server", "mcount.server").
// Identity (/identify/*, JSON): start knows the tokens given to addPerson; nos_token grants an
// upload (code 804 for a token given to forbid); check passes when both objects were uploaded, the
// video is not empty and the zip holds at least one picture; match compares the id number and name
// with the person's. Uploads (PUT /nos/<bucket>/<object>) need the granted x-nos-token.
// Config (GET /config): answers the config given to addApp for the app_key; an unknown key gets
// code 1001; a request without device_id gets HTTP 400.
// putCapture plays the SDK's camera capture: it writes the face video and the zip of frames, and
// gives the device's decoder the video's frame, a plain picture in one colour.
package stubs.ident;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.netease.gl.glidentify.utils.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.Loopback;

public class IdentServers {
    public static final String BUCKET = "identify";

    /** Uploaded objects by name. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Query strings of the config requests. */
    public static final Set<String> configRequests = ConcurrentHashMap.newKeySet();

    private static final Map<String, String[]> people = new ConcurrentHashMap<>();
    private static final Set<String> forbidden = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> grants = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject[]> apps = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/identify/", IdentServers::identify);
        server.createContext("/nos/", IdentServers::upload);
        server.createContext("/config", IdentServers::config);
        server.start();
        System.setProperty("glidentify.server", base);
        System.setProperty("glidentify.upload_server", base + "/nos");
        System.setProperty("mcount.server", base);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        objects.clear();
        configRequests.clear();
        people.clear();
        forbidden.clear();
        grants.clear();
        apps.clear();
    }

    public static void addPerson(String token, String idNum, String name, boolean adult) {
        people.put(token, new String[]{idNum, name, String.valueOf(adult)});
    }

    public static void forbid(String token) {
        forbidden.add(token);
    }

    /** config and drpfConfig are JSON objects; an empty drpfConfig leaves "drpf_config" out of the answer. */
    public static void addApp(String appKey, String config, String drpfConfig) throws JSONException {
        apps.put(appKey, new JSONObject[]{new JSONObject(config), drpfConfig.isEmpty() ? null : new JSONObject(drpfConfig)});
    }

    /** Writes a face video of videoBytes bytes and a zip of one frame into the SDK's capture folder. */
    public static String putCapture(int videoBytes) throws IOException {
        File dir = FileUtil.getCaptureDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        byte[] video = new byte[videoBytes];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        File file = new File(dir, FileUtil.CAPTURE_VIDEO);
        Files.write(file.toPath(), video);
        // the frame the decoder finds in it (getFrameAtTime() asks for time 1)
        Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x4a, 0x90, 0xd9));
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, frame);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, FileUtil.CAPTURE_ZIP)))) {
            out.putNextEntry(new ZipEntry("frame0.jpg"));
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff});
            out.closeEntry();
        }
        return dir.getPath();
    }

    private static void identify(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] person = people.get(body.optString("token"));
            String step = exchange.getRequestURI().getPath().substring("/identify/".length());
            JSONObject answer = new JSONObject();
            if (person == null) {
                answer.put("code", 401).put("msg", "unknown token");
            } else if ("start".equals(step)) {
                answer.put("code", 200).put("data", new JSONObject().put("id_num", person[0]).put("name", person[1])
                        .put("usage_type", body.optString("business_type")).put("id_type", 1).put("url", ""));
            } else if ("nos_token".equals(step)) {
                if (forbidden.contains(body.optString("token"))) {
                    answer.put("code", 804).put("msg", "forbidden");
                } else {
                    String object = UUID.randomUUID() + ("video/mp4".equals(body.optString("mime")) ? ".mp4" : ".zip");
                    String token = UUID.randomUUID().toString();
                    grants.put(object, token);
                    answer.put("code", 200).put("data", new JSONObject().put("bucket", BUCKET).put("object", object).put("token", token));
                }
            } else if ("check".equals(step)) {
                byte[] video = objects.get(body.optString("video_key"));
                byte[] zip = objects.get(body.optString("zip_key"));
                answer.put("code", 200).put("data", BUCKET.equals(body.optString("bucket")) && video != null && video.length > 0
                        && zip != null && hasPicture(zip));
            } else if ("match".equals(step)) {
                boolean valid = person[0].equals(body.optString("id_num")) && person[1].equals(body.optString("name"))
                        && objects.containsKey(body.optString("video_key"));
                answer.put("code", 200).put("data", new JSONObject().put("valid", valid).put("adult", valid && Boolean.parseBoolean(person[2]))
                        .put("msg", valid ? "verified" : "name and id number do not match").put("err_code", valid ? 0 : 921)
                        .put("action_content", "").put("action_enable", false));
            } else {
                answer.put("code", 404).put("msg", "no such step");
            }
            Loopback.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Loopback.reply(exchange, 400, new byte[0]);
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] data = exchange.getRequestBody().readAllBytes();
        // /nos/<bucket>/<object>
        if (!"PUT".equals(exchange.getRequestMethod()) || parts.length != 4 || !BUCKET.equals(parts[2])
                || !String.valueOf(grants.get(parts[3])).equals(exchange.getRequestHeaders().getFirst("x-nos-token"))) {
            Loopback.reply(exchange, 403, new byte[0]);
            return;
        }
        objects.put(parts[3], data);
        Loopback.reply(exchange, 200, new byte[0]);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        configRequests.add(String.valueOf(query));
        Map<String, String> params = Loopback.form(query);
        if (!params.containsKey("device_id")) {
            Loopback.reply(exchange, 400, "device_id missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject[] app = apps.get(String.valueOf(params.get("app_key")));
            JSONObject answer = new JSONObject();
            if (app == null) {
                answer.put("code", 1001).put("description", "unknown app_key");
            } else {
                answer.put("code", 0).put("config", app[0]).putOpt("drpf_config", app[1]);
            }
            Loopback.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Loopback.reply(exchange, 500, new byte[0]);
        }
    }

    private static boolean hasPicture(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            return in.getNextEntry() != null;
        }
    }
}
