// Stand-in for the video SDK (its camera, recorder and player views are not rebuilt). Playing
// hands the video URL on to a viewer app; a capture view can't open here, so each capture closes
// at once with reason "-1", as the game does for a camera it can't use.
package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NgVideoManager {
    private static final String TAG = "NgVideoManager";
    private static final String CLOSED_NO_CAPTURE = "-1";

    private static Activity sActivity;
    private static NgVideoCallback sCallback;
    private static final Map<String, String> sProps = new HashMap<String, String>();

    public static synchronized void ntInit(Activity activity, NgVideoCallback callback, Object config) {
        sActivity = activity;
        sCallback = callback;
    }

    public static synchronized void ntSetPropStr(String key, String value) {
        sProps.put(key, value);
    }

    public static synchronized void ntDestroy() {
        sActivity = null;
        sCallback = null;
        sProps.clear();
    }

    public static void ntCapturePic() {
        closeCapture();
    }

    public static void ntCapture() {
        closeCapture();
    }

    public static void ntCaptureForZone() {
        closeCapture();
    }

    public static void ntPlayVideo(String url) {
        play(url);
    }

    public static void ntPlayZoneVideo(String url) {
        play(url);
    }

    private static synchronized void closeCapture() {
        if (sCallback != null) {
            sCallback.onSdkViewClosed(CLOSED_NO_CAPTURE);
        }
    }

    private static synchronized void play(String url) {
        if (sActivity == null || url == null || url.isEmpty()) {
            return;
        }
        try {
            sActivity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no video player for " + url);
        }
    }
}
