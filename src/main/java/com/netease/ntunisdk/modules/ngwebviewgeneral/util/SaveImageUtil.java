/*
 * Copies an image file into the shared Pictures collection through MediaStore. It inserts a row
 * named after the file under Pictures/dir and streams the file's bytes into that row. It then
 * reports the new content Uri, or an error message, through the listener on the calling thread.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把已写好的图片文件复制进系统相册（MediaStore 的 Pictures/<dir>）
 */
public class SaveImageUtil {
    public interface OnSaveResultListener {
        void onResult(SaveResult saveResult, String error);
    }

    public static class SaveResult {
        public final Uri uri;

        SaveResult(Uri uri) {
            this.uri = uri;
        }
    }

    public static void save(Context context, String type, String path, String dir, OnSaveResultListener listener) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The display name is the text after the last '/', or the whole path when it contains
        // none.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        // The MIME type is type followed by "/jpeg", so "image" gives "image/jpeg" whatever the
        // file's real format is.
        values.put(MediaStore.MediaColumns.MIME_TYPE, type + "/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dir);
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri means the provider refused the row, which is reported before the file is
            // opened.
            if (uri == null) {
                listener.onResult(null, "insert failed");
                return;
            }
            try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            listener.onResult(new SaveResult(uri), null);
        } catch (Exception e) {
            // Any error from opening the file or writing into the row is reported with its message
            // and a null result.
            listener.onResult(null, e.getMessage());
        }
    }
}
