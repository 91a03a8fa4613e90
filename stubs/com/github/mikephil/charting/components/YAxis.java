// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
