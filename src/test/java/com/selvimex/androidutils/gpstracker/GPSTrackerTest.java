/*
 * Checks that the tracker service, once started through GPSHandler, passes a device location on to
 * GPSHandler's current location. The location permission and an enabled GPS provider are set on
 * the shadows first. Robolectric only records started services and does not run them, so the
 * intent startGPSTracker started is run by hand. A simulated fix is then delivered and the main
 * looper idled before the handler is read.
 */
package com.selvimex.androidutils.gpstracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Technician GPS tracking: startGPSTracker runs the tracker service, which reports each
 * location the device gives it to GPSHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    @Test
    public void trackingReportsTheLocationTheDeviceGives() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The permission and provider set above must be in place before this call, as the tracker
        // is started here.
        GPSHandler.getInstance().startGPSTracker(app, 0L, 60000L);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSTrackerService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is run through create and startCommand, with no flags and start id
        // 1, bringing the service to the state a real start would.
        Robolectric.buildService(GPSTrackerService.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper runs any callback the simulated fix posted before GPSHandler is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The delta of 1e-6 degrees allows for floating-point rounding as the coordinates pass
        // through Location.
        assertEquals(12.9716, GPSHandler.getInstance().getCurrentLocation().getLatitude(), 1e-6);
        assertEquals(77.5946, GPSHandler.getInstance().getCurrentLocation().getLongitude(), 1e-6);
    }
}
