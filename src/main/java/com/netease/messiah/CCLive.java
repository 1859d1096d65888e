/*
 * Bridges a native game engine to a live and on-demand video player: the engine calls the public
 * methods to start, steer and stop one IjkMediaPlayer, and player callbacks are turned into native
 * calls. Two start paths exist: playLive and playVOD go through initPlayer, which builds the
 * player lazily from the settings stored earlier by login, setUserInfo, setExtraInfo,
 * enableFreeFlow and setDecodeRawData, while StartLive and StartLiveWithLocalVideo build it from
 * their own arguments. Events reach native code either as "android:..." strings through OnNotify
 * or as small JSON messages tagged with the handle from setHandle. Frames are pulled into the
 * texture by UpdateFrame after the redraw callback raises the static updated flag, and StopLive
 * tears the player down so a later start can build a new one.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;
import tv.danmaku.cc.media.player.misc.EncodeFileProvider;

public class CCLive {

    // JNI method
    public static native void NativeRegisterClass();

    /**
     * Receives plain "android:kind:value" strings, for example "android:buffer:40", with no handle
     * attached.
     */
    public static native void OnNotify(String msg);

    public static native void OnVbrsUpdate(String vbrlist, String curVbr);

    /**
     * Handle-tagged frame callback; the handle is the value last given to setHandle.
     */
    static public native void nativeOnVideoUpdate(long handle, Object y, int y_stride, Object u, int u_stride, Object v, int v_stride, int width, int height);

    static public native void nativeOnError(long handle, int err);

    static public native void nativeOnNotify(long handle, String msg);

    /**
     * Receives each raw frame together with the player's pixel format, with no handle.
     */
    static public native void NativeOnFrameRawData(Object y, int y_stride, Object u, int u_stride, Object v, int v_stride, int width, int height, int pix_env);

    /**
     * Together with NativeOnGetSize and NativeOnClose, this serves the file reads of
     * StartLiveWithLocalVideo for non-http sources.
     */
    public static native int NativeOnRead(long offset, byte[] data, int offsetInBuffer, int sizeToRead);

    public static native long NativeOnGetSize();

    public static native void NativeOnClose();

    // Static fields
    public static CCLive instance = null;
    /**
     * Raised by the redraw callback and cleared by UpdateFrame, so each raised flag leads to at
     * most one texture update.
     */
    public static boolean updated = false;

    static {
        // The static block runs when the class is initialised, so these libraries are loaded
        // before any native method here can be called.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    // Class fields
    private Activity mActivity = null;
    /**
     * At most one player exists at a time; every start path refuses to build or replace one while
     * this is non-null.
     */
    public IjkMediaPlayer mPlayer = null;
    /**
     * Kept so a loop count set before StartLiveWithLocalVideo is applied to the new player.
     */
    public int mLoopCount = 1;
    /**
     * True only after Pause with a non-zero argument; onPause and onResume leave the player alone
     * while it is set.
     */
    private boolean mIsPause = false;

    /**
     * initPlayer registers this only in raw mode; both StartLive paths always register it and let
     * setDecodeRawData decide whether frames arrive.
     */
    private IMediaPlayer.OnRawDecodeListener mOnRawDecodeRawData = new IMediaPlayer.OnRawDecodeListener() {
        @Override
        public void onRawImageAvailable(ByteBuffer y, int y_stride, ByteBuffer u, int u_stride, ByteBuffer v, int v_stride, int width, int height, int pixFormat, int picDesc) {
            // Each decoded frame goes to both native receivers, first the pixel-format one, then
            // the handle-tagged one.
            CCLive.NativeOnFrameRawData(y, y_stride, u, u_stride, v, v_stride, width, height, pixFormat);

            CCLive.nativeOnVideoUpdate(m_handle, y, y_stride, u, u_stride, v, v_stride, width, height);
        }

        // Packs separate Y, U and V planes into one NV12-style buffer
        private byte[] getYuvData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
            // Reading with get() moves each buffer's position to its limit, so the planes can be
            // read only once per call.
            byte[] yData = new byte[y.remaining()];
            byte[] uData = new byte[u.remaining()];
            byte[] vData = new byte[v.remaining()];
            y.get(yData);
            u.get(uData);
            v.get(vData);

            // Worked case: width 4 and height 2 give 12 bytes, the 8 Y bytes first and then U0 V0
            // U1 V1 interleaved; this expects the Y plane to hold width*height bytes and the U and
            // V planes to be the same length.
            byte[] yuv = new byte[width * height * 3 / 2];
            System.arraycopy(yData, 0, yuv, 0, yData.length);
            for (int i = 0; i < uData.length; i++) {
                yuv[yData.length + 2 * i] = uData[i];
                yuv[yData.length + 2 * i + 1] = vData[i];
            }

            return yuv;
        }
    };

    private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture() {
        @Override
        public void onRequestUpdateTexture() {
            CCLive.updated = true;
        }
    };

    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener() {
        @Override
        public void setVbrList(List<String> vbrList, String vbr) {
            String ret = "";
            // Joins the list with ";", so ["a","b","c"] gives "a;b;c", and sends it with the vbr
            // the player selected. An empty list sends "".
            for (int i = 0; i < vbrList.size(); ++i) {
                ret += vbrList.get(i);
                if (i < vbrList.size() - 1) {
                    ret += ";";
                }
            }
            OnVbrsUpdate(ret, vbr);
            // The stored list makes setVbr accept only values from it from now on.
            m_vbrList = vbrList;
            if (mPlayer != null) {
                // The current value is read back from the player rather than taken from the vbr
                // argument.
                m_curVbr = mPlayer.getCurrentPlayVbr();
            }
        }
    };

    private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener() {
        @Override
        public void notifyIsFreeStream(int isFree) {
            OnNotify("android:netfree:" + isFree);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            // Only the StartLive paths register this listener, so playLive and playVOD give no
            // buffering notices.
            OnNotify("android:buffer:" + percent);
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
            OnNotify("android:error:" + what + ":" + extra);
            // Both codes are packed into one int: what 1 with extra 2 gives 1 + 200000 = 200001.
            nativeOnError(m_handle, what + extra * 100000);

            return true;
        }
    };
    private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Completion goes out on both channels, as a plain string and as a handle-tagged JSON
            // message.
            OnNotify("android:finish:1");

            String msg = "{\"type\":\"onPlayCompleted\"";
            msg += "}";

            nativeOnNotify(m_handle, msg);
        }
    };
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            String msg = "{\"type\":\"onSeekCompleted\"";
            msg += "}";

            // Only initPlayer registers this listener, so seeks in StartLive sessions send no such
            // message.
            nativeOnNotify(m_handle, msg);
        }
    };
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Values are sent as JSON strings, for example what 3 and extra 0 give
            // {"type":"onPlayInfo","what":"3","extra":"0"}; only initPlayer registers this
            // listener.
            String msg = "{\"type\":\"onPlayInfo\",";
            msg += "\"what\":\"" + what + "\",\"extra\":\"" + extra + "\"}";
            nativeOnNotify(m_handle, msg);
            return true;
        }
    };
    private IMediaPlayer.onReportStatics mReportStaics = new IMediaPlayer.onReportStatics() {
        @Override
        public void reportHttpStatics(String url) {
            OnNotify("android:url:" + url);
        }
    };

    private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            OnNotify("android:prepare");

            String msg = "{\"type\":\"onPlayPrepare\"";
            msg += "}";
            nativeOnNotify(m_handle, msg);
        }
    };

    private String m_src = null;
    private String m_urs = null;
    private int m_game_uid = 0;
    private String m_device_id = null;
    private String m_extra_info = "";
    /**
     * Read by the callbacks on the player's threads; 0 until setHandle is called.
     */
    private long m_handle = 0;
    /**
     * Empty until setVbr or the player's list sets it, so the first playLive asks for an empty
     * vbr.
     */
    private String m_curVbr = "";
    private List<String> m_vbrList = null;

    private String m_url = null;
    // Set by StartLive, so that a setVbr restart starts its stream again the same way.
    private Runnable m_restartLive = null;
    private boolean m_update_texture = false;
    private boolean m_is_free_flow = false;
    private boolean m_decode_raw_data = false;

    public CCLive(Activity activity) {
        mActivity = activity;
    }

    public static CCLive getInstance() {
        if (instance == null) {
            Log.e("Messiah CCLive", "instance is null");
        }
        return instance;
    }

    /**
     * Builds the player only when none exists, so a repeat call keeps the current player and its
     * settings.
     */
    private void initPlayer() {
        if (mPlayer == null) {
            // Cleared so that a setVbr restart of this player goes through playLive and not an
            // older StartLive call.
            m_restartLive = null;
            mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(false);
            mPlayer.enableNativeLog(1);
            String decoderPath = IjkMediaPlayer.getPreferH264Decoder();
            // Hardware decoding is turned on only when a preferred H.264 decoder path is reported
            // and is non-empty.
            mPlayer.setMediaCodecEnabled(decoderPath != null && !decoderPath.isEmpty());
            mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mActivity, mReportStaics);
            mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnInfoListener(mInfoListener);
            mPlayer.setOnPreparedListener(mPrepareListener);

            // Raw data setting
            if (m_decode_raw_data == true) {
                // Raw mode overrides the choice above and always decodes in software, so decoded
                // planes reach the raw listener.
                mPlayer.setMediaCodecEnabled(false);
                mPlayer.setDecodeRawData(1);
                mPlayer.setRawDecoderListener(mOnRawDecodeRawData);
            }

        }
    }

    /**
     * The flag is read only in initPlayer, so it has no effect on a player that already exists.
     */
    public void setDecodeRawData(boolean raw_data) {
        // Must be called before playVOD or playLive
        m_decode_raw_data = raw_data;
    }

    public void enableFreeFlow(boolean enable) {
        m_is_free_flow = enable;
    }

    public boolean isFreeFlowEnabled() {
        return m_is_free_flow;
    }

    public void setHandle(long handler) {
        synchronized (this) {
            m_handle = handler;
        }
    }


    public void login(String src, String urs, String bizName) {
        m_src = src;
        m_urs = urs;
    }

    public void setUserInfo(int game_uid, String device_id) {
        m_game_uid = game_uid;
        m_device_id = device_id;
    }

    public void setExtraInfo(String extraInfo) {
        // Null is stored as "" so playLive always passes a non-null extra-info string to the
        // player.
        if (extraInfo == null) {
            m_extra_info = "";
        } else {
            m_extra_info = extraInfo;
        }
    }

    /**
     * Returns 0 while no player exists.
     */
    public int getTextureName() {
        if (mPlayer != null) {
            return mPlayer.getTextureName();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public void seekTo(long msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    public void updateExternal() {
        synchronized (this) {
            // The flag is cleared before the update, so one request causes one update.
            if (m_update_texture == true && mPlayer != null) {
                m_update_texture = false;
                mPlayer.updateTextureContent();
            }
        }
    }

    /**
     * The url is stored first so that setVbr can restart this stream after releasing the player.
     */
    public void playLive(String url) {
        m_url = url;
        initPlayer();

        // A player that is already playing is left running and the new url is not started, though
        // it is still stored.
        if (mPlayer.isPlaying() == true) {
            return;
        }

        // Without a source from login nothing starts, but initPlayer has still created the player.
        if (m_src == null || m_src.isEmpty() == true) {
            return;
        }
        String urs = m_urs;
        if (urs == null || urs.isEmpty() == true) {
            // Missing account and device values are replaced by fixed placeholders before
            // starting.
            urs = "guest@mail.example";
        }
        String deviceId = m_device_id;
        if (deviceId == null || deviceId.isEmpty() == true) {
            deviceId = "whatever";
        }

        // The stream uses the stored vbr, extra info and free-flow setting, so calls to setVbr,
        // setExtraInfo or enableFreeFlow made after this apply only to later starts.
        mPlayer.StartPlay(url, m_src, urs, m_game_uid, deviceId, m_curVbr, m_extra_info, m_is_free_flow);
    }

    /**
     * Before any vbr list is known, any non-empty value is accepted. After that, only a listed
     * value that differs from the current one is accepted. The player is released and rebuilt
     * through playLive, or StartLive for a stream it started, only if it was playing. Otherwise
     * the new value applies on the next playLive.
     */
    public void setVbr(String vbr) {
        if (vbr == null || vbr.isEmpty() == true) {
            return;
        }

        boolean isStopPlayer = false;
        boolean isRestartPlayer = false;

        // Example: with list ["a","b"] and current "a", setVbr("b") is accepted, while "a" or "c"
        // change nothing.
        if (m_vbrList == null) {
            m_curVbr = vbr;
            isStopPlayer = true;
            if (mPlayer != null && mPlayer.isPlaying() == true) {
                isRestartPlayer = true;
            }
        } else if (m_curVbr.equals(vbr) == false && m_vbrList.contains(vbr) == true) {
            m_curVbr = vbr;
            isStopPlayer = true;
            if (mPlayer != null && mPlayer.isPlaying() == true) {
                isRestartPlayer = true;
            }
        }

        // An accepted value releases any existing player even if it was paused or idle, so the
        // next start builds a fresh player with the new vbr.
        if (isStopPlayer == true) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        // The player must be null before this point, because StartLive returns at once while a
        // player exists.
        if (isRestartPlayer == true && m_restartLive != null) {
            m_restartLive.run();
        } else if (isRestartPlayer == true) {
            playLive(m_url);
        }
    }

    /**
     * Starts by url alone; the login, user, vbr and free-flow settings used by playLive are not
     * passed.
     */
    public void playVOD(String url) {
        m_url = url;
        initPlayer();

        if (mPlayer.isPlaying() == true) {
            return;
        }

        mPlayer.StartPlay(url);
    }

    public void initialize() {
        // Set before native registration, so getInstance returns this object from then on.
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy() {
        StopLive();
    }

    /**
     * Uses the same test as initPlayer: a null or empty decoder path means false.
     */
    public boolean IsSupportHardDec() {
        String decoderPath= IjkMediaPlayer.getPreferH264Decoder();
        if(decoderPath == null) {
            Log.e("Messiah CCLive", "IsSupportHardDec: null");
            return false;
        }
        Log.e("Messiah CCLive", "IsSupportHardDec: " + decoderPath);
        return !decoderPath.equals("");
    }

    /**
     * Returns 1 once StartPlay has been called without an exception, whatever StartPlay returned
     * (that result is only logged), and 0 when there is no activity, a player already exists or
     * setup threw.
     */
    public int StartLive(String resolveUrl, String src, String urs, String deviceId, String vbr, String bizName, long uid, int txidx, int p, boolean ishard, boolean israw) {
        if (mActivity == null) {
            return 0;
        }
        try {
            if (mPlayer != null) {
                return 0;
            }
            Log.e("Messiah CCLive", "StartLive Begin : " + txidx);
            // The lambda reads m_curVbr when it runs, so a setVbr restart passes the newly chosen
            // vbr rather than the first one.
            m_restartLive = () -> StartLive(resolveUrl, src, urs, deviceId, m_curVbr, bizName, uid, txidx, p, ishard, israw);
            mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mActivity, mReportStaics);

            mPlayer.setOnPreparedListener(mPrepareListener);

            mPlayer.setRawDecoderListener(mOnRawDecodeRawData);

            // The hardware texture path is used only when ishard is set and israw is not; israw
            // always forces software decoding into the given texture id.
            if (ishard && !israw) {
                mPlayer.setHardDecodeTexture(txidx);
                mPlayer.setRenderSurfaceEnabled(true);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive", "StartLive OES");
            } else {
                mPlayer.setTextureId(txidx);
                mPlayer.setMediaCodecEnabled(false);
                mPlayer.setDecodeRawData(israw ? 1:0);
                Log.e("Messiah CCLive", "StartLive Not OES");
                if (israw) {
                    Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
                }
            }

            // Free flow is passed as false here, whatever enableFreeFlow set.
            Log.e("Messiah CCLive", "StartLive Begin res : " + mPlayer.StartPlay(resolveUrl, src, urs, uid, deviceId, vbr, bizName, false));
            return 1;
        }
        catch (Exception e) {
            Log.e("Messiah CCLive", "StartLive Failed");
            // Releasing the partly built player clears the guard, so a later start is not refused.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            return 0;
        }

    }

    public int StartLiveWithLocalVideo(String source, int txidx, boolean ishard, boolean israw) {
        if (mActivity == null) {
            return 0;
        }
        try {
            if (mPlayer != null) {
                return 0;
            }
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : " + source);
            mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mActivity, mReportStaics);
            // The count is applied before the start, so the first play already loops as set.
            mPlayer.setLoopLocalFileNumber(mLoopCount);
            mPlayer.setRawDecoderListener(mOnRawDecodeRawData);

            mPlayer.setOnPreparedListener(mPrepareListener);

            if (ishard && !israw) {
                mPlayer.setHardDecodeTexture(txidx);
                mPlayer.setRenderSurfaceEnabled(true);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
            } else {
                mPlayer.setTextureId(txidx);
                mPlayer.setMediaCodecEnabled(false);
                mPlayer.setDecodeRawData(israw ? 1:0);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
                if (israw) {
                    Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
                }
            }

            int res = 0;
            // Any source starting with "http", including https, is played by url; everything else
            // is read through the callbacks below.
            if (source.startsWith("http")) {
                res = mPlayer.StartPlay(source);
            } else {
                // Local files are read through the native side
                res = mPlayer.StartPlay(source, new EncodeFileProvider.EncodeFileCallback() {
                    @Override
                    public long getSize(File file) throws IOException {
                        // The File argument is not used; the size comes from the native side.
                        return CCLive.NativeOnGetSize();
                    }

                    @Override
                    public int read(long offset, byte[] buffer, int offsetInBuffer, int size) {
                        return CCLive.NativeOnRead(offset, buffer, offsetInBuffer, size);
                    }

                    @Override
                    public void close() throws IOException {
                        CCLive.NativeOnClose();
                    }
                });
            }
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : " + res);
            return 1;
        }
        catch (Exception e) {
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            return 0;
        }

    }

    /**
     * Returns true only when a redraw request was pending and the texture was updated.
     */
    public boolean UpdateFrame() {
        if (mPlayer != null && updated == true) {
            updated = false;
            mPlayer.updateTextureContent();
            return true;
        }
        return false;
    }

    public void MuteLive(int mute) {
        if (mPlayer != null) {
            mPlayer.setMuted(mute);
        }
    }

    public void SetLoopCount(int loop) {
        mLoopCount = loop;

        if (mPlayer != null) {
            // Applies to the running player at once and is also kept for the next local video
            // start.
            mPlayer.setLoopLocalFileNumber(loop);
        }
    }

    public boolean OpenCCApp(String msg) {
        if (mPlayer != null) {
            // A return code of 0 from the player counts as success.
            return (mPlayer.OpenCCApp(mActivity, msg) == 0);
        }
        return false;
    }

    public void SetLogEnable(boolean enable) {
        if (mPlayer != null) {
            mPlayer.setLogEnabled(enable);
        }
    }

    public int GetVideoHeight() {
        if (mPlayer != null) {
            return mPlayer.getVideoHeight();
        }
        return 0;
    }

    public double GetCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public double GetDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return 0;
    }
    public int GetVideoWidth() {
        if (mPlayer != null) {
            return mPlayer.getVideoWidth();
        }
        return 0;
    }

    /**
     * Four listeners are detached before stopping, so their events are not forwarded during
     * teardown; the others stay attached until release.
     */
    public void StopLive() {
        if (mPlayer != null) {
            mPlayer.setOnReUpdateTextureListener(null);
            mPlayer.setOnGetVbrListListener(null);
            mPlayer.setNotifyIsFreeStreamListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            // Reset so onResume can start a new player without a pause left over from this one.
            mIsPause = false;
            Log.e("Messiah CCLive", "StopLive");
        }
    }

    public void Pause(int pause) {
        if (mPlayer == null) {
            return;
        }
        // 0 resumes and any other value pauses; the choice is recorded so app lifecycle callbacks
        // respect it.
        if (pause == 0) {
            mPlayer.start();
            mIsPause = false;
        }
        else {
            mPlayer.pause();
            mIsPause = true;
        }
    }

    public void Seek(float pos) {
        if (mPlayer == null) {
            return;
        }
        // The position is a fraction of the duration: pos 0.5 with a duration of 60000 seeks to
        // 30000.
        double duration = (double) mPlayer.getDuration() * pos;
        mPlayer.seekTo((long)duration);

    }

    public void SetVolume(float left) {
        if (mPlayer == null) {
            return;
        }
        // The one value is applied to both channels.
        mPlayer.setVolume(left, left);
    }

    public void SetAvCodecOption(String key, String value) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setAvCodecOption(key, value);
    }

    public void SetFrameDrop(int frame) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setFrameDrop(frame);
    }

    public int ControlLiveMsg(String messageType, int index) {
        // This and the three methods below go straight to the message and live-data SDKs and do
        // not need a player.
        return CCMsgSdk.shareInstance().control(messageType, index);
    }

    public Object[] FetchMessage() {
        return CCMsgSdk.shareInstance().fetchMessage().toArray();
    }

    public int ControlLiveData(String data) {
        return CCLiveDataSdk.control(data);
    }

    public String GetLiveData() {
        return CCLiveDataSdk.getData();
    }

    //Game callback
    public void onPause() {

        if (mPlayer == null) {
            return;
        }
        // A player the game paused on purpose is left paused; otherwise it is paused with the app.
        if (mIsPause == false) {
            mPlayer.pause();
        }
    }

    public void onResume() {
        if (mPlayer == null) {
            return;
        }
        // Restarts only players that Pause did not stop, so a game-paused video stays paused on
        // return.
        if (mIsPause == false) {
            mPlayer.start();
        }
    }
}
