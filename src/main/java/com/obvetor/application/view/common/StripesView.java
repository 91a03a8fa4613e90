package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;

import java.text.DecimalFormat;

/**
 * Two side-by-side numbers, each with a unit and a label (e.g. top speed and average speed).
 */
public class StripesView extends LinearLayout {
    /**
     * At most two fraction digits and none for whole numbers, so ints show as "12" and 3.456 as
     * "3.46". Separators follow the default locale.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    TextView primaryNumberTv, primaryUnitTv, primaryLabelTv;
    TextView secNumberTv, secUnitTv, secLabelTv;

    public StripesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_stripes, this);
        primaryNumberTv = findViewById(R.id.stripe_primary_number_tv);
        primaryUnitTv = findViewById(R.id.stripe_primary_number_unit);
        primaryLabelTv = findViewById(R.id.stripe_primary_label_tv);
        secNumberTv = findViewById(R.id.stripe_sec_number_tv);
        secUnitTv = findViewById(R.id.stripe_sec_number_unit);
        secLabelTv = findViewById(R.id.stripe_sec_label_tv);
    }

    /**
     * Units are shown as given, so callers include any leading space (" knots").
     */
    public void fill(double primaryValue, String primaryUnit, String primaryLabel,
                     double secValue, String secUnit, String secLabel) {
        primaryNumberTv.setText(df.format(primaryValue));
        primaryUnitTv.setText(primaryUnit);
        primaryLabelTv.setText(primaryLabel);
        secNumberTv.setText(df.format(secValue));
        secUnitTv.setText(secUnit);
        secLabelTv.setText(secLabel);
    }
}
