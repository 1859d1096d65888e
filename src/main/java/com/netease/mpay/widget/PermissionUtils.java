/*
 * Checks runtime permissions. For a list of PermissionItem entries, request either reports success
 * at once or opens the permission page through PageLauncher, with the user, game and config packed
 * into a PermissionIntentData. The callback travels inside that data, so request calls it itself
 * only on the all-granted path, and the page reports every other outcome.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.PageLauncher;
import com.netease.mpay.PermissionActivityHandler;
import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.PermissionIntentData;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * Compares checkSelfPermission with PERMISSION_GRANTED, so any other result, such as denied,
     * gives false.
     */
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the permission page for the items; when all are granted already, reports success at
     * once.
     */
    public static void request(FragmentActivity activity, String userId, String gameId, MpayConfig config,
                               ArrayList items, boolean warningEnabled, PermissionActivityHandler.PermissionCallback callback) {
        // Starts true and ANDs in each item's state without stopping early, so an empty list
        // counts as fully granted and goes straight to onSuccess. Each element must be a
        // PermissionItem, or the cast throws ClassCastException.
        boolean granted = true;
        for (Object item : items) {
            granted &= isGranted(activity, ((PermissionItem) item).permission);
        }
        if (granted) {
            callback.onSuccess();
            return;
        }
        PermissionIntentData data = new PermissionIntentData(new LaunchParams(gameId, userId, config), items, warningEnabled, callback);
        PageLauncher.start(activity, PageLauncher.Page.PermissionActivity, data, null, null);
    }

    /**
     * Fixed description of one requested permission as handed to the permission page; every field
     * is set once in the constructor and never changes.
     */
    public static class PermissionItem {
        public final String permission;
        public final int titleId;
        public final int messageId;
        /**
         * 1 ask once more then fail, 3 ask once and tolerate, 4 fail at once and remember the refusal;
         * other types are tolerated.
         */
        public final int type;
        public final boolean allowCancel;

        public PermissionItem(String permission, int titleId, int messageId, int type, boolean allowCancel) {
            this.permission = permission;
            this.titleId = titleId;
            this.messageId = messageId;
            this.type = type;
            this.allowCancel = allowCancel;
        }
    }
}
