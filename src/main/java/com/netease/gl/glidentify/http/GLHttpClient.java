/*
 * Every enqueue runs post on one shared worker thread, so requests go out one at a time in the
 * order they were submitted. The outcome is delivered through a main-thread Handler. post adds the
 * running check's token to the body, writes the body as UTF-8 JSON, rejects any HTTP status except
 * 200, and splits the answer into a GLResult. The result's code and message come from the JSON,
 * and its body comes from the caller's Parser. Any exception becomes a null result for the
 * callback, so callers check for null before calling isSuccess.
 */
package com.netease.gl.glidentify.http;

import android.os.Handler;
import android.os.Looper;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON POSTs to the identity server, whose address is the system property "glidentify.server".
 * The request carries the running check's token; the answer is {"code", "msg", "data"}.
 */
public class GLHttpClient {

    public static final String SERVER_PROPERTY = "glidentify.server";

    /**
     * A single thread, so a slow request delays every request queued after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks posted from the worker thread run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Reads the answer's "data" (null when absent) into the result's body. */
    public interface Parser<T> {
        T parse(Object data) throws JSONException;
    }

    /** Posts on a worker thread; the callback runs on the main thread, with a null result on error. */
    public static <T> void enqueue(final String path, final JSONObject body, final Parser<T> parser, final ResultCallback<GLResult<T>> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when post throws, and the callback treats that as failure.
                GLResult<T> result = null;
                try {
                    result = post(path, body, parser);
                } catch (Exception e) {
                    IDSDKLogUtils.d("request " + path + " failed: " + e);
                }
                final GLResult<T> answer = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        });
    }

    public static <T> GLResult<T> post(String path, JSONObject body, Parser<T> parser) throws IOException, JSONException {
        IdentifyData data = GLIdentifySdk.getIdentifyData();
        if (data != null) {
            // Changes the caller's JSONObject. For the start request it overwrites the token that
            // toJson has already put there.
            body.put("token", data.getToken());
        }
        // The property is read on every call. If it is unset, the address is not a valid URL, so
        // URL throws and the callback gets null.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY) + path).openConnection();
        try {
            // Allows 10 seconds, in milliseconds, for connecting and 10 for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Only a 200 answer is parsed. Any other status throws before the body is read and
            // ends as a null result.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            JSONObject json = new JSONObject(readAll(conn.getInputStream()));
            // A missing "code" becomes -1, which isSuccess treats as failure because success is
            // 200.
            GLResult.Result result = new GLResult.Result(json.optInt("code", -1), json.optString("msg"));
            // opt returns null for a missing key, so the parser is skipped. A JSON null value is
            // JSONObject.NULL, not Java null, and is still passed to the parser.
            Object specific = json.opt("data");
            return new GLResult<T>(result, specific == null ? null : parser.parse(specific));
        } finally {
            // Runs on success and on every exception path, so the connection is always released.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // Collects 4 KB reads until the end of the stream and decodes only once. A multi-byte
        // UTF-8 character split across two reads therefore stays whole.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
