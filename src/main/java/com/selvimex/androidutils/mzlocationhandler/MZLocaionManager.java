/*
 * Gets a location without requesting a fresh fix: getLastLocation asks each provider in turn for
 * its cached last fix and takes the first non-null one. onRequestCurrentLocation first reports
 * that location, or its absence, to the listener on every call. Only when an address is asked for
 * does it go on, either reporting an address error at once or starting a background Geocoder
 * lookup whose result reaches the listener on the main thread. The activity serves as the Context
 * for the system service and the Geocoder.
 */
package com.selvimex.androidutils.mzlocationhandler;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known location from Android's location service (GPS, then network,
 * then passive provider) and, when asked for, looks up its address with the Geocoder in the
 * background; results go to the listener.
 */
public class MZLocaionManager {
    private final AppCompatActivity activity;
    private final Bundle settingsBundle;
    private final MZLocationListener listener;

    public MZLocaionManager(AppCompatActivity activity, Bundle settingsBundle, MZLocationListener listener) {
        this.activity = activity;
        this.settingsBundle = settingsBundle;
        this.listener = listener;
    }

    public void onRequestCurrentLocation(boolean withAddress) {
        final Location location = getLastLocation();
        // The status is the text SUCCESS when a fix was found and FAILURE otherwise; the location
        // passed may be null.
        listener.onRecieveCurrentLocation(location != null ? "SUCCESS" : "FAILURE", location);
        if (!withAddress) {
            return;
        }
        if (location == null) {
            // With no fix there are no coordinates to geocode, so the address callback gets null
            // values and error true.
            listener.onRecieveCurrentAdrdressLocation(null, null, true);
            return;
        }
        // Geocoder lookups block, so this one runs off the main thread, and onPostExecute returns
        // the result on the UI thread.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                try {
                    // Asks for at most one address for these coordinates.
                    return new Geocoder(activity, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    Log.e("MZLocaionManager", String.valueOf(e.getMessage()));
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // error is true both when the lookup threw (null list) and when it found nothing
                // (empty list).
                listener.onRecieveCurrentAdrdressLocation(addresses, location, addresses == null || addresses.isEmpty());
            }
        }.execute();
    }

    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        // The array order sets preference: GPS first, then network, then passive.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                Log.e("MZLocaionManager", String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
