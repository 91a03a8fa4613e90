package com.obvetor.application.database;

import android.content.Context;

import com.obvetor.application.entity.Regatta;

/**
 * Keeps the regatta being tracked (with its selected group) across process restarts.
 */
public class RunningRegattaCache {

    private static final String KEY_RUNNING = "running_regatta";

    public static void cacheRunningRegatta(Context ctx, Regatta regatta) {
        RegattaCache.write(ctx, KEY_RUNNING, regatta);
    }

    /**
     * Null when no regatta is running.
     */
    public static Regatta loadRunningRegatta(Context ctx) {
        return (Regatta) RegattaCache.read(ctx, KEY_RUNNING);
    }

    public static void deleteRunning(Context ctx) {
        RegattaCache.write(ctx, KEY_RUNNING, null);
    }
}
