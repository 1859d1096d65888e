package tv.danmaku.cc.media.player;

/**
 * What a live stream was resolved to and who watches it; the player hands it to the native side.
 */
public class PlayerConfig {
    public int anchorCCid;
    public int roomId;
    public int subId;
    public int templateType;
    public int gametype;
    public long uid;
    public String cdn;
    public String src;
    public String urs;
    public String sid;
    public String strLogExtraInfo;
    public String version;
    public String videoUrl;
    public String unisdkDeviceId;
    public String client_no;
}
