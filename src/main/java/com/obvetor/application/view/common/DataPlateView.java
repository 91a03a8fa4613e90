package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetor.application.R;

/**
 * A small plate with a title, a value and its unit. The coloured dot is hidden until setDotColor
 * is called, so only plates that match a chart line show one.
 */
public class DataPlateView extends LinearLayout {
    ImageView dotIv;
    TextView titleTv, valueTv, unitTv;

    public DataPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_date_plate, this);
        dotIv = findViewById(R.id.plate_dot);
        titleTv = findViewById(R.id.plate_title_tv);
        valueTv = findViewById(R.id.plate_value_tv);
        unitTv = findViewById(R.id.plate_unit_tv);
    }

    /**
     * The value is left as it is; the layout shows "--" until setValue.
     */
    public void init(String title, String unit) {
        titleTv.setText(title);
        unitTv.setText(unit);
    }

    public void setValue(String value) {
        valueTv.setText(value);
    }

    /**
     * colorRes is a colour resource id (R.color.x), not a colour value.
     */
    public void setDotColor(int colorRes) {
        dotIv.setColorFilter(ContextCompat.getColor(getContext(), colorRes));
        dotIv.setVisibility(View.VISIBLE);
    }
}
