package com.netease.xyq;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Step counter for the Lua bridge: counts the steps the step sensor reports between start and
 * stop, from the first reading after clearCount.
 */
public class XyqListener implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mStepSensor;
    private boolean mIsListening = false;
    private boolean mRegistered = false;
    // The sensor reports steps since boot; the first reading after a clear is the base.
    private float mBase = -1;
    private int mCount = 0;

    public XyqListener(Context ctx) {
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mStepSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public boolean getIsListening() {
        return mIsListening;
    }

    public void setIsListening(boolean listening) {
        mIsListening = listening;
    }

    public void start() {
        if (mStepSensor != null && !mRegistered) {
            mRegistered = mSensorManager.registerListener(this, mStepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (mRegistered) {
            mSensorManager.unregisterListener(this);
            mRegistered = false;
        }
    }

    public void clearCount() {
        mBase = -1;
        mCount = 0;
    }

    public String getResult() {
        return String.valueOf(mCount);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mBase < 0) {
            mBase = event.values[0];
        }
        mCount = (int) (event.values[0] - mBase);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
