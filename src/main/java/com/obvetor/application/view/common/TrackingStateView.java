/*
 * Shows the state of the search for events to track as one row, switching the label, logo, count
 * badge, progress bar, refresh icon and close icon per state. Each setStateTo_ method sets every
 * widget that differs between states, so one call fully switches the view. Only the chosen-event
 * state stores the regatta and group, and these stay readable after later state changes. Clicks on
 * the refresh icon, the close icon and the left area are passed to one listener.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.util.ImageFetcher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TrackingStateView extends LinearLayout implements View.OnClickListener {
    /**
     * Null until the first setStateTo_ call.
     */
    State state;
    TextView labelTv, secondaryLabelTv, numberOfEventsTv;
    ImageView closeIv;
    ImageView refreshIv;
    ProgressBar pb;
    CircleImageView imageView;
    View trackingStateLeftView;
    TrackingStateViewRefreshListener trackingStateViewRefreshListener;
    /**
     * Set only by setStateTo_ChosenEvent and never cleared, so it still returns the last choice
     * after the state moves on.
     */
    private Regatta regattaChosen;
    private Group chosenGroup;

    public interface TrackingStateViewRefreshListener {
        void handleRefreshFromTrackingStateView();

        void handleCloseFromTrackingStateView();

        void handleLeftSideClickFromTrackingStateView();
    }

    public TrackingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_tracking_state, this);
        trackingStateLeftView = findViewById(R.id.tracking_state_left_click);
        imageView = (CircleImageView) findViewById(R.id.tracking_state_view_iv);
        labelTv = (TextView) findViewById(R.id.tracking_state_view_label_tv);
        secondaryLabelTv = (TextView) findViewById(R.id.tracking_state_secondary_label_tv);
        numberOfEventsTv = (TextView) findViewById(R.id.tracking_state_view_number_of_events_tv);
        pb = (ProgressBar) findViewById(R.id.tracking_state_view_progress_bar);
        closeIv = (ImageView) findViewById(R.id.tracking_state_view_close_iv);
        refreshIv = (ImageView) findViewById(R.id.tracking_state_view_refresh_click);
        closeIv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
        trackingStateLeftView.setOnClickListener(this);
    }

    /**
     * Single listener; a later call replaces the earlier one.
     */
    public void addListener(TrackingStateViewRefreshListener trackingStateViewRefreshListener) {
        this.trackingStateViewRefreshListener = trackingStateViewRefreshListener;
    }

    public Regatta getChosenRegatta() {
        return regattaChosen;
    }

    public Group getChosenGroup(){
        return chosenGroup;
    }

    public void setStateTo_NoEventsNearby() {
        state = State.NO_EVENTS;
        refreshIv.setVisibility(View.VISIBLE);
        labelTv.setText(getContext().getString(R.string.no_events_found_nearby));
        secondaryLabelTv.setVisibility(GONE);
        pb.setVisibility(View.INVISIBLE);
        // Placeholder avatar, as in every state without a logo.
        imageView.setImageResource(R.drawable.dummy_regatta_avatar);
        numberOfEventsTv.setVisibility(View.INVISIBLE);
        closeIv.setVisibility(View.INVISIBLE);
    }

    public void setStateTo_LookingForEvents() {
        state = State.LOOKING_FOR_EVENTS;
        refreshIv.setVisibility(View.GONE);
        labelTv.setText(getContext().getString(R.string.looking_for_events));
        secondaryLabelTv.setVisibility(GONE);
        // The progress bar is visible only in this state, and refresh is hidden while the search
        // runs.
        pb.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.dummy_regatta_avatar);
        numberOfEventsTv.setVisibility(View.INVISIBLE);
        closeIv.setVisibility(View.INVISIBLE);
    }

    public void setStateTo_FoundOneEvent(Regatta regatta) {
        state = State.SINGLE_EVENT;
        refreshIv.setVisibility(View.VISIBLE);
        labelTv.setText(regatta.getName());
        secondaryLabelTv.setVisibility(GONE);
        pb.setVisibility(View.INVISIBLE);
        // A null or empty logo URL falls back to the placeholder avatar rather than fetching.
        if (regatta.getLogoUrl() != null && !regatta.getLogoUrl().equals("")) {
            ImageFetcher.fetch(getContext(), regatta.getLogoUrl(), imageView);
        } else {
            imageView.setImageResource(R.drawable.dummy_regatta_avatar);
        }
        numberOfEventsTv.setVisibility(View.INVISIBLE);
        closeIv.setVisibility(View.INVISIBLE);
    }

    public void setStateTo_MultipleEvents(List<Regatta> regattas) {
        state = State.MULTIPLE_EVENTS;

        refreshIv.setVisibility(View.VISIBLE);
        // The count appears in both the label and the badge, e.g. three regattas give "3 "
        // followed by the string resource.
        labelTv.setText((regattas.size()) + " " + getContext().getString(R.string.events_available_to_join));
        secondaryLabelTv.setVisibility(VISIBLE);
        secondaryLabelTv.setText(getContext().getString(R.string.select_event_to_start_tracking));
        pb.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.dummy_regatta_avatar);
        numberOfEventsTv.setVisibility(View.VISIBLE);
        numberOfEventsTv.setText((regattas.size()) + "");
        closeIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the choice before updating the widgets, because the label reads the stored regatta.
     */
    public void setStateTo_ChosenEvent(Regatta regatta, Group group) {
        regattaChosen = regatta;
        chosenGroup = group;
        state = State.CHOSEN_EVENT;

        // The only state that shows the close icon; refresh is hidden, as it is while searching.
        refreshIv.setVisibility(View.GONE);
        labelTv.setText(regattaChosen.getName());
        secondaryLabelTv.setVisibility(GONE);
        pb.setVisibility(View.INVISIBLE);
        if (regatta.getLogoUrl() != null && !regatta.getLogoUrl().equals("")) {
            ImageFetcher.fetch(getContext(), regatta.getLogoUrl(), imageView);
        } else {
            imageView.setImageResource(R.drawable.dummy_regatta_avatar);
        }
        numberOfEventsTv.setVisibility(View.INVISIBLE);
        closeIv.setVisibility(View.VISIBLE);
    }

    public State getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        // Compares by view identity. Clicks arrive only from the three views registered in the
        // constructor, and they are dropped when no listener is set.
        if (v.equals(refreshIv)) {
            if (trackingStateViewRefreshListener != null) {
                trackingStateViewRefreshListener.handleRefreshFromTrackingStateView();
            }
        } else if (v.equals(trackingStateLeftView)) {
            if (trackingStateViewRefreshListener != null) {
                trackingStateViewRefreshListener.handleLeftSideClickFromTrackingStateView();
            }
        } else if (v.equals(closeIv)) {
            if (trackingStateViewRefreshListener != null) {
                trackingStateViewRefreshListener.handleCloseFromTrackingStateView();
            }
        }
    }

    public enum State {NO_EVENTS, SINGLE_EVENT, MULTIPLE_EVENTS, CHOSEN_EVENT, LOOKING_FOR_EVENTS}
}
