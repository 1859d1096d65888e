/*
 * Hosts the game engine on Android. onCreate reads launch settings from a shared preferences file,
 * builds and initializes the helper objects, and registers orientation, fold, layout and sensor
 * listeners; only then does it register the activity with native code. Lifecycle and surface
 * callbacks are forwarded to native methods, with the engine pause deferred while an SDK overlay
 * is showing and flags that keep native pause and resume calls paired. Static methods use the
 * stored instance to answer engine queries: device and GPU details, storage paths and free space,
 * asset and OBB extraction, Play asset pack lists, permissions, dialogs, vibration and screen
 * recording. Results that arrive later, such as permission answers and extraction outcomes, go
 * back through Platform callbacks and Lua messages. Most static state is filled lazily behind
 * boolean guards and lasts for the whole process, which onDestroy ends with System.exit.
 */
package com.netease.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.rxjava3.layout.WindowInfoTrackerRx;

import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.ImmersiveEditText;
import com.netease.messiah.MessiahEditText;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.R;
import com.netease.messiah.Record;
import com.netease.messiah.ScreenRecordService;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;
import com.netease.messiah.XyqmEditText;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.subscribers.BlockingBaseSubscriber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback and SensorEventListener itself, so permission answers and
 * light sensor readings arrive directly on this activity.
 */
public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener {

    static {
        // Runs once, when the class is initialized, loading the three native libraries in this
        // order before NativeRegisterClass or any other native method can be called.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    /**
     * Set in onCreate. Every static helper below reaches the activity through it, so none of them
     * may be called before onCreate has run.
     */
    private static MessiahNativeActivity instance = null;

    /**
     * Written by the global layout listener registered in onCreate and passed to native code by
     * the surface callbacks and RedrawCheckRunnable. Both stay 0 until the first layout pass.
     */
    private static int rootViewHeight = 0;
    private static int rootViewWidth = 0;

    private static CCChat ccChat = null;
    private static MessiahSpeechRecognizer speechRecognizer = null;

    private static CCLive ccLive = null;
    private static Photo photo = null;
    private static Photographer photographer = null;

    private static String TAG = "Messiah Native Activity";
    private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
    private static String UNZIP_ASSET_STAMP = "messiah_unzip_tag";

    public static native void NativeRegisterClass();
    public native void NativeRegisterActivity();

    /**
     * Marks that an SDK overlay is on screen, so the next onPause defers NativeOnPause instead of
     * pausing the engine at once. onResume clears the mark.
     */
    public static void setSdkOverlayActive(boolean active) {
        sSdkOverlayActive = active;
    }

    public static boolean isSdkOverlayActive() {
        return sSdkOverlayActive;
    }

    public static void clearSdkOverlayActive() {
        sSdkOverlayActive = false;
    }

    /**
     * Uses the stored instance, so calling it before onCreate throws a NullPointerException.
     */
    static String getPackageIdentifier() {
        return instance.getPackageName();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Registers the class with native code before instance is set and before any helper
        // exists. NativeRegisterActivity runs at the end of onCreate, once all of them are built.
        NativeRegisterClass();

        instance = this; //初始化instance

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // LaunchOrientation maps as follows: '1' (also the default when unset) gives user
        // landscape, '2' portrait, '3' sensor landscape plus a one-shot gravity check, and any
        // other value sensor landscape. For example, '3' sets mNeedGravityOrientation, so the
        // first valid orientation reading may switch the screen to portrait.
        String orientationStr = getCocosStringForKey("LaunchOrientation", "1");
        if (orientationStr.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else if (orientationStr.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (orientationStr.equals("3")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mNeedGravityOrientation = 1;
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setNavigationBarVisibility(); //隐藏虚拟按键
        handleNotch();

        // Cached in a static field because queryPermission uses it to choose between two
        // permission checks. Until this line runs, the field holds its default of 19.
        targetSdkVersion = MessiahNativeActivity.instance.getApplicationInfo().targetSdkVersion;

		Intent intent = getIntent();
		// The extra-info key is reset to an empty string when the intent lacks it, so a value
		// stored by an earlier launch does not carry over.
		if (intent.hasExtra("mhxy_intent_ex_info")) {
			setCocosStringForKey("android_ex_info", intent.getStringExtra("mhxy_intent_ex_info"));
		} else {
			setCocosStringForKey("android_ex_info", "");
		}

        // 是否是mhw跳转
        setCocosStringForKey("android_launch_scheme", "");
        // The four launch keys are cleared on every start and overwritten below only for VIEW
        // intents, so values from a previous link launch are not read back.
        setCocosStringForKey("android_launch_authority", "");
        setCocosStringForKey("android_launch_query", "");
        setCocosStringForKey("android_launch_path", "");
        
		// 检查是否通过 VIEW 意图启动
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// For a VIEW launch, the URI's scheme, authority, query and path are stored. If the
			// URI names a .mhw file, parseMhwFile first copies that file into app storage.
			Uri data = intent.getData();
            String scheme = data.getScheme();
            String authority = data.getAuthority();
            String query = data.getQuery();
            String path = data.getPath();

            parseMhwFile(data);
            
            setCocosStringForKey("android_launch_scheme", scheme);
            setCocosStringForKey("android_launch_authority", authority);
            setCocosStringForKey("android_launch_query", query);
            setCocosStringForKey("android_launch_path", path);
		}

        setCocosFloatForKey("agree_policy", 2);

        // Helpers are created and initialized in this fixed order, each given this activity.
        // SystemInterface and the three edit-text helpers also take the Platform object, so
        // platform must be built before them.
        channel = new Channel(this);
        channel.preinitialize();
        channel.initialize();

        dump = new Dump(this);
        dump.initialize();

        platform = new Platform(this);
        platform.initialize();

        systemInterface = new SystemInterface(this, platform);
        systemInterface.initialize();

        webview = new MessiahWebView(this);
        webview.initialize();

        editText = new MessiahEditText(this, platform);
        editText.initialize();

        xyqmEditText = new XyqmEditText(this, platform);
        xyqmEditText.initialize();

        immersiveEditText = new ImmersiveEditText(this, platform);
        immersiveEditText.initialize();

        ccChat = new CCChat(this);
        ccChat.initialize();

        speechRecognizer = new MessiahSpeechRecognizer(this);
        speechRecognizer.initialize();

        ccLive = new CCLive(this);
        ccLive.initialize();

        photo = new Photo(this);
        photo.initialize();

        photographer = new Photographer(this);
        photographer.initialize();

        sound = new Sound(this);
        sound.initialize();

        font = new Font(this);
        font.initialize();

        social = new Social(this);
        social.initialize();

        record = new Record(this);
        record.initialize();

        // Initialized before the listeners below, which send their Lua messages through
        // Cocos2dxHelper.
        Cocos2dxHelper.init(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a light sensor. onResume registers this
        // value, and onSensorChanged compares readings against it.
        illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Seeds both orientation codes from the current display rotation. ROTATION_90 gives
        // mOrientation 3 and gravity 4; otherwise the field defaults of 3 and 3 stay until the
        // first sensor reading.
        if(MessiahNativeActivity.instance.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
            mOrientation = 3;
            mGravityOrientation = 4;
        }
        // SENSOR_DELAY_GAME asks for frequent readings. The listener is enabled below and in
        // onResume only when the device can detect orientation.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
            public void onOrientationChanged(int orientation) {
                // Valid readings run from 0 to 359 degrees. mOrientation changes only inside the
                // two side bands, so readings near upright or upside down keep the last landscape
                // value. For example, 100 degrees gives 4, 270 gives 3, and 10 leaves it
                // unchanged.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    Log.d("devtrace", "unknow");
                    return;  //手机平放时，检测不到有效的角度
                }
                //正常orientation转正常屏幕oritation
                //只检测是否有四个角度的改变
                if (orientation > 45 && orientation < 135) {
                    if (mOrientation != 4) {
                        mOrientation = 4;
                    }
                } else if (orientation > 225 && orientation < 315) {
                    if (mOrientation != 3) {
                        mOrientation = 3;
                    }
                }
                // Every valid reading falls into exactly one quarter: above 315 or up to 45 gives
                // 1, up to 135 gives 4, up to 225 gives 2, and up to 315 gives 3. For example, 46
                // degrees gives 4 and 45 gives 1.
                int newGravityOrientation = mGravityOrientation;
                if (orientation > 315 || orientation <= 45) {
                    newGravityOrientation = 1;
                }
                else if(orientation > 45 && orientation <= 135) {
                    newGravityOrientation = 4;
                }
                else if(orientation > 135 && orientation <= 225) {
                    newGravityOrientation = 2;
                }
                else if(orientation > 225 && orientation <= 315) {
                    newGravityOrientation = 3;
                }
                // The one-shot flag set by LaunchOrientation '3' is cleared on the first valid
                // reading, whatever its value. The switch to portrait therefore happens at most
                // once, and only if the device is upright at that moment.
                if (mNeedGravityOrientation > 0) {
                    mNeedGravityOrientation = 0;
                    if (newGravityOrientation == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                // Lua is notified only when the quarter changes, not on every reading.
                if (newGravityOrientation != mGravityOrientation) {
                    mGravityOrientation = newGravityOrientation;
                    Cocos2dxHelper.sendMessageToLua("OnGravityOrientationChanged", String.valueOf(mGravityOrientation));
                }
            }
        };
        // Subscribes to window layout updates for this activity to report fold posture. Each
        // handled update stores FoldState in preferences and sends OnFoldChange to Lua.
        Flowable<WindowLayoutInfo> flowWiLa =
                WindowInfoTrackerRx.windowLayoutInfoFlowable(WindowInfoTracker.getOrCreate(this), this);
        flowWiLa.safeSubscribe(new BlockingBaseSubscriber<WindowLayoutInfo>() {
            @Override
            public void onNext(WindowLayoutInfo newLayoutInfo) {
                List<DisplayFeature> foldFeature = newLayoutInfo.getDisplayFeatures();
                // Only the first folding feature that is flat or half opened is reported. If
                // features exist but none is a folding feature in one of those states, nothing is
                // stored or sent for that update.
                if (!foldFeature.isEmpty()) {
                    for (DisplayFeature feature : foldFeature) {
                        if (feature instanceof FoldingFeature) {
                            FoldingFeature foldingFeature = (FoldingFeature) feature;
                            if (foldingFeature.getState() == FoldingFeature.State.FLAT) {
                                // The foldable device is opened.
                                Log.d("devtrace", "fold open");
                                setCocosStringForKey("FoldState", "open");
                                Cocos2dxHelper.sendMessageToLua("OnFoldChange", "open");
                                return;
                            }
                            else if(foldingFeature.getState() == FoldingFeature.State.HALF_OPENED) {
                                Log.d("devtrace", "fold half");
                                setCocosStringForKey("FoldState", "half");
                                Cocos2dxHelper.sendMessageToLua("OnFoldChange", "half");
                                return;
                            }
                        }
                    }
                } else {
                    // No display feature, the device is treated as folded.
                    Log.d("devtrace", "fold close");
                    setCocosStringForKey("FoldState", "close");
                    Cocos2dxHelper.sendMessageToLua("OnFoldChange", "close");
                }
            }

            // Errors from the layout stream are ignored. Because onError ends a reactive stream,
            // fold changes are no longer reported after one.
            @Override
            public void onError(Throwable e) {
            }
        });

        // enable is called only when the sensor can report orientation. onPause disables the
        // listener, and onResume repeats this check.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        // Every layout pass of the decor view updates the cached root size before the edit-text
        // helpers react, so anything reading the getters afterwards sees the new size.
        final View activityRootView = getWindow().getDecorView().getRootView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                rootViewHeight = activityRootView.getRootView().getHeight();
                rootViewWidth = activityRootView.getRootView().getWidth();

                Log.d(TAG, "AndroidGame onGlobalLayout: " + rootViewWidth + "x" + rootViewHeight);

                editText.onGlobalLayout();
                ImmersiveEditText.getInstance().onGlobalLayout();
            }
        });

        // Called last, once every helper and listener exists.
        NativeRegisterActivity();
        
        // isInMultiWindowMode exists from API 24. On older systems the flag stays false until
        // onMultiWindowModeChanged sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mIsInMultiWindowMode = isInMultiWindowMode();
        }
    }

    /**
     * All three preference helpers use the private Cocos2dxPrefsFile preferences. A missing key
     * yields defaultval.
     */
    private String getCocosStringForKey(String key, String defaultval) {
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        return settings.getString(key, defaultval);
    }

    private void setCocosStringForKey(String key, String value) {
        // commit writes synchronously, so the value is stored before onCreate continues.
        SharedPreferences.Editor Ed = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE).edit();
        Ed.putString(key, value);
        Ed.commit();
    }

    private void setCocosFloatForKey(String key, float value) {
        SharedPreferences.Editor Ed = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE).edit();
        Ed.putFloat(key, value);
        Ed.commit();
    }

    /**
     * Only names ending exactly in lowercase .mhw are copied, so 'Save.MHW' is ignored. On
     * success, the absolute path of the copy is stored under open_mhw.
     */
    private void parseMhwFile(Uri data) {
        String filename = getFileNameFromUri(data);
        if (filename != null && filename.endsWith(".mhw")) {
            File savefile = copyMhwFromUri(data, filename);
            if (savefile != null) {
                setCocosStringForKey("open_mhw", savefile.getAbsolutePath());
            }
        }
    }

    /**
     * Copies the content behind contentUri into files/mhws/<fileName>, replacing any file of the
     * same name, and returns that file. Every failure is logged and yields null, which
     * parseMhwFile treats as nothing to record.
     */
    public File copyMhwFromUri(Uri contentUri, String fileName) {
        File destinationFile = null;
        
        try {
            // 1. 创建目标目录（应用的Files目录下的mhws文件夹）
            File mhwDir = new File(getFilesDir(), "mhws");
            if (!mhwDir.exists()) {
                if (!mhwDir.mkdirs()) {
                    Log.e(TAG, "创建mhws目录失败");
                    return null;
                }
            }
            
            // 2. 创建目标文件
            destinationFile = new File(mhwDir, fileName);
            String mhwDirPath = mhwDir.getCanonicalPath();
            // Comparing resolved paths rejects names that would land outside mhws. For example,
            // '../x.mhw' resolves to files/x.mhw, which lacks the 'mhws/' prefix, so null is
            // returned before anything is written.
            if (!destinationFile.getCanonicalPath().startsWith(mhwDirPath + File.separator)) {
                Log.e(TAG, "文件名无效: " + fileName);
                return null;
            }
            
            // 3. 使用ContentResolver打开输入流
            try (InputStream inputStream = getContentResolver().openInputStream(contentUri);
                 OutputStream outputStream = new FileOutputStream(destinationFile)) {
                
                if (inputStream == null) {
                    Log.e(TAG, "无法打开输入流");
                    return null;
                }
                
                // 4. 复制文件内容
                byte[] buffer = new byte[4096];
                // Copies in 4 KiB chunks until read returns -1. A 10000-byte file takes reads of
                // 4096, 4096 and 1808 bytes.
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                
                Log.d(TAG, "文件复制成功: " + destinationFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "复制文件时出错: " + e.getMessage());
                return null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "处理文件时出错: " + e.getMessage());
            return null;
        }
        
        return destinationFile;
    }

    private String getFileNameFromUri(Uri uri) {
        String result = null;
        
        // 尝试从URI获取
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no display-name column,
                    // which leaves result null for the path fallback.
                    if (nameIndex != -1) {
                        result = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "获取文件名时出错: " + e.getMessage());
            }
        }
        
        // 如果上面没得到，从URI路径获取
        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        
        return result;
    }

    /**
     * Returns the landscape side last set by onCreate or the orientation listener, either 3 or 4.
     */
    public static int getScreenOrientation() {
        return mOrientation;
    }

    static int getRootViewHeight() {
        return rootViewHeight;
    }

    static int getRootViewWidth() {
        return rootViewWidth;
    }

    public static boolean isTraceable() {
        return false;
    }

    /**
     * Reads all of /proc/cpuinfo into memory and fills deviceInfo with Hardware and CPU. A read
     * error leaves the list partial or empty, and any key without a matching line stays unset.
     */
    static void getCpuInfo() {
        List<String> lines = new ArrayList<String>();
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
        } catch (IOException e) {
        }
        for (String line : lines) {
            // The text after the first colon is kept as is, including its leading space. If
            // several lines contain Hardware, the last one wins.
            if(line.contains("Hardware")) {
                String[] p = line.split(":");
                if(p.length >= 2) {
                    deviceInfo.put("Hardware", p[1]);
                }
            }
        }
        {
            //get cpu name
            if (lines.size() > 0) {
                // CPU is taken from the first line of the file, whatever field that line holds. A
                // first line without a colon sets nothing.
                String[] p = lines.get(0).split(":");
                if(p.length > 1) {
                    deviceInfo.put("CPU", p[1]);
                }
            }
        }
    }

    /**
     * Creates a throwaway EGL context and a 100x100 pbuffer only to query GL strings, then tears
     * everything down. The 'unknow' placeholders are stored first, so any exception still leaves
     * all four keys present.
     */
    static void getGPUInfo() {
        int[] version = new int[2];
        final int[] attribList = {EGL10.EGL_WIDTH, 100, EGL10.EGL_HEIGHT, 100, EGL10.EGL_NONE};
        final int[] configAttribList =
        {
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_NONE
        };
        final int[] attribs_gl_es_30 = {
            0x3098, 3, // EGL_CONTEXT_CLIENT_VERSION
            EGL10.EGL_NONE
        };

        try {
            deviceInfo.put("gl_renderer", "unknow");
            deviceInfo.put("gl_vendor", "unknow");
            deviceInfo.put("gl_version", "unknow");
            deviceInfo.put("GPU", "unknow");

            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            egl.eglInitialize(dpy, version);

            int[] configsCount = new int[1];

            // The first call, with a null array, only counts the matching RGBA8888 configs that
            // have no depth or stencil; the second call fills an array of that size. Zero matches
            // makes configs[0] throw, and the catch then leaves the placeholders in place.
            egl.eglChooseConfig(dpy, configAttribList, null, 0, configsCount);
            int numConfigs = configsCount[0];
            // Allocate then read the array
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(dpy, configAttribList, configs, numConfigs, configsCount);

            EGLConfig ec = configs[0];

            // An ES 3 context is tried first. If that fails, a context with default attributes is
            // created instead.
            EGLContext ctx = egl.eglCreateContext(dpy, ec, EGL10.EGL_NO_CONTEXT, attribs_gl_es_30);
            if (ctx == EGL10.EGL_NO_CONTEXT) {
                ctx = egl.eglCreateContext(dpy, ec, EGL10.EGL_NO_CONTEXT, null);
            }

            EGLSurface surface = egl.eglCreatePbufferSurface(dpy, ec, attribList);
            egl.eglMakeCurrent(dpy, surface, surface,ctx);

            GL10 gl = (GL10) ctx.getGL();

            deviceInfo.put("gl_renderer", gl.glGetString(GL10.GL_RENDERER));
            deviceInfo.put("gl_vendor", gl.glGetString(GL10.GL_VENDOR));
            ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
            // reqGlEsVersion is printed in hexadecimal, so a value of 0x30002 becomes the string
            // '30002'.
            String glVer = Integer.toString(cfgInfo.reqGlEsVersion, 16);
            deviceInfo.put("gl_version", glVer);
            // GPU holds the same renderer string as gl_renderer.
            deviceInfo.put("GPU", gl.glGetString(GL10.GL_RENDERER));
            // Unbinding the context before destroying the surface and context lets both be
            // released. eglTerminate then closes the display connection.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(dpy, surface);
            egl.eglDestroyContext(dpy, ctx);
            egl.eglTerminate(dpy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds deviceInfo on the first call and answers from that cache afterwards. The keys are
     * model, gl_renderer, gl_vendor, gl_version, GPU and, when found, Hardware and CPU. An unknown
     * key or a null value returns an empty string.
     */
    static String getDeviceInfo(String type) {
        if (!deviceInfoGuard) {
            deviceInfo = new HashMap<>();
            deviceInfo.put("model", Build.MODEL);
            getGPUInfo();
            getCpuInfo();
            deviceInfoGuard = true;
        }
        if (deviceInfo != null && deviceInfo.containsKey(type) && deviceInfo.get(type) != null) {
            return deviceInfo.get(type);
        }
        return "";
    }

    /**
     * Chooses the storage directory once per process and passes it to Photo.initPath once. Later
     * calls return the cached path.
     */
    static String getAppFileDirectory() {
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }
        return appFileDirectory;
    }

    static int getDensityDpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Averages the horizontal and vertical dpi and rounds half up. For example, xdpi 400.5 and
        // ydpi 401.2 average to 400.85, plus 0.5 is 401.35, which truncates to 401.
        int densityDpi = (int)((metrics.xdpi + metrics.ydpi) * 0.5 + 0.5);
        Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(densityDpi));
        return densityDpi;
    }

    /**
     * Repeats the lazy directory setup of getAppFileDirectory so that this can be the first call.
     * It then converts the volume's free bytes to whole KiB; for example, 5,000,000 bytes gives
     * 4882.
     */
    static int getAvailableSize() {
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }
        long size = instance.getVolumeSize(appFileDirectory);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(size) + " " + appFileDirectory);
        int fixedSize = (int)(size / (long)1024);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(fixedSize) + "K " + appFileDirectory);
        return fixedSize;
    }

    static int getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is a long byte count clamped to Integer.MAX_VALUE, so 3 GiB of free memory is
        // reported as 2147483647.
        int size = (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE);
        Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(size));
        return size;
    }

    /**
     * Scans every entry of the APK and extracts those whose name starts with 'assets/' plus any
     * listed prefix into the app file directory. Directories are created and files overwritten. An
     * IOException stops the scan silently and keeps whatever was already written.
     */
    static void unzipBatch(ArrayList<String> subaddrs) {
        final String appfiledir = getAppFileDirectory();
        final String apkpath = MessiahNativeActivity.instance.getPackageResourcePath();
        try (ZipFile zipfile = new ZipFile(apkpath)) {
            //read zip entries
            Enumeration<? extends ZipEntry> zip_entries = zipfile.entries();
            while (zip_entries.hasMoreElements()) {
                ZipEntry zip_entry = zip_entries.nextElement();
                String addr_to_match = zip_entry.getName();
                boolean need_unzip = false;
                for (String subaddr : subaddrs) {
                    String matchstr = "assets/" + subaddr;

                    boolean startswith = addr_to_match.startsWith(matchstr);
                    if (startswith) {
                        need_unzip = true;
                        break;
                    }
                }
                if (need_unzip) {
                    // substring(6) drops 'assets' but keeps the slash, so 'assets/Engine/a.bin'
                    // becomes '/Engine/a.bin'. File collapses the resulting double slash in the
                    // joined path.
                    String unzip_addr = addr_to_match.substring(6);
                    // The static 512 KiB buffer is shared with unzipFile, unzipPackageFile and
                    // unzipObbFile, so these must not run at the same time on different threads.
                    byte[] buf = unzipbuffer;
                    if (zip_entry.isDirectory()) {
                        File file = new File(appfiledir + "/" + unzip_addr);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        try (InputStream in = zipfile.getInputStream(zip_entry)) {

                            File file = new File(appfiledir + "/" + unzip_addr);
                            if(!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            if(!file.exists()) {
                                file.createNewFile();
                            }

                            try (FileOutputStream out = new FileOutputStream(file)) {
                                while (true) {
                                    int num = in.read(buf);
                                    if (num <= 0) {
                                        break;
                                    }
                                    out.write(buf, 0, num);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        }

    }

    /**
     * Turns on the stamp check below. While it is false, assets are extracted on every call and no
     * stamp is written.
     */
    private static boolean unzipAssetOnce = false;
    /**
     * Extracts the asset prefixes listed in assets.lst from the APK. With the stamp check on, the
     * first line of Engine/Config/Built.version is compared with the stamp file, and extraction is
     * skipped when they match; after extracting, the stamp is rewritten.
     */
    static void unzipAssets() {
        AssetManager amanager = instance.getAssets();
        boolean needUnzip = true;
        String version = "";
        try {
            InputStream ins = amanager.open("Engine/Config/Built.version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            version = reader.readLine();
            reader.close();
        } catch (IOException e) {
        }
        if (unzipAssetOnce) {
            try {
                String filesdir = MessiahNativeActivity.instance.getFilesDir().getPath();
                FileReader stampFileReader = new FileReader(filesdir + "/" + UNZIP_ASSET_STAMP);
                BufferedReader reader = new BufferedReader(stampFileReader);
                String tag = reader.readLine();
                Log.d(TAG, "before unzip assets " + tag);
                // A missing stamp file throws FileNotFoundException and leaves needUnzip true, so
                // a first run with the check on always extracts.
                if (tag.equals(version)) {
                    needUnzip = false;
                }
                reader.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            };
        }

        if (!needUnzip) {
            Log.d(TAG, "No need to unzip assets");
            return;
        }
        // Each line of assets.lst is one prefix under assets/, blank lines included. A blank line
        // makes the prefix plain 'assets/', which matches every asset. A missing list file returns
        // without extracting or writing the stamp.
        try {
            InputStream ins = amanager.open("assets.lst");
            ArrayList<String> subaddrs = new ArrayList<String>();
            Scanner sc = new Scanner(ins, "UTF-8");
            while(sc.hasNextLine()) {
                subaddrs.add(sc.nextLine());
            }
            sc.close();
            unzipBatch(subaddrs);
        } catch (IOException e) {
            return;
        }

        if (unzipAssetOnce) {
            Log.d(TAG, "assets unzipped.");
            String filesdir = MessiahNativeActivity.instance.getFilesDir().getPath();
            File file = new File(filesdir, UNZIP_ASSET_STAMP);
            try {
                FileWriter writer = new FileWriter(file);
                // An empty version writes the stamp's own name as the marker. That marker never
                // equals an empty version, so extraction repeats on later calls until
                // Built.version can be read.
                if (version.equals("")) {
                    writer.write(UNZIP_ASSET_STAMP);
                } else {
                    writer.write(version);
                }
                writer.close();
            } catch (IOException e) {
                Log.d(TAG, "exception when unzip assets");
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks an asset path depth first: a path whose listing is empty is copied as a file, and
     * otherwise each child is visited. For 'Fonts' holding 'a.ttf' and 'sub/b.ttf', it copies
     * Fonts/a.ttf and Fonts/sub/b.ttf.
     */
    static void unzipItem(String path) {
        AssetManager amanager = instance.getAssets();
        try {
            String[] paths = amanager.list(path);
            if (paths.length == 0) {
                unzipFile(path);
            } else {
               for (String subpath : paths) {
                    unzipItem(path + "/" + subpath);
               }
            }
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Copies one asset to the same relative path under the app file directory, deleting any old
     * copy first. Failures return silently.
     */
    static void unzipFile(String filename) {
        AssetManager amanager = instance.getAssets();
        try (InputStream ins = amanager.open(filename)) {
            File file = new File(getAppFileDirectory() + "/" + filename);
            if(file.exists()) {
                file.delete();
            }
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = unzipbuffer;
                while (true) {
                    int num = ins.read(buf);
                    if (num <= 0) {
                        break;
                    }
                    out.write(buf, 0, num);
                }
            }
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Copies TotalPackage/<filename> from the APK assets to LocalData/Patch/<filename> and reports
     * the outcome through Platform.OnFileUnzipped: false on any IOException, true after a full
     * copy.
     */
    static void unzipPackageFile(String filename) {
        AssetManager amanager = instance.getAssets();
        try (InputStream ins = amanager.open("TotalPackage/" + filename)) {
            File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + filename);
            if(file.exists()) {
                file.delete();
            }
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = unzipbuffer;
                while (true) {
                    int num = ins.read(buf);
                    if (num <= 0) {
                        break;
                    }
                    out.write(buf, 0, num);
                }
            }
        } catch (IOException e) {
            Platform.OnFileUnzipped(filename, false);
            return ;
        }
        Platform.OnFileUnzipped(filename, true);
    }
    
    /**
     * Opened lazily by initObb and kept open across unzipObbFile calls until finishUnzip closes
     * them.
     */
    private static ZipFile mainObbFile = null;
    private static ZipFile patchObbFile = null;
    private static boolean obbInit = false;
    private static boolean obbMpkInit = false;

    /**
     * Request codes that onRequestPermissionsResult maps back to the RECORD, CAMERA and STORAGE
     * labels.
     */
    private static final int REQUEST_RECORDING = 0 ;
    private static final int REQUEST_CAMERA = 1 ;
    private static final int REQUSET_STORAGE = 2 ;

    public static final int REQUEST_PHOTO_PERMISSION = 1002;

    /**
     * Looks in <external storage>/Android/obb/<package>/ for files named main.*.<package>.obb and
     * patch.*.<package>.obb and opens them as zips. Scanning stops after two matches. obbInit is
     * set first, so a failed scan is not retried until finishUnzip clears it.
     */
    static void initObb() {
        obbInit = true;
        String packageName = instance.getPackageName();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File rootDir = Environment.getExternalStorageDirectory();
            File obbsDir = new File(rootDir.toString() + OBB_PATH_PREFIX + packageName);
            if (obbsDir != null && obbsDir.exists()) {
                File[] files = obbsDir.listFiles();
                if (files != null) {
                    int fileNum = 0;
                    for (File file:files) {
                        if (file.isFile() && (file.getName().startsWith("main.")||file.getName().startsWith("patch.")) && file.getName().endsWith("." + packageName + ".obb")) {
                            String filename = file.getPath();
                            if (file.getName().startsWith("main.")) {
                                try {
                                    mainObbFile = new ZipFile(filename);
                                }
                                catch (IOException e) {
                                    mainObbFile = null;
                                }
                            }
                            else {
                                try {
                                    patchObbFile = new ZipFile(filename);
                                }
                                catch (IOException e) {
                                    patchObbFile = null;
                                }
                            }
                            fileNum++;
                            if (fileNum == 2) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Extracts TotalPackage/<filename> from the main or patch OBB into LocalData/Patch. It reports
     * false when that OBB is absent, lacks the entry or raises an IOException, and true after a
     * full copy.
     */
    static void unzipObbFile(String filename, boolean usePatch) {
        if (!obbInit) {
            initObb();
        }
        ZipFile obbFile;
        if (usePatch) {
            obbFile = patchObbFile;
        }
        else {
            obbFile = mainObbFile;
        }
        if (obbFile == null) {
            Platform.OnFileUnzipped(filename, false);
            return ;
        }
        try {
            ZipEntry fileEntry = obbFile.getEntry("TotalPackage/" + filename);
            if (fileEntry == null) {
                Log.d(TAG, "File not found in obb: " + filename);
                Platform.OnFileUnzipped(filename, false);
                return ;
            }

            try (InputStream ins = obbFile.getInputStream(fileEntry)) {
                File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + filename);
                if(file.exists()) {
                    file.delete();
                }
                if(!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = unzipbuffer;
                    while (true) {
                        int num = ins.read(buf);
                        if (num <= 0) {
                            break;
                        }
                        out.write(buf, 0, num);
                    }
                }
            }
        } catch (IOException e) {
            Platform.OnFileUnzipped(filename, false);
            return ;
        }
        Platform.OnFileUnzipped(filename, true);
    }
    
    /**
     * Closes both OBB zips and clears obbInit, so the next unzipObbFile rescans the directory.
     * Close errors are ignored.
     */
    static void finishUnzip() {
        if (mainObbFile != null) {
            try {
                mainObbFile.close();
            }
            catch(IOException e) {
            }
            mainObbFile = null;
        }
        if (patchObbFile != null) {
            try {
                patchObbFile.close();
            }
            catch(IOException e) {
            }
            patchObbFile = null;
        }
        obbInit = false;
    }

    /**
     * Per-OBB tables from entry name to the byte offset and length of that entry's stored data
     * inside the OBB file, filled by analyzeObbMpk. The path fields stay null unless analysis
     * succeeded.
     */
    private static Map<String, Long> obbMpkMainFileOffset = null;
    private static Map<String, Long> obbMpkMainFileSize = null;
    private static String obbMpkMainPath;
    private static Map<String, Long> obbMpkPatchFileOffset = null;
    private static Map<String, Long> obbMpkPatchFileSize = null;
    private static String obbMpkPatchPath;
    /**
     * True only when that OBB was found and contained a Resources.mpkinfo entry.
     */
    static boolean obbMpkExists(boolean usePatch) {
        if (!obbMpkInit) {
            initObbMpk();
        }
        if ((!usePatch) && (obbMpkMainPath != null)) {
            return true;
        }
        if (usePatch && (obbMpkPatchPath != null)) {
            return true;
        }
        return false;
    }
    /**
     * Returns an empty string, not null, when the chosen OBB is unavailable.
     */
    static String obbMpkGetFilePath(boolean usePatch) {
        if (!obbMpkInit) {
            initObbMpk();
        }
        if ((!usePatch) && (obbMpkMainPath != null)) {
            return obbMpkMainPath;
        }
        if (usePatch && (obbMpkPatchPath != null)) {
            return obbMpkPatchPath;
        }
        return "";
    }
    /**
     * -1 signals an unknown OBB or entry. Real offsets are at least 30, because each one includes
     * a local header.
     */
    static long obbMpkGetFileOffset(String filename, boolean usePatch) {
        if (!obbMpkInit) {
            initObbMpk();
        }
        if (usePatch) {
            if (obbMpkPatchFileOffset != null && obbMpkPatchFileOffset.containsKey(filename)) {
                return obbMpkPatchFileOffset.get(filename).longValue();
            }
        }
        else {
            if (obbMpkMainFileOffset != null && obbMpkMainFileOffset.containsKey(filename)) {
                return obbMpkMainFileOffset.get(filename).longValue();
            }
        }
        return -1L;
    }
    static long obbMpkGetFileSize(String filename, boolean usePatch) {
        if (!obbMpkInit) {
            initObbMpk();
        }
        if (usePatch) {
            if (obbMpkPatchFileSize != null && obbMpkPatchFileSize.containsKey(filename)) {
                return obbMpkPatchFileSize.get(filename).longValue();
            }
        }
        else {
            if (obbMpkMainFileSize != null && obbMpkMainFileSize.containsKey(filename)) {
                return obbMpkMainFileSize.get(filename).longValue();
            }
        }
        return -1L;
    }

    /**
     * Requires a Resources.mpkinfo entry, then walks the entries in the order ZipFile lists them.
     * Where each entry's data begins is found by summing header, name, extra and compressed sizes.
     * For a first entry 'a.txt' with no extra field and 100 compressed bytes, the data offset is
     * 35 and the next header starts at 135.
     */
    static boolean analyzeObbMpk(String filename, Map<String, Long> fileOffset, Map<String, Long> fileSize) {
        try (ZipFile obbFile = new ZipFile(filename)) {

            Enumeration<? extends ZipEntry> entrys = obbFile.entries();
            ZipEntry entry = null;
            ZipEntry resourceEntry = obbFile.getEntry("Resources.mpkinfo");
            if (resourceEntry == null) {
                return false;
            }
            long offset = 0;
            while (entrys.hasMoreElements()) {
                entry = entrys.nextElement();
                long length = 0;
                if (!entry.isDirectory()) {
                    // Directories count as zero data bytes. The compressed size is used because it
                    // is the number of bytes actually stored in the file.
                    length = entry.getCompressedSize();
                }
                long extra = 0;
                if (entry.getExtra() != null) {
                    extra = (long)entry.getExtra().length;
                }
                String entryName = entry.getName();
                // data starts after the 30-byte local file header, the name and the extra field
                offset += 30 + extra + entryName.length();
                fileOffset.put(entryName, Long.valueOf(offset));
                fileSize.put(entryName, Long.valueOf(length));
                offset += length;
            }
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same directory scan as initObb, but each OBB is only indexed, not kept open. A
     * failed analysis drops that OBB's tables so lookups return -1. obbMpkInit is never cleared,
     * so the scan runs once per process.
     */
    static void initObbMpk() {
        if (obbMpkInit) {
            return;
        }
        obbMpkInit = true;
        String packageName = instance.getPackageName();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File rootDir = Environment.getExternalStorageDirectory();
            File obbsDir = new File(rootDir.toString() + OBB_PATH_PREFIX + packageName);
            if (obbsDir != null && obbsDir.exists()) {
                File[] files = obbsDir.listFiles();
                if (files != null) {
                    int fileNum = 0;
                    for (File file:files) {
                        if (file.isFile() && (file.getName().startsWith("main.")||file.getName().startsWith("patch.")) && file.getName().endsWith("." + packageName + ".obb")) {
                            String filename = file.getPath();
                            if (file.getName().startsWith("main.")) {
                                obbMpkMainFileOffset = new HashMap<String, Long>();
                                obbMpkMainFileSize = new HashMap<String, Long>();
                                if (analyzeObbMpk(filename, obbMpkMainFileOffset, obbMpkMainFileSize)) {
                                    obbMpkMainPath = filename;
                                }
                                else {
                                    obbMpkMainFileOffset = null;
                                    obbMpkMainFileSize = null;
                                }
                            }
                            else {
                                obbMpkPatchFileOffset = new HashMap<String, Long>();
                                obbMpkPatchFileSize = new HashMap<String, Long>();
                                if (analyzeObbMpk(filename, obbMpkPatchFileOffset, obbMpkPatchFileSize)) {
                                    obbMpkPatchPath = filename;
                                }
                                else {
                                    obbMpkPatchFileOffset = null;
                                    obbMpkPatchFileSize = null;
                                }
                            }
                            fileNum++;
                            if (fileNum == 2) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean playAssetInfoInit = false;
    private static List<String> playAssetInstallTimePackList = null;
    private static List<String> playAssetFastFollowPackList = null;
    private static List<String> playAssetOnDemandPackList = null;
    /**
     * Reads playAssets.lst as one JSON object holding install_time, fast_follow and on_demand
     * arrays; each element must be an object and is stored as its JSON text. The lists are created
     * before reading, so a missing file or bad JSON leaves them empty rather than null.
     */
    static void initPlayAssetInfo() {
        if (playAssetInfoInit) {
            return;
        }
        playAssetInfoInit = true;
        
        playAssetInstallTimePackList = new ArrayList<String>();
        playAssetFastFollowPackList = new ArrayList<String>();
        playAssetOnDemandPackList = new ArrayList<String>();
        AssetManager amanager = instance.getAssets();
        String json = "";
        try {
            InputStream ins = amanager.open("playAssets.lst");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            StringBuilder sb = new StringBuilder();
            String line;
            // 逐行读取内容并拼接
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            json = sb.toString();
        } catch (IOException e) {
            return;
        }
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(json);
            
            // getJSONArray throws on a missing key or a non-array value. That ends parsing here
            // and leaves this list and every later one as they are.
            JSONArray installTimeArray = jsonObject.getJSONArray("install_time");
            if(installTimeArray != null){
                for (int i = 0, length = installTimeArray.length(); i < length; i++) {
                    JSONObject qaJson = installTimeArray.getJSONObject(i);
                    playAssetInstallTimePackList.add(String.valueOf(qaJson));
                }
            }
            JSONArray fastFollowArray = jsonObject.getJSONArray("fast_follow");
            if(fastFollowArray != null){
                for (int i = 0, length = fastFollowArray.length(); i < length; i++) {
                    JSONObject qaJson = fastFollowArray.getJSONObject(i);
                    playAssetFastFollowPackList.add(String.valueOf(qaJson));
                }
            }
            JSONArray onDemandArray = jsonObject.getJSONArray("on_demand");
            if(onDemandArray != null){
                for (int i = 0, length = onDemandArray.length(); i < length; i++) {
                    JSONObject qaJson = onDemandArray.getJSONObject(i);
                    playAssetOnDemandPackList.add(String.valueOf(qaJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each count and name getter triggers the one-time parse. A name index at or beyond the count
     * returns an empty string.
     */
    static int getPlayAssetInstallTimePackCount() {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        return playAssetInstallTimePackList.size();
    }
    static String getPlayAssetInstallTimePackName(int index) {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        if (index >= playAssetInstallTimePackList.size()) {
            return "";
        }
        return playAssetInstallTimePackList.get(index);
    }
    static int getPlayAssetFastFollowPackCount() {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        return playAssetFastFollowPackList.size();
    }
    static String getPlayAssetFastFollowPackName(int index) {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        if (index >= playAssetFastFollowPackList.size()) {
            return "";
        }
        return playAssetFastFollowPackList.get(index);
    }
    static int getPlayAssetOnDemandPackCount() {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        return playAssetOnDemandPackList.size();
    }
    static String getPlayAssetOnDemandPackName(int index) {
        if (!playAssetInfoInit) {
            initPlayAssetInfo();
        }
        if (index >= playAssetOnDemandPackList.size()) {
            return "";
        }
        return playAssetOnDemandPackList.get(index);
    }

    /**
     * Hides the navigation and status bars in sticky immersive mode, so a swipe shows them briefly
     * before they hide again. It is reapplied on resume and whenever the window regains focus.
     */
    private void setNavigationBarVisibility() {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        boolean isNeedAdsorb = "meizu".toLowerCase().equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        if (isNeedAdsorb) {
            // 魅族手机 system 版本小于 28 时额外加上该 flag
            uiOptions |= 0x80;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * From API 28, lets the window extend into the display cutout on the short edges. Older
     * systems are left unchanged.
     */
    private void handleNotch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Chooses where large game files go, in this order. First, the internal files directory when
     * removable external storage is not mounted. Next, a previously recorded directory that still
     * exists and is writable. Otherwise, the mounted writable volume with the most free space,
     * compared against the internal files directory. Every branch except the recorded-path one
     * writes its result back to the stamp file.
     */
    private String locateAppFileDirectory() {
        String filesdir = MessiahNativeActivity.instance.getFilesDir().getPath();
        if (Environment.isExternalStorageRemovable() && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            recordAppFileDirectory(filesdir, filesdir);
            return filesdir;
        }

        String path = null;
        try {
            FileReader stampFileReader = new FileReader(filesdir + "/" + APP_FILE_DIRECTORY_STAMP);
            BufferedReader reader = new BufferedReader(stampFileReader);
            path = reader.readLine();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        };
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                Log.d(TAG, "locateAppFileDirectory, path from file: " + path);
                return path;
            }
        }

        File externalFilesDir = MessiahNativeActivity.instance.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            externalFilesDir.canWrite();
        }

        // The internal files directory is the baseline, so a volume is chosen only if it has
        // strictly more free bytes.
        long largestSize = 0;
        String selectedPath = filesdir;
        
        largestSize = getVolumeSize(selectedPath);

		Method getVolumePathsMethod = null, getVolumeStateMethod = null;
        StorageManager sManager = (StorageManager) MessiahNativeActivity.instance.getSystemService(STORAGE_SERVICE);
        //获取StorageManager中的隐藏方法
        try {
            // getVolumePaths and getVolumeState are looked up by reflection. When either is
            // absent, the internal directory is recorded and used.
            getVolumePathsMethod = sManager.getClass().getMethod("getVolumePaths");
            getVolumeStateMethod = sManager.getClass().getMethod("getVolumeState", String.class);
        } catch (NoSuchMethodException e) {
            recordAppFileDirectory(filesdir, selectedPath);
            return selectedPath;
        }
        if(getVolumePathsMethod != null && getVolumeStateMethod != null) {
            try {
                String[] paths = (String[]) getVolumePathsMethod.invoke(sManager);
                for (int i = 0; i < paths.length; i++) {
                    Log.d(TAG, "locateAppFileDirectory, iterate volume: " + paths[i]);
                    //判断是否为可用状态
                    String state = (String) getVolumeStateMethod.invoke(sManager, paths[i]);
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        long size = getVolumeSize(paths[i]);
                        Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(size));
                        // For example, with 8 GB free internally and a writable mounted volume
                        // with 20 GB free, <volume>/<package name> is selected and created. A
                        // later volume wins only if it has even more space.
                        if (size > largestSize) {
                            File f = new File(paths[i]);
                            if (f.canWrite()) {
                                f = new File(f, getPackageName());
                                f.mkdirs();
                                largestSize = size;
                                selectedPath = f.getPath();
                                Log.d(TAG, "locateAppFileDirectory, create directory: " + selectedPath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A reflection failure partway through keeps whatever was selected so far.
                recordAppFileDirectory(filesdir, selectedPath);
                return selectedPath;
            }
        }

        recordAppFileDirectory(filesdir, selectedPath);
        return selectedPath;
    }

    /**
     * Overwrites the stamp file in the internal files directory with the chosen path. A write
     * error is only printed.
     */
    private void recordAppFileDirectory(String filesdir, String appfiledir) {
        File file = new File(filesdir, APP_FILE_DIRECTORY_STAMP);
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(appfiledir);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the free bytes on the external storage root with storageSize. If StatFs fails, the
     * free size counts as 0, so the result is true only for a request of 0 or less.
     */
    private boolean checkExternalStorageEnough(long storageSize) {
        long cur = 0;
        try {
            File path = Environment.getExternalStorageDirectory(); // 获取根目录
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSizeLong(); // 获取块子节数
            long availCount = sf.getAvailableBlocksLong(); // 获取空闲数据块的数量
            cur = availCount * blockSize;
        } catch (Exception e) {
        }
        return cur >= storageSize;
    }

    /**
     * Returns the free bytes available to the app on the volume holding path, or 0 when StatFs
     * fails, for example for a missing path.
     */
    private long getVolumeSize(String path) {
        long ret = 0;
        try {
            StatFs statFs = new StatFs(path);
            ret = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * While an SDK overlay is showing, the native pause is deferred by setting
     * mOverlayPauseDeferred instead of pausing the engine. The light sensor and orientation
     * listener are stopped in either case.
     */
    @Override protected void onPause() {
    	Log.d(TAG, "native activity onPause");
        ccLive.onPause();
       	//检测 SDK 浮层是否正在显示
        if (!isSdkOverlayActive()) {
            NativeOnPause();
        } else {
            mOverlayPauseDeferred = true;
        }
        super.onPause();
        photographer.onPause();
        channel.OnPause();

        sensorManager.unregisterListener(this);
        mOrientationListener.disable();
    }

    @Override protected void onStart() {
        Log.d(TAG, "native activity onStart");
        super.onStart();
        // 在 onStop 中已经调用过 NativeOnPause，在 onStart 中需要调用 NativeOnResume 以确保两边调用配对
        if (mNativePausedInStop) {
            mNativePausedInStop = false;
            NativeOnResume();
        }
        channel.onStart();
    }

    @Override protected void onRestart() {
        Log.d(TAG, "native activity onRestart");
        super.onRestart();
        channel.onRestart();
    }

    /**
     * With an overlay, the order is: onPause defers; onStop pauses the engine and sets
     * mNativePausedInStop; onStart resumes it and clears that flag; onResume sees the deferred
     * flag and skips a second resume. Without onStop in between, onResume clears the flags and the
     * engine was never paused.
     */
    @Override protected void onStop() {
        Log.d(TAG, "native activity onStop");
        // onPause 中被推迟的引擎暂停在这里补上
        if (mOverlayPauseDeferred) {
            mNativePausedInStop = true;
            NativeOnPause();
        }
        super.onStop();
        channel.onStop();
    }

    /**
     * System.exit after super.onDestroy ends the whole process, so static state does not outlive
     * the activity. Setting mDestroyed first keeps any late surface callback from reaching native
     * code.
     */
    @Override protected void onDestroy() {
        Log.d(TAG, "native activity onDestroy");
        // mDestroyed will only be set to true in onDestroy.
        mDestroyed = true;
        channel.onDestroy();
        super.onDestroy();
        mOrientationListener.disable();
        System.exit(0);
    }

    /**
     * When the overlay flag or the deferred pause is set, both are cleared and NativeOnResume is
     * skipped, because onPause did not pause the engine or onStart already resumed it.
     */
    @Override protected void onResume() {
        Log.d(TAG, "native activity onResume");
        super.onResume();
        if (isSdkOverlayActive() || mOverlayPauseDeferred) {
            clearSdkOverlayActive();
            mOverlayPauseDeferred = false;
        } else {
            NativeOnResume();
        }
        photographer.onResume();
        channel.onResume();
        setNavigationBarVisibility();
        // Light readings resume at the normal rate and reach onSensorChanged. onPause unregisters
        // them.
        sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
        ccLive.onResume();

    }

    /**
     * mSurface is stored even after onDestroy, but native code hears about the surface only while
     * the activity is not destroyed. The size passed is the cached root view size, not the
     * surface's own size.
     */
    @Override public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "native activity surfaceCreated");
        super.surfaceCreated(holder);
        mSurface = holder.getSurface();
        if (!mDestroyed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
                Configuration config = getResources().getConfiguration();
                Log.d(TAG, "AndroidGame surfaceCreated: [WM] Bounds=" + bounds + " config=" + config);
            }
            NativeOnSurfaceCreated(holder.getSurface(), rootViewWidth, rootViewHeight);
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "native activity surfaceChanged");
        super.surfaceChanged(holder, format, width, height);
        if (!mDestroyed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
                Configuration config = getResources().getConfiguration();
                Log.d(TAG, "AndroidGame surfaceChanged: [WM] Bounds=" + bounds + " config=" + config);
            }
            // Unlike the other surface callbacks, this one passes the width and height reported
            // for the surface itself.
            NativeOnSurfaceChanged(holder.getSurface(), format, width, height);
        }
    }

    @Override public void surfaceRedrawNeeded(SurfaceHolder holder) {
        Log.d(TAG, "native activity surfaceRedrawNeeded");
        super.surfaceRedrawNeeded(holder);
        if (!mDestroyed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
                Configuration config = getResources().getConfiguration();
                Log.d(TAG, "AndroidGame surfaceRedrawNeeded: [WM] Bounds=" + bounds + " config=" + config);
            }
            NativeOnSurfaceRedrawNeeded(holder.getSurface(), rootViewWidth, rootViewHeight);
        }
    }

    /**
     * mSurface is cleared before the base class handles the destruction.
     */
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "native activity surfaceDestroyed");
        mSurface = null;
        super.surfaceDestroyed(holder);
        if (!mDestroyed) {
            NativeOnSurfaceDestroyed();
        }
    }

    /**
     * MessiahWebView always receives the result. Channel receives it only when Photo reports that
     * it did not consume it.
     */
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "native activity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        MessiahWebView.onActivityResult(requestCode, resultCode, data);
        if (!photo.onActivityResult(requestCode, resultCode, data)) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
        // The screen record consent has already been offered to the web view, Photo and Channel
        // above before it is handled here.
        if (requestCode == REQUEST_SCREEN_RECORD) {
            onScreenRecordPermissionResult(resultCode, data);
        }
    }

    /**
     * Focus changes reach native code and Channel. Regaining focus also reapplies immersive mode.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "native activity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        NativeOnWindowFocusChanged(hasFocus);
        channel.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setNavigationBarVisibility();
        }
    }

    /**
     * Reports the current landscape side to Platform and the raw configuration orientation to Lua,
     * where Configuration uses 1 for portrait and 2 for landscape. The splash dialog is refreshed
     * only for landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "native activity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        channel.onConfigurationChanged(newConfig);
        
        Platform.SetScreenOrientation(getScreenOrientation());
        Cocos2dxHelper.sendMessageToLua("OnMsyAndroidOrientationChange", String.valueOf(newConfig.orientation));

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SplashDialog.onConfigurationChanged(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
            Log.d(TAG, "AndroidGame onConfigurationChanged: [WM] Bounds=" + bounds + " config=" + newConfig);
        }

        // Any configuration with a defined screen layout sends MultiWindowLayoutChanged to Lua.
        if (newConfig.screenLayout != Configuration.SCREENLAYOUT_UNDEFINED)
            Cocos2dxHelper.sendMessageToLua("MultiWindowLayoutChanged", "1");
    }

    /**
     * The flag read by isGameInMultiWindowMode is updated before native code and Lua are told; Lua
     * receives '1' or '0'.
     */
    @Override public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        Log.d(TAG, "native activity onMultiWindowModeChanged");
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        mIsInMultiWindowMode = isInMultiWindowMode;
        Log.d(TAG, "AndroidGame onMultiWindowModeChanged: isInMultiWindowMode=" + isInMultiWindowMode + ", config=" + newConfig);
        NativeOnMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            Cocos2dxHelper.sendMessageToLua("MultiWindowModeChanged", "1");
        } else {
            Cocos2dxHelper.sendMessageToLua("MultiWindowModeChanged", "0");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "native activity onSaveInstanceState");
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(outState);
    }

    @Override public void onBackPressed() {
        Log.d(TAG, "native activity onBackPressed");
        super.onBackPressed();
        channel.onBackPressed();
    }

    public native void NativeOnAssertConfirmed(int choice);
    public native void NativeOnGlobalLayoutChanged(int width, int height, boolean isKeyboardShown);
    public native void NativeOnMultiWindowModeChanged(boolean multiWindowMode);
    public native void NativeOnPause();
    public native void NativeOnResume();
    public native void NativeOnSurfaceChanged(Surface surface, int format, int width, int height);
    public native void NativeOnSurfaceCreated(Surface surface, int width, int height);
    public native void NativeOnSurfaceDestroyed();
    public native void NativeOnSurfaceRedrawNeeded(Surface surface, int width, int height);
    public native void NativeOnWindowFocusChanged(boolean hasFocus);
    public native void NativeRedrawCheck(int width, int height);
    public native void NativeScaleResolution(float value);

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "native activity onAccuracyChanged");
    }

    /**
     * Only readings from the light sensor are forwarded. values[0] is the ambient light level in
     * lux.
     */
    @Override public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor == illuminanceSensor) {
            platform.setIlluminance(sensorEvent.values[0]);
        }
    }

    /**
     * Every key press is reported to Lua with its Android key code, and normal key handling still
     * runs afterwards.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Cocos2dxHelper.sendMessageToLua("OnKeyboardDown", String.valueOf(keyCode));
        return  super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        Cocos2dxHelper.sendMessageToLua("OnKeyboardUp", String.valueOf(keyCode));
        return  super.onKeyUp(keyCode, event);
    }

    @Override public void onNewIntent(Intent intent) {
        Log.d(TAG, "native activity onNewIntent");
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    /**
     * Channel sees every result first. For the three single-permission codes, only the first grant
     * result is reported, with -999 standing for an empty result array. The photo code counts as
     * granted only when the array is non-empty and every entry is granted.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = grantResults.length != 0 ? grantResults[0] : -999 ;
        if(requestCode == REQUEST_RECORDING){
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
            Platform.OnRequestPermissionsResult("RECORD", result);
        }       else if(requestCode == REQUEST_CAMERA){
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for camera permission request.");
            Platform.OnRequestPermissionsResult("CAMERA", result);
        }       else if(requestCode == REQUSET_STORAGE){
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for stogage permission request.");
            Platform.OnRequestPermissionsResult("STORAGE", result);
        } else if (requestCode == REQUEST_PHOTO_PERMISSION) {
            boolean granted = grantResults.length != 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            Log.d(TAG, "native activity onRequestPermissionsResult: photo permission granted=" + granted);
            if (photo != null) {
                photo.onPhotoPermissionResult(granted);
            }
        }

        // Lua always receives 'code|permissions|results', with each list comma-joined. A granted
        // camera request gives '1|android.permission.CAMERA|0', and a denied one ends in '-1'.
        StringBuilder builder = new StringBuilder();
        builder.append(requestCode);
        builder.append("|");
        for (int i = 0; i < permissions.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(permissions[i]);
        }
        builder.append("|");
        for (int i = 0; i < grantResults.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(grantResults[i]);
        }
        String grantInfo = builder.toString();
        Cocos2dxHelper.sendMessageToLua("AndroidRequestPermissionsResult", grantInfo);
    }

    /**
     * Turns engine labels into Android permission names. STORAGE and both legacy storage names map
     * by API level: 33 and up to READ_MEDIA_IMAGES, 30 to 32 to READ_EXTERNAL_STORAGE, and older
     * levels to WRITE_EXTERNAL_STORAGE. Any other string passes through, so mapping an already
     * mapped name gives the same result.
     */
    static String mapPermission(String name) {
        if (name.equals("RECORD")) {
            return "android.permission.RECORD_AUDIO";
        } else if (name.equals("CAMERA")) {
            return "android.permission.CAMERA";
        } else if (name.equals("STORAGE") 
            || name.equals("android.permission.READ_EXTERNAL_STORAGE")
            || name.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return PERMISSION_READ_MEDIA_IMAGES;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return "android.permission.READ_EXTERNAL_STORAGE";
            } else {
                return "android.permission.WRITE_EXTERNAL_STORAGE";
            }
        } else {
            return name;
        }
    }

    /**
     * Asks whether the system recommends showing an explanation before requesting the mapped
     * permission.
     */
    static boolean needPermissionRationale(String name) {
        return ActivityCompat.shouldShowRequestPermissionRationale(MessiahNativeActivity.instance, mapPermission(name));
    }

    private static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    /**
     * Returns true when storage, and the camera when asked for, are already granted. Otherwise it
     * starts one request for the missing permissions and returns false; the answer arrives in
     * onRequestPermissionsResult under REQUEST_PHOTO_PERMISSION.
     */
    public static boolean requestPhotoPermission(boolean request_camera) {
        List<String> toReqPermissions = new ArrayList<>();
        String storagePermission = mapPermission("STORAGE");
        if (!queryPermission(storagePermission)) {
            toReqPermissions.add(storagePermission);
        }
        if (request_camera) {
            if (!queryPermission("android.permission.CAMERA")) {
                toReqPermissions.add("android.permission.CAMERA");
            }
        }
        if (!toReqPermissions.isEmpty()) {
            Log.d(TAG, "native activity requestPhotoPermission " + toReqPermissions);
            String[] toReqPermissionArray = new String[toReqPermissions.size()];
            ActivityCompat.requestPermissions(MessiahNativeActivity.instance, toReqPermissions.toArray(toReqPermissionArray), REQUEST_PHOTO_PERMISSION);
            return false;
        }
        return true;
    }

    public static boolean requestPhotoPermission() {
        return requestPhotoPermission(true);
    }

    /**
     * Names other than RECORD, CAMERA and STORAGE keep the initial request code 0, so their
     * results are reported to Platform under the RECORD label.
     */
    public static void requestPermission(String name) {
        int requestCode = REQUEST_RECORDING;
        if (name.equals("RECORD")) {
            requestCode = REQUEST_RECORDING;
        }else if (name.equals("CAMERA")) {
            requestCode = REQUEST_CAMERA;
        }else if (name.equals("STORAGE")) {
            requestCode = REQUSET_STORAGE;
        }

        requestPermission(name, requestCode);
    }

    /**
     * Only a permission that is not yet granted brings up the system dialog.
     */
    public static void requestPermission(String name, int requestCode) {

        String permission = mapPermission(name);

        if (!queryPermission(permission)) {
            Log.d(TAG, "native activity request Permission: not PERMISSION_GRANTED " + permission);
            String[] permissions = {permission};
            ActivityCompat.requestPermissions(MessiahNativeActivity.instance, permissions, requestCode);
        }else {
            // When the permission is already held, no system dialog appears. The result is
            // reported at once as PERMISSION_GRANTED.
            Platform.OnRequestPermissionsResult(name, PackageManager.PERMISSION_GRANTED);
            Log.d(TAG, "native activity requestPermission: PERMISSION_GRANTED " + permission);
            
            // This Lua message follows the format built in onRequestPermissionsResult, with a
            // single permission and a result of 0.
            Cocos2dxHelper.sendMessageToLua("AndroidRequestPermissionsResult", requestCode + "|" + permission + "|0");
        }

    }

    /**
     * Default used until onCreate reads the real target SDK version.
     */
    private static int targetSdkVersion = 19;
    public static boolean queryPermission(String name) {
        boolean granted = false;
        String permission = mapPermission(name);
        // Apps targeting API 23 or later use the plain permission check. Older targets use
        // PermissionChecker, which also takes app-op state into account.
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            granted = ActivityCompat.checkSelfPermission(MessiahNativeActivity.instance, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = PermissionChecker.checkSelfPermission(MessiahNativeActivity.instance, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    private static final String OBB_PATH_PREFIX = "/Android/obb/";

    /**
     * 1024 * 1024 * 1024 is 1073741824 bytes, which still fits in an int before widening to long.
     */
    private static long EXPECT_FREE_SPACE = 1024 * 1024 * 1024;

    /**
     * Bookkeeping for the overlay pause, shared by onPause, onStop, onStart and onResume. The
     * order is traced at onStop.
     */
    private boolean mOverlayPauseDeferred = false;
    private boolean mNativePausedInStop = false;
    private boolean mDestroyed = false;
    private boolean mIsInMultiWindowMode = false;
    private Surface mSurface = null;

    /**
     * Holds the patcher alert currently shown, if any. It is only touched on the UI thread through
     * runOnUiThread.
     */
    private static AlertDialog alertdialog;
    /**
     * 0 gives the patcher alert a cancel button; any other value makes it confirm-only and not
     * cancelable. The style is read when the alert is built on the UI thread, not when it is
     * requested.
     */
    private static int alertStyle = 0;

    /**
     * These runnables carry the arguments of the static helpers below onto the UI thread.
     */
    public static class ShowPatcherHintRunnable implements Runnable {
        public ShowPatcherHintRunnable(String tip, String progress) {
            _tip = tip;
            _progress = progress;
        }

        public void run() {
            SplashDialog.showPatcherHint(_tip, _progress);
        }

        String _tip;
        String _progress;
    }

    public static class ShowPatcherAlertRunnable implements Runnable {
        public ShowPatcherAlertRunnable(String msg, String title) {
            _msg = msg;
            _title = title;
        }

        public void run() {
            // Any previous alert is dismissed before the new one is built. The confirm button
            // reports 1 to Platform, and cancel reports 0.
            if (alertdialog != null) {
                alertdialog.dismiss();
            }
            AlertDialog.Builder messiahAlert = new AlertDialog.Builder(MessiahNativeActivity.instance, R.style.MessiahAlertDialogStyle);
            messiahAlert.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Platform.OnPatcherAlert(1);
                }
            });

            if (alertStyle == 0) {
                messiahAlert.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.OnPatcherAlert(0);
                    }
                });
            } else {
                messiahAlert.setCancelable(false);
            }

            messiahAlert.setMessage(_msg).setTitle(_title);
            alertdialog = messiahAlert.create();
            // Touches outside never close the alert. With style 0 the dialog stays cancelable by
            // the back key, which closes it without calling Platform.
            alertdialog.setCanceledOnTouchOutside(false);
            alertdialog.show();
        }

        String _msg;
        String _title;
    }

    public static class ShowPatcherRepairRunnable implements Runnable {
        public ShowPatcherRepairRunnable(String msg) {
            _tip = msg;
        }

        public void run() {
            SplashDialog.showPatcherRepair(_tip);
        }

        String _tip;
    }

    public static class ScaleResolutionRunnable implements Runnable {

        public ScaleResolutionRunnable(float value) {
            _value = value;
        }

        public void run() {
            // Runs on the UI thread, so native resolution scaling is applied there.
            instance.NativeScaleResolution(_value);
        }

        float _value;
    }

    public static class RedrawCheckRunnable implements Runnable {
        public RedrawCheckRunnable() {}
        public void run() {
            // Reads the root size when it runs, not when it was posted.
            instance.NativeRedrawCheck(rootViewWidth, rootViewHeight);
        }
    }

    /**
     * Public, with a single View parameter, which is the form required for onClick handlers
     * declared in layout XML.
     */
    public void onClickPatchRepair(View view) {
        Log.d(TAG, "onClickPatchRepair");
        Platform.OnPatcherRepair();
    }

    static void showPatcherHint(String tip, String progress) {
        instance.runOnUiThread(new ShowPatcherHintRunnable(tip, progress));
    }

    static void showPatcherAlert(String msg, String title) {
        instance.runOnUiThread(new ShowPatcherAlertRunnable(msg, title));
    }

    /**
     * Dismisses and forgets the current alert without reporting any choice to Platform.
     */
    static void closePatcherAlert() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdialog != null) {
                    alertdialog.dismiss();
                    alertdialog = null;
                }
            }
        });
    }

    static void setPatcherAlertStyle(int style) {
        alertStyle = style;
    }

    static void showPatcherRepair(String msg) {
        instance.runOnUiThread(new ShowPatcherRepairRunnable(msg));
    }

    /**
     * Takes a space-separated list of milliseconds that alternates off and on, starting with a
     * wait. For example, '0 100 50 200' vibrates 100 ms, pauses 50 ms, then vibrates 200 ms, and
     * -1 means no repeat. Any malformed number is swallowed and nothing vibrates.
     */
    static void vibrate(String pattern){
        try {
            String[] strArr = pattern.split(" ");
            // A string of only spaces splits into an empty array and returns here. An empty string
            // yields one empty token, which then fails to parse.
            if(strArr.length < 1){
                return;
            }
            Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
            long[] longArr = new long[strArr.length];
            for(int i = 0; i < strArr.length; i++){
                longArr[i] = Long.parseLong(strArr[i]);
            }
            vibrator.vibrate(longArr, -1);
        } catch (Exception e) {
        }
    }

    static String getAdvertisingId() {
        return channel.getAdvertisingId();
    }

    /**
     * Hashes the first signing certificate with SHA-1 and Base64-encodes it with DEFAULT flags, so
     * the 20-byte digest becomes 28 characters plus a trailing newline. Any failure gives an empty
     * string.
     */
    static String getSignature() {
        String currentSignature = "";
        try {
            PackageInfo packageInfo = MessiahNativeActivity.instance.getPackageManager().getPackageInfo(MessiahNativeActivity.instance.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(packageInfo.signatures[0].toByteArray());
            currentSignature = Base64.encodeToString(md.digest(),Base64.DEFAULT);
        } catch (Exception e) {
        }
        return currentSignature;
    }

	public static boolean isGameInMultiWindowMode() {
		return instance.mIsInMultiWindowMode;
	}

	/**
	 * Does nothing below API 26. Capture is requested on the decor's root view.
	 */
	public static void setPointerCapture(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View view = instance.getWindow().getDecorView().getRootView();
            Log.d(TAG, "native activity setPointerCapture");
			if (enabled) {
				view.requestPointerCapture();
			} else {				
				view.releasePointerCapture();
			}
		}
	}

    public static String getApkFilesDir() {
        return instance.getFilesDir().getPath();
    }

    
    /**
     * Lists each input device's source bit mask as a decimal number followed by ';'. Any
     * exception, such as a device disappearing between the two calls, yields an empty string.
     */
    public static String getInputSources() {
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            StringBuilder sb = new StringBuilder();
            for (int id : deviceIds) {
                int sources = InputDevice.getDevice(id).getSources();
                sb.append(sources).append(";");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        
    }

    /**
     * 执行系统命令并返回执行结果
     * @param command
     * @return
     */
    public static String exec(String command) {
        // Starts sh, writes the command and a newline to its input, then collects standard output
        // until end of stream; standard error is not read. Any exception returns null, and the
        // finally block releases the streams and the process.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        Process process = null;
 
        try {
            process = Runtime.getRuntime().exec("sh");
            out = new BufferedOutputStream(process.getOutputStream());
            in = new BufferedInputStream(process.getInputStream());
 
            out.write(command.getBytes());
            out.write('\n');
            out.flush();
            // Closing the shell's input lets it reach end of input and exit after the command,
            // which ends the read loop below.
            out.close();
            String result = getStrFromBufferInputSteam(in);
            process.waitFor();
            return result;
        } catch (Exception ex) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }
 
    /**
     * 从bufferInputStream中读取字符串
     *
     * @param in
     * @return
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream in) {
        // Each chunk is decoded on its own with the platform default charset.
        if (null == in) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder out = new StringBuilder();
        int count = -1;
        try {
            // reads until the shell closes its output
            do {
                count = in.read(buffer);
                if (count > 0) {
                    out.append(new String(buffer, 0, count));
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Both this call and redrawCheck post to the UI thread and return at once.
     */
    static void scaleResolution(float value){
        instance.runOnUiThread(new ScaleResolutionRunnable(value));
    }

    static void redrawCheck() {
        instance.runOnUiThread(new RedrawCheckRunnable());
    }

    private static boolean sIsScreenRecording = false;
    private static boolean sSdkOverlayActive = false;

    /**
     * Returns true when the consent request is posted, not when recording starts.
     * sIsScreenRecording becomes true only after consent is granted in
     * onScreenRecordPermissionResult, so a second call before that answer posts another request.
     */
    static boolean startScreenRecord() {
        if (sIsScreenRecording) {
            Log.d(TAG, "startScreenRecord: already recording");
            return false;
        }
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaProjectionManager mgr =
                    (MediaProjectionManager) instance.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent intent = mgr.createScreenCaptureIntent();
                instance.startActivityForResult(intent, REQUEST_SCREEN_RECORD);
            }
        });
        return true;
    }

    /**
     * Clears the flag and stops ScreenRecordService. A call made while not recording only logs.
     */
    static void stopScreenRecord() {
        if (!sIsScreenRecording) {
            Log.d(TAG, "stopScreenRecord: not recording");
            return;
        }
        sIsScreenRecording = false;
        Intent stopIntent = new Intent(instance, ScreenRecordService.class);
        instance.stopService(stopIntent);
        Log.d(TAG, "stopScreenRecord: recording stopped");
    }

    /**
     * Reached from onActivityResult with REQUEST_SCREEN_RECORD; a denied or empty result leaves
     * recording off. On consent, the result data and the fixed output path screen_record.mp4 in
     * the app file directory are passed to ScreenRecordService, which is started as a foreground
     * service from API 26.
     */
    private static void onScreenRecordPermissionResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.d(TAG, "onScreenRecordPermissionResult: user denied or data null");
            return;
        }

        String outputPath = getAppFileDirectory() + "/screen_record.mp4";

        Intent serviceIntent = new Intent(instance, ScreenRecordService.class);
        serviceIntent.putExtra("resultCode", resultCode);
        serviceIntent.putExtra("data", data);
        serviceIntent.putExtra("outputPath", outputPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instance.startForegroundService(serviceIntent);
        } else {
            instance.startService(serviceIntent);
        }

        sIsScreenRecording = true;
        Log.d(TAG, "onScreenRecordPermissionResult: service started");
    }

    private static String appFileDirectory = "";
    private static boolean appFileDirectoryGuard = false;
    /**
     * Activity result code for the screen capture consent; onActivityResult routes it to
     * onScreenRecordPermissionResult.
     */
    private static final int REQUEST_SCREEN_RECORD = 3;
    private static MessiahEditText editText = null;
    private static XyqmEditText xyqmEditText = null;
    private static ImmersiveEditText immersiveEditText = null;
    private static MessiahWebView webview = null;
    /**
     * Nonzero only between a start with LaunchOrientation '3' and the first valid orientation
     * reading.
     */
    private static int mNeedGravityOrientation;
    /**
     * 3 and 4 are the two landscape codes set by the orientation listener, while gravity codes run
     * from 1 to 4 by quarter.
     */
    private static int mOrientation = 3;
    private static int mGravityOrientation = 3;
    private static OrientationEventListener mOrientationListener;
    /**
     * 524288 bytes, or 512 KiB, reused by every extraction routine instead of allocating a buffer
     * per file.
     */
    private static byte[] unzipbuffer = new byte[524288];
    private static Map<String, String> deviceInfo;
    /**
     * Set after the first getDeviceInfo call fills deviceInfo. It is never reset, so device info
     * is gathered once per process.
     */
    private static boolean deviceInfoGuard;
    private static Sound sound = null;
    private static Font font = null;
    private static Social social = null;
    private static Record record = null;
    private static SensorManager sensorManager;
    private static Sensor illuminanceSensor;
    private static Channel channel = null;
    private static Dump dump = null;
    private static Platform platform = null;
    private static SystemInterface systemInterface = null;
}
