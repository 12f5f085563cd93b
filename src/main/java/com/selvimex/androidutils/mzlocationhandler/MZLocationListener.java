package com.selvimex.androidutils.mzlocationhandler;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Told the device's current location (status "SUCCESS"/"FAILURE") and, when asked for, the
 * addresses found for it.
 */
public interface MZLocationListener {
    void onRecieveCurrentLocation(String locationStatus, Location location);

    void onRecieveCurrentAdrdressLocation(List<Address> addressList, Location location, boolean error);
}
