// Stand-in for AMap's location client: hands on to Android's LocationManager (GPS for device
// sensors, network for battery saving, the best enabled provider for high accuracy) and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!option.mockEnable && location.isFromMockProvider()) {
                return;
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(null);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Without location permission or an enabled provider the listener gets null. */
    public void startLocation() {
        stopLocation();
        String provider = provider();
        try {
            if (provider == null) {
                throw new SecurityException("no location provider enabled");
            }
            locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            started = true;
            if (option.onceLocation) {
                handler.postDelayed(timeout, option.httpTimeOut);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            handler.post(timeout);
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        if (started) {
            locationManager.removeUpdates(updates);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String provider() {
        switch (option.locationMode) {
            case Device_Sensors:
                return enabled(LocationManager.GPS_PROVIDER);
            case Battery_Saving:
                return enabled(LocationManager.NETWORK_PROVIDER);
            default:
                String gps = enabled(LocationManager.GPS_PROVIDER);
                return gps != null ? gps : enabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    private String enabled(String provider) {
        return locationManager.isProviderEnabled(provider) ? provider : null;
    }

    private void deliver(Location location) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener == null) {
            return;
        }
        // Failure (no provider, no permission, timeout) reaches the listener as null in this stub,
        // while AMap's client reports it as an AMapLocation carrying a nonzero error code.
        if (location == null) {
            listener.onLocationChanged(null);
            return;
        }
        AMapLocation result = new AMapLocation(location);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    result.setAddress(found.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                // no address: the location goes on without it
            }
        }
        listener.onLocationChanged(result);
    }
}
