/*
 * Sends one HttpRequest over HttpURLConnection and returns its status and full body. execute
 * decides where the data goes: GET appends the form-encoded parameters to the URL, while POST
 * writes either the JSON body or, without one, the encoded parameters. encode builds the UTF-8
 * form string from NetParam entries, and readAll drains a stream into bytes.
 */
package com.netease.mcount.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class HttpClient {

    /** The status and body of an answer; an error answer's body is its error stream (or empty). */
    public static class HttpResponse {
        public int statusCode;
        public byte[] body;
    }

    public static HttpResponse execute(HttpRequest request) throws IOException {
        String url = request.url;
        byte[] out = null;
        // Only METHOD_GET is tested, so any other method value takes the POST path here and at
        // setRequestMethod.
        if (request.method == HttpRequest.METHOD_GET) {
            String query = encode(request.params);
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        } else if (request.body != null) {
            out = request.body.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            // With no body, the parameters are posted as a form string; null params give a
            // zero-length body that is still written.
            out = encode(request.params).getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setRequestMethod(request.method == HttpRequest.METHOD_GET ? "GET" : "POST");
            if (request.headers != null) {
                for (Object entry : request.headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            if (out != null) {
                conn.setDoOutput(true);
                OutputStream stream = conn.getOutputStream();
                stream.write(out);
                stream.close();
            }
            HttpResponse response = new HttpResponse();
            response.statusCode = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream instead of the input
            // stream.
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            response.body = readAll(in);
            return response;
        } finally {
            // Runs on every path, including when a write or read throws, so the connection is
            // always released.
            conn.disconnect();
        }
    }

    private static String encode(ArrayList params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object param : params) {
                NetParam p = (NetParam) param;
                // The separator goes before every pair except the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty string, so ("k", null) encodes as "k=".
                sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // getErrorStream can return null; that case yields an empty body instead of an exception.
        if (in == null) {
            return buffer.toByteArray();
        }
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }
}
