/*
 * Base of the server tasks: subclasses fill params and implement parse, and this class sends them
 * and routes the result. execute() can show a loading dialog, calls request() on a new thread and
 * posts the outcome to the main looper, where deliver() closes the dialog and calls onSuccess or
 * onFailure. request() returns either the parsed value or a TaskError as a plain Object, which
 * lets LoginTask call it directly and block.
 */
package com.netease.mpay.task.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.widget.LoadingDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the account server: a form POST to the API prefix plus the task's path, answered by
 * JSON with "code" (0 ok, 1301 logged out, other: error with "reason"). execute() runs it on a
 * worker thread and reports on the main thread.
 */
public abstract class ApiTask<T> {
    /**
     * Code 1301 is mapped to a LOGOUT error instead of a SERVER error.
     */
    public static final int CODE_LOGOUT = 1301;

    protected final Activity activity;
    /**
     * Insertion order is the order of the fields in the form body; a null value leaves that field
     * out.
     */
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final String path;
    /**
     * May be null; deliver() then drops the result.
     */
    private TaskCallback<T> callback;
    private boolean showProgress;
    /**
     * Set only while a dialog opened by execute() is showing.
     */
    private LoadingDialog progress;

    protected ApiTask(Activity activity, String path, TaskCallback<T> callback) {
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    protected abstract T parse(JSONObject json);

    protected void setTaskCallback(TaskCallback<T> callback) {
        this.callback = callback;
    }

    protected void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public void execute() {
        if (showProgress) {
            // The dialog is created and shown on the thread that called execute().
            progress = LoadingDialog.create(activity, false);
            progress.show();
        }
        // The handler is bound to the main looper, so delivery runs on the main thread whichever
        // thread called execute().
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs on the worker thread.
                final Object result = request();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }, "mpay-task").start();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result) {
        // The dialog closes before any callback runs, on success and failure alike.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        // With no callback, the result is dropped once the dialog is closed.
        if (callback == null) {
            return;
        }
        if (result instanceof TaskCallback.TaskError) {
            TaskCallback.TaskError err = (TaskCallback.TaskError) result;
            // The error's message is passed both inside the error and as the text argument.
            callback.onFailure(err, err.message);
        } else {
            // Any result that is not a TaskError is what parse returned, so the cast holds.
            callback.onSuccess((T) result);
        }
    }

    /**
     * Runs the request on the calling thread: the parsed response, or a TaskError.
     */
    protected Object request() {
        String prefix = ServerAddress.getApiPrefix();
        // A missing or empty prefix fails at once with a NETWORK error, code -1, and no connection
        // is opened.
        if (TextUtils.isEmpty(prefix)) {
            return new TaskCallback.TaskError(TaskCallback.TaskError.Type.NETWORK, -1, "no server", null);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(prefix + path).openConnection();
            // Connecting and reading each have a ten-second limit.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped, not sent as empty; for example, {a=1, b=null, c="x y"}
                // gives a=1&c=x+y.
                if (e.getValue() == null) {
                    continue;
                }
                // An ampersand goes before every field except the first one written.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are form-encoded as UTF-8, so spaces become + and & or = inside
                // a value are escaped.
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Status 400 and above is read from the error stream, so a JSON error body still
            // parses and its code and reason reach the caller.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The error stream can be null when there is no body; the empty text then fails to
            // parse and ends in the catch as a NETWORK error.
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            // A body with no code counts as -1, which is an error.
            int code = json.optInt("code", -1);
            if (code == 0) {
                // Only code 0 reaches the subclass's parse.
                return parse(json);
            }
            // 1301 becomes LOGOUT and any other non-zero code becomes SERVER, keeping the code,
            // with "server error" when there is no reason.
            TaskCallback.TaskError.Type type = code == CODE_LOGOUT ? TaskCallback.TaskError.Type.LOGOUT : TaskCallback.TaskError.Type.SERVER;
            return new TaskCallback.TaskError(type, code, json.optString("reason", "server error"), null);
        } catch (Exception e) {
            Logger2.error(e);
            return new TaskCallback.TaskError(TaskCallback.TaskError.Type.NETWORK, -1, String.valueOf(e.getMessage()), null);
        } finally {
            // The connection is closed on every way out, whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
