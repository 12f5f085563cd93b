/*
 * Keeps one shared last location for the app: GPSTrackerService pushes every fix into it through
 * the package-private setter, and getCurrentLocation with a listener either answers from it at
 * once or asks the GPS provider for a single fix. startGPSTracker and stopGPSTracker only start
 * and stop that service; the handler holds no listener between calls.
 */
package com.selvimex.androidutils.gpstracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The technician's location: startGPSTracker runs GPSTrackerService, which follows the device's
 * location (at most every interval ms / minDistance m) and keeps the latest one here for the
 * screens that stamp records with it.
 */
public class GPSHandler {

    private static GPSHandler instance = new GPSHandler();

    private Location currentLocation;

    private GPSHandler() {
    }

    public static GPSHandler getInstance() {
        return instance;
    }

    public void startGPSTracker(Context context, long minDistance, long interval) {
        Intent intent = new Intent(context, GPSTrackerService.class);
        // Both values go in as long so the service's getLongExtra calls find them; an extra of
        // another type would read as the default.
        intent.putExtra("MIN_DISTANCE", minDistance);
        intent.putExtra("INTERVAL", interval);
        context.startService(intent);
    }

    public void stopGPSTracker(Context context) {
        context.stopService(new Intent(context, GPSTrackerService.class));
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    // The last known location at once when there is one, else the next fix the device reports.
    @SuppressLint("MissingPermission")
    public void getCurrentLocation(Context context, final GPSTrackerListener listener) {
        if (currentLocation != null) {
            listener.onLocationFetched(currentLocation);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The update is delivered on the main looper, so the listener runs on the UI thread;
            // the fix is also kept for later callers.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                    listener.onLocationFetched(location);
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
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or an unknown provider still answers the listener,
            // with null.
            listener.onLocationFetched(null);
        }
    }
}
