package tv.danmaku.cc.media.player.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.cc.media.player.ConfigHelper;

/**
 * The player's log: debug, info and trace lines only while the log is on; warnings and errors
 * always. The native player's lines (f) go to the log file when a log folder is set.
 */
public class CCLog {

    public static void d(String tag, String msg) {
        if (ConfigHelper.getLogEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ConfigHelper.getLogEnable()) {
            Log.i(tag, msg);
        }
    }

    /** Per-frame trace. */
    public static void t(String tag, String msg) {
        if (ConfigHelper.getLogEnable()) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** A native log line; level is an android.util.Log priority. */
    public static void f(String tag, int level, String msg) {
        File file = ConfigHelper.getLogFile();
        if (file == null) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, msg);
            return;
        }

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (CCLog.class) {
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(time + " " + level + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("CCLog", "can't write " + file + ": " + e);
            }
        }
    }
}
