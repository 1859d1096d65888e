package tv.danmaku.cc.media.player;

import android.os.Build;
import android.os.SystemClock;

/**
 * Playback statistics taken on the Java side: frames drawn a second and the device.
 */
public class PlayerStatModule {
    private static long sFpsStart = 0;
    private static int sFrames = 0;

    /** Counts a drawn frame; once a second has passed, returns the frames a second (else -1). */
    public static synchronized int calDrawScreenFps() {
        long now = SystemClock.elapsedRealtime();
        if (sFrames == 0) {
            sFpsStart = now;
        }
        sFrames++;
        if (now - sFpsStart < 1000) {
            return -1;
        }

        int fps = (int) ((sFrames - 1) * 1000L / (now - sFpsStart));
        sFpsStart = now;
        sFrames = 1;
        return fps;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The memory the app's Java heap holds, in MB. */
    public static long getAppMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
    }
}
