package com.obvetor.application.util;

import android.content.res.Resources;

public class ScreenSizer {

    /**
     * Height of the display in pixels.
     */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
