package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Overlay on the tracked-route map: crosshairs at the map centre, the speed and time of the track
 * point at the centre, and a heat-line scale from 0 to the top speed.
 */
public class MapTrackedRouteView extends FrameLayout {
    /**
     * Formats in the device's default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    User user;
    View crosshair1, crosshair2, heatContainer;
    TextView speedBubbleTv, currentLocRecTv, heatMinTv, heatMaxTv;

    public MapTrackedRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_map_tracked_route_view, this);
        crosshair1 = findViewById(R.id.crosshair_1);
        crosshair2 = findViewById(R.id.crosshair_2);
        speedBubbleTv = findViewById(R.id.speed_bubble_tv);
        currentLocRecTv = findViewById(R.id.current_loc_rec_tv);
        heatContainer = findViewById(R.id.heat_container);
        heatMinTv = findViewById(R.id.heat_min_tv);
        heatMaxTv = findViewById(R.id.heat_max_tv);
    }

    /**
     * The user decides the speed unit. Must be called before refresh.
     */
    public void init(User user, LocationWrapper maxSpeedLw) {
        this.user = user;
        heatMinTv.setText("0 " + getUnit());
        heatMaxTv.setText(getSpeedText(maxSpeedLw));
    }

    /**
     * Shows the speed and the time (seconds timestamp) of the given track point.
     */
    public void refresh(LocationWrapper lw) {
        speedBubbleTv.setVisibility(View.VISIBLE);
        speedBubbleTv.setText(getSpeedText(lw));
        currentLocRecTv.setText(sdf.format(new Date(lw.getTime() * 1000L)));
    }

    public void showCrosshairs(boolean show) {
        crosshair1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        crosshair2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideHeatLineView() {
        heatContainer.setVisibility(View.GONE);
    }

    public void hideCurrentLocRecTv() {
        currentLocRecTv.setVisibility(View.GONE);
    }

    private String getUnit() {
        return getContext().getString(user.isSpeedInKnots() ? R.string.knots : R.string.km_per_h);
    }

    private String getSpeedText(LocationWrapper lw) {
        return (user.isSpeedInKnots() ? lw.getSpeedInKnots() : lw.getSpeedInKmPerHour()) + " " + getUnit();
    }
}
