/*
 * Tells whether the app may write images to shared storage; the storage permission is needed only
 * below Android 10.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限检查
 */
public class PermissionUtil {
    /** Android 10 起保存到相册（MediaStore）不需要存储权限 */
    public static boolean hasWritePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        // Below Android 10, the runtime grant of WRITE_EXTERNAL_STORAGE decides.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
