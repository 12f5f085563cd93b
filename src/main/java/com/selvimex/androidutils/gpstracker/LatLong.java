package com.selvimex.androidutils.gpstracker;

/**
 * A point on the map (a customer's address, once located).
 */
public class LatLong {

    private double latitude;
    private double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
