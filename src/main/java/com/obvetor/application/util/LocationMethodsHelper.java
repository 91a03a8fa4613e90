/*
 * Finds the tracked point nearest to a map position by comparing distances computed with
 * Location.distanceBetween.
 */
package com.obvetor.application.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.entity.LocationWrapper;

import java.util.List;

public class LocationMethodsHelper {

    /**
     * The tracked location nearest to the point; null for an empty list.
     */
    public static LocationWrapper getClosestToPoint(List<LocationWrapper> locations, LatLng point) {
        LocationWrapper closest = null;
        // Starting from Float.MAX_VALUE makes the first point win.
        float closestDistance = Float.MAX_VALUE;
        // This one array is reused for every point, and distanceBetween writes the distance in
        // metres into slot 0.
        float[] result = new float[1];
        for (LocationWrapper location : locations) {
            Location.distanceBetween(point.latitude, point.longitude, location.getLatitude(), location.getLongitude(), result);
            // Strict less-than keeps the earlier point when two are equally near.
            if (result[0] < closestDistance) {
                closestDistance = result[0];
                closest = location;
            }
        }
        return closest;
    }
}
