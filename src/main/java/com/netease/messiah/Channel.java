package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.xyq.Efunction;
import com.netease.xyq.XyqReceiver;

/**
 * The distribution channel's part of the activity: it starts the channel's SDK host, and passes
 * the lifecycle events and results the game's Lua bridge follows on to it.
 */
public class Channel {
    private final Activity m_activity;
    private String mAdvertisingId = "";

    public Channel(Activity activity) {
        m_activity = activity;
    }

    /** Reads the advertising id the system settings hold ("advertising_id"); none gives "". */
    public void preinitialize() {
        String id = Settings.Secure.getString(m_activity.getContentResolver(), "advertising_id");
        mAdvertisingId = id == null ? "" : id;
    }

    public void initialize() {
        SdkMgr.getInst().init(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
            }
        });
    }

    public void OnPause() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
        Efunction.getInstance().onStop();
    }

    public void onDestroy() {
        Efunction.getInstance().onDestroy();
    }

    public void onResume() {
        Efunction.getInstance().onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Efunction.getInstance().onActivityResultByGeneralOrder(requestCode, resultCode, data);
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
        // The SMS listening the Lua bridge asked for starts once every permission of its request
        // is granted; a refusal or an interrupted request (no results) leaves it off.
        boolean granted = grantResults.length != 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == XyqReceiver.REQUEST_SMS_PERMISSION && granted) {
            XyqReceiver.getInstance().startTraditionalSmsListening();
        }
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }
}
