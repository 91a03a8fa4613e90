/*
 * Fills the database with synthetic location records for testing. It saves 5000 identical points
 * at fixed coordinates for the logged-in user, one per Handler turn, each one second older than
 * the last. The counter, limit, timestamp and user id are static and reset on every call.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.LocationWrapper;

import java.util.Date;

public class Tester {

    static int i = 0;
    static int MAX = 5000;
    static long ts;
    static String userId;

    public static void generateLocations(Context ctx) {
        i = 0;
        MAX = 5000;
        // Requires a logged-in user, because getUserId is called on the result.
        userId = DatabaseHelper.getInstance().readLoggedInUser().getUserId();
        Date date = new Date();
        // The timestamp is kept in seconds, so the first saved record is one second before now and
        // the 5000th is 5000 seconds before.
        ts = date.getTime()/1000;

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                if(i < MAX) {
                    // Reposting before doing the work keeps the loop going, and it yields to the
                    // looper between saves. Once i reaches MAX, the last run posts nothing and the
                    // loop ends.
                    handler.post(this);

                    ts = ts - 1;

                    Location location = new Location("na");
                    location.setLatitude(1);
                    location.setLongitude(1);
                    location.setAccuracy(10);
                    location.setTime(ts);

                    LocationWrapper locationWrapper = new LocationWrapper(location, "53", userId);
                    locationWrapper.setDurationMeasurement(5);
                    locationWrapper.setBattery(100);
                    locationWrapper.save();

                    i++;
                }

            }
        });
    }
}
