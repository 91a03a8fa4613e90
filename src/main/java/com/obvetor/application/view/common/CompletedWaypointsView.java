/*
 * Builds a clickable list of completed waypoints. Each added waypoint is wrapped in a row, and the
 * row is appended to the inflated container with this view as its click listener. The single
 * onClick takes the waypoint back from the tapped row and hands it to the registered listener.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetor.application.R;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.view.listitems.CompletedWaypointRow;

/**
 * A vertical stack of CompletedWaypointRow, one per added waypoint, in the order they are added.
 */
public class CompletedWaypointsView extends LinearLayout implements View.OnClickListener {
    ViewGroup childsCont;
    /**
     * Only one listener is kept, so a later addListener call replaces the earlier one.
     */
    ClickOnWaypointListItemListener listener;

    public interface ClickOnWaypointListItemListener {
        void handleWaypointListItemClicked(CompletedWaypoint completedWaypoint);
    }

    public CompletedWaypointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_completed_waypoints_view, this);
        childsCont = findViewById(R.id.completed_waypoints_childs_cont);
    }

    public void addListener(ClickOnWaypointListItemListener listener) {
        this.listener = listener;
    }

    public void addCompletedWaypoint(CompletedWaypoint completedWaypoint) {
        // Nothing checks for duplicates, so adding the same waypoint twice gives two rows.
        CompletedWaypointRow row = new CompletedWaypointRow(getContext(), completedWaypoint);
        // All rows share this one listener, and the tapped row itself identifies its waypoint.
        row.setOnClickListener(this);
        childsCont.addView(row);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until addListener has been called.
        if (v instanceof CompletedWaypointRow && listener != null) {
            listener.handleWaypointListItemClicked(((CompletedWaypointRow) v).getCw());
        }
    }
}
