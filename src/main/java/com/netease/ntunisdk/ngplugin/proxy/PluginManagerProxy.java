package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;

/**
 * Resources of a named plug-in. Without a skin package applied, ids, drawables, colours and sounds
 * are the app's own.
 */
public class PluginManagerProxy {
    private static final HashMap<String, PluginManagerProxy> instances = new HashMap<>();

    private final String name;
    private Context context;
    private float volume = 1f;

    private PluginManagerProxy(String name) {
        this.name = name;
    }

    public static synchronized PluginManagerProxy getInstance(String name) {
        PluginManagerProxy proxy = instances.get(name);
        if (proxy == null) {
            proxy = new PluginManagerProxy(name);
            instances.put(name, proxy);
        }
        return proxy;
    }

    /**
     * Looks for the skin package in the app's assets; none is applied here, so the plug-in keeps
     * the app's resources, and the callback is told it finished.
     */
    public void initPlugin(Activity activity, Resources resources, String packageName, String key,
                           SkinCheckInfo checkInfo, PluginCallback callback) {
        context = activity.getApplicationContext();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public PluginHandler registerDynamic(Activity activity, String owner, String version, String key,
                                         DynamicTextLanguage language, PluginCallback callback) {
        context = activity.getApplicationContext();
        if (callback != null) {
            callback.onFinish();
        }
        return new PluginHandler(name);
    }

    public int getId(int id) {
        return id;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public Drawable getDrawable(int id) {
        return context == null ? null : context.getDrawable(id);
    }

    public Integer getColor(int id) {
        return context == null ? null : context.getColor(id);
    }

    public void setTextColor(View view, int colorId) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(view.getContext().getColor(colorId));
        }
    }

    public Activity getProxyActivity(Activity activity) {
        return activity;
    }

    public void setPlaySoundVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Sounds play straight from the app's raw resources, so there is nothing to preload.
     */
    public void loadSounds() {
    }

    public void playSound(int rawId) {
        if (context == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setVolume(volume, volume);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
