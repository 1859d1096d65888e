/*
 * Wraps a native media player behind a Java player API and bridges its callbacks, rendering and
 * stream setup. Constructors load the native libraries and run native init once per process, then
 * bind a per-instance native player that calls back into static methods through a WeakReference to
 * this object. Native events go through postEventFromNative onto an EventHandler, which updates
 * state fields and fires the inherited notify callbacks on the handler's thread. Playback starts
 * from a path, asset or encoded file (VOD options, then prepareAsync), or for live streams by
 * resolving a play URL over HTTP in an AsyncTask whose result feeds setDataSource and
 * prepareAsync. Frames reach the app through a SurfaceTexture on an external OES texture, or
 * through native redraw or a Soft2TextureRender for software decoding; draw and
 * updateTextureContent refresh the shared transform matrices under the static lock.
 */
package tv.danmaku.cc.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.cc.media.player.log.CCLog;
import tv.danmaku.cc.media.player.misc.EncodeFileProvider;
import tv.danmaku.cc.media.player.misc.IMediaDataSource;
import tv.danmaku.cc.media.player.misc.LargeRawDataSourceProvider;
import tv.danmaku.cc.media.player.misc.RawDataSourceProvider;
import tv.danmaku.cc.media.player.option.AvFormatOption;
import tv.danmaku.cc.media.player.utils.SNUtils;
import tv.danmaku.cc.media.player.utils.SPUtils;
import tv.danmaku.cc.media.player.utils.UniSDKDeviceIDUtils;

public final class IjkMediaPlayer extends SimpleMediaPlayer {
    private final static String TAG = IjkMediaPlayer.class.getName();

    //----------------------------------------
    // options

    public static final int FFP_PROP_FLOAT_VIDEO_FPS = 10100;

    /**
     * Property id for playback speed, used by both setSpeed and getSpeed when calling the native
     * float property accessors.
     */
    private final static int FFP_PROP_FLOAT_PLAYBACK_RATE = 10003;

    /**
     * Event id for the save-state callback that sendFFplayerState handles when a local copy of a
     * stream has been written.
     */
    private static final int FFP_EVENT_SAVE_STATE = 30001;

    private static final int GL_CALLBACK_CMD_ON_BIND_FRAMEBUFFER = 8000;
    private static final int GL_CALLBACK_CMD_ON_PRE_RENDER_BUFFER = 8001;
    private static final int GL_CALLBACK_CMD_ON_POST_RENDER_BUFFER = 8002;
    private static final int JITTER_DEFAULT = 2000;

    /**
     * Message codes that postEventFromNative forwards to EventHandler. MEDIA_INFO with arg1 2 also
     * makes postEventFromNative call start() before the message is queued.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_TIMED_TEXT = 99;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_CAPTURE_COMPLETE = 300;
    private static final int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE = 10100;

    //----------------------------------------

    public static final Object lock = new Object();
    /**
     * Static URL of the last resolved live stream with its query string removed. GetVideoUrlTask
     * writes it and the MEDIA_ERROR handler reads it, so with several players the value from the
     * most recent resolve wins.
     */
    private static String staticVideoUrl = "";

    /**
     * Bound to the creating thread's Looper, or to the main Looper if that thread has none. It is
     * null only when neither exists, and postEventFromNative then drops events.
     */
    private EventHandler mEventHandler;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Keep-screen-on is requested from the SurfaceHolder only while both mScreenOnWhilePlaying and
     * mStayAwake are true; updateSurfaceScreenOn combines them.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;

    /**
     * State values set in this class: 3 in start() and on MEDIA_PREPARED, 4 in stop() and pause(),
     * 5 on playback completion, -1 on error, and 0 after stopPlay, reset and release.
     */
    private int mCurrentState = 0;
    /**
     * -2 while subtitles are shown and -3 while hidden; displaySubtitle switches between the two.
     */
    private int mSubtitleState = -3;

    /**
     * Filled with the session and stream details by GetVideoUrlTask and handed to native code in
     * onPostExecute before the resolved URL is opened.
     */
    PlayerConfig playerConfig = new PlayerConfig();
    /**
     * Set by configPlayerSetting and read by parseAddedConfig. A setting string that fails to
     * parse leaves the previous value in place.
     */
    public JSONObject addedConfig = null;


    /**
     * Panorama flag given to native_setup at construction and passed again to _reset.
     */
    private int mPanorama = 0;
    /**
     * Set by setRenderSurfaceEnabled. With software decoding it decides whether frames go through
     * Soft2TextureRender and mTextureId or through native redraw and the native texture.
     */
    private boolean draw2surface = false;

    private String GET_CID_URL = "http://203.0.113.10:50000/info_by_urs?urs=";
    private String DEBUG_GET_VIDEO_PLAY_URL = "http://203.0.113.20:8282/video_play_url_mobile/";
    /**
     * Static, so it holds the last string passed to setDataSource by any instance.
     * sendFFplayerState uses it as the preference key when it records a saved file.
     */
    private static String mDataSource;
    private String mFFConcatContent;
    private String src;
    private String sdkSource;
    private String urs = "";
    private String sid = "";
    private String cdn;
    private String videoUrl = "";
    private String strLogExtraInfo = "";
    private long uid = 0L;

    /**
     * Bitrate names from the last resolve response. The list is replaced on each resolve and
     * given, together with vbrSelect, to the vbr list listener.
     */
    private List<String> mVbrList = new ArrayList<String>();
    private String vbrSelect = "";
    private int anchorCCid = 0;
    private int templateType = 0;
    private int roomId = 0;
    private int subId = 0;
    private int panorama = 0;
    private int gametype = 0;
    private String strGameUid = "";
    private int rawData;

    /**
     * Playback control values read from the resolve response's setting block and passed to
     * setPlayControlParameters. They change only when setPlayerSetting enabled a default or cell
     * setting.
     */
    private boolean can_fwd_ = true;
    private boolean fwdnew_ = true;
    private int buffer_time = 0;
    private int fwdextime_ = 0;
    private int minjitter_ = 0;
    private int maxjitter_ = 0;
    private boolean cell_playersetting_ = false;
    private boolean default_player_setting_ = false;
    private boolean no_playersetting_ = true;
    /**
     * Flag from the optional "cdnfree" key of the resolve response, reported through the
     * free-stream listener after a successful resolve.
     */
    private int is_free_cdn_ = 0;

    private boolean mbPause = false;
    private boolean scopMode;
    private int scopWidth;
    private int scopHeight;

    private static int mDevMode = 0;
    /**
     * Prefix joined to every stat string in the public sendHttpStat. setDevMode(1) and live
     * StartPlay against a matching resolve domain can replace it, and since it is static the
     * change holds for all players.
     */
    private static String mStatLogUrl = "http://stats.example/query?content=";

    //硬解码 画面显示
    private volatile Surface surface;
    private SurfaceTexture mSurfaceTexture;
    /**
     * True only when initSurface created mSurfaceTexture itself, so releaseSurface releases just
     * the textures this class owns and leaves an app-supplied one alone.
     */
    private boolean mOwnSurfaceTexture = false;
    /**
     * External OES texture id. setHardDecodeTexture may supply it, otherwise initSurface creates
     * it lazily while it is still 0. release deletes it on the hardware path.
     */
    private int mTextureId = 0;
    private int mSoftDecodeTextureId = 0;
    protected static final int MEDIA_SET_VIDEO_SAR = 10001;
    private int surfaceview_width = 0;
    private int surfaceview_height = 0;

    public int picWidth;
    public int picHeight;
    public IMediaPlayer.OnRequestUpdateTexture mOnRequestUpdateTexture;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Column-major matrix in the layout android.opengl.Matrix uses. It scales y by -1 and moves it
     * up by 1, so a texture coordinate v becomes 1 - v; for example v = 0.25 maps to -0.25 + 1 =
     * 0.75.
     */
    private final static float mtxFlipV[] = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * mSTMatrix receives the SurfaceTexture transform on every update. mSTMatrixFlipV is mSTMatrix
     * times mtxFlipV, which flips the coordinates vertically before that transform. Both start as
     * identity matrices.
     */
    private final float[] mSTMatrix = new float[16];
    private final float[] mSTMatrixFlipV = new float[16];


    /**
     * Native handles that this class only reads; EventHandler treats mNativeMediaPlayer == 0 as
     * having no live native player.
     */
    private long mNativeMediaPlayer;
    private long mNativePlayerConfig;
    private long mNativePlayerStat;
    private long mNativeMediaDataSource;
    private int mNativeSurfaceTexture;
    private int mListenerContext;
    private OnControlMessageListener mOnControlMessageListener;
    private OnMediaCodecSelectListener mOnMediaCodecSelectListener;

    public IMediaPlayer.OnRawDecodeListener mOnRawDecoderListener = null;
    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = null;

    /**
     * Created when a software decoder is selected with draw2surface on, and stopped by stopPlay
     * and release.
     */
    private Soft2TextureRender stRender = null;

    /**
     * Reported in the HTTP user agent, in playerConfig.version and in the stat log and stat info
     * text.
     */
    private static int SDK_VERSION = 10025;
    /**
     * Builds the user agent for the resolve request from the SDK version, the device serial from
     * SNUtils, the source tag and the uid, each placed after its slash-separated label.
     */
    private static String GetUserAgent(String coplatform, String uid) {
        return String.format(Locale.US, "Platform/Android VERSION/%s APP/cclive SN/%s SRC/%s USER_UID/%s", String.valueOf(SDK_VERSION), SNUtils.GetSN(), coplatform, uid);
    }

    public void setNotifyIsFreeStreamListener(IMediaPlayer.onNotifyIsFreeStreamListener listener) {
        mNotifyIsFreeStreamListener = listener;
    }

    public void setOnReUpdateTextureListener(IMediaPlayer.OnRequestUpdateTexture mOnRequestUpdateTexture) {
        this.mOnRequestUpdateTexture = mOnRequestUpdateTexture;
    }

    public void setRawDecoderListener(IMediaPlayer.OnRawDecodeListener mOnRawDecoderListener) {
        this.mOnRawDecoderListener = mOnRawDecoderListener;
    }

    public void setOnGetVbrListListener(IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener) {
        this.mOnGetVideoUrlListener = mOnGetVideoUrlListener;
    }


    private OnVideoDecoderSelectedListener myOnVideoDecoderSelectedListener;
    public void setOnVideoDecoderSelectedListener(OnVideoDecoderSelectedListener listener) {
        myOnVideoDecoderSelectedListener = listener;
    }

    /**
     * Called from native code when a video decoder is chosen. The app's listener, if any, runs
     * first, then the default listener always runs, so mode and rawData are updated even when the
     * app sets its own listener.
     */
    @SuppressWarnings("unused")
    private static void OnVideoDecoderSelectedFromNative(Object weakThiz, String codecName, int rawData) {
        if (weakThiz == null)
            return;

        IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
        if (player == null)
            return;

        OnVideoDecoderSelectedListener listener = player.myOnVideoDecoderSelectedListener;
        if (listener != null) {
            listener.OnVideoDecoderSelected(codecName, rawData);
        }

        player.defaultOnVideoDecoderSelectedListener.OnVideoDecoderSelected(codecName, rawData);
    }

    /**
     * Picks the decoder path from the codec name prefix: "avcodec" means software and "MediaCodec"
     * means hardware. Any other prefix leaves mode unchanged, and a null name returns before
     * rawData is stored.
     */
    public OnVideoDecoderSelectedListener defaultOnVideoDecoderSelectedListener = new OnVideoDecoderSelectedListener() {
        @Override
        public void OnVideoDecoderSelected(String codecName, int rawData) {

            if (codecName == null) {
                return;
            }

            IjkMediaPlayer.this.rawData = rawData;
            if (codecName.startsWith("avcodec")) {
                mode = DECODER_TYPE.SOFTWARE_DECODER;
                // With draw2surface on, software frames are rendered into mSurfaceTexture by
                // Soft2TextureRender, which calls back into native redrawTexture with the frame
                // size.
                if (draw2surface) {
                    stRender = new Soft2TextureRender(mSurfaceTexture, new Soft2TextureRender.Callback() {
                        @Override
                        public void onRedrawTexture(int width, int height) {
                            redrawTexture(width, height);
                        }
                    });
                    stRender.start();
                }
            } else if (codecName.startsWith("MediaCodec")) {
                mode = DECODER_TYPE.HARDWARE_DECODER;
                scopWidth = surfaceview_width;
                scopHeight = surfaceview_height;
            }
            CCLog.i(TAG, "sel decoder " + mode + "  281a786a");
        }
    };

    /**
     * The order matters: libraries are loaded before native_init, and native_init runs before
     * native_setup binds this instance. The matrices are set to identity so the getters return
     * usable values before the first frame arrives.
     */
    private void initPlayer(IjkLibLoader libLoader, boolean drawSurface, int panorama) {
        loadLibrariesOnce(libLoader);
        initNativeOnce();


        // Prefers the calling thread's Looper so that listener callbacks run on the thread that
        // created the player.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mSTMatrixFlipV, 0);
        mPanorama = panorama;
        // Passes a WeakReference so that native callbacks do not keep this object alive; each
        // static callback dereferences it and returns when it has been cleared.
        native_setup(new WeakReference<IjkMediaPlayer>(this), drawSurface, mPanorama);
    }

    /**
     * Read and set only while holding the class monitor. They are volatile so that every thread
     * sees the latest value.
     */
    private static volatile boolean mIsLibLoaded = false;
    private static volatile boolean mIsNativeInitialized = false;

    /**
     * Default loader, which loads each named library through System.loadLibrary.
     */
    private static IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    /**
     * Loads the four libraries in the order listed. The flag is set only after all four succeed,
     * so if one load throws UnsatisfiedLinkError, the next call starts again from the first
     * library.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsLibLoaded) {
                libLoader.loadLibrary("ccffmpeg");
                libLoader.loadLibrary("ccutil");
                libLoader.loadLibrary("ccsdl");
                libLoader.loadLibrary("ccplayer");

                mIsLibLoaded = true;
            }
        }
    }

    /**
     * Runs native_init once per process, no matter how many players are created.
     */
    private static void initNativeOnce() {
        synchronized (IjkMediaPlayer.class) {
            if (!mIsNativeInitialized) {
                native_init(true);
                mIsNativeInitialized = true;
            }
        }
    }

    /**
     * All public constructors come here with the default loader; they differ only in the
     * draw-surface flag and the panorama value.
     */
    private IjkMediaPlayer(IjkLibLoader libLoader, boolean drawSurface, int panorama) {
        initPlayer(libLoader, drawSurface, panorama);
    }

    public IjkMediaPlayer() {
        this(sLocalLibLoader, false, 0);
    }

    public IjkMediaPlayer(boolean drawSurface) {
        this(sLocalLibLoader, drawSurface, 0);
    }

    public IjkMediaPlayer(int panorama) {
        this(sLocalLibLoader, false, panorama);
    }

    /**
     * Because && binds tighter than ||, native redraw is used for software decoding without
     * draw2surface, or whenever rawData == 1, even with a hardware decoder. Every other case pulls
     * the latest frame from mSurfaceTexture.
     */
    public void draw() {
        if (mode.equals(DECODER_TYPE.SOFTWARE_DECODER) && draw2surface == false || rawData == 1) {
            CCLog.t(TAG, "draw with draw2surface or raw data");
            redraw();
        } else {
            synchronized (lock) {
                if (mSurfaceTexture != null) {
                    // If updateTexImage throws, for example when no GL context is current on this
                    // thread, the error is logged and both matrices keep the values from the
                    // previous frame.
                    try {
                        CCLog.t(TAG, "draw with updateTexImage");
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        Matrix.multiplyMM(mSTMatrixFlipV, 0, mSTMatrix, 0, mtxFlipV, 0);
                    } catch (Exception e) {
                        CCLog.e(TAG, "==========updateTexImage exception========");
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns the internal array rather than a copy, so the next draw or updateTextureContent
     * overwrites its values.
     */
    public float[] getTransformMatrix() {
        return mSTMatrix;
    }

    public float[] getTransformMatrixFlipV() {
        return mSTMatrixFlipV;
    }

    public void setLoopLocalFileNumber(int loop) {
        this.setLoopNumber(loop);
    }

    public void disableVideo(int video) {
        this.setVideoDisable(video);
    }

    public void setLanguage(String audioLanguage, String subtitleLanguage) {
        _setLanguage(audioLanguage, subtitleLanguage);
    }

    /**
     * Records the subtitle state in mSubtitleState before telling the native player.
     */
    public void displaySubtitle(boolean display) throws IllegalStateException {
        if (display) {
            mSubtitleState = -2;
        } else {
            mSubtitleState = -3;
        }

        _displaySubtitle(display);
    }


    /**
     * 设置本地保存文件路径，应该在设置stream前调用。
     */
    public void setSaveToLocal(String path) {
        _setSaveToLocal(path);
    }

    /**
     * Returns -1 when the path is missing or is not a regular file; otherwise returns its length
     * in bytes.
     */
    public static long getFileSize(String dataSource) {
        File file=new File(dataSource);
        if(!file.exists() || !file.isFile()) {
            return -1;
        }
        return file.length();
    }

    /**
     * 获取已保存到本地的文件，若找不到，则返回null。
     */
    public String getSavedPath(String dataSource) {
        // The stored value has the form "<path>-<size>", written by sendFFplayerState. Splitting
        // at the last '-' keeps paths that contain dashes: "/d/a-b.mp4-1024" gives the path
        // "/d/a-b.mp4" and the size "1024". The path is returned only when the file's current
        // length still equals the recorded size.
        String saveStr = SPUtils.getSwitcherValueString(dataSource);

        String ret = null;
        int saveStrLen = saveStr.length();
        if(saveStrLen > 0) {
            int idx = saveStr.lastIndexOf("-");
            // idx > 0 rejects values that have no '-' at all or that start with one.
            if(idx > 0) {
                String localPath = saveStr.substring(0, idx);
                String bsize = saveStr.substring(idx + 1, saveStrLen);
                if(bsize.equals(String.valueOf(getFileSize(localPath)))) {
                    ret = localPath;
                }
            } else {
                CCLog.d(TAG, "[getSavedPath] can't find idx");
            }
        } else {
            CCLog.d(TAG, "[getSavedPath] get invalid savedStr from SPUtils ("
                    + saveStr + ")");
        }
        return ret;
    }


    //player setting
    public void configPlayerSetting(String setting) {
        // Only stores the parsed JSON. It takes effect when a StartPlay variant calls
        // parseAddedConfig.
        try {
            addedConfig = new JSONObject(setting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getInt and getString throw when a key is missing, so useSubtitle, audioLanguage,
     * subtitleLanguage and saveToLocal are all required. The first missing key skips every step
     * after it.
     */
    public void parseAddedConfig() {
        try {
            if (addedConfig != null) {
                int useSubtitle = addedConfig.getInt("useSubtitle");
                String audioLanguage = addedConfig.getString("audioLanguage");
                String subtitleLanguage = addedConfig.getString("subtitleLanguage");

                setOption(4, "enable-subtitle", useSubtitle);
                setLanguage(audioLanguage, subtitleLanguage);

                String saveToLocal = addedConfig.getString("saveToLocal");
                // org.json's getString returns the text "null" for a JSON null, so that value is
                // treated the same as no save path.
                if (saveToLocal != null && !saveToLocal.equals("null")) {
                    setSaveToLocal(saveToLocal);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An offset and size of 0 add no slice parameters to the path.
     */
    public int StartPlay(String path) {
        return StartPlay(path, 0, 0);
    }
    /**
     * return 0 开始播放
     * return -1 call setDataSource wrong
     * return -2 call setDataSource wrong
     * return -3 call setDataSource wrong
     * return -4 call setDataSource wrong
     */
    public int StartPlay(String path, long offset, long size) {
        // The slice parameters are appended with '&' whether or not the path already has a '?'.
        // For example, path "h/v?x=1" with offset 100 and size 200 becomes
        // "h/v?x=1&ccsliceoffset=100&ccslicelength=200".
        String url = path;
        if (offset > 0 || size > 0) {
            url = String.format(Locale.US, "%s&ccsliceoffset=%d&ccslicelength=%d", path, offset, size);
        }

        // Each exception type maps to its own negative code. The config, option and prepareAsync
        // steps after this block are not wrapped, so their exceptions reach the caller.
        try {
            setDataSource(url);
            initVodSetting();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -2;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }

        // The config file is read before the native log flag is taken from it, and the added
        // config and stat option are applied before prepareAsync starts preparing.
        ConfigHelper.readConfigFile();
        enableNativeLog(ConfigHelper.getLogEnable() ? 1:0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return 0;
    }

    /**
     * Plays a whole asset through a RawDataSourceProvider. openFd throws FileNotFoundException, an
     * IOException, for compressed assets, so that case returns -4.
     */
    public int StartPlayFromAssets(AssetManager assets, String assetName) {
        try {
            AssetFileDescriptor afd = assets.openFd(assetName);
            RawDataSourceProvider provider = new RawDataSourceProvider(afd);
            setDataSource(provider);
            initVodSetting();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -2;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }

        ConfigHelper.readConfigFile();
        enableNativeLog(ConfigHelper.getLogEnable() ? 1:0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return 0;
    }

    /**
     * Same as StartPlayFromAssets, but the provider also gets the AssetManager and asset name.
     */
    public int StartPlayFromAssets2(AssetManager assets, String assetName) {
        try {
            AssetFileDescriptor afd = assets.openFd(assetName);
            LargeRawDataSourceProvider provider = new LargeRawDataSourceProvider(afd);
            provider.setAssetManger(assets, assetName);
            setDataSource(provider);
            initVodSetting();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -2;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }

        ConfigHelper.readConfigFile();
        enableNativeLog(ConfigHelper.getLogEnable() ? 1:0);
        parseAddedConfig();
        parsePlaySetting();
        prepareAsync();

        return 0;
    }

    /**
     * Option category 4 with stat monitoring on or off, taken from the config file read just
     * before.
     */
    private void parsePlaySetting() {
        setOption(4, "enable_stat_monitor", ConfigHelper.getPlayerStatEnable() ? 1 : 0);
    }

    /**
     * The IMediaDataSource overload of setDataSource declares no IOException, so there is no -4
     * here. Unlike the other VOD entry points, this one does not apply parseAddedConfig.
     */
    public int StartPlay(String path, EncodeFileProvider.EncodeFileCallback encodeFileCallback) {
        try {
            File inFile = new File(path);
            EncodeFileProvider encodeFileProvider = new EncodeFileProvider(inFile, encodeFileCallback);
            setDataSource(encodeFileProvider);

            initVodSetting();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -2;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -3;
        }

        ConfigHelper.readConfigFile();
        enableNativeLog(ConfigHelper.getLogEnable() ? 1:0);
        parsePlaySetting();
        prepareAsync();

        return 0;
    }

    /**
     * Options for on-demand playback: not real time, reconnect on, probesize in bytes, and
     * analyzeduration in microseconds, so 12000000 is 12 seconds.
     */
    private void initVodSetting() {
        setRealTimeFlag(false);
        setAvFormatOption("reconnect", "1");
        setAvFormatOption("timeout", "20*1000*1000"); //unit is us
        setAvFormatOption("probesize", "200000");
        setAvFormatOption("analyzeduration", "12000000");
    }

    /**
     * Sets the playback speed through the native rate property, for example 1.5 for one and a half
     * times normal speed.
     */
    public void setSpeed(float speed) {
        _setPropertyFloat(FFP_PROP_FLOAT_PLAYBACK_RATE, speed);
    }

    public void getSpeed(float speed) {
        _getPropertyFloat(FFP_PROP_FLOAT_PLAYBACK_RATE, speed);
    }

    /**
     * The native stop runs only from state 3 or 4. The state ends at 0 and the wake lock is
     * released in every case.
     */
    public void stopPlay() {
        if (stRender != null) {
            stRender.stop();
        }

        if (mCurrentState == 3 || mCurrentState == 4) {
            this._stop();
            mCurrentState = 0;
        }

        stayAwake(false);
        mCurrentState = 0;
    }

    /**
     * Uses a SurfaceTexture owned by the app. If any step throws, MediaCodec is turned off in the
     * native player and the exception is swallowed.
     */
    public void setSurfaceTexture(final SurfaceTexture texture) {
        try {
            initSurfaceWithTexture(texture);
            _setMediaCodecEnabled(true);
            setSurface(surface);
        } catch (Throwable thr) {
            _setMediaCodecEnabled(false);
        }
    }

    /**
     * Same branch and error handling as draw(), with a different log message.
     */
    public void updateTextureContent() {
        if (mode.equals(DECODER_TYPE.SOFTWARE_DECODER) && draw2surface == false || rawData == 1) {
            redraw();
        } else {
            synchronized (lock) {
                if (mSurfaceTexture != null) {
                    try {
                        CCLog.t(TAG, "updateTextureContent updateTexImage");
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        Matrix.multiplyMM(mSTMatrixFlipV, 0, mSTMatrix, 0, mtxFlipV, 0);
                    } catch (Exception e) {
                        CCLog.e(TAG, "==========updateTexImage expetion========");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The native call takes height before width, the same order as this method's parameters.
     */
    public void setCrop(boolean enable, int height, int width) {
        setCropMode(enable, height, width);
    }

    public void setPlayerConfig(PlayerConfig config) {
        _setPlayerConfig(config);
    }

    public void captureFrame() {
        _captureFrame();
    }


    //----------------------------------------


    public static interface OnControlMessageListener {
        public int onControlResolveSegmentCount();
        public String onControlResolveSegmentUrl(int segment);
        public String onControlResolveSegmentOfflineMrl(int segment);
        public int onControlResolveSegmentDuration(int segment);
    }

    /**
     * True from the live StartPlay call until GetVideoUrlTask.onPostExecute finishes, whether the
     * resolve succeeded or failed.
     */
    private boolean inLiveTask = false;

    public static interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IjkMediaPlayer mp, String mimeType, int profile, int level, Object format);
    }

    /**
     * Used when no codec listener is set. It collects every decoder whose supported types match
     * the mime type, ignoring case, keeps the candidate with the highest mRank, then rejects it if
     * its rank is below RANK_LAST_CHANCE or it cannot handle the stream's width and height.
     * Returning null leaves the choice to the native player.
     */
    public static class DefaultMediaCodecSelector implements OnMediaCodecSelectListener {
        public static DefaultMediaCodecSelector sInstance = new DefaultMediaCodecSelector();

        @SuppressWarnings("deprecation")
        @Override
        public String onMediaCodecSelect(IjkMediaPlayer mp, String mimeType, int profile, int level, Object format) {
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }

            CCLog.i(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType, profile, level));
            LinkedList<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();

            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                if (types == null) {
                    continue;
                }

                for (String type : types) {
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }

                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }

                    IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, mimeType);
                    if (candidate == null) {
                        continue;
                    }

                    candidateCodecList.add(candidate);
                }
            }

            IjkMediaCodecInfo bestCodec = candidateCodecList.isEmpty() ? null : candidateCodecList.getFirst();
            // The comparison is a strict >, so among candidates of equal rank the one listed first
            // is kept.
            for (int i = 0; i < candidateCodecList.size(); i++) {
                IjkMediaCodecInfo codecInfo = candidateCodecList.get(i);
                if (codecInfo.mRank > bestCodec.mRank) {
                    bestCodec = codecInfo;
                }
            }

            if (bestCodec == null) {
                return null;
            }
            if (bestCodec.mCodecInfo == null) {
                return null;
            }

            if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
                CCLog.w(TAG, String.format(Locale.US, "unaccetable codec: %s rank(%d)", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
                return null;
            }

            // The stream object from native code is treated as a MediaFormat. Its size is stored
            // on the player even if the size check below then rejects the codec.
            MediaFormat mediaFormat = (MediaFormat) format;
            int w = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int h = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

            mp.picWidth = w;
            mp.picHeight = h;
            MediaCodecInfo.CodecCapabilities capabilities;
            capabilities = bestCodec.mCodecInfo.getCapabilitiesForType(mimeType);
            MediaCodecInfo.VideoCapabilities videoCapabilities;
            videoCapabilities = capabilities.getVideoCapabilities();
            videoCapabilities.getSupportedHeights();
            videoCapabilities.getSupportedWidths();
            //判断SupportedSize失败时，返回，选择ffmpeg内部解码器。
            if (!videoCapabilities.isSizeSupported(w, h)) {
                return null;
            }

            CCLog.i(TAG, String.format(Locale.US, "selected codec: %s rank=%d", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
            return bestCodec.mCodecInfo.getName();
        }
    }

    public void setOnControlMessageListener(OnControlMessageListener listener) {
        mOnControlMessageListener = listener;
    }

    /**
     * Returns the listener's segment count, or -1 when the reference is not a WeakReference, the
     * player has been collected, or no listener is set.
     */
    @SuppressWarnings("unused")
    private static int onControlResolveSegmentCount(Object weakThiz) {
        CCLog.d(TAG, "onControlResolveSegmentCount");
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return -1;

    	IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
		if (player == null)
			return -1;

		OnControlMessageListener listener = player.mOnControlMessageListener;
    	if (listener == null)
    		return -1;

    	return listener.onControlResolveSegmentCount();
    }

    /**
     * Returns the listener's URL for the segment, or null in the same cases in which the count
     * bridge returns -1.
     */
    @SuppressWarnings("unused")
    private static String onControlResolveSegmentUrl(Object weakThiz, int segment) {
        CCLog.d(TAG, "onControlResolveSegmentUrl " + segment);
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

    	IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
		if (player == null)
			return null;

		OnControlMessageListener listener = player.mOnControlMessageListener;
    	if (listener == null)
    		return null;

    	return listener.onControlResolveSegmentUrl(segment);
    }

    /**
     * Returns the offline path the listener gives for the segment, or null when it cannot be
     * asked.
     */
    @SuppressWarnings("unused")
    private static String onControlResolveSegmentOfflineMrl(Object weakThiz, int segment) {
        CCLog.d(TAG, "onControlResolveSegmentOfflineMrl %d" + segment);
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

    	IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
		if (player == null)
			return null;

		OnControlMessageListener listener = player.mOnControlMessageListener;
    	if (listener == null)
    		return null;

    	return listener.onControlResolveSegmentOfflineMrl(segment);
    }

    /**
     * Returns the listener's duration for the segment, or -1 when it cannot be asked.
     */
    @SuppressWarnings("unused")
    private static int onControlResolveSegmentDuration(Object weakThiz, int segment) {
        CCLog.d(TAG, "onControlResolveSegmentDuration " + segment);
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return -1;

    	IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
		if (player == null)
			return -1;

		OnControlMessageListener listener = player.mOnControlMessageListener;
    	if (listener == null)
    		return -1;

    	return listener.onControlResolveSegmentDuration(segment);
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        mOnMediaCodecSelectListener = listener;
    }

    /**
     * Also clears the codec listener, so the next codec choice falls back to
     * DefaultMediaCodecSelector.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();
        mOnMediaCodecSelectListener = null;
    }

    @SuppressWarnings("unused")
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level, Object stream) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
        if (player == null) {
            return null;
        }

        OnMediaCodecSelectListener listener = player.mOnMediaCodecSelectListener;
        if (listener == null) {
            listener = DefaultMediaCodecSelector.sInstance;
        }

        return listener.onMediaCodecSelect(player, mimeType, profile, level, stream);
    }

    @SuppressWarnings("unused")
    private static void sendFFplayerState(Object weakThiz, int what, int arg1, String sourceurl) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return;

        IjkMediaPlayer player = (IjkMediaPlayer) ((WeakReference<?>) weakThiz).get();
        if (player == null) {
            return;
        }

        switch (what) {
            case FFP_EVENT_SAVE_STATE:
                if (arg1 == 0 && getFileSize(sourceurl) > 0) {
                    SPUtils.setSwicherString(mDataSource, sourceurl + "-" + getFileSize(sourceurl));
                }
                player.notifyOnFileSave(arg1);
                break;
        }
    }


    //user defined error mssage
    private final static int MEDIA_NO_LIVE = 101;

    //schedule code
    private final static int MEDIA_FIRST_BUFFERING_COMPLETE = 301;
    private final static int MEDIA_STAT_INFO = 302;


    /**
     * Static, so the last listener set by any player receives stats from every player.
     */
    private static IMediaPlayer.onReportStatics mOnReportStatics = null;
    private static boolean utilInitialized = false;

    /**
     * SNUtils is initialised with the first context passed in; later calls only replace the
     * listener.
     */
    public void setOnReportStatics(Context ctx, IMediaPlayer.onReportStatics listener) {
        if (!utilInitialized) {
            utilInitialized = true;
            SNUtils.Init(ctx);
        }

        mOnReportStatics = listener;
    }

    /**
     * Mode 1 switches the stat URL prefix and native dev mode. Any other value is stored but
     * changes nothing else.
     */
    public void setDevMode(int mode) {
        mDevMode = mode;
        if (mDevMode == 1) {
            mStatLogUrl = "http://203.0.113.20:18899/query?content=";
            setDevMode(true);
        }
    }

    /**
     * Native request for a repaint. With software decoding and draw2surface on, Soft2TextureRender
     * is asked to redraw at the current video size; otherwise the app's update-texture listener is
     * called. Either way a non-negative draw fps is reported back to native code.
     */
    public static void requestRedraw(Object weakThiz) {
        if (weakThiz != null) {
            IjkMediaPlayer player = (IjkMediaPlayer) ((WeakReference) weakThiz).get();

            if (player == null) {
                return;
            }

            if (player.mode == DECODER_TYPE.SOFTWARE_DECODER && player.draw2surface == true) {

                if (player.stRender == null) {
                    return;
                }

                CCLog.t(TAG, "requestRedraw with draw2surface");
                player.stRender.onRequestUpdateTexture(player.mVideoWidth, player.mVideoHeight);

                int drawScreenFps = PlayerStatModule.calDrawScreenFps();
                if (drawScreenFps >= 0) {
                    player.setDrawScreenFps(drawScreenFps);
                }
            } else {
                if (player.mOnRequestUpdateTexture != null) {
                    CCLog.t(TAG, "requestRedraw");
                    player.mOnRequestUpdateTexture.onRequestUpdateTexture();
                    int drawScreenFps = PlayerStatModule.calDrawScreenFps();
                    if (drawScreenFps >= 0) {
                        player.setDrawScreenFps(drawScreenFps);
                    }
                }
            }
        }
    }

    //ByteBuffer 注意不要阻塞了。
    public static void onRawImageAvailable(Object weakThiz, ByteBuffer y, ByteBuffer u, ByteBuffer v, int sy, int su, int sv, int w, int h, int raw_data, int picdesc) {
        CCLog.t("[RawVideo]", "get raw image data y(" + y.capacity()+") u(" + u.capacity()+") v(" + v.capacity()+") sY(" + sy + ") sU(" + su + ") sV(" + sv + ") width(" + w +") height(" + h +") format(" + raw_data +")");
        {
            if (weakThiz != null) {
                IjkMediaPlayer player = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();

                if (player != null && player.mOnRawDecoderListener != null) {
                    player.mOnRawDecoderListener.onRawImageAvailable(y, sy, u, su, v, sv, w, h, raw_data, picdesc);
                    int drawScreenFps = PlayerStatModule.calDrawScreenFps();
                    if (drawScreenFps >= 0) {
                        player.setDrawScreenFps(drawScreenFps);
                    }
                }
            }
        }
    }

    /**
     * Forwards the stat string unchanged, with no URL prefix, and ignores calls with a null player
     * reference or a null string.
     */
    private static void sendHttpStat(Object weakThiz, String strStat) {
        if (weakThiz == null)
            return;

        if (strStat == null) {
            return;
        }

        IMediaPlayer.onReportStatics listener = mOnReportStatics;
        if (listener != null) {
            listener.reportHttpStatics(strStat);
        }
    }

    /**
     * Joins the string to mStatLogUrl without encoding it and passes the result to the listener;
     * nothing is sent when no listener is set.
     */
    public static void sendHttpStat(String strStat) {
        IMediaPlayer.onReportStatics listener = mOnReportStatics;
        if (listener != null) {
            String sendStatUrl;
            sendStatUrl = mStatLogUrl + strStat;
            listener.reportHttpStatics(sendStatUrl);
        }
    }

    public String getCurrentPlayVbr() {
        return vbrSelect;
    }

    /**
     * no_playersetting_ is true only when both flags are false. When both are true,
     * GetVideoUrlTask uses the default block.
     */
    public void setPlayerSetting(boolean defaultPlayerSetting, boolean cellPlayerSetting) {
        default_player_setting_ = defaultPlayerSetting;
        cell_playersetting_ = cellPlayerSetting;

        if (!default_player_setting_ && !cell_playersetting_) {
            no_playersetting_ = true;
        } else {
            no_playersetting_ = false;
        }
    }

    /**
     * Returns the host of a well-formed URL, or "" when the URL is malformed.
     */
    public static String getDomain(String sUrl)
    {
        try {
            URL url = new URL(sUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the last two dot-separated labels only when there are more than two: "a.b.com" gives
     * "b.com", while "b.com" gives "".
     */
    public String getDomainEndName(String sUrl)
    {
        try {
            String[] tmp=sUrl.split("\\.");
            if(tmp.length>2) {
                return tmp[tmp.length - 2] + "." + tmp[tmp.length - 1];
            }else return "";
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * doInBackground runs the resolve request and stores every parsed field on the player, and
     * onPostExecute opens the resolved URL. A return value of "" tells onPostExecute that the
     * resolve failed.
     */
    private class GetVideoUrlTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... url) {
            int response = 0;
            HttpURLConnection connection = null;
            String content = null;
            try {
                connection = (HttpURLConnection)new URL(url[0]).openConnection();
                // Connect and read timeouts are 10 seconds each.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-agent", GetUserAgent(src, String.valueOf(uid)));
                connection.connect();
                response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer buffer = new StringBuffer();
                    String line = null;
                    while((line = bufferedReader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    content = buffer.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            CCLog.d(TAG, "==============response code========" + response + " " + content);
            // A non-200 response, which includes a connection failure that leaves the code at 0,
            // reports MEDIA_NO_LIVE through notifyOnError. That call runs on the background
            // thread, not the handler's thread.
            if (response != HttpURLConnection.HTTP_OK) {
                notifyOnError(MEDIA_NO_LIVE, 0);
                return "";
            } else {
                try {
                    JSONObject jason = new JSONObject(content);
                    // Any missing required key throws, and the catch below returns "" without an
                    // error notification. Only an empty JSON object reports MEDIA_NO_LIVE.
                    if (jason.length() > 0) {
                        JSONArray jsonArray = jason.getJSONArray("vbrname_list");
                        mVbrList = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mVbrList.add(jsonArray.getString(i));
                        }

                        videoUrl = jason.getString("videourl");
                        cdn = jason.getString("cdn_sel");
                        anchorCCid = jason.getInt("anchorccid");
                        templateType = jason.getInt("transformer_id");
                        gametype = jason.getInt("gametype");
                        vbrSelect = jason.getString("vbrname_sel");
                        roomId = jason.getInt("roomId");
                        subId  = jason.getInt("subId");
                        if (jason.has("cdnfree")) {
                            is_free_cdn_ = jason.getInt("cdnfree");
                        }

                        // When a setting flag is on, "mplayersetting" must be present or the whole
                        // parse fails. The default block takes priority over the cell block, and
                        // the extra forward time is always passed as 0.
                        if (!no_playersetting_) {
                            JSONObject mplayersettingJson = jason.getJSONObject("mplayersetting");
                            if (default_player_setting_ && mplayersettingJson != null) {
                                JSONObject defaulterObj = mplayersettingJson.getJSONObject("default");
                                can_fwd_ = defaulterObj.getBoolean("canfwd");
                                fwdnew_ = defaulterObj.getBoolean("fwdnew");
                                buffer_time = defaulterObj.getInt("buffertime");
                                minjitter_ = defaulterObj.getInt("minjitter");
                                maxjitter_ = defaulterObj.getInt("maxjitter");
                                setPlayControlParameters(can_fwd_, fwdnew_, buffer_time, 0, minjitter_, maxjitter_);
                            } else if (cell_playersetting_ && mplayersettingJson != null) {
                                JSONObject cellObj = mplayersettingJson.getJSONObject("cell");
                                can_fwd_ = cellObj.getBoolean("canfwd");
                                fwdnew_ = cellObj.getBoolean("fwdnew");
                                buffer_time = cellObj.getInt("buffertime");
                                minjitter_ = cellObj.getInt("minjitter");
                                maxjitter_ = cellObj.getInt("maxjitter");
                                setPlayControlParameters(can_fwd_, fwdnew_, buffer_time, 0, minjitter_, maxjitter_);
                            }
                        }

                        playerConfig.anchorCCid = anchorCCid;
                        playerConfig.cdn = cdn;
                        playerConfig.src = src;
                        playerConfig.roomId = roomId;
                        playerConfig.subId = subId;
                        playerConfig.templateType = templateType;
                        playerConfig.urs = urs;
                        playerConfig.gametype = gametype;
                        playerConfig.sid = sid;
                        playerConfig.uid = uid;
                        playerConfig.strLogExtraInfo = strLogExtraInfo;
                        playerConfig.version = String.valueOf(SDK_VERSION);
                        //staticVideoUrl 在onError中使用
                        int queryIdx = videoUrl.indexOf("?");
                        // Removes the query string for logging: "h/p.flv?a=1" becomes "h/p.flv".
                        staticVideoUrl = queryIdx >= 0 ? videoUrl.substring(0, queryIdx) : videoUrl;
                        playerConfig.videoUrl = staticVideoUrl;
                        return videoUrl;
                    } else {
                        notifyOnError(MEDIA_NO_LIVE, 0);
                        return "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        }

        /**
         * Runs on the main thread. The config, vbr list and free-stream flag are delivered before
         * the data source is set, so listeners see them before preparation starts.
         */
        protected void onPostExecute(String url) {
            if (url != "") {
                playerConfig.unisdkDeviceId = UniSDKDeviceIDUtils.GetUnisdkDeviceId();
                playerConfig.client_no = SNUtils.GetSN();
                setPlayerConfig(playerConfig);
                if (mOnGetVideoUrlListener != null) {
                    mOnGetVideoUrlListener.setVbrList(mVbrList, vbrSelect);
                }

                if (mNotifyIsFreeStreamListener != null) {
                    mNotifyIsFreeStreamListener.notifyIsFreeStream(is_free_cdn_);
                }

                setRadicalRealTimeFlag(false);

                try {
                    setDataSource(url);
                    prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Cleared on both success and failure, so getInLiveTask reports false once the resolve
            // has ended either way.
            inLiveTask = false;
            CCLog.d(TAG, " inLiveTask = false");
        }
    }

    private static IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = null;

    public boolean getInLiveTask() {
        return inLiveTask;
    }

    private enum DECODER_TYPE {
        SOFTWARE_DECODER,
        HARDWARE_DECODER
    }

    /**
     * Starts as software and is changed only by the default decoder-selected listener.
     */
    private DECODER_TYPE mode = DECODER_TYPE.SOFTWARE_DECODER;
    /*
     * src 播放数据来源相关使用标志
     */
    public int StartPlay(String resolveUrl, String src, String urs, long uid, String sid, String vbrname, String strLogExtraInfo, boolean isFwdMode) {
        // Spaces are removed first. An extra-info string of 2048 characters or more is then
        // ignored, and the previous value is kept.
        strLogExtraInfo = strLogExtraInfo.replace(" ", "");

        // An empty src ends the call with -1 before any field is set or a request is made.
        if (src.isEmpty()) {
            CCLog.e(TAG, "==================call SetSdkSource Before Play==============");
            return -1;
        } else {
            inLiveTask = true;
            CCLog.d(TAG, " inLiveTask = true");

            if (getDomain(resolveUrl).equals("api.example")) {
                mStatLogUrl = "http://intl-stats.example/query?content=";
                setDomain();
            }

            this.src = src;
            this.urs = urs;
            this.sid = sid;
            this.uid = uid;

            if (strLogExtraInfo.length() < 2048) {
                this.strLogExtraInfo = strLogExtraInfo;
            }

            // src is sent as both coplatform and src. For example, src "s", sid "1", urs null, not
            // forward mode and an empty vbrname give
            // "<resolveUrl>?coplatform=s&src=s&sid=1&vbrmode=1".
            String param = "?coplatform=" + src + "&src=" + this.src + "&sid=" + sid + "&vbrmode=1";

            if (urs != null) {
                param += ("&urs=" + urs);
            }

            if (isFwdMode == true) {
                param += "&isfree=1";
            }

            String sUrl = resolveUrl + param;
            if (!"".equals(vbrname)) {
                sUrl += "&vbrname=" + vbrname;
            }

            CCLog.d(TAG, "=============mobile url is============" + sUrl);
            ConfigHelper.readConfigFile();
            enableNativeLog(ConfigHelper.getLogEnable() ? 1 : 0);
            parsePlaySetting();
            // Returns 0 as soon as the task is queued; failures come later through notifyOnError
            // or are only logged.
            new GetVideoUrlTask().execute(sUrl);
        }
        return 0;
    }

    /**
     * Same scan and ranking as DefaultMediaCodecSelector for AVC, but with no size check. Returns
     * the best decoder name, or null if none reaches RANK_LAST_CHANCE.
     */
    public static String getPreferH264Decoder() {
        if (TextUtils.isEmpty("video/avc")) {
            return null;
        }

        LinkedList<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            if (types == null) {
                continue;
            }

            for (String type : types) {
                if (TextUtils.isEmpty(type)) {
                    continue;
                }

                if (!type.equalsIgnoreCase("video/avc")) {
                    continue;
                }

                IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, "video/avc");
                if (candidate == null) {
                    continue;
                }

                candidateCodecList.add(candidate);
            }
        }

        IjkMediaCodecInfo bestCodec = candidateCodecList.isEmpty() ? null : candidateCodecList.getFirst();
        for (int i = 0; i < candidateCodecList.size(); i++) {
            IjkMediaCodecInfo codecInfo = candidateCodecList.get(i);
            if (codecInfo.mRank > bestCodec.mRank) {
                bestCodec = codecInfo;
            }
        }

        if (bestCodec == null) {
            return null;
        }
        if (bestCodec.mCodecInfo == null) {
            return null;
        }

        if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
            CCLog.w(TAG, String.format(Locale.US, "unaccetable codec: %s rank(%d)", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
            return null;
        }

        return bestCodec.mCodecInfo.getName();
    }

    /**
     * HEVC counterpart of getPreferH264Decoder, with the same ranking and rejection rules.
     */
    public static String getPreferH265Decoder() {
        if (TextUtils.isEmpty("video/hevc")) {
            return null;
        }

        LinkedList<IjkMediaCodecInfo> candidateCodecList = new LinkedList<IjkMediaCodecInfo>();

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            if (types == null) {
                continue;
            }

            for (String type : types) {
                if (TextUtils.isEmpty(type)) {
                    continue;
                }

                if (!type.equalsIgnoreCase("video/hevc")) {
                    continue;
                }

                IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, "video/hevc");
                if (candidate == null) {
                    continue;
                }

                candidateCodecList.add(candidate);
            }
        }

        IjkMediaCodecInfo bestCodec = candidateCodecList.isEmpty() ? null : candidateCodecList.getFirst();
        for (int i = 0; i < candidateCodecList.size(); i++) {
            IjkMediaCodecInfo codecInfo = candidateCodecList.get(i);
            if (codecInfo.mRank > bestCodec.mRank) {
                bestCodec = codecInfo;
            }
        }

        if (bestCodec == null) {
            return null;
        }
        if (bestCodec.mCodecInfo == null) {
            return null;
        }

        if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
            CCLog.w(TAG, String.format(Locale.US, "unaccetable codec: %s rank(%d)", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
            return null;
        }

        return bestCodec.mCodecInfo.getName();
    }

    /**
     * Treats a missing package as not installed and logs the NameNotFoundException.
     */
    private boolean checkPackageInfo(String packageName, Activity context) {
        boolean isInstalled = false;

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            isInstalled =  packageInfo != null;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Returns -1 when the target package is not installed and -2 when starting the activity
     * throws, for example when nothing handles the URI.
     */
    public int OpenCCApp(Activity activity, String scheme) {
        if (!checkPackageInfo("com.netease.cc", activity)) {
            return -1;
        }

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }

        return 0;
    }

    /**
     * The room and sub ids become path segments: roomId 123 with subId 4 ends in "/123/4/". The
     * return codes match OpenCCApp.
     */
    public int OpenCCAppWithRoomId(Activity activity, int roomId, int subId) {
        if (!checkPackageInfo("com.netease.cc", activity)) {
            CCLog.d(TAG, "=========no cc install===============");
            return -1;
        }

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("cc://join-room/" + String.valueOf(roomId) + "/" + String.valueOf(subId) + "/"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }

        return 0;
    }

    public boolean isMediaCodec() {

        if (mode == DECODER_TYPE.HARDWARE_DECODER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disabling only turns native logging off and leaves the stored log config unchanged.
     */
    public void setLogConfig(boolean enable, String logpath, String strPrefix) {
        if (enable == true) {
            ConfigHelper.setLogConfig(enable, logpath, strPrefix);
            enableNativeLog(1);
        } else {
            enableNativeLog(0);
        }
    }

    public static void log2File(String tag, int log_level, String strLog) {
        CCLog.f(tag, log_level, strLog);
    }

    public static String getSystemInfo() {
        return " device=" + PlayerStatModule.getDeviceName() + " phoneVersion=" + PlayerStatModule.getDeviceVersion() + " memory=" + PlayerStatModule.getAppMemory();
    }

    /**
     * Adds decoder, stream and session fields to the native stat JSON and returns it as text. It
     * also builds a readable summary just for the log; if any expected native key is missing,
     * json.get throws and the method returns the string "null".
     */
    public String getStatSecInfo(String strScheduleInfo) {
        String strCopyScheduleInfo = strScheduleInfo;
        JSONObject json = null;
        try {
            json = new JSONObject(strCopyScheduleInfo);
            MediaInfo mediaInfo = getMediaInfo();

            json.put("decoder", mediaInfo.mVideoDecoder);
            json.put("videoUrl", videoUrl);
            json.put("draw2surface", draw2surface);
            json.put("system_info", getSystemInfo());
            // Each call repeats the full decoder scans of getPreferH264Decoder and
            // getPreferH265Decoder.
            json.put("h264_codec", getPreferH264Decoder());
            json.put("h265_codec", getPreferH265Decoder());
            json.put("src", src);
            json.put("urs", urs);
            json.put("sid", sid);
            json.put("cdn", cdn);
            json.put("room_id", roomId);
            json.put("sub_id", subId);
            json.put("game_type", gametype);
            json.put("anchor_ccid", anchorCCid);
            json.put("template_type", templateType);
            json.put("branch", "");
            json.put("commit", "281a786a");
            json.put("version", SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
            return "null";
        }

        CCLog.d(TAG, "[statMonitor] " + json.toString());
        String strScheduleInfo2 = "\nvbr:";

        try {
            strScheduleInfo2 += json.get("vbr") + "\nfps:" + json.get("fps") + "\nwidth:" + json.get("width") + "\nheight:" + json.get("height");
            strScheduleInfo2 += "\nrecv_vfps:" + json.get("recv_vfps") + "\nrecv_afps:" + json.get("recv_afps");
            strScheduleInfo2 += "\ndeco_vfps:" + json.get("deco_vfps") + "\ndeco_afps:" + json.get("deco_afps");
            strScheduleInfo2 += "\ndisp_vfps:" + json.get("disp_vfps") + "\ndisp_afps:" + json.get("disp_afps");
            strScheduleInfo2 += "\ndraw_fps:" + json.get("draw_fps");
            strScheduleInfo2 += "\ndraw_screen_fps:" + json.get("draw_screen_fps");

            strScheduleInfo2 += "\naudioq_size:" + json.get("audioq_size") + "\naudioq_ms:" + json.get("audioq_ms");
            strScheduleInfo2 += "\nvideoq_size:" + json.get("videoq_size") + "\nvideoq_ms:" + json.get("videoq_ms");
            strScheduleInfo2 += "\npict_size:" + json.get("pict_size") + "\nsamp_size:" + json.get("samp_size");

            strScheduleInfo2 += "\nbps:" + json.get("bps");

            strScheduleInfo2 += "\nbuf_tgt:" + json.get("buf_tgt") + "\nbuf_min:" + json.get("buf_min") + "\nbuf_max:" + json.get("buf_max");
            strScheduleInfo2 += "\ngbuffer_count:" + json.get("gbuffer_count") + "\ngbuffer_time:" + json.get("gbuffer_time");
            strScheduleInfo2 += "\ngforward_count:" + json.get("gforward_count");

            strScheduleInfo2 += "\nip:" + json.get("ip") + "\nserver:" + json.get("server");
            strScheduleInfo2 += "\nplay_speed:" + json.get("play_speed");

            strScheduleInfo2 += "\ndecoder:" + getMediaInfo().mVideoDecoder + "\nvideoUrl:" + videoUrl +
                "\ndraw2surface:" + draw2surface + "\nsystem_info:" + getSystemInfo() +
                    "\nh264_codec:" + getPreferH264Decoder() + "\nh265_codec:" + getPreferH265Decoder() +
                    "\nsrc:" + src + "\nurs:" + urs +
                "\nsid:" + sid + "\ncdn:" + cdn + "\nroom_id:" + roomId +
                "\nsub_id:" + subId + "\ngame_type:" + gametype + "\nanchor_ccid:" + anchorCCid + "\ntemplate_type:" + templateType +
                "\nversion:" + SDK_VERSION + "\n";

            CCLog.d(TAG, "kay: [statinfo] " + strScheduleInfo2);
        } catch (JSONException e) {
            e.printStackTrace();
            return "null";
        }

        return json.toString();
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    public int getSubtitleState() {
        return mSubtitleState;
    }

    /**
     * Left empty, so the stream type has no effect on this player.
     */
    @Override
    public void setAudioStreamType(int streamtype) {
    }

    public static String getColorFormatName(int mediaCodecColorFormat) {
        return _getColorFormatName(mediaCodecColorFormat);
    }

    @Override
    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    /**
     * The wake lock is taken and the state set before native start is called.
     */
    @Override
    public void start() throws IllegalStateException {
        stayAwake(true);
        mCurrentState = 3;
        _start();
    }

    @Override
    public void stop() throws IllegalStateException {
        stayAwake(false);
        mCurrentState = 4;
        _stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        stayAwake(false);
        mCurrentState = 4;
        _pause();
    }

    @Override
    public void resumeVideoDisplay() throws IllegalStateException {
        _resumedisplay();
    }

    @Override
    public void pauseVideoDisplay() throws IllegalStateException {
        _pausedisplay();
    }

    /**
     * If the old lock was held, the new one is acquired in its place. ON_AFTER_RELEASE is always
     * added, and because the lock is not reference counted, one release frees it however many
     * times it was acquired.
     */
    @Override
    public void setWakeMode(Context context, int wakeMode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(wakeMode | PowerManager.ON_AFTER_RELEASE, IjkMediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Order: stop the render thread, drop the wake lock, clear queued events and listeners, free
     * GL textures and surfaces, then release the native player last. The GL deletes take effect
     * only on a thread with the GL context current.
     */
    @Override
    public void release() {
        if (stRender != null) {
            stRender.stop();
        }
        stayAwake(false);
        mEventHandler.removeCallbacksAndMessages(null);
        updateSurfaceScreenOn();
        resetListeners();
        mCurrentState = 0;

        // On the software path getTextureName returns mTextureId with draw2surface on, or the
        // native texture id otherwise. The surface objects are released only on the hardware path.
        if (mode == DECODER_TYPE.SOFTWARE_DECODER) {
            int softDecodeTextureId = getTextureName();
            if (softDecodeTextureId > 0) {
                int[] textures = {softDecodeTextureId};
                GLES20.glDeleteTextures(1, textures, 0);
            }
        } else {
            if (mTextureId > 0) {
                int[] textures = {mTextureId};
                GLES20.glDeleteTextures(1, textures, 0);
            }

            releaseSurface();
        }

        _release();
    }

    /**
     * Resets native state with the same panorama value given at construction and clears the stored
     * video size.
     */
    @Override
    public void reset() {
        stayAwake(false);
        mCurrentState = 0;
    	_reset(mPanorama);
        mEventHandler.removeCallbacksAndMessages(null);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }
    //---------------
    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = new MediaInfo();

        mediaInfo.mMediaPlayerName = "ijkplayer";
        String videoInfo = _getVideoCodecInfo();
        if (!TextUtils.isEmpty(videoInfo)) {
            String[] infos = videoInfo.split(",");
            if (infos.length >= 2) {
                mediaInfo.mVideoDecoder = infos[0];
                mediaInfo.mVideoDecoderImpl = infos[1];
            } else if (infos.length >= 1) {
                mediaInfo.mVideoDecoder = infos[0];
                mediaInfo.mVideoDecoderImpl = "";
            }
        }
        String audioInfo = _getAudioCodecInfo();
        if (!TextUtils.isEmpty(audioInfo)) {
            String[] infos = audioInfo.split(",");
            if (infos.length >= 2) {
                mediaInfo.mAudioDecoder = infos[0];
                mediaInfo.mAudioDecoderImpl = infos[1];
            } else if (infos.length >= 1) {
                mediaInfo.mAudioDecoder = infos[0];
                mediaInfo.mAudioDecoderImpl = "";
            }
        }

        try {
            mediaInfo.mMeta = IjkMediaMeta.parse(_getMediaMeta());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mediaInfo;
    }

    public void setAvOption(AvFormatOption option) {
        setAvFormatOption(option.getName(), option.getValue());
    }

    public void setAvFormatOption(String name, String value) {
        _setAvFormatOption(name, value);
    }

    public void setAvCodecOption(String name, String value) {
        _setAvCodecOption(name, value);
    }

    public void setSwScaleOption(String name, String value) {
        _setSwScaleOption(name, value);
    }

    /**
     * Category and name are passed straight to native code, which decides which option table the
     * value goes to.
     */
    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    public void setOverlayFormat(int overlayFormat) {
        _setOverlayFormat(overlayFormat);
    }

    public void setFrameDrop(int value) {
        _setFrameDrop(value);
    }

    /**
     * Creates an own SurfaceTexture only when enabling with no surface yet. If that fails,
     * MediaCodec is turned off and the method returns without enabling.
     */
    public void setMediaCodecEnabled(boolean enabled) {
        if (enabled && surface == null) {
            try {
                initSurface();
            } catch (Throwable thr) {
                _setMediaCodecEnabled(false);
                return;
            }

            setSurface(surface);
        }
        _setMediaCodecEnabled(enabled);
    }

    public void setRenderSurfaceEnabled(boolean enabled) {
        draw2surface = enabled;
    }

    public void setOpenSLESEnabled(boolean enabled) {
        _setOpenSLESEnabled(enabled);
    }

    /**
     * Only positive positions are sent to native code; zero or less is logged and ignored.
     */
    public void setStartSeekPos(int startpos) {
        if (startpos > 0) {
            _setStartSeekPos(startpos);
        } else {
            CCLog.e(TAG, "Error:start seek pos  " + startpos + " <= 0");
        }
    }

    /**
     * Hardware decoding and draw2surface both render into mTextureId; plain software decoding uses
     * the texture the native player made.
     */
    public int getTextureName() {

        if ((mode == DECODER_TYPE.HARDWARE_DECODER) || draw2surface) {
            return mTextureId;
        } else {
            return _getTextureId();
        }
    }

    /**
     * Must be called before initSurface to take effect, since initSurface creates its own texture
     * only while mTextureId is 0.
     */
    public void setHardDecodeTexture(int textureId) {
        mTextureId = textureId;
    }

    public Bundle getMediaMeta() {
        return _getMediaMeta();
    }

    @Override
    protected void finalize() {
        native_finalize();
    }

    /**
     * Makes GL calls through createTextureObject, so a GL context must be current on the calling
     * thread. Each new frame triggers the app's update request and reports the draw fps.
     */
    private void initSurface() {

        synchronized (lock) {
            CCLog.i("IJKMEDIA", "init surface");
            if (mTextureId == 0) {
                mTextureId = createTextureObject();
            }
            CCLog.i("IJKMEDIA", "[rotate] init surface "+ mTextureId);
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mOwnSurfaceTexture = true;
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    CCLog.t("IJKMEDIA", "onFrameAvailablee");
                    if (mOnRequestUpdateTexture != null) {
                        mOnRequestUpdateTexture.onRequestUpdateTexture();
                        int drawScreenFps = PlayerStatModule.calDrawScreenFps();
                        if (drawScreenFps >= 0) {
                            setDrawScreenFps(drawScreenFps);
                        }
                    }
                }
            });

            surface = new Surface(mSurfaceTexture);
        }
    }

    /** 由App创建Texture传入surfaceTexture */
    private void initSurfaceWithTexture(final SurfaceTexture texture) {

        synchronized (lock) {
            CCLog.i("IJKMEDIA", "init surface==");
            mSurfaceTexture = texture;
            mOwnSurfaceTexture = false;
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (mOnRequestUpdateTexture != null) {
                        mOnRequestUpdateTexture.onRequestUpdateTexture();

                        if (ConfigHelper.getLogEnable() == true) {
                            int drawScreenFps = PlayerStatModule.calDrawScreenFps();
                            if (drawScreenFps >= 0) {
                                setDrawScreenFps(drawScreenFps);
                            }
                        }
                    }
                }
            });

            surface = new Surface(mSurfaceTexture);
        }
    }

    /**
     * Creates an external OES texture with nearest minification, linear magnification and
     * clamp-to-edge wrapping, as SurfaceTexture needs.
     */
    private int createTextureObject() {
        int textures[] = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        return textureId;
    }

    /**
     * The frame listener is removed before the surface is released so that no callback reaches a
     * released texture. An app-supplied SurfaceTexture is left for the app to release.
     */
    private void releaseSurface() {

        synchronized (lock) {
            if (surface != null) {
                mSurfaceTexture.setOnFrameAvailableListener(null);
                surface.release();
                surface = null;
                if (mOwnSurfaceTexture) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                    mOwnSurfaceTexture = false;
                }
            }
        }
    }

    /**
     * Passing null detaches the video output; keep-screen-on is then re-applied through the new
     * holder.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Records the awake state even when no wake lock exists, so keep-screen-on still follows it.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * Updates only on a real change. Without a SurfaceHolder the flag is stored but has no visible
     * effect until setDisplay provides one.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                CCLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Clears the holder, so keep-screen-on no longer applies once a plain Surface is set.
     */
    @Override
    public void setSurface(Surface surface) {
        if (mScreenOnWhilePlaying && surface != null) {
            CCLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Stores the path in the static mDataSource before the native call, so the save-state key is
     * updated even if the native call then throws.
     */
    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mDataSource = path;
        _setDataSource(path, null, null);
    }

    /**
     * Does not update mDataSource, so getDataSource still returns the last string path.
     */
    public void setDataSource(IMediaDataSource mediaDataSource)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(mediaDataSource);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    public void setDataSourceAsFFConcatContent(String content) {
        mFFConcatContent = content;
    }

    public native void setPlayControlParameters(boolean canfwd_, boolean fwdnew_, int buffertime_, int fwdextime_, int minjitter_, int maxjitter_);

    public native void setRadicalRealTimeFlag(boolean RadicalRealTimeFlag);

    private native void _setPlayerConfig(PlayerConfig playerConfig);

    public native void _setPropertyFloat(int id, float value);

    public native float _getPropertyFloat(int id, float defaultValue);

    private native void _setSaveToLocal(String path);

    private native void _captureFrame();

    public native void _prepareAsync()
            throws IllegalStateException;

    private native void _start()
            throws IllegalStateException;

    private native void _stop()
            throws IllegalStateException;

    private native void _pause()
            throws IllegalStateException;

    private native void _pausedisplay()
            throws IllegalStateException;

    private native void _resumedisplay()
            throws IllegalStateException;

    private native void onPlayerLoadError(int errorcode);

    private native void _displaySubtitle(boolean display)
            throws IllegalStateException;

    private native void onCCPlayerFirstBufferingComplete();

    private native void _setLanguage(String audioLanguage, String subtitleLanguage);

    @Override
    public native void seekTo(long msec)
            throws IllegalStateException;

    @Override
    public native boolean isPlaying();

    @Override
    public native void getStatInfo(StatInfo statInfo)
            throws IllegalStateException;

    private native void _setAvFormatOption(String name, String value);

    private native void _setAvCodecOption(String name, String value);

    private native void _setSwScaleOption(String name, String value);

    private native void _setOption(int category, String name, long value);

    private native void _setDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _setDataSource(IMediaDataSource mediaDataSource);

    public native void setDevMode(boolean devMode);

    private native void setCropMode(boolean enable, int height, int width);

    public native void setDomain();

    private native void setVideoDisable(int videoDisable);

    private native void setLoopNumber(int loop_number);

    public native void setDrawScreenFps(int drawScreenFps);

    public native void setUseLibYuv(int UseLibYuv);

    private native void setRealTimeFlag(boolean RealTimeFlag);

    public native void setDecodeRawData(int decodeRawData);

    public native void setMuted(int muted);

    public native void setTextureId(int textureId);

    public native void onGLSurfaceCreated();

    public native void onGLSurfaceChanged(int width, int height);

    private native void _setVideoSurface(Surface surface);

    public native void enableNativeLog(int bEnable)
            ;

    private static final native String _getColorFormatName(int mediaCodecColorName);

    private native String _getVideoCodecInfo();

    private native String _getAudioCodecInfo();

    private native Bundle _getMediaMeta();

    @Override
    public native long getCurrentPosition()
            ;

    @Override
    public native long getDuration()
            ;

    public native long getPlayableDuration();

    private native void _setFrameDrop(int value);

    private native void _setMediaCodecEnabled(boolean enabled);

    private native void _setOpenSLESEnabled(boolean enabled);

    private native int _getTextureId();

    private native void _setOverlayFormat(int format);

    private native void _setStartSeekPos(int startpos);

    @Override
    public native void setVolume(float leftVolume, float rightVolume)
            ;

    private native void _release();

    private native void _reset(int panorama)
            ;

    public native void redraw();

    public native void redrawTexture(int picWidth, int picHeight);

    private static final native void native_init(boolean drawSurface);

    private final native void native_setup(Object IjkMediaPlayer_this, boolean drawSurface, int initVadMode);

    private final native void native_finalize();

    private final native void native_message_loop(Object IjkMediaPlayer_this);

    /**
     * Runs on the native thread. MEDIA_INFO with arg1 2 starts playback right here, before the
     * message is queued, so that start happens off the handler thread.
     */
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }

        IjkMediaPlayer mp = (IjkMediaPlayer)((WeakReference<?>)weakThiz).get();
        if (mp == null) {
            return;
        }

        if (what == MEDIA_INFO && arg1 == 2) {
            mp.start();
        }

        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Holds the player weakly so that queued messages do not keep it alive. Messages are dropped
     * once the player is collected or its native handle is 0.
     */
    private static class EventHandler extends Handler {
        private WeakReference<IjkMediaPlayer> mWeakPlayer;

        public EventHandler(IjkMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<IjkMediaPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            IjkMediaPlayer player = mWeakPlayer.get();
            if (player == null || player.mNativeMediaPlayer == 0) {
                CCLog.w(TAG, "IjkMediaPlayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
            case MEDIA_NOP:
                return;

            // The state becomes 3 before listeners hear of preparation, so getCurrentState already
            // reports it inside onPrepared.
            case MEDIA_PREPARED:
                if (player != null) {
                    player.setCurrentState(3);
                }
                player.notifyOnPrepared();
                return;

            case MEDIA_PLAYBACK_COMPLETE:
                if (player != null) {
                    player.setCurrentState(5);
                }
                player.notifyOnCompletion();
                player.stayAwake(false);
                return;

            case MEDIA_BUFFERING_UPDATE:
                player.notifyOnBufferingUpdate(msg.arg1);
                return;

            case MEDIA_SEEK_COMPLETE:
                player.notifyOnSeekComplete();
                return;

            case MEDIA_SET_VIDEO_SIZE:
                player.mVideoWidth = msg.arg1;
                player.mVideoHeight = msg.arg2;
                player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight,
                        player.mVideoSarNum, player.mVideoSarDen);
                return;

            // Sets the state to -1, sends a load-error trace built from session fields, native
            // stat info and the static stream URL, then notifies. If no error listener handles the
            // error, completion is reported instead, and the wake lock is released either way.
            case MEDIA_ERROR:
                CCLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (player != null) {
                    player.setCurrentState(-1);
                }

                StatInfo statInfo = new StatInfo();
                player.getStatInfo(statInfo);

                String uidStr = String.valueOf(player.uid);
                String statLog = String.format("[TRACE] (PLAYER_LOADERROR) sid=%s addr=%s conwait=%d code=%d ver=%d src=%s server=%s version=%s cdn=%s vbr=%d stream=%s uid=%s template_type=%d room_id=%d sub_id=%d",
                        player.sid,
                        staticVideoUrl,
                        0,
                        msg.arg1,
                        SDK_VERSION,
                        player.src,
                        statInfo.mServerIp,
                        SDK_VERSION,
                        player.cdn,
                        0,
                        statInfo.mStreamId,
                        uidStr,
                        player.templateType,
                        player.roomId,
                        player.subId);
                IjkMediaPlayer.sendHttpStat(statLog);

                if (!player.notifyOnError(msg.arg1, msg.arg2)) {
                    player.notifyOnCompletion();
                }
                
                player.stayAwake(false);
                return;

            case MEDIA_INFO:

                // Info code 700 is forwarded without being logged; every other code is logged
                // first.
                if (msg.arg1 != 700) {
                    CCLog.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                }
                player.notifyOnInfo(msg.arg1, msg.arg2);
                return;

            // Tells the native player that first buffering has finished, then reports buffering at
            // 100 percent.
            case MEDIA_FIRST_BUFFERING_COMPLETE:
                player.onCCPlayerFirstBufferingComplete();
                player.notifyOnBufferingUpdate(100);
                return;
            case MEDIA_TIMED_TEXT:
                if (msg.obj == null) {
                    player.notifyOnTimedText(null);
                } else {
                    CCLog.i(TAG, "SubtitleInfo (" + msg.obj + ")");
                    player.notifyOnTimedText((String)msg.obj);
                }
                return;

            // The returned JSON is discarded here, so this message only causes the logging inside
            // getStatSecInfo.
            case MEDIA_STAT_INFO:
                player.getStatSecInfo((String)msg.obj);
                return;
            case MEDIA_SET_VIDEO_SAR:
                return;

            // Forwards the two capture arguments and the int array from the message object to the
            // capture listener.
            case MEDIA_CAPTURE_COMPLETE:
                player.notifyOnCaptureComplete(msg.arg1, msg.arg2,(int[]) msg.obj);
                return;

            default:
                CCLog.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Told of each decoder choice with its codec name and raw-data flag, before the default
     * listener updates the player's decoder mode.
     */
    public interface OnVideoDecoderSelectedListener {
        void OnVideoDecoderSelected(String codecName, int rawData);
    }
}
