/*
 * Shows a running tracking session: a pulsing dot, the elapsed time and the regatta name. The stop
 * button and info area are handed out through getters so the caller can attach its own click
 * handlers.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.util.AnimHelper;
import com.obvetor.application.util.DateUtil;

public class TrackingStopStateView extends LinearLayout {
    Button stopBtn;
    View infoClicker;
    TextView regattaNameTv, trackingTimeTv;
    ImageView dotIv;

    public TrackingStopStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_tracking_state_stop_view, this);
        stopBtn = (Button) findViewById(R.id.stop_tracking_btn);
        infoClicker = findViewById(R.id.regatta_info_clicker);
        regattaNameTv = (TextView) findViewById(R.id.regatta_name_tv);
        trackingTimeTv = (TextView) findViewById(R.id.tracking_time_tv);
        dotIv = (ImageView) findViewById(R.id.tracking_dot_iv);
    }

    /**
     * No listener is set here; the caller registers its own.
     */
    public View getInfoClicker() {
        return infoClicker;
    }

    public Button getStopButton() {
        return stopBtn;
    }

    /**
     * The pulse animation restarts on every call, and seconds are formatted by
     * DateUtil.getTimeFromSeconds. A regatta of several races also names its actual race.
     */
    public void refreshView(Regatta regatta, int seconds) {
        dotIv.setVisibility(View.VISIBLE);
        trackingTimeTv.setVisibility(View.VISIBLE);
        regattaNameTv.setVisibility(View.VISIBLE);
        dotIv.startAnimation(AnimHelper.getInstance(getContext()).get(R.anim.pulse));
        trackingTimeTv.setText(DateUtil.getTimeFromSeconds(seconds));
        regattaNameTv.setText(regatta.getName());

        // The race suffix needs more than one race and a non-null actual race, e.g. name "Cup" and
        // race "Race 2" give "Cup - Race 2". Otherwise the plain name set above stays.
        if (regatta.getRaces().size() > 1) {
            Race actualRace = regatta.getActualRace();
            if (actualRace != null) {
                regattaNameTv.setText(regatta.getName() + " - " + actualRace.getName());
            }
        }
    }

    /**
     * Only makes the dot and name visible; it sets no text, starts no animation and leaves the
     * time view as it was.
     */
    public void refreshViewRegatta(Regatta regatta) {
        dotIv.setVisibility(View.VISIBLE);
        regattaNameTv.setVisibility(View.VISIBLE);
    }
}
