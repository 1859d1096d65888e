package tv.danmaku.cc.media.player;

import android.os.Bundle;

/**
 * The stream's metadata as the native player reports it (a Bundle of named values).
 */
public class IjkMediaMeta {
    public Bundle mMediaMeta;

    public static IjkMediaMeta parse(Bundle mediaMeta) {
        if (mediaMeta == null) {
            return null;
        }

        IjkMediaMeta meta = new IjkMediaMeta();
        meta.mMediaMeta = mediaMeta;
        return meta;
    }
}
