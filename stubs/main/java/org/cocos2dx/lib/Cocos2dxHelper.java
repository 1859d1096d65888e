// Stand-in for the engine's Java glue (the game's modified cocos2d-x helper): messages to Lua and
// the engine's callbacks go to EngineRecord; the device parts use the Android API.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import com.netease.xyq.Efunction;

import java.io.File;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static SensorEventListener sHeadingListener = null;

    /** The engine's start on the activity: the Lua bridge gets its context. */
    public static void init(Activity activity) {
        sActivity = activity;
        Efunction.setContext(activity);
    }

    public static void sendMessageToLua(String event, String payload) {
        EngineRecord.add("sendMessageToLua", event, payload);
    }

    public static void NativeOnDeviceStateChanged(int type, int value) {
        EngineRecord.add("NativeOnDeviceStateChanged", type, value);
    }

    public static void location_pos_change(double longitude, double latitude, float accuracy, String source) {
        EngineRecord.add("location_pos_change", longitude, latitude, accuracy, source);
    }

    public static void location_state_change(int state) {
        EngineRecord.add("location_state_change", state);
    }

    public static void onSetVideoResult(String path) {
        EngineRecord.add("onSetVideoResult", path);
    }

    public static void onSetVideoZoneResult(String path) {
        EngineRecord.add("onSetVideoZoneResult", path);
    }

    public static void onSetVideoClose(String reason) {
        EngineRecord.add("onSetVideoClose", reason);
    }

    public static void onSetCameraResult(String path, int source) {
        EngineRecord.add("onSetCameraResult", path, source);
    }

    /** The folder the game writes to: the app's files directory. */
    public static String getCocos2dxWritablePath() {
        File dir = sActivity.getFilesDir();
        return dir.getAbsolutePath();
    }

    /** The display rotation as Surface.ROTATION_* (0..3). */
    public static int getOrientationValue() {
        return sActivity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** 1 when RECORD_AUDIO is granted, else 0. */
    public static int get_microphone_permission() {
        int granted = sActivity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
        return granted == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /** Tells the media scanner about a picture saved to the album. */
    public static void broadcastNewPicture(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        sActivity.sendBroadcast(intent);
    }

    /** Heading in degrees from the rotation vector sensor, each reading to the engine. */
    public static void headingStart() {
        final SensorManager sm = (SensorManager) sActivity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null || sHeadingListener != null) {
            return;
        }
        sHeadingListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] rotation = new float[9];
                float[] angles = new float[3];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                SensorManager.getOrientation(rotation, angles);
                float heading = (float) ((Math.toDegrees(angles[0]) + 360) % 360);
                EngineRecord.add("heading_change", heading);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        sm.registerListener(sHeadingListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public static void headingStop() {
        if (sHeadingListener != null) {
            SensorManager sm = (SensorManager) sActivity.getSystemService(Activity.SENSOR_SERVICE);
            sm.unregisterListener(sHeadingListener);
            sHeadingListener = null;
        }
    }
}
