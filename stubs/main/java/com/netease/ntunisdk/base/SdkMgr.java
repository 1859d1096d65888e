// Stand-in for the SDK host: it keeps the properties, loads this app's channel plug-ins by class
// name and hands them the game's calls. It is itself the main channel, one with no sign-in and no
// store: nobody is logged in (until the SESSION property is set) and no order gets paid.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMgr extends SdkBase {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String CHANNEL = "unisdk_host";
    private static final String VERSION = "1.0.0";

    // The plug-ins this app ships; one that is missing or fails to load is left out.
    private static final String[] PLUGINS = {
            "com.netease.ntunisdk.SdkH5Payment",
            "com.netease.ntunisdk.SdkNgplugin"};

    private static final String PROP_SESSION = "SESSION";
    private static final String PROP_UID = "UID";
    private static final int THREAD_MAIN = 1;
    // The share platforms the game names and their apps' packages; the share channels of each.
    private static final Map<String, String> SHARE_APPS = Map.of("Weixin", "com.tencent.mm",
            "QQ", "com.tencent.mobileqq", "Weibo", "com.sina.weibo", "Yixin", "im.yixin",
            "TikTok", "com.zhiliaoapp.musically", "douyinshare", "com.ss.android.ugc.aweme",
            "xhsshare", "com.xingin.xhs", "bilibili", "tv.danmaku.bili");
    private static final Map<Integer, String> SHARE_CHANNELS = Map.of(100, "Weibo", 101, "Weixin",
            102, "Weixin", 103, "Yixin", 104, "Yixin", 105, "QQ", 106, "QQ", 302, "douyinshare",
            305, "TikTok", 309, "bilibili");

    private static SdkMgr inst;

    final Map<String, String> propTable = new ConcurrentHashMap<>();
    private final List<SdkBase> plugins = new CopyOnWriteArrayList<>();
    private OnShareListener shareListener;
    private int shareListenerThread;

    private SdkMgr(Context ctx) {
        super(ctx);
    }

    // The host belongs to the running application: a new application gets a new host.
    public static synchronized SdkMgr getInst() {
        Application app = ActivityThread.currentApplication();
        if (inst == null || (app != null && inst.myCtx != app)) {
            inst = new SdkMgr(app);
            inst.loadPlugins();
        }
        return inst;
    }

    public static String getBaseVersion() {
        return VERSION;
    }

    private void loadPlugins() {
        for (final String name : PLUGINS) {
            try {
                SdkBase plugin = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(myCtx);
                plugin.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        UniSdkUtils.d(TAG, "plug-in " + name + " init: " + code);
                    }
                });
                plugins.add(plugin);
            } catch (Throwable t) {
                UniSdkUtils.i(TAG, "plug-in " + name + " not loaded: " + t);
            }
        }
    }

    private SdkBase findChannel(String channel) {
        if (CHANNEL.equals(channel)) {
            return this;
        }
        for (SdkBase plugin : plugins) {
            if (plugin.getChannel() != null && plugin.getChannel().equals(channel)) {
                return plugin;
            }
        }
        return null;
    }

    // --- main channel: no sign-in, no store ---

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login: no sign-in service here, still logged out");
    }

    @Override
    public void logout() {
        setPropStr(PROP_SESSION, null);
        setPropStr(PROP_UID, null);
    }

    @Override
    public void openManager() {
        UniSdkUtils.i(TAG, "openManager: no account center here");
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo");
    }

    // The order goes to a second channel's cashier (checkOrderWithCallback, found by name as the
    // plug-ins are); the game sets no order listener, so its answer ends in the log. A rollback
    // falls back to this channel's own pay: there is none, and the order stays unpaid.
    @Override
    public void checkOrder(final OrderInfo order) {
        for (SdkBase plugin : plugins) {
            for (Method method : plugin.getClass().getMethods()) {
                if (plugin.hasFeature("INNER_MODE_SECOND_CHANNEL") && method.getName().equals("checkOrderWithCallback")) {
                    Class<?> type = method.getParameterTypes()[1];
                    try {
                        method.invoke(plugin, order, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method m, Object[] args) {
                                        if (m.getName().equals("onCheckOrderFinish")) {
                                            UniSdkUtils.i(TAG, "onCheckOrderFinish: " + args[0] + " " + args[1] + " " + order);
                                        } else if (m.getName().equals("onRollback")) {
                                            UniSdkUtils.i(TAG, "onRollback: no store here, the order stays unpaid: " + order);
                                        }
                                        return null;
                                    }
                                }));
                    } catch (ReflectiveOperationException e) {
                        UniSdkUtils.e(TAG, "checkOrder: " + plugin.getChannel() + " failed: " + e);
                    }
                    return;
                }
            }
        }
        UniSdkUtils.i(TAG, "checkOrder: no store here, the order stays unpaid: " + order);
    }

    @Override
    public String getLoginSession() {
        return getPropStr(PROP_SESSION);
    }

    @Override
    public String getLoginUid() {
        return getPropStr(PROP_UID);
    }

    // --- the game's calls ---

    public void ntLogin() {
        login();
    }

    public void ntLogout() {
        logout();
        for (SdkBase plugin : plugins) {
            plugin.logout();
        }
    }

    public void ntSwitchAccount() {
        ntLogout();
        ntLogin();
    }

    public void ntOpenManager() {
        openManager();
    }

    public void ntShowCompactView(boolean show) {
        UniSdkUtils.i(TAG, "ntShowCompactView(" + show + "): no compact view here");
    }

    public void ntPresentQRCodeScanner(String extra, int type) {
        UniSdkUtils.i(TAG, "ntPresentQRCodeScanner(" + extra + ", " + type + "): no scanner here");
    }

    public boolean hasLogin() {
        return !TextUtils.isEmpty(getLoginSession());
    }

    public String getUserInfo(String key) {
        return hasLogin() ? getPropStr(key, "") : "";
    }

    public void ntGameLoginSuccess() {
        gameLoginSuccess();
        for (SdkBase plugin : plugins) {
            plugin.gameLoginSuccess();
        }
    }

    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
        for (SdkBase plugin : plugins) {
            plugin.upLoadUserInfo();
        }
    }

    // The order goes to the channel that pays for its product.
    public void ntCheckOrder(OrderInfo order) {
        if (order == null) {
            UniSdkUtils.e(TAG, "ntCheckOrder: no order");
            return;
        }
        findChannel(getPayChannelByPid(order.getProductId())).checkOrder(order);
    }

    // The first plug-in that pays, else the main channel.
    public String getPayChannelByPid(String pid) {
        for (SdkBase plugin : plugins) {
            if (!plugin.hasFeature("INNER_MODE_NO_PAY")) {
                return plugin.getChannel();
            }
        }
        return CHANNEL;
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", CHANNEL);
    }

    public String getPlatform() {
        return "android";
    }

    public String getSDKVersion(String channel) {
        SdkBase sdk = findChannel(channel);
        return sdk == null ? "" : sdk.getSDKVersion();
    }

    // Each channel reads the call and acts on the methodIds it serves.
    @Override
    public void ntExtendFunc(String json) {
        UniSdkUtils.d(TAG, "ntExtendFunc: " + json);
        extendFunc(json);
        for (SdkBase plugin : plugins) {
            plugin.extendFunc(json);
        }
    }

    // The activity is where a channel would show its page; the channels here take the JSON only.
    @Override
    public void ntExtendFunc(String json, Activity activity) {
        ntExtendFunc(json);
    }

    // The game registers no extend listener, so a channel's answer ends in the log.
    @Override
    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall: " + json);
    }

    // A client log line is posted (LOG queue) to the log server that the CLIENT_LOG_URL property
    // names; with none set it ends in the log.
    @Override
    public void saveClientLog(OrderInfo order, String extras) {
        String url = getPropStr("CLIENT_LOG_URL");
        UniSdkUtils.i(TAG, "clientLog: " + extras + (order == null ? "" : " " + order));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("uni_transaction_id", ClientLog.getInst().getUniTransactionId());
            line.put("channel", CHANNEL);
            line.put("order", order == null ? null : order.toString());
            line.put("extras", extras);
            HTTPQueue.QueueItem item = new HTTPQueue.QueueItem();
            item.method = "POST";
            item.url = url;
            item.body = line.toString();
            item.headers.put("Content-Type", "application/json");
            HTTPQueue.getQueue("LOG").addItem(item);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "clientLog: " + e.getMessage());
        }
    }

    // A share platform is a channel loaded under that name, or its app installed on the device.
    public boolean ntHasPlatform(String platform) {
        for (SdkBase plugin : plugins) {
            if (plugin.getChannel() != null && plugin.getChannel().equalsIgnoreCase(platform)) {
                return true;
            }
        }
        return isInstalled(SHARE_APPS.get(String.valueOf(platform)));
    }

    private boolean isInstalled(String pkg) {
        try {
            return pkg != null && myCtx.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // thread 1 gets the result on the main thread, any other on the caller's.
    public void setShareListener(OnShareListener listener, int thread) {
        shareListener = listener;
        shareListenerThread = thread;
    }

    // The share goes to the channel's app as Android's share intent; without the app it fails.
    public void ntShare(ShareInfo info) {
        String pkg = SHARE_APPS.get(SHARE_CHANNELS.getOrDefault(info.getShareChannel(), ""));
        if (!isInstalled(pkg)) {
            UniSdkUtils.i(TAG, "ntShare: no share platform for " + info);
            shareFinished(false);
            return;
        }
        String text = info.getLink() == null ? info.getText() : info.getText() + " " + info.getLink();
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.getTitle()).putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (info.getImage() != null) {
            // an image file's path, or a URL
            Uri image = info.getImage().contains("://") ? Uri.parse(info.getImage()) : Uri.fromFile(new File(info.getImage()));
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        }
        try {
            myCtx.startActivity(send);
            shareFinished(true);
        } catch (ActivityNotFoundException e) {
            shareFinished(false);
        }
    }

    private void shareFinished(final boolean success) {
        final OnShareListener listener = shareListener;
        if (listener == null) {
            return;
        }
        if (shareListenerThread == THREAD_MAIN) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onShareFinished(success);
                }
            });
        } else {
            listener.onShareFinished(success);
        }
    }

    // The data report service is not here: a valid report (a JSON object) is logged and taken (0).
    public int DRPF(String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "DRPF: not a JSON object: " + json);
            return -1;
        }
        UniSdkUtils.i(TAG, "DRPF: " + json);
        return 0;
    }

    // No CC recording service is loaded: it never starts, shows no window (0) and reports the
    // lowest performance level (0).
    public void ntCCStartService() {
        UniSdkUtils.i(TAG, "ntCCStartService: no CC recording service here");
    }

    public void ntCCStopService() {
        UniSdkUtils.d(TAG, "ntCCStopService");
    }

    public int getCCWindowState() {
        return 0;
    }

    public int getCCPerformance() {
        return 0;
    }
}
