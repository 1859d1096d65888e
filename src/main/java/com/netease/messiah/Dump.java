/*
 * Connects a game's native library to a crash-reporting kit. The class loads its native libraries
 * as soon as it is initialized. initialize() gets the project id, app key, engine version and
 * upload URL either from an override text file or from native getters that read the APK assets. It
 * then configures the kit, installs a Java crash callback and starts crash hunting. Each later
 * post or set method checks isInitialized and hands a Runnable to the activity's UI thread, which
 * forwards a parameter or file to the kit. Until initialize() succeeds, getInstance() returns null
 * and those calls do nothing.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.xyq.Efunction;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;

public class Dump {
    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    private Activity m_activity;
    /**
     * This is the gate read by every post and set method. It becomes true only after the kit has
     * started hunting.
     */
    public static boolean isInitialized = false;
    private static final String TAG = "Messiah Dump";
    /**
     * It is assigned in initialize(), not in the constructor, so constructing a Dump alone leaves
     * getInstance() returning null.
     */
    public static Dump instance;
    /**
     * This keeps its empty default when native configuration is absent, because initialize() then
     * returns before assigning it.
     */
    public static String sAppKey = "";
    public static String sProjectId = "";

    public Dump(Activity activity) {
        m_activity = activity;
    }

    /**
     * It only logs a null instance and still returns it, so callers must handle null.
     */
    public static Dump getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public native static void NativeRegisterClass();

    public native static String NativeGetScriptStack();

    public native static String NativeGetProjectId(AssetManager mgr);

    public native static String NativeGetAppKey(AssetManager mgr);

    public native static String NativeGetUploadUrl(AssetManager mgr);

    public native static String NativeGetEngineVersion(AssetManager mgr);

    public void initialize() {
        instance = this;
        AssetManager mgr = m_activity.getAssets();
        DeviceInfo.getInstance().setCtx(m_activity);
        DeviceInfo.getInstance().collectDeviceInfo();
        String appKey, projectId, uploadUrl, engineVersion;
        // An override file takes priority over the native getters. Its tokens are read in order as
        // project id, app key, engine version and URL, and missing trailing ones become "". For
        // example, "p1 k1" gives projectId p1, appKey k1 and an empty engineVersion and uploadUrl.
        String[] override = tryReadDumpConfigOverride();
        if (override != null) {
            projectId = override[0];
            appKey = override[1];
            engineVersion = override.length > 2 ? override[2] : "";
            uploadUrl = override.length > 3 ? override[3] : "";
            Log.d(TAG, "Using dump.config override");
        } else {
            projectId = NativeGetProjectId(mgr);
            appKey = NativeGetAppKey(mgr);
            engineVersion = NativeGetEngineVersion(mgr);
            // When all three native values are empty, the kit is not set up and isInitialized
            // stays false. The native class is still registered, so the game can run without crash
            // reporting. The override path never reaches this check.
            if (projectId.equals("") && appKey.equals("") && engineVersion.equals("")) {
                NativeRegisterClass();
                return;
            }
            uploadUrl = NativeGetUploadUrl(mgr);
        }

        Log.d(TAG, projectId);
        Log.d(TAG, appKey);
        Log.d(TAG, engineVersion);
        Log.d(TAG, uploadUrl);

        sProjectId = projectId;
        sAppKey = appKey;

        NTCrashHunterKit.sharedKit().init(m_activity);
        NTCrashHunterKit.sharedKit().setParam("project", projectId);
        NTCrashHunterKit.sharedKit().setParam("appkey", appKey);
        // "N/A" is a placeholder until setResVersion or an EntityParamRunnable with key resVersion
        // replaces it.
        NTCrashHunterKit.sharedKit().setParam("res_version", "N/A");
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);

        // An empty URL skips setUrl, which leaves the kit's own upload target in place.
        if (!uploadUrl.equals("")) {
            NTCrashHunterKit.sharedKit().setUrl(uploadUrl);
        }

        // At crash time, this fetches the Python traceback through a native call and attaches it
        // to the report as python.traceback.
        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
            @Override
            public void crashCallBack(Throwable throwable) {
                ArrayList<NTAssociatedFile> fileList = new ArrayList<NTAssociatedFile>();
                String traceback = Efunction.nativePythonTraceback();
                NTAssociatedFile tracebackFile = NTCrashHunterKit.sharedKit().initWithFile("python.traceback", traceback, null, null);
                fileList.add(tracebackFile);
                NTCrashHunterKit.sharedKit().addFiles(fileList);
            }
        });

        // The flag is set only after hunting starts, so no post call can reach an unstarted kit.
        // NativeRegisterClass runs last on this path, just as on the early-return path.
        NTCrashHunterKit.sharedKit().startHuntingCrash();
        isInitialized = true;
        NativeRegisterClass();
    }

    /**
     * Try to read dump_config_override.txt from the app's files directory.
     * Returns its whitespace-separated tokens [pid, appKey, engineVer, url, ...],
     * or null if the file is missing, has fewer than two tokens or cannot be read.
     */
    private String[] tryReadDumpConfigOverride() {
        // Every failure, whether an I/O error or a bad encoding, is caught and returned as null,
        // so initialize() falls back to the native getters.
        try {
            String filesDir = m_activity.getFilesDir().getAbsolutePath();
            File f = new File(filesDir + "/dump_config_override.txt");
            if (!f.exists()) return null;

            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized from the file length cast to int and is filled by a single read
            // call.
            byte[] buffer = new byte[(int) f.length()];
            fis.read(buffer);
            fis.close();

            String content = new String(buffer, "UTF-8");
            // Trimming before splitting on runs of whitespace prevents empty leading tokens. An
            // empty file still yields one empty token, so the length check below rejects it.
            String[] tokens = content.trim().split("\\s+");
            if (tokens.length < 2) return null;

            Log.d(TAG, "override loaded: " + tokens[0]);
            return tokens;
        } catch (Exception e) {
            Log.d(TAG, "tryReadDumpConfigOverride failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * This maps caller keys to kit parameter names: info and uid map unchanged, userName becomes
     * username, serverName becomes server_name and resVersion becomes res_version. Any other key
     * is ignored.
     */
    public class EntityParamRunnable implements Runnable {
        String _key;
        String _param;

        public EntityParamRunnable(String key, String param) {
            _key = key;
            _param = param;
        }

        public void run() {
            if (_key.equals("info")) {
                NTCrashHunterKit.sharedKit().setParam("info", _param);
            } else if (_key.equals("uid")) {
                NTCrashHunterKit.sharedKit().setParam("uid", _param);
            } else if (_key.equals("userName")) {
                NTCrashHunterKit.sharedKit().setParam("username", _param);
            } else if (_key.equals("serverName")) {
                NTCrashHunterKit.sharedKit().setParam("server_name", _param);
            } else if (_key.equals("resVersion")) {
                NTCrashHunterKit.sharedKit().setParam("res_version", _param);
            }

        }
    }

    public void setEntityParam(String key, String param) {
        if (!isInitialized) {
            return;
        }
        // runOnUiThread runs the Runnable at once when called on the UI thread and posts it
        // otherwise. The kit update may therefore happen after this method returns.
        m_activity.runOnUiThread(new EntityParamRunnable(key, param));
    }

    public class PostScriptErrorRunnable implements Runnable {
        String _filename;
        String _traceback;

        public PostScriptErrorRunnable(String filename, String traceback) {
            _filename = filename;
            _traceback = traceback;

        }

        public void run() {
            Log.d(TAG, "postScriptError");
            // The attachment name is the caller's filename plus ".script", and it is posted with
            // type SCRIPT_ERROR. For example, "main" becomes main.script.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _filename + ".script",
                    _traceback,
                    "");
            NTCrashHunterKit.sharedKit().postFile(
                    file,
                    null,
                    "SCRIPT_ERROR");
        }
    }

    public void postScriptError(String filename, String traceback) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, traceback));
    }

    public class PostScriptErrorWithIdentifierRunnable implements Runnable {
        String _identifier;
        String _traceback;

        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
            _identifier = identifier;
            _traceback = traceback;
        }

        public void run() {
            Log.d(TAG, "postScriptErrorWithIdentifier");
            // Naming and posting match PostScriptErrorRunnable, using the identifier in place of a
            // filename.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _identifier + ".script",
                    _traceback,
                    "");
            NTCrashHunterKit.sharedKit().postFile(
                    file,
                    null,
                    "SCRIPT_ERROR");
        }
    }

    public void postScriptErrorWithIdentifier(String identifier, String traceback) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(
                new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
    }

    public class PostOtherRunnable implements Runnable {
        String _title;
        String _msg;

        public PostOtherRunnable(String title, String msg) {
            _title = title;
            _msg = msg;

        }

        public void run() {
            Log.d(TAG, "postOther");
            // The title plus ".other" names the attachment, and it is posted with type OTHER.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _title + ".other",
                    _msg,
                    "");
            NTCrashHunterKit.sharedKit().postFile(
                    file,
                    null,
                    "OTHER");
        }
    }

    public void postOther(String title, String msg) {
        // This logs before the guard, so the call shows in the log even when it is ignored before
        // initialization.
        Log.d(TAG, "postOther");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
    }

    public class PostOtherWithIdentifierRunnable implements Runnable {
        String _identifier;
        String _msg;

        public PostOtherWithIdentifierRunnable(String identifier, String msg) {
            _msg = msg;
            _identifier = identifier;
        }

        public void run() {
            Log.d(TAG, "postOtherWithIdentifier");
            // This builds the same ".other" attachment and OTHER post as PostOtherRunnable, using
            // the identifier as the name.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _identifier + ".other",
                    _msg,
                    "");
            NTCrashHunterKit.sharedKit().postFile(
                    file,
                    null,
                    "OTHER");
        }
    }

    public void postOtherWithIdentifier(String identifier, String msg) {
        Log.d(TAG, "postOtherWithIdentifier");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
    }

    public class SetResVersionRunnable implements Runnable {
        String _version;

        public SetResVersionRunnable(String version) {
            _version = version;
        }

        public void run() {
            Log.d(TAG, "setResVersion");
            // This overwrites the "N/A" set in initialize(), as does EntityParamRunnable with key
            // resVersion.
            NTCrashHunterKit.sharedKit().setParam("res_version", _version);
        }
    }

    public void setResVersion(String version) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new SetResVersionRunnable(version));
    }

    public String getDeviceInfo() {
        // A null result becomes "". The "@chromebook" suffix is added when the device reports the
        // ARC device-management feature. Any exception discards partial text and returns "".
        String deviceInfo = "";

        try {
            deviceInfo = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
            if (deviceInfo == null) deviceInfo = "";

            if (m_activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                deviceInfo += "@chromebook";
            }
        } catch (Exception e) {
            deviceInfo = "";
        }
        return deviceInfo;
    }

    public Map<String, String> getDeviceInfoDict() {
        // This returns null when DeviceInfo throws, so callers must check for null rather than an
        // empty map.
        Map<String, String> ret = null;
        try {
            ret = DeviceInfo.getInstance().getDeviceInfo();
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
}
