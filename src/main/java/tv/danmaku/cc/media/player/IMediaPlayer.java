/*
 * The players implement this interface; SimpleMediaPlayer is their shared base and keeps six of
 * the listeners declared at the bottom (prepared, completion, buffering, seek complete, error,
 * info), each with a setter, and resetListeners clears them. The remaining listener types (texture
 * update, raw decode, bit-rate list, free stream, statistics) get no setter in this interface.
 * Queries such as getMediaInfo and getStatInfo give the decoders and metadata (MediaInfo) and the
 * stream's origin (StatInfo). Transport calls declare IllegalStateException for a player that is
 * in the wrong state for them.
 */
package tv.danmaku.cc.media.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A media player as its users see it: transport, queries and the listeners it reports to.
 */
public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Numerator of the pair that notifyOnVideoSizeChanged logs as "sar num/den"; getVideoSarDen
     * gives the denominator.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    /**
     * No state values are declared here; setCurrentState lets a caller overwrite whatever the
     * player holds.
     */
    int getCurrentState();

    void setCurrentState(int state);

    void setAudioStreamType(int streamtype);

    /**
     * Returns before the player is ready; an implementation reports readiness through
     * notifyOnPrepared to the OnPreparedListener.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void resumeVideoDisplay() throws IllegalStateException;

    void pauseVideoDisplay() throws IllegalStateException;

    void release();

    void reset();

    /**
     * The target is in milliseconds; the end of the seek is reported through
     * OnSeekCompleteListener.
     */
    void seekTo(long msec) throws IllegalStateException;

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    void setWakeMode(Context context, int wakeMode);

    MediaInfo getMediaInfo();

    /**
     * setDisplay and setSurface are two ways to give the player its video output.
     */
    void setDisplay(SurfaceHolder sh);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    String getDataSource();

    /**
     * An out parameter: the caller passes a StatInfo and the player fills its server address and
     * stream id.
     */
    void getStatInfo(StatInfo statInfo) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void resetListeners();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * notifyOnError gives false when no listener is set, so an unset listener counts as
         * unhandled.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /** A new frame waits in the player's texture. */
    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    /** A decoded frame as raw planes (raw-data decoding). */
    interface OnRawDecodeListener {
        /**
         * Each plane comes with its own stride, which can be larger than the plane's pixel width.
         */
        void onRawImageAvailable(ByteBuffer y, int yStride, ByteBuffer u, int uStride, ByteBuffer v, int vStride,
                int width, int height, int pixFormat, int picDesc);
    }

    /** The bit-rate names a live stream offers, and the selected one. */
    interface onGetVbrListListener {
        /**
         * The selected bit rate is passed next to the full list.
         */
        void setVbrList(List<String> vbrList, String vbr);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isFree);
    }

    /** A statistics report, as the URL that carries it. */
    interface onReportStatics {
        void reportHttpStatics(String url);
    }
}
