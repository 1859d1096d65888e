/*
 * Downloads a URL to a file on a new thread and reports progress, success or failure through the
 * listener. Bytes go to path plus ".tmp" and are renamed onto path only after the stream ends, so
 * the target never holds a partial download. Every listener callback runs on the worker thread,
 * not on the caller's.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件：先写临时文件，完成后改名为目标路径
 */
public class DownloadUtil {
    /**
     * onDownloading receives a whole percentage, and it is never called when the server sends no
     * content length.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed(String message);
    }

    public static void download(final String url, final String path, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                File temp = new File(path + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 ends the download before the temp file is opened.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        listener.onDownloadFailed("http " + conn.getResponseCode());
                        return;
                    }
                    // This is -1 when the length is unknown, and the total > 0 check then skips
                    // progress reports.
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // done is a long, so done * 100 does not overflow for large files;
                                // for example, 4096 of 8192 bytes gives 50.
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                    if (!temp.renameTo(target)) {
                        listener.onDownloadFailed("rename failed: " + path);
                        return;
                    }
                    listener.onDownloadSuccess(path);
                } catch (Exception e) {
                    // Drops whatever part of the temp file was written before the error.
                    temp.delete();
                    listener.onDownloadFailed(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
