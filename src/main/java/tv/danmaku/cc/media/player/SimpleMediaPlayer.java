/*
 * Subclasses call the protected notify methods when an event arrives; each forwards to its
 * listener only when one is set, so an event with no listener is dropped. The setters are final,
 * so a subclass can't intercept registration and every event goes through these fields. Video
 * size, timed text, capture and file-save events have no listener at all and are only logged.
 */
package tv.danmaku.cc.media.player;

import tv.danmaku.cc.media.player.log.CCLog;

/**
 * Base of the players: keeps the listeners and hands each event to its listener.
 */
public abstract class SimpleMediaPlayer implements IMediaPlayer {
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * Passing null removes the listener; later prepared events are then dropped.
     */
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** Turns the player's debug log on or off. */
    public void setLogEnabled(boolean enable) {
        // The null path makes ConfigHelper keep the log folder and prefix and change only the
        // switch, which is static, so it turns CCLog's debug, info and trace lines on or off for
        // every player at once.
        ConfigHelper.setLogConfig(enable, null, null);
    }

    /**
     * After this every notify method is a no-op until new listeners are set; notifyOnError and
     * notifyOnInfo then return false.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    /** True when a listener handled the error. */
    protected final boolean notifyOnError(int what, int extra) {
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    /**
     * Same rule as notifyOnError: false with no listener, else the listener's answer.
     */
    protected final boolean notifyOnInfo(int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }

    // No listener is taken for these events: they are only logged.
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        // Goes through CCLog.d, so these lines appear only while the player log is on.
        CCLog.d("SimpleMediaPlayer", "video size " + width + "x" + height + " sar " + sarNum + "/" + sarDen);
    }

    protected final void notifyOnTimedText(String text) {
        CCLog.d("SimpleMediaPlayer", "timed text " + text);
    }

    protected final void notifyOnCaptureComplete(int width, int height, int[] pixels) {
        CCLog.d("SimpleMediaPlayer", "capture " + width + "x" + height);
    }

    protected final void notifyOnFileSave(int result) {
        CCLog.d("SimpleMediaPlayer", "file save " + result);
    }
}
