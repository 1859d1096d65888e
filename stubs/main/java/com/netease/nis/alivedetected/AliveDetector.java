// Stand-in for the liveness detection SDK (face actions checked on camera frames, then by its
// server; neither is rebuilt). A detection is ready once init has a preview and a token, but no
// action is ever recognised, so each detection ends when its time runs out (onOverTime).
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AliveDetector {
    private static AliveDetector sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NISCameraPreview preview;
    private String token;
    private DetectedListener listener;
    private long timeOut = 30 * 1000;
    private int sensitivity;
    private boolean debugMode;

    private final Runnable overTime = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onOverTime();
            }
        }
    };

    public static synchronized AliveDetector getInstance() {
        if (sInstance == null) {
            sInstance = new AliveDetector();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Context context, NISCameraPreview preview, String token) {
        this.preview = preview;
        this.token = token;
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /** Reports onReady on the main thread; when ready, onOverTime follows after the time out. */
    public void startDetect() {
        handler.removeCallbacks(overTime);
        final boolean ready = preview != null && !TextUtils.isEmpty(token);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady(ready);
                }
            }
        });
        if (ready) {
            handler.postDelayed(overTime, timeOut);
        }
    }

    public void stopDetect() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopDetect();
        preview = null;
        token = null;
        listener = null;
    }
}
