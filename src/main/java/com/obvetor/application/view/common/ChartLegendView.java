package com.obvetor.application.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;

/**
 * One legend entry under the speed chart: a coloured dot, a label and a value.
 */
public class ChartLegendView extends LinearLayout {
    ImageView circleIv;
    TextView labelTv, valueTv;

    public ChartLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_chart_legend, this);
        circleIv = findViewById(R.id.legend_circle_iv);
        labelTv = findViewById(R.id.legend_label_tv);
        valueTv = findViewById(R.id.legend_value_tv);
    }

    /**
     * color is a colour value (not a resource id); it tints the dot.
     */
    public void fill(String label, String value, int color) {
        labelTv.setText(label);
        valueTv.setText(value);
        circleIv.setColorFilter(color);
    }

    public void setThemeToDark() {
        labelTv.setTextColor(Color.WHITE);
        valueTv.setTextColor(Color.WHITE);
    }
}
