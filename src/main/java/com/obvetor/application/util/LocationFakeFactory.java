package com.obvetor.application.util;

import android.location.Location;

import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;

/**
 * Test data: stores fake fixes for the user, as if tracked. Blocks on the database, so call it
 * off the main thread.
 */
public class LocationFakeFactory {

    /**
     * The fixes head north-east, 5 seconds apart, ending now, at 2 to 6 m/s. They belong to no
     * regatta (null regatta id). Times are in seconds, as LocationWrapper expects.
     */
    public static void makeFakeLocations(int count, User user) {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < count; i++) {
            Location location = new Location("fake");
            location.setLatitude(46.90 + i * 0.0001);
            location.setLongitude(17.90 + i * 0.0001);
            location.setAccuracy(10);
            location.setSpeed(2 + (i % 5));
            location.setBearing(45);
            location.setTime(now - (count - 1 - i) * 5L);

            LocationWrapper locationWrapper = new LocationWrapper(location, null, user.getUserId());
            locationWrapper.setDurationMeasurement(5);
            locationWrapper.setBattery(100);
            locationWrapper.save();
        }
    }
}
