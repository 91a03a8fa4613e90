/*
 * Reads the battery charge as one integer property from the system BatteryManager, queried fresh
 * on every call.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtil {

    /**
     * Battery charge in percent (0-100).
     */
    public static int getBatteryLevel(Context ctx) {
        BatteryManager batteryManager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        // No caching or broadcast registration is involved.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
