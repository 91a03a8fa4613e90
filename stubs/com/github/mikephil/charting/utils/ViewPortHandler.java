// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.utils;

/**
 * Type only: the chart passes one to each IShapeRenderer, and the app's renderers read nothing
 * from it.
 */
public class ViewPortHandler {
}
