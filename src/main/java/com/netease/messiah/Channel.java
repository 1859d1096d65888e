package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The distribution channel's part of the activity: the activity hands it every lifecycle event
 * and result, and it passes them on to the game's Lua bridge.
 */
public class Channel {
    private final Activity m_activity;

    public Channel(Activity activity) {
        m_activity = activity;
    }

    public void preinitialize() {
    }

    public void initialize() {
    }

    public void OnPause() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The advertising id the system settings hold ("advertising_id"), or "" where the device has
     * none.
     */
    public String getAdvertisingId() {
        String id = Settings.Secure.getString(m_activity.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }
}
