package com.selvimex.androidutils.gpstracker;

import android.location.Location;

/**
 * Told the device's location once it is known.
 */
public interface GPSTrackerListener {
    void onLocationFetched(Location location);
}
