/*
 * Tracks battery level, charging state and network type from system broadcasts, caching each in
 * the singleton and forwarding every change to native code as a numeric event code plus value.
 * setContext must run first, because it registers the receiver and supplies the context that the
 * network lookup and SMS methods rely on. A separate inner receiver, started and stopped on
 * request, joins the parts of incoming SMS messages and passes the text to Lua. Permission
 * failures trigger a request to the user instead of listening.
 */
package com.netease.xyq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.cocos2dx.lib.Cocos2dxHelper;

public class XyqReceiver extends BroadcastReceiver {
    /**
     * Event codes sent as the first argument of NativeOnDeviceStateChanged.
     */
    private static final int DEVICE_BATTERY_CHANGED = 1;
    private static final int DEVICE_BATTERY_STATUS = 3;
    private static final int DEVICE_CONNECTIVITY_CHANGED = 4;
    private static final int DEVICE_POWER_CHANGED = 2;
    private static final String TAG = "XyqReceiver";
    private Context context = null;
    /**
     * Stays at 50 until the first usable BATTERY_CHANGED broadcast arrives.
     */
    private float mBatteryLevel = 50.0f;
    /**
     * Starts as the raw status extra of the sticky battery intent, then becomes 2 or 0 whenever
     * the power is connected or disconnected.
     */
    private int mBatteryState = 0;
    private int mNetworkState = 0;
    private boolean traditionalSmsEnabled = false;
    private BroadcastReceiver traditionalSmsReceiver = null;
    /**
     * Created eagerly, so getInstance never returns null, but it has no context until setContext
     * is called.
     */
    private static XyqReceiver instance = new XyqReceiver();
    public static final int REQUEST_SMS_PERMISSION = 20010;

    public static XyqReceiver getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // For the sticky BATTERY_CHANGED action, registerReceiver returns the current battery
        // intent, so the state is seeded before any broadcast is delivered.
        this.mBatteryState = this.context.registerReceiver(this, intentFilter).getIntExtra("status", 0);
    }

    public float getBatteryLevel() {
        return this.mBatteryLevel;
    }

    public int getBatteryState() {
        return this.mBatteryState;
    }

    public int getNetworkState() {
        return this.mNetworkState;
    }

    // 1 = Wi-Fi, 2 = mobile, 0 = none or other
    private int getNetworkStateInner() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; with no active network the
        // method reports 0.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
        }
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // A missing extra leaves the default -1, and the event is dropped rather than dividing
            // by a bogus scale.
            if (level == -1 || scale == -1) {
                return;
            }
            // Example: level 45 and scale 200 give 22.5, which is cached as 22.5 but sent to
            // native as 22 because the int cast truncates.
            float batteryLevel = ((float) level / scale) * 100.0f;
            this.mBatteryLevel = batteryLevel;
            Cocos2dxHelper.NativeOnDeviceStateChanged(DEVICE_BATTERY_CHANGED, (int) batteryLevel);
            return;
        }
        if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
            this.mBatteryState = 2;
            Cocos2dxHelper.NativeOnDeviceStateChanged(DEVICE_POWER_CHANGED, 2);
        } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
            this.mBatteryState = 0;
            Cocos2dxHelper.NativeOnDeviceStateChanged(DEVICE_POWER_CHANGED, 0);
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // The type is read from the active network at this moment, not from the broadcast's
            // extras.
            int networkStateInner = getNetworkStateInner();
            this.mNetworkState = networkStateInner;
            Cocos2dxHelper.NativeOnDeviceStateChanged(DEVICE_CONNECTIVITY_CHANGED, networkStateInner);
        }
    }

    /**
     * Returns false when there is no context or the check throws, so callers treat an error as not
     * granted.
     */
    private boolean checkSmsPermission() {
        if (this.context == null) {
            return false;
        }
        try {
            int readSmsResult = this.context.checkSelfPermission("android.permission.READ_SMS");
            int receiveSmsResult = this.context.checkSelfPermission("android.permission.RECEIVE_SMS");
            // Both permissions must be granted.
            boolean granted = readSmsResult == PackageManager.PERMISSION_GRANTED && receiveSmsResult == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, "SMS permissions granted: " + granted);
            return granted;
        } catch (Exception e) {
            Log.e(TAG, "Error checking SMS permissions: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks run in order: a context must exist, listening must not already be on, and both SMS
     * permissions must be held; only when all pass is a receiver registered.
     */
    public void startTraditionalSmsListening() {
        if (this.context == null) {
            Log.e(TAG, "Context is null, cannot start traditional SMS listening");
        } else if (this.traditionalSmsEnabled) {
            Log.d(TAG, "Traditional SMS listening already enabled");
        } else if (!checkSmsPermission()) {
            Log.w(TAG, "SMS permissions not granted, requesting from user...");
            // The cast requires the context to be an Activity. Listening does not start on this
            // call: the activity's result for request code 20010 starts it once granted.
            ActivityCompat.requestPermissions((Activity) this.context, new String[]{"android.permission.RECEIVE_SMS", "android.permission.READ_SMS"}, REQUEST_SMS_PERMISSION);
        } else {
            try {
                this.traditionalSmsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        XyqReceiver.this.handleTraditionalSms(intent);
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                // 1000 places this filter ahead of lower-priority receivers when the broadcast is
                // delivered in order.
                intentFilter.setPriority(1000);
                // The broadcast permission limits delivery to senders holding BROADCAST_SMS.
                this.context.registerReceiver(this.traditionalSmsReceiver, intentFilter, "android.permission.BROADCAST_SMS", null);
                // Set only after registration succeeds; on failure the flag is cleared and Lua
                // gets the exception message.
                this.traditionalSmsEnabled = true;
                Log.d(TAG, "Traditional SMS listening started successfully");
            } catch (Exception e) {
                Log.e(TAG, "Failed to start traditional SMS listening: " + e.getMessage());
                this.traditionalSmsEnabled = false;
                Cocos2dxHelper.sendMessageToLua("OnAndroidSmsInitFailed", e.getMessage());
            }
        }
    }

    public void stopTraditionalSmsListening() {
        Context context;
        // Does nothing unless a receiver exists, listening is enabled and a context is set.
        if (this.traditionalSmsReceiver != null && this.traditionalSmsEnabled && (context = this.context) != null) {
            try {
                context.unregisterReceiver(this.traditionalSmsReceiver);
                this.traditionalSmsEnabled = false;
                // Clearing both fields lets a later start register a fresh receiver; if
                // unregistering throws, both keep their values and listening still counts as on.
                this.traditionalSmsReceiver = null;
                Log.d(TAG, "Traditional SMS listening stopped");
                Cocos2dxHelper.sendMessageToLua("OnAndroidTraditionalSmsStopped", "success");
            } catch (Exception e) {
                Log.e(TAG, "Error stopping traditional SMS listening: " + e.getMessage());
            }
        }
    }

    private void handleTraditionalSms(Intent intent) {
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()) && !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "Traditional SMS: bundle is null");
            return;
        }
        try {
            // A long message arrives as several PDUs, so their bodies are appended in order into
            // one string.
            Object[] pdus = (Object[]) extras.get("pdus");
            if (pdus != null && pdus.length != 0) {
                StringBuilder body = new StringBuilder();
                String sender = null;
                for (Object pdu : pdus) {
                    // The format extra tells the platform which PDU encoding to parse.
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, extras.getString("format"));
                    if (message != null) {
                        if (sender == null) {
                            // The sender comes from the first PDU that parses; PDUs that yield
                            // null add no text.
                            sender = message.getOriginatingAddress();
                        }
                        body.append(message.getMessageBody());
                    }
                }
                String messageBody = body.toString();
                Log.d(TAG, "Traditional SMS received from " + sender + " (" + messageBody.length() + " chars)");
                // Only the body reaches Lua; the sender appears only in the log.
                Cocos2dxHelper.sendMessageToLua("OnAndroidReceiveSMS", messageBody);
                return;
            }
            // An empty or missing PDU array is logged without notifying Lua.
            Log.e(TAG, "Traditional SMS: no PDUs found");
        } catch (Exception e) {
            Log.e(TAG, "Error processing traditional SMS: " + e.getMessage());
            // Any parsing exception is reported to Lua as the fixed string parse_error, not as the
            // exception text.
            Cocos2dxHelper.sendMessageToLua("OnAndroidReceiveSMSError", "parse_error");
        }
    }
}
