/*
 * A started, unbound service that asks the GPS provider for updates with the interval and distance
 * from its start intent and writes every fix into GPSHandler's shared location.
 */
package com.selvimex.androidutils.gpstracker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Follows the device's location while it runs and hands every fix to GPSHandler.
 */
public class GPSTrackerService extends Service implements LocationListener {

    private LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A sticky restart delivers a null intent, so the defaults of one minute and no minimum
        // distance apply then.
        long interval = intent != null ? intent.getLongExtra("INTERVAL", 60000L) : 60000L;
        long minDistance = intent != null ? intent.getLongExtra("MIN_DISTANCE", 0L) : 0L;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, minDistance, this);
            // The last known fix is handed on at once, so GPSHandler has a location before the
            // first new update arrives.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null)
                onLocationChanged(last);
        } catch (SecurityException | IllegalArgumentException e) {
            // Without permission or provider the service stops itself, so no updates are
            // requested.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        GPSHandler.getInstance().setCurrentLocation(location);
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

    @Override
    public void onDestroy() {
        // Null when onStartCommand never ran.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
