/*
 * Finds the location with the highest speed, or returns null for an empty list. The strict
 * comparison keeps the earliest entry when several share the maximum.
 */
package com.obvetor.application.util;

import com.obvetor.application.entity.LocationWrapper;

import java.util.List;

public class MaxSpeedUtil {

    public static LocationWrapper getMaxSpeed(List<LocationWrapper> locations) {
        if(locations.size() > 0) {
            LocationWrapper maxLoc = locations.get(0);

            for (LocationWrapper loc : locations) {
                double speed = loc.getSpeed();
                if (speed > maxLoc.getSpeed())
                    maxLoc = loc;
            }

            return maxLoc;
        }

        return null;
    }
}
