package com.obvetor.application.view.common;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;
import com.obvetor.application.R;

/**
 * Chart marker: a dot drawn centred on the highlighted entry. The layout (view_chart_marker) holds
 * only the dot image, so refreshContent has nothing to bind and the inherited one is kept.
 */
public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context) {
        super(context, R.layout.view_chart_marker);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -(getHeight() / 2f));
    }
}
