/*
 * Static access point to the plugin proxies registered under "Mpay". Text, drawables, colours,
 * typeface, resource ids and sounds are looked up through PluginManagerProxy or PluginTextProxy.
 * It also starts the skin plugin and registers the dynamic text plugin. Registering dynamic text
 * replaces the shared pluginHandler with the handler returned by registration.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.mpay.runtime.AppRuntime;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

public abstract class PluginHelper {
	private static final String[] pluginSign = {
			"ca095b86cafb6522b55f8526445c5898"
	};
	/**
	 * Built once from fixed settings and pluginSign, and shared by every initSkinPlugin call.
	 */
	private static final SkinCheckInfo skinCheckInfo = new SkinCheckInfo(500L, "5.19.0", pluginSign, true);
	/**
	 * Static and shared by all callers. It holds this default until setPluginHandler or
	 * initTextDynamic replaces it.
	 */
	private static PluginHandler pluginHandler = new PluginHandler("Mpay");
	
	public static void setPluginHandler(PluginHandler handler) {
		pluginHandler = handler;
	}

	public static PluginHandler getPluginHandler() {
		return pluginHandler;
	}

	/**
	 * Looked up by name on every call rather than cached in a field.
	 */
	public static PluginManagerProxy getPluginManager() {
		return PluginManagerProxy.getInstance("Mpay");
	}
	
	public static void setPlaySoundVolume2(float fVolume) {
		getPluginManager().setPlaySoundVolume(fVolume);
	}
	
	public static void playSound2(int nRawId) {
		getPluginManager().playSound(nRawId);
	}
	
	/**
	 * Returns "" instead of looking up text when the app runtime has no context yet, so early
	 * callers get an empty string rather than a lookup on null.
	 */
	public static String getTextSafe(int nTextId) {
        Context ctx = AppRuntime.getInstance().getContext();
        if (ctx == null) {
            return "";
        }

        return PluginTextProxy.getString(ctx, nTextId);
    }
	
	public static int getResourceId(int nResId) {
		return getPluginManager().getId(nResId);
	}
	
	public static Typeface getTypeface2() {
        return getPluginManager().getTypeface();
    }
	
	public static Drawable getDrawable2(int nDrawableId) {
        return getPluginManager().getDrawable(nDrawableId);
    }
	
	public static Integer getColor2(int nColorId) {
		return getPluginManager().getColor(nColorId);
	}
	
	public static String getText(Context ctx, int nTextId) {
        return PluginTextProxy.getString(ctx, nTextId);
    }
	
	public static String getFormattedText(Context context, int textId, Object... args) {
		return PluginTextProxy.getString(context, textId, args);
	}

	public static void setTextColor2(View view, int nColorResId) {
		getPluginManager().setTextColor(view, nColorResId);
	}
	
	public static Activity getProxyActivity2(Activity oriActivity) {
		return getPluginManager().getProxyActivity(oriActivity);
	}

	/**
	 * An activity that is already a ProxyActivity is returned as is instead of being passed to
	 * getProxyActivity2.
	 */
	public static Activity getProxyActivityOrSelf(Activity oriActivity) {
		if (oriActivity instanceof ProxyActivity) {
			return oriActivity;
		} else {
			return getProxyActivity2(oriActivity);
		}
	}
	
	/**
	 * The caller's onFinish runs first, and sounds are loaded only after it, once plugin
	 * initialisation reports finished.
	 */
	public static void initSkinPlugin(Activity ctx, final PluginCallback callback) {
		Logger2.debug("initSkinPlugin");
		getPluginManager().initPlugin(ctx, ctx.getResources(), "mpay.pkg", PluginKeys.SKIN_PLUGIN_KEY, skinCheckInfo, new PluginCallback() {
			@Override
			public void onFinish() {
				callback.onFinish();
				PluginHelper.getPluginManager().loadSounds();
			}
		});
	}

	/**
	 * Registers dynamic text with simplified Chinese as the language and stores the returned
	 * handler as the shared one.
	 */
	public static void initTextDynamic(Activity activity) {
		Logger2.debug("initTextDynamic");
        PluginHandler pluginHandler = getPluginManager().registerDynamic(activity, "netease",
				"5.19.4",
			    PluginKeys.TEXT_PLUGIN_KEY,
                DynamicTextLanguage.ZH_CN, null);
		setPluginHandler(pluginHandler);
	}
}
