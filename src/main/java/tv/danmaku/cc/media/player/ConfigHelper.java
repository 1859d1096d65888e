package tv.danmaku.cc.media.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import tv.danmaku.cc.media.player.log.CCLog;

/**
 * The player's debug switches: the log (and its folder) and the playback statistics. A file
 * ccplayer.cfg in the log folder ("log=1", "stat=1") sets them when it is there.
 */
public class ConfigHelper {
    private static final String TAG = "ConfigHelper";
    private static final String CONFIG_FILE = "ccplayer.cfg";
    private static final String LOG_FILE = "ccplayer.log";

    private static boolean sLogEnable = false;
    private static boolean sPlayerStatEnable = false;
    private static String sLogPath = null;
    private static String sLogPrefix = "";

    public static synchronized void readConfigFile() {
        if (sLogPath == null) {
            return;
        }

        File file = new File(sLogPath, CONFIG_FILE);
        if (!file.isFile()) {
            return;
        }

        Properties config = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            config.load(in);
        } catch (IOException e) {
            CCLog.w(TAG, "can't read " + file + ": " + e);
            return;
        }
        sLogEnable = "1".equals(config.getProperty("log", sLogEnable ? "1" : "0"));
        sPlayerStatEnable = "1".equals(config.getProperty("stat", sPlayerStatEnable ? "1" : "0"));
    }

    public static synchronized boolean getLogEnable() {
        return sLogEnable;
    }

    public static synchronized boolean getPlayerStatEnable() {
        return sPlayerStatEnable;
    }

    /** A null path keeps the folder set before. */
    public static synchronized void setLogConfig(boolean enable, String logPath, String strPrefix) {
        sLogEnable = enable;
        if (logPath != null) {
            sLogPath = logPath;
            sLogPrefix = strPrefix == null ? "" : strPrefix;
        }
    }

    /** The native log's file, or null while no folder is set. */
    public static synchronized File getLogFile() {
        return sLogPath == null ? null : new File(sLogPath, sLogPrefix + LOG_FILE);
    }
}
