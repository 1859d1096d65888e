/*
 * Keeps one proxy per module name; with no plugin loaded, ids pass through unchanged and drawables
 * and colors come from the Resources given at setup. initPlugin or registerDynamic must run before
 * getDrawable, getColor or playSound, since those setup methods store the context and Resources
 * that the lookups use. Both setup methods call their callback synchronously on the caller's
 * thread. Sounds share one lazily built SoundPool that plays each sample as soon as it has loaded.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources, sounds and texts of one module (e.g. "Mpay"). No skin plugin is loaded here, so
 * every id resolves to the app's own resources.
 */
public class PluginManagerProxy {
    private static final String TAG = "NGPlugin";
    /**
     * Entries are never removed, so each name's proxy, with its context and SoundPool, lives for
     * the rest of the process; getInstance guards the map with the class lock.
     */
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<>();

    private final String mName;
    private Context mContext;
    private Resources mResources;
    private SoundPool mSoundPool;
    /**
     * Read when a sample finishes loading, not when playSound is called, so a volume change made
     * in between applies to that sound.
     */
    private float mVolume = 1.0f;

    private PluginManagerProxy(String name) {
        mName = name;
    }

    public static synchronized PluginManagerProxy getInstance(String name) {
        PluginManagerProxy proxy = INSTANCES.get(name);
        if (proxy == null) {
            proxy = new PluginManagerProxy(name);
            INSTANCES.put(name, proxy);
        }
        return proxy;
    }

    public void initPlugin(Context context, Resources resources, String pluginFile, String pluginKey,
                           SkinCheckInfo checkInfo, PluginCallback callback) {
        // Keeps the application context rather than the caller's, so no Activity is held; this
        // replaces any context that registerDynamic stored earlier.
        mContext = context.getApplicationContext();
        mResources = resources;
        PluginLogger.d(TAG, mName + " initPlugin " + pluginFile + " (" + pluginKey + "): no plugin, app resources");
        if (callback != null) {
            callback.onFinish();
        }
    }

    public PluginHandler registerDynamic(Activity activity, String channel, String version, String pluginKey,
                                         DynamicTextLanguage language, PluginCallback callback) {
        // Only fills the context and Resources when nothing has set them yet, so values from an
        // earlier initPlugin are kept.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
            mResources = activity.getResources();
        }
        PluginLogger.d(TAG, mName + " registerDynamic " + channel + " " + version + " " + language
                + " server " + PluginManager.getTextServerFlag());
        if (callback != null) {
            callback.onFinish();
        }
        return new PluginHandler(mName);
    }

    public int getId(int resId) {
        return resId;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public Drawable getDrawable(int drawableId) {
        // Throws NullPointerException if neither setup method has run, since mResources is still
        // null.
        return mResources.getDrawable(drawableId, null);
    }

    public Integer getColor(int colorId) {
        return mResources.getColor(colorId, null);
    }

    public void setTextColor(View view, int colorId) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getColor(colorId));
        }
    }

    public Activity getProxyActivity(Activity activity) {
        return activity;
    }

    public void loadSounds() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the load succeeded; a sample that failed to load is not
                    // played and no error is reported.
                    if (status == 0) {
                        pool.play(sampleId, mVolume, mVolume, 1, 0, 1.0f);
                    }
                }
            });
        }
    }

    public void setPlaySoundVolume(float volume) {
        mVolume = volume;
    }

    // Loads the raw sound and plays it once loaded
    public void playSound(int rawId) {
        if (mContext == null) {
            return;
        }
        loadSounds();
        // Each call loads the raw resource again and gets a new sample id, and the load listener
        // plays that sample once loading ends.
        mSoundPool.load(mContext, rawId, 1);
    }
}
