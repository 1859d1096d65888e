/*
 * Runs each upload as its own task on a cached thread pool, numbered by a counter protected by the
 * instance lock. A task first asks the provider set by initSecurityProvider for a bucket, an
 * object key and a token, then streams the file in 16 KB chunks and reads the response status.
 * Listener calls are posted to the main thread in this order: onStart first; then, once a token is
 * obtained, onGetNosInfo and one onProgress per chunk; then onSuccess, onFailure or onCanceled at
 * the end. The running and cancelled sets connect cancelUploadFile to the worker loop.
 */
package com.netease.gl.glidentify.upload;

import android.os.Handler;
import android.os.Looper;

import com.netease.gl.glidentify.http.result.GLResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the object store, whose address is the system property
 * "glidentify.upload_server": each upload gets a token from the provider, then PUTs the file to
 * /bucket/object with the token in "x-nos-token", reporting progress chunk by chunk. Tasks run side
 * by side; a cancelled task stops at its next chunk.
 */
public class FileUploadManager {

    public static final String SERVER_PROPERTY = "glidentify.upload_server";
    /** onFailure's code when the file could not be read or sent. */
    public static final int CODE_IO_ERROR = -1;

    /**
     * The unit for both progress reports and cancel checks. A 40960-byte file read in full chunks
     * reports 16384, 32768 and then 40960.
     */
    private static final int CHUNK = 16 * 1024;
    private static FileUploadManager sInstance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Ids of tasks that have not ended. The sets are synchronized because caller threads and pool
     * threads both use them.
     */
    private final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Cancel requests, which the worker checks once per chunk. An id is added only while it is
     * running, and end removes it.
     */
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
    private GLSecurityNosTokenProvider provider;
    /**
     * Protected by the synchronized uploadFileSecurity. Ids count up from 1.
     */
    private int nextTaskId = 1;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized FileUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileUploadManager();
        }
        return sInstance;
    }

    public void initSecurityProvider(GLSecurityNosTokenProvider provider) {
        this.provider = provider;
    }

    /** Returns the task id; the listener hears of the task on the main thread. */
    public synchronized int uploadFileSecurity(final UploadInfo info, final UploadExtendListener listener) {
        final int taskId = nextTaskId++;
        // Added before the task is queued, so a cancel made right after this returns passes
        // cancelUploadFile's running check.
        running.add(taskId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(taskId, info, listener);
            }
        });
        return taskId;
    }

    /** Does nothing for a task that has ended or never was. */
    public void cancelUploadFile(int taskId) {
        // Only marks the task. The worker sees the mark at its next chunk, so bytes already
        // written stay sent, and a task past its last chunk finishes normally.
        if (running.contains(taskId)) {
            cancelled.add(taskId);
        }
    }

    private void upload(int taskId, UploadInfo info, final UploadExtendListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            // Blocks this pool thread. initSecurityProvider must have been called; with no
            // provider, the call throws and the task fails through the catch with CODE_IO_ERROR.
            GLResult<JSONObject> token = provider.getNosToken(info);
            if (token == null || !token.isSuccess() || token.getSpecific() == null) {
                // With no answer or no result, the code is CODE_IO_ERROR and the message is "no
                // token". Otherwise the server's own code and message are passed on, so a code of
                // 403 is reported as 403.
                int code = token == null || token.getResult() == null ? CODE_IO_ERROR : token.getResult().getCode();
                String msg = token == null || token.getResult() == null ? "no token" : token.getResult().getMsg();
                fail(taskId, listener, code, msg);
                return;
            }
            // Missing keys are read as empty strings and used as they are in the URL and the
            // header.
            final String bucket = token.getSpecific().optString("bucket");
            final String object = token.getSpecific().optString("object");
            final String nosToken = token.getSpecific().optString("token");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetNosInfo(object, bucket, nosToken);
                }
            });
            File file = new File(info.getPath());
            // Read once. The file must keep this size while it is sent, because the length is
            // fixed below.
            final long total = file.length();
            final String url = System.getProperty(SERVER_PROPERTY) + "/" + bucket + "/" + object;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Streams the body without buffering the whole file. Sending more or fewer bytes than
            // total makes the stream throw, which fails the task.
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", info.getMimeType());
            conn.setRequestProperty("x-nos-token", nosToken);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[CHUNK];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each chunk is written, so a cancel leaves the upload partly
                    // sent. The early return skips the response, and the outer finally drops the
                    // connection.
                    if (cancelled.contains(taskId)) {
                        end(taskId);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCanceled();
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    // Copied to a final local so the posted runnable reports this chunk's count,
                    // not a later one.
                    final long uploaded = sent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(uploaded, total);
                        }
                    });
                }
            } finally {
                // Closes the file on every way out of the loop, including the cancel return.
                in.close();
            }
            out.close();
            int status = conn.getResponseCode();
            // Only 200 counts as success. Any other status goes to onFailure with the status
            // line's message.
            if (status != HttpURLConnection.HTTP_OK) {
                fail(taskId, listener, status, conn.getResponseMessage());
                return;
            }
            // The task is ended before onSuccess is posted, so a cancel from inside the listener
            // finds no running task and does nothing.
            end(taskId);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(url);
                }
            });
        } catch (Exception e) {
            // String.valueOf turns the null message of an exception without one into the text
            // "null".
            fail(taskId, listener, CODE_IO_ERROR, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int taskId, final UploadExtendListener listener, final int code, final String msg) {
        // Removes the id from both sets before the listener is told, as the success and cancel
        // paths also do.
        end(taskId);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, msg);
            }
        });
    }

    private void end(int taskId) {
        running.remove(taskId);
        cancelled.remove(taskId);
    }

    /**
     * All listener calls go through the one main Handler, so they arrive in the order they were
     * posted.
     */
    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
