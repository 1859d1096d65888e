/*
 * Wraps two independent location sources: an AMap client configured from one shared option object,
 * and Android's LocationManager with a caller's listener. The AMap side runs init, optional
 * setAMapArgs, start, stop and destroy. setAMapArgs may come before or after init, since init
 * applies the current options and setAMapArgs reapplies them to a live client. The Android side
 * keeps the manager and listener so that stop can remove updates, and destroy drops both. Two
 * helpers turn a Location or a coordinate into text.
 */
package com.netease.xyq;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;
import java.util.List;

/**
 * One location source for the Lua bridge, either AMap's client or Android's LocationManager, with
 * the text forms the bridge hands to Lua.
 */
public class LocationWrap {
    private AMapLocationClient mAMapClient = null;
    /**
     * Kept across client re-creation, so options set earlier apply to every new client.
     */
    private final AMapLocationClientOption mAMapOption = new AMapLocationClientOption();
    private LocationManager mLocationManager = null;
    private LocationListener mAndroidListener = null;

    public void initAMapLocation(Context ctx, String key, AMapLocationListener listener) {
        // Any previous client is destroyed first, so only one client exists at a time.
        destroyAMapLocation();
        mAMapClient = new AMapLocationClient(ctx);
        mAMapClient.setLocationOption(mAMapOption);
        mAMapClient.setLocationListener(listener);
    }

    /**
     * The AMap options in the order Lua sends them; mode 0 high accuracy, 1 battery saving, 2
     * device sensors. The fifth flag (wifi scan) has no counterpart in the option set.
     */
    public void setAMapArgs(boolean once, boolean onceLatest, boolean needAddress, boolean mockEnable,
            boolean wifiScan, long interval, long httpTimeOut, int mode) {
        AMapLocationClientOption.AMapLocationMode[] modes = {
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy,
            AMapLocationClientOption.AMapLocationMode.Battery_Saving,
            AMapLocationClientOption.AMapLocationMode.Device_Sensors
        };
        // An out-of-range mode falls back to high accuracy: 1 picks Battery_Saving, while 5 or -1
        // picks Hight_Accuracy.
        mAMapOption.setOnceLocation(once).setOnceLocationLatest(onceLatest).setNeedAddress(needAddress)
                .setMockEnable(mockEnable).setInterval(interval).setHttpTimeOut(httpTimeOut)
                .setLocationMode(modes[mode >= 0 && mode < modes.length ? mode : 0]);
        // Without a client, the options are only stored, and the next init applies them.
        if (mAMapClient != null) {
            mAMapClient.setLocationOption(mAMapOption);
        }
    }

    public void startAMapLocation() {
        if (mAMapClient != null) {
            mAMapClient.startLocation();
        }
    }

    public void stopAMapLocation() {
        if (mAMapClient != null) {
            mAMapClient.stopLocation();
        }
    }

    public void destroyAMapLocation() {
        if (mAMapClient != null) {
            mAMapClient.onDestroy();
            mAMapClient = null;
        }
    }

    /**
     * Starts updates from provider ("gps" or "network"); an empty provider takes the best enabled
     * one. A provider that is off is reported to the listener as disabled.
     */
    public void startAndroidLocation(String provider, Context ctx, LocationListener listener) {
        // Removes the previous listener's updates first, so a repeated start does not leave two
        // listeners registered.
        stopAndroidLocation();
        mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        mAndroidListener = listener;
        // provider must not be null; an empty one picks gps when it is enabled and otherwise
        // network, without checking network.
        if (provider.isEmpty()) {
            provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        }
        try {
            // A disabled provider is reported to the listener rather than thrown.
            if (!mLocationManager.isProviderEnabled(provider)) {
                listener.onProviderDisabled(provider);
                return;
            }
            // Zero minimum time and distance ask for updates as often as the provider gives them.
            mLocationManager.requestLocationUpdates(provider, 0, 0, listener);
            // The last known fix, if there is one, is delivered at once, so the listener has a
            // value before the first update.
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationChanged(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an unknown provider is also reported as disabled.
            listener.onProviderDisabled(provider);
        }
    }

    public void stopAndroidLocation() {
        // Does nothing before a start; the manager and listener are kept, so start can be called
        // again.
        if (mLocationManager != null && mAndroidListener != null) {
            mLocationManager.removeUpdates(mAndroidListener);
        }
    }

    public void destroyAndroidLocation() {
        stopAndroidLocation();
        mLocationManager = null;
        mAndroidListener = null;
    }

    /** "provider:latitude,longitude,accuracy,time". */
    public String getLocationString(Location location) {
        // Example: a gps fix at 30.5, 120.25 with accuracy 12 and time 123456789 gives
        // "gps:30.5,120.25,12.0,123456789".
        return location.getProvider() + ":" + location.getLatitude() + "," + location.getLongitude() + ","
                + location.getAccuracy() + "," + location.getTime();
    }

    /** The address at latitude/longitude as one line, or "null" when none is known. */
    public String getLocationStringByCoord(Context ctx, double latitude, double longitude) throws IOException {
        // Geocoder does a blocking lookup and may throw IOException, which reaches the caller.
        List<Address> list = new Geocoder(ctx).getFromLocation(latitude, longitude, 1);
        if (list == null || list.isEmpty()) {
            // Returns the four-letter text "null", not a null reference.
            return "null";
        }
        Address address = list.get(0);
        StringBuilder sb = new StringBuilder();
        // Lines are joined with no separator; getMaxAddressLineIndex is -1 when there are no
        // lines, which gives an empty string.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }
}
