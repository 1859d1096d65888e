// Stand-in for the engine's background-music player (cocos2d-x glue): one MediaPlayer.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class Cocos2dxMusic {
    private static final String TAG = "Cocos2dxMusic";
    private final Context mContext;
    private MediaPlayer mPlayer = null;
    private float mVolume = 0.5f;

    public Cocos2dxMusic(Context context) {
        mContext = context;
    }

    public void playBackgroundMusic(String path, boolean loop) {
        stopBackgroundMusic();
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.setLooping(loop);
            player.setVolume(mVolume, mVolume);
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "playBackgroundMusic: " + path, e);
        }
    }

    public void stopBackgroundMusic() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public void setBackgroundVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }
}
