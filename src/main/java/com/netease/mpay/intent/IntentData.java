package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.MpayConfig;

import java.util.HashMap;
import java.util.UUID;

/**
 * The input of a page. Callbacks can't travel in an Intent, so the launcher keeps the object in
 * this process under a key and the intent carries the key; the page reads it back with the
 * Intent constructor.
 */
public abstract class IntentData {
    private static final String EXTRA_KEY = "netease_mpay__intent_data";
    private static final HashMap<String, IntentData> launched = new HashMap<>();

    protected final LaunchParams launchParams;
    /**
     * The object the launcher put in the intent (null when the intent carries none).
     */
    protected final IntentData source;

    protected IntentData(LaunchParams launchParams) {
        this.launchParams = launchParams;
        this.source = this;
    }

    protected IntentData(Intent intent) {
        String key = intent == null ? null : intent.getStringExtra(EXTRA_KEY);
        synchronized (launched) {
            source = key == null ? null : launched.get(key);
        }
        launchParams = source == null ? new LaunchParams(null, null, null) : source.launchParams;
    }

    public Intent putInto(Intent intent) {
        String key = UUID.randomUUID().toString();
        synchronized (launched) {
            launched.put(key, this);
        }
        return intent.putExtra(EXTRA_KEY, key);
    }

    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    public MpayConfig getConfig() {
        return launchParams.config;
    }

    public String getGameId() {
        return launchParams.gameId;
    }

    public String getUid() {
        return launchParams.uid;
    }

    public String getUserId() {
        return launchParams.uid;
    }

    /**
     * Closes the page, then hands the result to the page's caller.
     */
    public void returnResult(Activity activity, Object result) {
        activity.finish();
        onResult(result);
    }

    protected void onResult(Object result) {
    }
}
