/*
 * Holds process-wide SDK settings that the network code reads: the application context, a
 * main-thread Handler, publish area, game id, debug flag, client log proxy, diagnosis config and
 * fallback URL. It also owns the per-host DomainInfo cache that HttpImpl reads before a request
 * and fills on a first failure, so failover state is shared by all requests to a host. init
 * supplies the area and game id that updateDiagnoseConfig copies into the diagnosis config.
 */
package com.netease.ntunisdk.evonet.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.evonet.Proxy;
import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.base.Utils;
import com.netease.pharos.diagnose.DiagnoseConfig;
import com.netease.pharos.diagnose.PharosDiagnose;

import java.util.concurrent.ConcurrentHashMap;

public class SDKContext {

    /**
     * Stays true until init replaces it with Utils.hasUseUniSDK().
     */
    boolean hasUseUniSDK = true;   // 是否使用了 UniSDK
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile SDKContext instance;
    private Context mContext;
    private Handler mHandler;
    private int mPublishArea;
    private String jfGameId;
    private boolean isDebug;
    private Proxy<Void, String> mClientLogProxy;
    private DiagnoseConfig diagnoseConfig;
    private String fallbackUrl;

    // 域名状态缓存，key为域名
    private final ConcurrentHashMap<String, DomainInfo> domainCache = new ConcurrentHashMap<>();

    private SDKContext() {
        // Bound to the main looper, so postUIRunnable runs its task on the UI thread whatever
        // thread calls it.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static SDKContext getInstance() {
        if (null == instance) {
            synchronized (SDKContext.class) {
                if (null == instance) {
                    instance = new SDKContext();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String jfGameId, int publishArea, boolean isDebug) {
        this.jfGameId = jfGameId;
        this.isDebug = isDebug;
        hasUseUniSDK = Utils.hasUseUniSDK();
        Logger.setDebug(isDebug);
        // An Activity is swapped for its application context so the long-lived singleton does not
        // hold the Activity; other Context types are kept as given.
        if (context instanceof Activity) {
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = context;
        }
        this.mPublishArea = publishArea;
    }

    // 仅在尚未设置 Context 时生效
    public void setContext(Context context) {
        if (mContext != null) {
            return;
        }
        if (context instanceof Activity) {
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = context;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public int getPublishArea() {
        return mPublishArea;
    }

    public String getJfGameId() {
        return jfGameId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void postUIRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    public boolean hasUseUniSDK() {
        return hasUseUniSDK;
    }

    /**
     * 获取或创建域名信息
     * 
     * @param domain 域名，支持完整 URL（如 https://example.com/path）或纯域名
     */
    public DomainInfo getOrCreateDomain(String domain) {
        if (domain.startsWith("https://") || domain.startsWith("http://")) {
            domain = Uri.parse(domain).getHost();
        }
        
        DomainInfo info = domainCache.get(domain);
        if (info != null) {
            return info;
        }
        info = new DomainInfo(domain);

        // 尝试放入，如果已存在则使用已存在的
        DomainInfo existing = domainCache.putIfAbsent(domain, info);
        return existing != null ? existing : info;
    }

    /**
     * 根据 URL 获取已存在的 DomainInfo，不存在则返回 null
     */
    public DomainInfo getDomainInfo(String urlString) {
        // Never creates an entry; HttpImpl relies on a null result to spot a host's first failure.
        if (urlString == null) {
            return null;
        }
        String host = urlString.startsWith("https://") || urlString.startsWith("http://")
                    ? Uri.parse(urlString).getHost()
                    : urlString;
        return domainCache.get(host);
    }

    /**
     * 将 DomainInfo 存入缓存
     */
    public DomainInfo putDomainIfAbsent(String domain, DomainInfo info) {
        // The key is not normalised here, so callers must pass a bare host to match the keys
        // above; the result is the existing entry, or null when info was stored.
        return domainCache.putIfAbsent(domain, info);
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String url) {
        this.fallbackUrl = url;
    }

    public Proxy<Void, String> getClientLogProxy() {
        return mClientLogProxy;
    }

    public void setClientLogProxy(Proxy<Void, String> proxy) {
        // A null proxy is ignored, so a proxy once set cannot be cleared here.
        if (proxy == null) {
            return;
        }
        this.mClientLogProxy = proxy;
    }

    public DiagnoseConfig getDiagnoseConfig() {
        // 不支持诊断时返回空
        if (!Utils.isSupportDiagnose()) {
            return null;
        }
        return this.diagnoseConfig;
    }

    public void setDiagnoseConfig(String config) {
        // 不支持诊断或配置为空时不处理
        if (!Utils.isSupportDiagnose() || TextUtils.isEmpty(config)) {
            return;
        }
        this.diagnoseConfig = DiagnoseConfig.fromJson(config);
        updateDiagnoseConfig();
    }

    public void updateDiagnoseConfig() {
        // 不支持诊断时不处理
        if (!Utils.isSupportDiagnose()) {
            return;
        }
        if (diagnoseConfig == null) {
            // When nothing was set, the global config is adopted and kept, so later calls stamp
            // the same object; area is the publish area as text (2 becomes "2") and project is the
            // game id.
            diagnoseConfig = PharosDiagnose.getGlobalConfig();
        }
        diagnoseConfig.setArea(String.valueOf(mPublishArea));
        diagnoseConfig.setProject(jfGameId);
        PharosDiagnose.updateConfig(diagnoseConfig);
    }
}
