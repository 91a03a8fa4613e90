/*
 * Turns a LatLng into text through PositionFormatter and puts both notations into one TextView,
 * separated by a newline, rather than using two views.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.R;
import com.obvetor.application.util.PositionFormatter;

/**
 * Shows a map position in two lines: degrees-minutes-seconds, then decimal degrees.
 */
public class PositionView extends LinearLayout {
    TextView positionTv;

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_position_view, this);
        positionTv = findViewById(R.id.position_tv);
    }

    /**
     * Each call replaces the whole text, so it can be called again for every new position.
     */
    public void fill(LatLng latLng) {
        positionTv.setText(PositionFormatter.decimalToDms(latLng) + "\n" + PositionFormatter.getPrittyDecimal(latLng));
    }
}
