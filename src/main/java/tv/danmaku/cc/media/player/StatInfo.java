package tv.danmaku.cc.media.player;

/**
 * Where the current stream comes from, filled by the native player.
 */
public class StatInfo {
    public String mServerIp;
    public String mStreamId;
}
