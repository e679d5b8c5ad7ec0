package com.vivo.agent.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.util.LogUtils2;

/**
 * Keeps the device's last location fresh: startLocation() asks the network provider for one
 * update (when location permission is granted) and keeps the newest fix.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";
    private static volatile LocationUtil instance;

    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (instance == null) {
            synchronized (LocationUtil.class) {
                if (instance == null) {
                    instance = new LocationUtil();
                }
            }
        }
        return instance;
    }

    public void startLocation() {
        Context context = BaseApplication.Companion.getContext();
        if (context == null
                || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        try {
            Location known = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (known != null) {
                lastLocation = known;
            }
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils2.e(TAG, "startLocation: " + e.getMessage());
        }
    }
}
