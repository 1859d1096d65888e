/*
 * Small file helpers: an existence check that counts only regular files, and a file: Uri for a
 * path.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static Uri getFileUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
