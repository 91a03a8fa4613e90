package com.obvetor.application.util;

public class DebugBuildHelper {

    /**
     * The build makes no BuildConfig and callers pass no Context, so the signing key cannot be
     * looked at: every build is treated as a release build.
     */
    public static boolean isBuiltWithDebugKey() {
        return false;
    }
}
