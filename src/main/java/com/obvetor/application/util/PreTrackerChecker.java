package com.obvetor.application.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

public class PreTrackerChecker {

    /**
     * Tracking needs satellite positions, so this is true when the GPS provider is switched on.
     */
    public static boolean isLocationModeIsHighAccuracy(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
