/*
 * Shows a sailing profile, either for the logged-in user (no "user" argument) or for another user
 * passed through newInstance. onCreateView binds the views and picks the mode. onResume and
 * swipe-to-refresh both run startDownload, which starts a GetProfileTask. handleGetProfile then
 * fills the totals, medals, latest events and best places, and stores the stats, which
 * refreshChangeableUnitViews formats in the user's distance and speed units. Clicks open analytics
 * or settings screens. A long-click on the user's own regatta deletes it after confirmation and
 * reloads the profile on success.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.AnalyticsActivityNew;
import com.obvetor.application.activity_fragments.common.GooglePlayServicesActivity;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.RacesAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.RegattasAnalyticsActivity;
import com.obvetor.application.activity_fragments.common.SettingsActivity;
import com.obvetor.application.activity_fragments.common.UpdateProfileActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.RegattaAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.BestPlace;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.RegattaStat;
import com.obvetor.application.entity.Stats;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.DeleteSelfTrackingTask;
import com.obvetor.application.network.apicall.GetProfileTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.DateUtil;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.UnitChanger;
import com.obvetor.application.view.common.BestPlaceView;
import com.obvetor.application.view.common.StripesView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment
        implements
        DeleteSelfTrackingTask.SelfTrackingDeletedListener,
        GetProfileTask.GetProfileCallback,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ItemClickSupport.OnItemClickListener,
        ItemClickSupport.OnItemLongClickListener {
    SwipeRefreshLayout swipeRefreshLayout;
    GetProfileTask getProfileTask;
    DeleteSelfTrackingTask deleteSelfTrackingTask;
    /**
     * Tags the settings launch so onActivityResult can recognize its result.
     */
    final int SETTINGS_REQUEST_CODE = 103;
    ImageView settingsClickIv, profileHeaderBackIv;
    RecyclerView latestEventsRv;
    RegattaAdapter regattaAdapter;
    LinearLayoutManager layoutManager;
    /**
     * True only when no "user" argument was given; it makes onResume re-read the logged-in user.
     */
    boolean selfUser;
    User user;
    View longestRaceTimeClick, shortestRaceTimeClick, longestDistanceClick;
    View shortestDistanceClick, moreEventsClick, profileHeaderClick, eventAnalyticsClick;
    TextView shortestDistanceTv, longestDistanceTv, avgRaceTimeTv, shortestRaceTimeTV, longestRaceTimeTv, latestEventNameTv, latestEventLabelTv, totalTimeSpentTraveledTv, totalDistanceTravelUnitsTv, totalDistanceTraveledTv, eventAnalyticsLabelTv, bestPlacesLabelTv, goldMedalCountTV, silverMedalCountTV, bronzeMedalCountTV;
    CollapsingToolbarLayout collapsingToolbarLayout;
    StripesView totalEventsStripeView, speedStripeView;
    ViewGroup bestPlacesViewGroup;
    CircleImageView profileIv, latestEventIv;
    /**
     * Null until the first successful profile load; refreshChangeableUnitViews does nothing while
     * it is null.
     */
    Stats stats;
    TextView profileNameTv;

    @Override
    public void onResume() {
        super.onResume();
        if (selfUser) {
            // Re-reading the logged-in user picks up unit choices changed in SettingsActivity, and
            // the views are redrawn with any previous stats before the new download finishes.
            user = DatabaseHelper.getInstance().readLoggedInUser();
            refreshChangeableUnitViews();
        }
        // Runs on every resume, including the first display, so each return to this screen reloads
        // the profile.
        startDownload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        settingsClickIv = view.findViewById(R.id.settings_click_iv);
        profileHeaderBackIv = view.findViewById(R.id.profile_header_back_iv);
        shortestDistanceClick = view.findViewById(R.id.shortest_distance_click);
        longestDistanceClick = view.findViewById(R.id.longest_distance_tracked_click);
        shortestRaceTimeClick = view.findViewById(R.id.shortest_race_time_click);
        longestRaceTimeClick = view.findViewById(R.id.longest_race_time_click);
        bestPlacesLabelTv = view.findViewById(R.id.best_places_label_tv);
        eventAnalyticsLabelTv = view.findViewById(R.id.event_analytics_label_tv);
        profileHeaderClick = view.findViewById(R.id.profile_header_click);
        profileHeaderClick.setOnClickListener(this);
        moreEventsClick = view.findViewById(R.id.view_latest_more_contclicker);
        moreEventsClick.setOnClickListener(this);
        latestEventsRv = view.findViewById(R.id.view_latest_events_cont_rv);
        // A serializable "user" argument selects the other-user mode. That mode hides the settings
        // icon and wires the back icon, while self mode hides the activity toolbar and the back
        // icon.
        if (getArguments() != null && getArguments().getSerializable("user") != null) {
            user = (User) getArguments().getSerializable("user");
            bestPlacesLabelTv.setText(user.getFirstName().toUpperCase() + getString(R.string.somebodys_best_places_C));
            settingsClickIv.setVisibility(View.INVISIBLE);
            profileHeaderBackIv.setOnClickListener(this);
            eventAnalyticsLabelTv.setText(user.getFullName() + getString(R.string.somebody_analytics));
        } else {
            selfUser = true;
            user = DatabaseHelper.getInstance().readLoggedInUser();
            getParentActivity().getToolbar().setVisibility(View.GONE);
            profileHeaderBackIv.setVisibility(View.GONE);
            settingsClickIv.setOnClickListener(this);
            eventAnalyticsLabelTv.setText(getString(R.string.your_analytics));
            bestPlacesLabelTv.setText(getString(R.string.your_best_places_C));
        }
        getActivity().setTitle(getString(R.string.my_profile));
        profileIv = view.findViewById(R.id.profile_iv);
        goldMedalCountTV = view.findViewById(R.id.gold_medals_count_tv);
        silverMedalCountTV = view.findViewById(R.id.silver_medals_count_tv);
        bronzeMedalCountTV = view.findViewById(R.id.bronze_medals_count_tv);
        profileNameTv = view.findViewById(R.id.profile_name_tv);
        bestPlacesViewGroup = view.findViewById(R.id.best_places_cont);
        shortestDistanceTv = view.findViewById(R.id.shortest_distance_tv);
        longestDistanceTv = view.findViewById(R.id.longest_distance_tv);
        avgRaceTimeTv = view.findViewById(R.id.average_race_time_tv);
        shortestRaceTimeTV = view.findViewById(R.id.shortest_race_time_tv);
        longestRaceTimeTv = view.findViewById(R.id.longest_race_time_tv);
        latestEventIv = view.findViewById(R.id.latest_event_iv);
        eventAnalyticsClick = view.findViewById(R.id.event_analytics_click);
        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        totalDistanceTraveledTv = view.findViewById(R.id.total_distance_traveled_tv);
        totalDistanceTravelUnitsTv = view.findViewById(R.id.total_distance_traveled_unit_tv);
        totalTimeSpentTraveledTv = view.findViewById(R.id.total_time_spent_sailing_tv);
        latestEventLabelTv = view.findViewById(R.id.latest_event_label_tv);
        latestEventNameTv = view.findViewById(R.id.latest_event_name_tv);
        totalEventsStripeView = view.findViewById(R.id.total_events_stripe_view);
        speedStripeView = view.findViewById(R.id.speed_stripe_view);

        // The user must be non-null from here on; in self mode it comes from the database.
        profileNameTv.setText(user.getFullName());
        ImageFetcher.loadProfilePic(getActivity(), user.getProfilePic(), profileIv);
        eventAnalyticsClick.setOnClickListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        startDownload();
    }

    private void startDownload() {
        // The spinner is cleared in handleGetProfile on both success and error.
        swipeRefreshLayout.setRefreshing(true);
        // A new task is made for each download, keyed on the displayed user's id, and is
        // registered for callback clearing before it runs.
        getProfileTask = new GetProfileTask(getActivity(), this, user.getUserId());
        addTaskForCallbackClearing(getProfileTask);
        getProfileTask.execute();
    }

    @Override
    public void handleGetProfile(String error, Stats stats, User profileOwner) {
        // Returns early once the fragment is detached or has no context, leaving the views
        // untouched.
        if (isDetached() || getContext() == null) return;
        swipeRefreshLayout.setRefreshing(false);
        if (error == null) {
            this.stats = stats;
            // Divides the race-time total by 60 twice (3600 in all), so 7200 shows as 2; the + ""
            // turns the number into text.
            totalTimeSpentTraveledTv.setText(stats.getTotalTimeInRace() / 60 / 60 + "");
            totalEventsStripeView.fill(stats.getTotalEvents(), "", "Regattas", stats.getTotalSelfTracking(), "", "Self Trackings");
            // Each latest event is mapped to its Regatta. A new adapter and a vertical layout
            // manager are built on every successful load, and both click and long-click on rows
            // come back to this fragment.
            if (stats.getLatestEvents().size() > 0) {
                latestEventLabelTv.setVisibility(View.VISIBLE);
                List<Regatta> regattaList = new ArrayList<>();
                for (RegattaStat regattaStat : stats.getLatestEvents()) {
                    Regatta regatta = regattaStat.getRegattaInstance();
                    regattaList.add(regatta);
                }
                regattaAdapter = new RegattaAdapter(getActivity(), regattaList, user);
                latestEventsRv.setAdapter(regattaAdapter);
                layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                latestEventsRv.setLayoutManager(layoutManager);
                ItemClickSupport.addTo(latestEventsRv).setOnItemClickListener(this);
                ItemClickSupport.addTo(latestEventsRv).setOnItemLongClickListener(this);

            } else {
                latestEventLabelTv.setVisibility(View.GONE);
            }
            // The "more" link appears only with five or more latest events: four hides it, five
            // shows it.
            if (stats.getLatestEvents().size() < 5) {
                moreEventsClick.setVisibility(View.GONE);
            } else {
                moreEventsClick.setVisibility(View.VISIBLE);
            }
            goldMedalCountTV.setText(stats.getGoldMedalsCount() + "");
            silverMedalCountTV.setText(stats.getSilverMedalsCount() + "");
            bronzeMedalCountTV.setText(stats.getBronzeMedalsCount() + "");
            // The race-time record values are cast to long before being formatted by
            // getTimeFromSeconds.
            shortestRaceTimeTV.setText(DateUtil.getTimeFromSeconds((long) stats.getShortestTimeInRace().getValue()));
            longestRaceTimeTv.setText(DateUtil.getTimeFromSeconds((long) stats.getLongestTimeInRace().getValue()));
            avgRaceTimeTv.setText(DateUtil.getTimeFromSeconds(stats.getAvgTimeInRace()));
            // Old best-place views are removed before new ones are added, so repeated reloads
            // don't stack them. Each view routes to onClick's BestPlaceView branch. If the list is
            // empty, the container is hidden but its earlier children are left in place.
            if (stats.getBestPlaceList().size() != 0) {
                bestPlacesViewGroup.removeAllViews();
                for (BestPlace bp : stats.getBestPlaceList()) {
                    BestPlaceView bestPlaceView = new BestPlaceView(getActivity());
                    bestPlaceView.fill(bp);
                    bestPlaceView.setOnClickListener(this);
                    bestPlacesViewGroup.addView(bestPlaceView);
                }
                bestPlacesViewGroup.setVisibility(View.VISIBLE);
                bestPlacesLabelTv.setVisibility(View.VISIBLE);
            } else {
                bestPlacesViewGroup.setVisibility(View.GONE);
                bestPlacesLabelTv.setVisibility(View.GONE);
            }
            // These stat links get listeners only after a successful load, so their onClick
            // branches run with stats already set.
            longestRaceTimeClick.setOnClickListener(this);
            shortestRaceTimeClick.setOnClickListener(this);
            longestDistanceClick.setOnClickListener(this);
            shortestDistanceClick.setOnClickListener(this);
            // Runs after this.stats is assigned, because the method reads the field rather than
            // the parameter.
            refreshChangeableUnitViews();
        } else {
            // On error the earlier data stays on screen and only the error is shown.
            DialogHelper.showError(getActivity(), error);
        }
    }

    private void refreshChangeableUnitViews() {
        if (stats != null) {
            // Distances arrive in meters. In kilometers, 12345 m becomes 12.345 before to2Digits;
            // otherwise UnitChanger converts the meters to nautical miles.
            if (user.isDistanceInKilometers()) {
                totalDistanceTraveledTv.setText("" + UnitChanger.to2Digits(stats.getTotalDistanceInMeters() / 1000d));
                totalDistanceTravelUnitsTv.setText("km");
                shortestDistanceTv.setText(UnitChanger.to2Digits(stats.getShortestDistanceTracked().getValue() / 1000d) + " km");
                longestDistanceTv.setText(UnitChanger.to2Digits(stats.getLongestDistanceTracked().getValue() / 1000d) + " km");
            } else {
                totalDistanceTraveledTv.setText("" + UnitChanger.getNauticalMilesFromMeters(stats.getTotalDistanceInMeters()));
                totalDistanceTravelUnitsTv.setText("nm");
                shortestDistanceTv.setText(UnitChanger.getNauticalMilesFromMeters(stats.getShortestDistanceTracked().getValue()) + " nm");
                longestDistanceTv.setText(UnitChanger.getNauticalMilesFromMeters(stats.getLongestDistanceTracked().getValue()) + " nm");
            }
            // Speeds are taken as knots and converted to km/h when the user does not use knots. In
            // knots mode only the top speed goes through to2Digits; the average is passed as it
            // is.
            if (user.isSpeedInKnots()) {
                speedStripeView.fill(UnitChanger.to2Digits(stats.getTopSpeed().getValue()), " knots", "Top speed", stats.getAvgSpeed(), " knots", "Avg. speed");
            } else {
                speedStripeView.fill(UnitChanger.getKmPerHourFromKnots(stats.getTopSpeed().getValue()), " km/h", "Top speed", UnitChanger.getKmPerHourFromKnots(stats.getAvgSpeed()), " km/h", "Avg. speed");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Fixed views are matched by identity, while best-place views are matched by type because
        // they are created during each load.
        if (view.equals(settingsClickIv)) {
            // The outcome is read in onActivityResult through SETTINGS_REQUEST_CODE.
            startActivityForResult(new Intent(getActivity(), SettingsActivity.class), SETTINGS_REQUEST_CODE);
        } else if (view.equals(eventAnalyticsClick)) {
            Intent intent = new Intent(getActivity(), RegattasAnalyticsActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (view.equals(profileHeaderBackIv)) {
            // The back icon has a listener only in other-user mode, where it closes the hosting
            // activity.
            getActivity().finish();
        } else if (view instanceof BestPlaceView) {
            BestPlace bp = ((BestPlaceView) view).getBestPlace();
            Intent intent = new Intent(getActivity(), AnalyticsActivityNew.class);
            intent.putExtra("regatta", bp.getRegatta());
            intent.putExtra("race", bp.getRace());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (view.equals(shortestDistanceClick)) {
            // Each record link opens analytics only when the record has a regatta instance;
            // otherwise the click does nothing.
            if (stats.getShortestDistanceTracked().getRegattaInstance() != null) {
                Intent intent = new Intent(getActivity(), AnalyticsActivityNew.class);
                intent.putExtra("regatta", stats.getShortestDistanceTracked().getRegattaInstance());
                intent.putExtra("race", stats.getShortestDistanceTracked().getRaceInstance());
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (view.equals(longestDistanceClick)) {
            if (stats.getLongestDistanceTracked().getRegattaInstance() != null) {
                Intent intent = new Intent(getActivity(), AnalyticsActivityNew.class);
                intent.putExtra("regatta", stats.getLongestDistanceTracked().getRegattaInstance());
                intent.putExtra("race", stats.getLongestDistanceTracked().getRaceInstance());
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (view.equals(shortestRaceTimeClick)) {
            if (stats.getShortestTimeInRace().getRegattaInstance() != null) {
                Intent intent = new Intent(getActivity(), AnalyticsActivityNew.class);
                intent.putExtra("regatta", stats.getShortestTimeInRace().getRegattaInstance());
                intent.putExtra("race", stats.getShortestTimeInRace().getRaceInstance());
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (view.equals(longestRaceTimeClick)) {
            if (stats.getLongestTimeInRace().getRegattaInstance() != null) {
                Intent intent = new Intent(getActivity(), AnalyticsActivityNew.class);
                intent.putExtra("regatta", stats.getLongestTimeInRace().getRegattaInstance());
                intent.putExtra("race", stats.getLongestTimeInRace().getRaceInstance());
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (view.equals(profileHeaderClick)) {
            // Profile editing opens only when the shown user's id matches the logged-in user's id.
            if (user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
                startActivity(new Intent(getActivity(), UpdateProfileActivity.class));
            }
        } else if (view.equals(moreEventsClick)) {
            Intent intent = new Intent(getActivity(), RegattasAnalyticsActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with a "settings" extra. "account_deleted" goes to
        // GooglePlayServicesActivity and "logout" goes to LoginActivity, each finishing the host;
        // other values are ignored.
        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data.hasExtra("settings")) {
            if (data.getExtras().getString("settings").equals("account_deleted")) {
                startActivity(new Intent(getActivity(), GooglePlayServicesActivity.class));
                getActivity().finish();
            } else if (data.getExtras().getString("settings").equals("logout")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }
    }

    /**
     * The user put in the arguments here is what switches onCreateView into other-user mode.
     */
    public static ProfileFragment newInstance(User user) {
        ProfileFragment f = new ProfileFragment();
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Analytics are shown for the crew member who shared the regatta when there is one,
        // otherwise for the profile user. The last entry of getRaces() is passed as the race.
        Regatta r = regattaAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), RacesAnalyticsActivity.class);
        intent.putExtra("regatta", r);
        if (r.getSharedByCrew() != null)
            intent.putExtra("user", r.getSharedByCrew());
        else
            intent.putExtra("user", user);
        intent.putExtra("race", r.getRaces().get(r.getRaces().size() - 1));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
        // Deletion needs two checks: the profile must be the logged-in user's, and that user must
        // own the regatta. The method returns true in every case, so the long-click is always
        // consumed.
        if (recyclerView.equals(latestEventsRv)) {
            final Regatta regattaToDelete = regattaAdapter.getItem(position);
            if (user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
                if (user.getUserId().equals(regattaToDelete.getOwnerUser().getUserId())) {
                    // The delete task runs only after "yes" is chosen; cancel closes the dialog
                    // and does nothing else.
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.are_you_sure_to_delete_this_regatta)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Toast.makeText(getActivity(), "Deleting " + regattaToDelete.getName(), Toast.LENGTH_SHORT).show();
                            deleteSelfTrackingTask = new DeleteSelfTrackingTask(getActivity(), ProfileFragment.this, regattaToDelete);
                            addTaskForCallbackClearing(deleteSelfTrackingTask);
                            deleteSelfTrackingTask.execute();
                        }
                    }).setNegativeButton(getString(R.string.cancel_C), null).show();
                } else
                    DialogHelper.showInfo(getActivity(), "Cannot delete this regatta, you are not the owner.");
            } else {
                DialogHelper.showInfo(getActivity(), "You can only delete the logged in user's regattas.");
            }
        }
        return true;
    }

    @Override
    public void handleSelfTrackingDeleted(String error) {
        // On success the whole profile is downloaded again, so the lists and totals reflect the
        // deletion; an error is shown as an info dialog.
        if (error == null) {
            // success on deleting
            startDownload();
        } else {
            DialogHelper.showInfo(getActivity(), error);
        }
    }
}
