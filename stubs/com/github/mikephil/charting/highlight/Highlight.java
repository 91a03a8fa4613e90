// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), written from the app's calls.
package com.github.mikephil.charting.highlight;

/**
 * Points at the entry with exactly this x in data set dataSetIndex of the chart data at dataIndex
 * (CombinedData order: line data, then scatter data).
 */
public class Highlight {
    private final float x;
    private final int dataSetIndex;
    private int dataIndex = -1;

    /** stackIndex is for stacked bars, which this stand-in does not have. */
    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
}
