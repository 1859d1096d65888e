// Stand-in for the key-app authorisation SDK (sign-in is not rebuilt). A request goes to the
// installed apps that answer ACTION_AUTH: none gives an error, one is started for a result
// (REQUEST_CODE), several are offered through onChoose. The background check needs the
// authorisation server, which can't be had: it always ends not authorised.
package com.netease.gl.authsdk.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthHelper {
    public static final String ACTION_AUTH = "com.netease.gl.authsdk.action.AUTH";
    public static final int REQUEST_CODE = 4097;
    public static final int ERROR_NO_KEY_APP = 1;
    public static final int ERROR_NO_SERVER = 2;
    public static final int ERROR_FAILED = 3;

    /** The name of the key app that an intent from onChoose starts, or "". */
    public static String getKeyAppName(Intent intent) {
        String name = intent.getStringExtra("key_app_name");
        return name == null ? "" : name;
    }

    public static void login(Activity activity, Intent intent, AuthOrderlyClearCallback callback) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onError(error(ERROR_NO_KEY_APP, "key app not found", false));
        }
    }

    public static void login(Activity activity, String appId, String uid, String orderId, String data, int orderType,
            AuthOrderlyClearCallback callback) {
        PackageManager pm = activity.getPackageManager();
        List<Intent> intents = new ArrayList<Intent>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(ACTION_AUTH), 0)) {
            Intent intent = new Intent(ACTION_AUTH)
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .putExtra("app_id", appId).putExtra("uid", uid).putExtra("order_id", orderId)
                    .putExtra("data", data).putExtra("order_type", orderType)
                    .putExtra("key_app_name", String.valueOf(info.loadLabel(pm)));
            intents.add(intent);
        }
        if (intents.isEmpty()) {
            callback.onError(error(ERROR_NO_KEY_APP, "no key app installed", false));
        } else if (intents.size() == 1) {
            login(activity, intents.get(0), callback);
        } else {
            callback.onChoose(intents);
        }
    }

    public static void loginInBackground(Activity activity, String appId, String uid, String orderId, String data,
            int orderType, AuthOrderlyClearCallback callback) {
        callback.onError(error(ERROR_NO_SERVER, "no authorisation server", true));
    }

    /** Handles the key app's result: OK authorised, cancelled, else failed. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            AuthOrderlyClearCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(error(ERROR_FAILED, "key app result " + resultCode, false));
        }
        return true;
    }

    private static List<ErrorResult> error(int code, String message, boolean silence) {
        return Collections.singletonList(new ErrorResult(code, message, false, false, silence));
    }
}
