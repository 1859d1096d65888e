// Stand-in for the crash handler SDK (crash hunting and report upload). Reports (parameters,
// category, files) are written under the app's files dir "crashhunter/"; with an upload URL set,
// each report is also POSTed there as multipart form data.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static final NTCrashHunterKit sInstance = new NTCrashHunterKit();

    private final Map<String, String> params = new TreeMap<String, String>();
    private final List<NTAssociatedFile> crashFiles = new ArrayList<NTAssociatedFile>();
    private File reportDir;
    private String url;
    private JavaCrashCallBack javaCrashCallBack;
    private boolean hunting;

    public static NTCrashHunterKit sharedKit() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        reportDir = new File(context.getFilesDir(), "crashhunter");
        reportDir.mkdirs();
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setBranch(String branch) {
        setParam("branch", branch);
    }

    public synchronized void setUrl(String url) {
        this.url = url;
    }

    public synchronized void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    public NTAssociatedFile initWithFile(String name, String content, String path) {
        return new NTAssociatedFile(name, content, path, null);
    }

    public NTAssociatedFile initWithFile(String name, String content, String path, String charset) {
        return new NTAssociatedFile(name, content, path, charset);
    }

    /** Files attached to the next Java crash report. */
    public synchronized void addFiles(ArrayList<NTAssociatedFile> files) {
        crashFiles.addAll(files);
    }

    /** Java crashes: the callback runs, the report is written, then the previous handler runs. */
    public synchronized void startHuntingCrash() {
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    JavaCrashCallBack callBack;
                    synchronized (NTCrashHunterKit.this) {
                        callBack = javaCrashCallBack;
                    }
                    if (callBack != null) {
                        callBack.crashCallBack(throwable);
                    }
                    StringWriter trace = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(trace));
                    ArrayList<NTAssociatedFile> files;
                    synchronized (NTCrashHunterKit.this) {
                        files = new ArrayList<NTAssociatedFile>(crashFiles);
                        crashFiles.clear();
                    }
                    report(initWithFile("java.traceback", trace.toString(), null), files, "JAVA_CRASH", false);
                } catch (Throwable t) {
                    Log.e(TAG, "crash report failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /** Reports a file (plus extra files) under a category, uploading in the background. */
    public void postFile(NTAssociatedFile file, ArrayList<NTAssociatedFile> files, String category) {
        report(file, files, category, true);
    }

    private void report(NTAssociatedFile file, List<NTAssociatedFile> files, String category, boolean background) {
        final byte[] body;
        final String boundary = UUID.randomUUID().toString();
        final String target;
        synchronized (this) {
            target = url;
            try {
                body = multipart(boundary, category, file, files);
                if (reportDir != null) {
                    File out = new File(reportDir, category + "-" + System.currentTimeMillis() + "-" + boundary + ".txt");
                    try (OutputStream os = new FileOutputStream(out)) {
                        os.write(body);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "report " + category + " failed", e);
                return;
            }
        }
        if (target == null) {
            return;
        }
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body);
                    }
                    Log.d(TAG, "upload " + category + ": " + conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "upload " + category + " failed", e);
                }
            }
        };
        if (background) {
            new Thread(upload, TAG).start();
        } else {
            upload.run();
        }
    }

    private byte[] multipart(String boundary, String category, NTAssociatedFile file, List<NTAssociatedFile> files)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, String> fields = new TreeMap<String, String>(params);
        fields.put("category", category);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        List<NTAssociatedFile> all = new ArrayList<NTAssociatedFile>();
        if (file != null) {
            all.add(file);
        }
        if (files != null) {
            all.addAll(files);
        }
        for (NTAssociatedFile f : all) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + f.getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(f.getBytes());
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
