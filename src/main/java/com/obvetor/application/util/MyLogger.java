/*
 * Writes info-level log lines only in debug-key builds.
 */
package com.obvetor.application.util;

import android.util.Log;

/**
 * A simple Logger wrapper.
 */
public class MyLogger {

    public static void print(String TAG, Object obj) {
        if (DebugBuildHelper.isBuiltWithDebugKey()) {
            // obj must be non-null, because toString is called on it.
            Log.i(TAG, obj.toString());
        }
    }

}
