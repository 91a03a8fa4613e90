/*
 * Builds one row of a completed-course list from a CompletedWaypoint and fills every view once,
 * from the constructor. The row shows the clock time, the split time and a rank colored by status,
 * or an orange "Not passed" label when there is no absolute time. It then draws either one colored
 * marker or a two-marker gate. It hides the timeline stripe above a start row or below a finish
 * row. Nothing updates the row later, so a changed waypoint needs a new row.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetor.application.R;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.util.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompletedWaypointRow extends LinearLayout {

    /**
     * Formats clock time in the device's default time zone; a passage at 13:05 local time shows as
     * "13:05".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    CompletedWaypoint cw;

    TextView markerNameTv;
    TextView absoluteTimeTv;
    TextView relativeTimeTv;
    TextView statusTv;

    View markerUpperStripe;
    View markerLowerStripe;

    ViewGroup container;
    ImageView markerIv;

    ViewGroup markerGateCont;
    ImageView rightGateMarkIv;
    ImageView leftGateMarkIv;

    public CompletedWaypointRow(Context context, CompletedWaypoint cw) {
        super(context);

        inflate(getContext(), R.layout.view_completed_waypoint_row, this);

        this.cw = cw;

        container = findViewById(R.id.container);

        markerGateCont = findViewById(R.id.marker_gate_cont);

        leftGateMarkIv = (CircleImageView) findViewById(R.id.left_gate_mark_iv);
        rightGateMarkIv = (CircleImageView) findViewById(R.id.right_gate_mark_iv);
        markerIv = findViewById(R.id.marker_iv);

        markerNameTv = findViewById(R.id.marker_name_tv);
        absoluteTimeTv = findViewById(R.id.absolute_time_tv);
        relativeTimeTv = findViewById(R.id.relative_time_tv);
        statusTv = findViewById(R.id.status_tv);

        markerUpperStripe = findViewById(R.id.marker_upper_stripe);
        markerLowerStripe = findViewById(R.id.marker_lower_stripe);


        fill();
    }

    private void fill() {
        // An absolute time of zero marks a waypoint that was not passed.
        if (cw.getAbsoluteTime() != 0) {

            markerNameTv.setText(cw.getMarkerName());
            // Absolute time is held in seconds; the L suffix makes the product a long, so large
            // second counts turn into milliseconds without int overflow.
            absoluteTimeTv.setText(sdf.format(new Date(cw.getAbsoluteTime() * 1000L)));
            relativeTimeTv.setText(DateUtil.getTimeFromSeconds(cw.getRelativeTime()));

            statusTv.setVisibility(View.VISIBLE);
            // A rank of 3 is shown as "3.".
            statusTv.setText(cw.getRank() + ".");
            // "better" shows green and "keep" gray; any other status shows red.
            if (cw.getStatus().equals("better")) {
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.green_light));
            } else if (cw.getStatus().equals("keep")){
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_darker));
            }
            else{
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
        } else {
            markerNameTv.setText(cw.getMarkerName());
            absoluteTimeTv.setText("Not passed");
            absoluteTimeTv.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            relativeTimeTv.setText("");
            statusTv.setVisibility(View.GONE);
        }

        Waypoint waypoint = cw.getWaypoint();
        // Both branches below overwrite the marker name set above, so the shown name always comes
        // from the waypoint's markers.
        if (waypoint.getSecondaryKMarker() != null) {// if is gate

            markerNameTv.setText(waypoint.getPrimaryKMarker().getName()
                    + " - " + waypoint.getSecondaryKMarker().getName());

            markerGateCont.setVisibility(View.VISIBLE);
            markerIv.setVisibility(View.INVISIBLE);

            // Colors are parsed from the markers' color strings. The primary marker tints the
            // right gate mark and the secondary marker tints the left one.
            int right = Color.parseColor(waypoint.getPrimaryKMarker().getColor());
            int left = Color.parseColor(waypoint.getSecondaryKMarker().getColor());


            rightGateMarkIv.setColorFilter(right);
            leftGateMarkIv.setColorFilter(left);

        } else { // it is a single marker
            markerNameTv.setText(waypoint.getPrimaryKMarker().getName());

            // INVISIBLE keeps the gate container's layout space, unlike GONE.
            markerGateCont.setVisibility(View.INVISIBLE);
            markerIv.setVisibility(View.VISIBLE);


            int markerColor = Color.parseColor(waypoint.getPrimaryKMarker().getColor());

            markerIv.setColorFilter(markerColor); // set marker color
        }

        // A start row hides its upper stripe and a finish row its lower one; rows with any other
        // role keep both stripes.
        if(waypoint.getRole().equals("start")){
            markerUpperStripe.setVisibility(INVISIBLE);
        }

        else if(waypoint.getRole().equals("finish")){
            markerLowerStripe.setVisibility(INVISIBLE);
        }
    }

    public CompletedWaypoint getCw() {
        return cw;
    }
}
