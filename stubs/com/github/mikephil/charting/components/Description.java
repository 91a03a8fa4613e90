// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.components;

/** Holds settings only: this stand-in draws no description. */
public class Description extends ComponentBase {
}
