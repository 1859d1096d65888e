/*
 * Turns share requests into ShareInfo objects, hands them to SdkMgr on the activity's UI thread,
 * and reports outcomes to Efunction. Callers pass an app_type constant. getSharePlatform turns it
 * into an SDK channel id, and hasSharePlatformInstalled checks that the target exists; if either
 * check fails, false is reported at once. share reads its fields from a JSON string, while
 * shareToFriend takes them as arguments, and both shrink local images for some platforms. An
 * object must first be constructed, which registers the class with native code, and then
 * initialized, so that SdkMgr calls back onShareFinished and getInstance stops returning null.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.xyq.Efunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener {
    private final String TAG = "Messiah Social";

    /**
     * Values callers pass as app_type; getSharePlatform maps each to an SDK channel id, but not
     * every value here has a mapping.
     */
    public static final int SOCIAL_YIXIN = 1;       // 易信
    public static final int SOCIAL_SINA_WEIBO = 2;  // 新浪微博
    public static final int SOCIAL_WEIXIN = 3;      // 微信
    public static final int SOCIAL_FACEBOOK = 4;    // 脸书
    public static final int SOCIAL_TWITTER = 5;     // 推特
    public static final int SOCIAL_FACEBOOK_MESSENGER = 6; // 脸书Messenger
    public static final int SOCIAL_QQ = 7;  // QQ / QQ空间
    public static final int SOCIAL_LINE = 8;  // Line
    public static final int SOCIAL_WHATSAPP = 9;    // WhatsApp
    public static final int SOCIAL_LINE_GAME = 10;  // LINE Game
    public static final int SOCIAL_TIKTOK = 11; // TikTok
    public static final int SOCIAL_DOUYIN = 12; // 抖音
    public static final int SOCIAL_GODLIKE = 13;
    public static final int SOCIAL_XIAOHONGSHU = 14; // 小红书
    public static final int SOCIAL_BILIBILI = 15; // 哔哩哔哩

    /**
     * Channel id returned for SOCIAL_LINE_GAME; the other channel ids are written inline in
     * getSharePlatform.
     */
    private static final int NT_SHARE_TYPE_LINE_GAME = 300;     // LINE Game

    /**
     * Activity used both to post ntShare calls to its UI thread and to reach the package manager
     * for install checks.
     */
    private Activity m_context;
    /**
     * Guards initialize so the listener registration and the publishing of instance happen once
     * per object.
     */
    private boolean m_is_init ;
    /**
     * Set only by initialize, so it stays null after construction until that call; initializing a
     * second object replaces it.
     */
    public static Social instance;
    /**
     * Longest side, in pixels, of the thumbnail made by getThumbBitmap.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Longest side, in pixels, that checkShareBitmap lets a shared bitmap keep.
     */
    private static final int MAX_SHARE_SIZE = 1280;

    static {
        // Loaded when the class is first used, before any native method below can be called; a
        // missing library fails class initialization.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    /**
     * Called from the constructor, so every new Social registers with the native side before it is
     * used.
     */
    public static native void NativeRegisterClass();

    public static native void NativeOnShareEnd(int app_type, int ret, String str);

    /**
     * Only logs when instance is null and still returns it, so callers get null until some
     * object's initialize has run.
     */
    public static Social getInstance() {
        Log.d("Social", "getSocial");
        if (instance == null) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * Does not touch SdkMgr; initialize must follow before share results can arrive.
     */
    public Social(Activity context) {
        m_is_init = false;
        m_context = context;
        NativeRegisterClass();
    }

    /**
     * Only SOCIAL_FACEBOOK goes on; any other app_type returns silently with no result reported.
     * The request is a ShareInfo of type TYPE_GET_RTMP on channel 108, with cycle fixed to false.
     */
    public void fetchToken(final int app_type) {
        switch (app_type) {
            case SOCIAL_FACEBOOK:
                break;
            default:
                return;
        }

        int social = getSharePlatform(app_type, false);
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(social);
        shareInfo.setType("TYPE_GET_RTMP");

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Registers this object as SdkMgr's share listener so onShareFinished receives results, then
     * publishes it as instance; repeat calls on the same object do nothing.
     */
    public void initialize() {
        if (!m_is_init) {
            SdkMgr.getInst().setShareListener(this, 1);
            m_is_init = true;
            instance = this;
        }
    }

    /**
     * Scales so the longer side becomes THUMB_SIZE while keeping the aspect ratio; for example
     * 300x600 gives ratio 150/600 = 0.25 and a 75x150 copy. Null, and images with both sides at
     * most 150, come back as the same object.
     */
    private Bitmap getThumbBitmap(Bitmap origin) {
        if (origin == null) {
            Log.d(TAG, "thumb empty");
            return origin;
        }
        int w = origin.getWidth();
        int h = origin.getHeight();

        float ratioW = ((float)THUMB_SIZE) / Math.max(w, h);

        if (ratioW < 1) {
            int h_new = (int)(ratioW * h);
            int w_new = (int)(ratioW * w);

            return Bitmap.createScaledBitmap(origin, w_new, h_new, true);
        }

        return origin;
    }

    /**
     * Caps the longer side at MAX_SHARE_SIZE; for example 2560x1600 gives ratio 0.5 and a 1280x800
     * bitmap. When it scales, the source is recycled and must not be used afterwards; otherwise
     * the source itself is returned.
     */
    private Bitmap checkShareBitmap(Bitmap origin) {
        if (origin == null) {
            return origin;
        }
        int w = origin.getWidth();
        int h = origin.getHeight();

        float ratioW = ((float)MAX_SHARE_SIZE) / Math.max(w, h);

        if (ratioW < 1) {
            int h_new = (int)(ratioW * h);
            int w_new = (int)(ratioW * w);

            Bitmap resize = Bitmap.createScaledBitmap(origin, w_new, h_new, false);
            origin.recycle();

            return resize;
        }

        return origin;
    }

    /**
     * Same as the ten-argument form with an empty ext_json, which leaves the extra JSON unset.
     */
    public void shareToFriend(final int app_type, final String title, final String message, final String image_path, final String image_url, final String link, final String video_url, final boolean cycle, final String share_type){
        shareToFriend(app_type, title, message, image_path, image_url, link, video_url, cycle, share_type, "");
    }

    /**
     * Unsupported or uninstalled targets report false to Efunction at once; otherwise the outcome
     * arrives later through onShareFinished. share_type is passed through unchanged, unlike share,
     * which picks the type itself.
     */
    public void shareToFriend(final int app_type, final String title, final String message, final String image_path, final String image_url, final String link, final String video_url, final boolean cycle, final String share_type, final String ext_json){
        int social = this.getSharePlatform(app_type, cycle);
        if (social == 0) {
            Log.d(TAG, "shareToFriend: unsupported platform app_type=" + app_type);
            Efunction.getInstance().dispatchShareResult(false);
            return;
        }

        if (!hasSharePlatformInstalled(app_type)) {
            Log.d(TAG, "shareToFriend: platform not installed app_type=" + app_type);
            Efunction.getInstance().dispatchShareResult(false);
            return;
        }

        Log.d(TAG, "app_type:" + String.valueOf(app_type));
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "message:" + message);
        Log.d(TAG, "image_path:" + image_path);
        Log.d(TAG, "image_url:" + image_url);
        Log.d(TAG, "link:" + link);
        Log.d(TAG, "video_url:" + video_url);
        Log.d(TAG, "cycle:" + String.valueOf(cycle));
        Log.d(TAG, "share_type:" + share_type);

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(social);

        // A null string and an empty string both count as absent.
        boolean need_image_path = (image_path != null && !image_path.equals(""));
        boolean need_image_url = (image_url != null && !image_url.equals(""));
        boolean need_link = (link != null && !link.equals(""));
        boolean need_video = (video_url != null && !video_url.equals(""));

        shareInfo.setTitle(title);
        shareInfo.setText(message);
        shareInfo.setDesc(message);
        shareInfo.setType(share_type);
        if (need_video) {
            shareInfo.setVideoUrl(video_url);
        }

        if (need_image_path) {
            Log.d(TAG, "deal with image path----");

            // BitmapFactory.decodeFile returns null for a missing or undecodable file, and both
            // helpers then pass null on.
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN
                    || app_type == SOCIAL_SINA_WEIBO) {
                Bitmap share_bitmap = BitmapFactory.decodeFile(image_path);
                // The thumbnail must be made before checkShareBitmap, which may recycle
                // share_bitmap. When neither side exceeds 150, no helper scales, so thumb,
                // check_bitmap and share_bitmap are one object and nothing is recycled.
                Bitmap thumb = getThumbBitmap(share_bitmap);
                Bitmap check_bitmap = checkShareBitmap(share_bitmap);
                shareInfo.setShareBitmap(check_bitmap);
                shareInfo.setShareThumb(thumb);
            } else {
                shareInfo.setImage(image_path);
            }
        }

        // For platforms outside the bitmap group, this URL replaces the path set by setImage
        // above.
        if (need_image_url) {
            Log.d(TAG, "deal with image url----");
            shareInfo.setImage(image_url);
        }
        if (need_link) {
            shareInfo.setLink(link);
        }
        // 有ext_json的写入，没有不写入
        if (ext_json != null && !ext_json.isEmpty()) {
            shareInfo.setExtJson(ext_json);
        }
        // ShareInfo is built on the calling thread and only the ntShare call is posted, so this
        // method returns before the share starts.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * SOCIAL_LINE_GAME and SOCIAL_TIKTOK go to their own builders, which skip the channel-id and
     * install checks done below.
     */
    public void share(int app_type, String info) {
        if (app_type == SOCIAL_LINE_GAME) {
            shareToLineGame(app_type, info);
            return;
        } else if (app_type == SOCIAL_TIKTOK) {
            shareToTiktok(app_type, info);
            return;
        }
        Map<String, String> info_map = new HashMap<String, String>();
        // If parsing or reading a value throws, the map keeps only the entries put before the
        // exception, and every missing field below becomes the empty string.
        try {
            JSONObject jo= new JSONObject(info);
            for (Iterator<String> iter = jo.keys();iter.hasNext();) {
                String key = iter.next();
                String value = jo.getString(key);
                info_map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String title = info_map.containsKey("title") ? info_map.get("title") : "";
        String message = info_map.containsKey("message") ? info_map.get("message") : "";
        String image_path = info_map.containsKey("imgpath") ? info_map.get("imgpath") : "";
        String image_url = info_map.containsKey("imgurl") ? info_map.get("imgurl") : "";
        String link = info_map.containsKey("link") ? info_map.get("link") : "";
        String video_path = info_map.containsKey("videopath") ? info_map.get("videopath") : "";
        // Only a case-insensitive "true" sets cycle; a missing key parses "" as false. cycle
        // chooses between two channel ids for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ.
        boolean cycle = Boolean.parseBoolean(info_map.containsKey("cycle")? info_map.get("cycle"):"");
        int social = this.getSharePlatform(app_type, cycle);
        if (social == 0) {
            Log.d(TAG, "share: unsupported platform app_type=" + app_type);
            Efunction.getInstance().dispatchShareResult(false);
            return;
        }

        if (!hasSharePlatformInstalled(app_type)) {
            Log.d(TAG, "share: platform not installed app_type=" + app_type);
            Efunction.getInstance().dispatchShareResult(false);
            return;
        }

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(social);

        boolean need_image_path = (image_path != null && !image_path.equals(""));
        boolean need_image_url = (image_url != null && !image_url.equals(""));
        boolean need_link = (link != null && !link.equals(""));
        boolean need_video = (video_path != null && !video_path.equals(""));
        // True only when no image path, image URL, link or video is given; it is checked last, so
        // TYPE_TEXT_ONLY is never overridden.
        boolean share_unknow = !(need_image_path || need_image_url || need_link || need_video);

        shareInfo.setTitle(title);
        shareInfo.setText(message);
        shareInfo.setDesc(message);

        if (app_type == SOCIAL_FACEBOOK) {
            shareInfo.setShowShareDialog(true);
        }

        if (need_image_path) {
            Log.d(TAG, "deal with image path----");
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN
                    || app_type == SOCIAL_SINA_WEIBO) {
                Bitmap share_bitmap = BitmapFactory.decodeFile(image_path);
                Bitmap thumb = getThumbBitmap(share_bitmap);
                Bitmap check_bitmap = checkShareBitmap(share_bitmap);
                // With a URL or link present, the full bitmap is dropped and only the thumbnail
                // travels with the share.
                if (!need_image_url && !need_link) {
                    shareInfo.setShareBitmap(check_bitmap);
                }
                shareInfo.setShareThumb(thumb);
            } else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                Bitmap share_bitmap = BitmapFactory.decodeFile(image_path);
                Bitmap check_bitmap = checkShareBitmap(share_bitmap);

                // For the two SOCIAL_FACEBOOK targets, a URL or link turns the share into
                // TYPE_LINK below, so the local image is attached only when neither is given.
                if (!need_image_url && !need_link) {
                    shareInfo.setShareBitmap(check_bitmap);
                    shareInfo.setType("TYPE_IMAGE"); // 分享本地图片
                    //默认还是传入本地图路径
                    shareInfo.setImage(image_path);
                }
            } else {
                // Other platforms receive the file path rather than a decoded bitmap, typed as
                // TYPE_IMAGE unless a later step overrides it.
                shareInfo.setImage(image_path);
                shareInfo.setType("TYPE_IMAGE");
            }
        }

        // Types are set in order and later ones win: an image URL or link gives TYPE_LINK for the
        // two SOCIAL_FACEBOOK targets, then a video forces TYPE_VIDEO. For example imgpath plus
        // videopath for SOCIAL_QQ first gets TYPE_IMAGE and ends as TYPE_VIDEO.
        if (need_image_url) {
            Log.d(TAG, "deal with image url");
            shareInfo.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK"); //分享link
            }
        }
        if (need_link) {
            shareInfo.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK"); //分享link
            }
        }
        if (need_video) {
            shareInfo.setVideoUrl(video_path);
            shareInfo.setType("TYPE_VIDEO");
        }
        if (share_unknow) {
            shareInfo.setType("TYPE_TEXT_ONLY");
        }

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Builds a template message for a single recipient. templateId, userId and the text, subtext
     * and link-text key/value pairs are required; a missing one logs and returns with no result
     * reported to Efunction. The alt-text pair is optional.
     */
    private void shareToLineGame(int app_type, String info) {
        if (app_type != SOCIAL_LINE_GAME)
            return;

        Map<String, String> info_map = new HashMap<String, String>();
        try {
            JSONObject jo = new JSONObject(info);
            for (Iterator<String> iter = jo.keys(); iter.hasNext();) {
                String key = iter.next();
                String value = jo.getString(key);
                info_map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // LineGame
        final ShareInfo lineGameShareInfo = new ShareInfo();
        int social = this.getSharePlatform(app_type, false);
        lineGameShareInfo.setShareChannel(social);

        if (!info_map.containsKey("templateId")) {
            Log.d(TAG, "templateId not found");
            return;
        }
        lineGameShareInfo.setTemplateId(info_map.get("templateId"));

        List<String> userList = new ArrayList<String>();
        if (!info_map.containsKey("userId")) {
            Log.d(TAG, "userId not found");
            return;
        }
        userList.add(info_map.get("userId"));

        // The title is a one-pair JSON object built from the quoted key and value: "k" and "v"
        // give {"k":"v"}.
        if (!(info_map.containsKey("textMsgKey") && info_map.containsKey("textMsgVal"))) {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }
        // title 为 json格式
        String title = String.format("{%s:%s}", JSONObject.quote(info_map.get("textMsgKey")), JSONObject.quote(info_map.get("textMsgVal")));
        // Each message map holds one entry, keyed by the caller's key string.
        Map<String, String> subTextMsgMap = new HashMap<String, String>();
        if (!(info_map.containsKey("subTextMsgKey") && info_map.containsKey("subTextMsgVal"))) {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        }
        subTextMsgMap.put(info_map.get("subTextMsgKey"), info_map.get("subTextMsgVal"));

        Map<String, String> altTextMsgMap = new HashMap<String, String>();
        if (info_map.containsKey("altTextMsgKey") && info_map.containsKey("altTextMsgVal")) {
            altTextMsgMap.put(info_map.get("altTextMsgKey"), info_map.get("altTextMsgVal"));
        }

        Map<String, String> linkTextMsgMap = new HashMap<String, String>();
        if (!(info_map.containsKey("linkTextMsgKey") && info_map.containsKey("linkTextMsgVal"))) {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }
        linkTextMsgMap.put(info_map.get("linkTextMsgKey"), info_map.get("linkTextMsgVal"));

        lineGameShareInfo.setToUserList(userList);
        lineGameShareInfo.setTitle(title);
        lineGameShareInfo.setTextMsg(subTextMsgMap);
        // The alt-text map is set only when both of its keys were present; otherwise the field is
        // left untouched.
        if (!altTextMsgMap.isEmpty()) {
            lineGameShareInfo.setAltTextMsg(altTextMsgMap);
        }
        lineGameShareInfo.setLinkTextMsg(linkTextMsgMap);

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(lineGameShareInfo);
            }
        });
    }

    /**
     * Sends a single video URL as TYPE_VIDEO on channel 305; without a videoUrl key it logs and
     * returns, reporting no result.
     */
    private void shareToTiktok(int app_type, String info) {
        if (app_type != SOCIAL_TIKTOK)
            return;

        Map<String, String> info_map = new HashMap<String, String>();
        try {
            JSONObject jo = new JSONObject(info);
            for (Iterator<String> iter = jo.keys(); iter.hasNext();) {
                String key = iter.next();
                String value = jo.getString(key);
                info_map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ShareInfo tiktokShareInfo = new ShareInfo();
        int social = this.getSharePlatform(app_type, false);
        tiktokShareInfo.setShareChannel(social);
        tiktokShareInfo.setType("TYPE_VIDEO");

        if (!info_map.containsKey("videoUrl")) {
            Log.d(TAG, "videoUrl not found");
            return;
        }
        tiktokShareInfo.setVideoUrl(info_map.get("videoUrl"));

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(tiktokShareInfo);
            }
        });
    }

    /**
     * Called by SdkMgr once initialize has registered this listener; the flag goes to Efunction,
     * the same place the early-failure paths report to.
     */
    @Override
    public void onShareFinished(boolean ret) {
        Log.d(TAG, "on share finished result=" + ret);
        Efunction.getInstance().dispatchShareResult(ret);
    }

    /**
     * getPackageInfo throws when the package is absent; the exception is caught, so that case
     * yields false, as does any other failure.
     */
    boolean hasPackageInstalled(String str) {
        boolean ret = false;
        try {
            PackageInfo pi = m_context.getPackageManager().getPackageInfo(str, 0);
            if (pi != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Some targets are checked through SdkMgr by platform name, others by looking up an app
     * package. Unlisted types such as SOCIAL_WHATSAPP return true, but getSharePlatform gives them
     * 0, so share still stops them.
     */
    public boolean hasSharePlatformInstalled(int app_type) {
        if (app_type == SOCIAL_YIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Yixin");
        } else if (app_type == SOCIAL_SINA_WEIBO) {
            return SdkMgr.getInst().ntHasPlatform("Weibo");
        } else if (app_type == SOCIAL_WEIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Weixin");
        } else if (app_type == SOCIAL_FACEBOOK) {
            return hasPackageInstalled("com.facebook.katana");
        } else if (app_type == SOCIAL_TWITTER) {
            return hasPackageInstalled("com.twitter.android");
        } else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            return hasPackageInstalled("com.facebook.orca");
        } else if (app_type == SOCIAL_QQ) {
            return SdkMgr.getInst().ntHasPlatform("QQ");
        } else if (app_type == SOCIAL_LINE || app_type == SOCIAL_LINE_GAME) {
            return hasPackageInstalled("jp.naver.line.android");
        } else if (app_type == SOCIAL_TIKTOK) {
            return SdkMgr.getInst().ntHasPlatform("TikTok");
        } else if (app_type == SOCIAL_DOUYIN) {
            return SdkMgr.getInst().ntHasPlatform("douyinshare");
        } else if (app_type == SOCIAL_GODLIKE) {
            return SdkMgr.getInst().ntHasPlatform("Godlike");
        } else if (app_type == SOCIAL_XIAOHONGSHU) {
            return SdkMgr.getInst().ntHasPlatform("xhsshare");
        } else if (app_type == SOCIAL_BILIBILI) {
            return SdkMgr.getInst().ntHasPlatform("bilibili");
        } else {
            return true;
        }
    }

    // Maps the game's app_type to the SDK share channel id; 0 means unsupported
    public int getSharePlatform(int app_type, boolean cycle) {
        // cycle matters only for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ; for example
        // SOCIAL_WEIXIN gives 102 with cycle and 101 without. SOCIAL_LINE and SOCIAL_WHATSAPP have
        // no branch and fall to 0.
        if (app_type == SOCIAL_YIXIN) {
            if (cycle) {
                return 104;
            } else {
                return 103;
            }
        } else if (app_type == SOCIAL_SINA_WEIBO) {
            return 100;
        } else if (app_type == SOCIAL_WEIXIN) {
            if (cycle) {
                return 102;
            } else {
                return 101;
            }
        } else if (app_type == SOCIAL_FACEBOOK) {
            return 108;
        } else if (app_type == SOCIAL_TWITTER) {
            return 111;
        } else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            return 115;
        } else if (app_type == SOCIAL_QQ) {
            if (cycle) {
                return 106;
            } else {
                return 105;
            }
        } else if (app_type == SOCIAL_LINE_GAME) {
            return Social.NT_SHARE_TYPE_LINE_GAME;
        } else if (app_type == SOCIAL_DOUYIN) {
            return 302;
        } else if (app_type == SOCIAL_TIKTOK) {
            return 305;
        } else if (app_type == SOCIAL_GODLIKE) {
            return 124;
        } else if (app_type == SOCIAL_XIAOHONGSHU) {
            return 313;
        } else if (app_type == SOCIAL_BILIBILI) {
            return 309;
        } else {
            // unsupported
            return 0;
        }
    }
}
