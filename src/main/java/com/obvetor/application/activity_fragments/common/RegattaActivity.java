/*
 * Shows one regatta's details and lets the user start GPS tracking for it. onCreate fills the
 * header from the Regatta passed in the intent, then requests full details from the server and,
 * when allowed, the list of nearby regattas; pull-to-refresh repeats both requests. The details
 * callback rebuilds the list of groups and races, and tapping a race opens its results. The nearby
 * list decides whether the start-tracking button is shown. Pressing it uploads the user's profile
 * first, and the profile callback then picks a running group, directly or through a dialog, before
 * tracking starts.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.dialog.NearRegattasDialog;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetNearbyRegattasTask;
import com.obvetor.application.network.apicall.GetRegattaDetailsTask;
import com.obvetor.application.network.apicall.UpdateProfileTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingStartHandler;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.RegattaShare;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RegattaActivity extends PermissionsAndLocationingActivity
        implements
            UpdateProfileTask.UpdateProfileListener,
            GetNearbyRegattasTask.NearbyRegattasCallback,
            View.OnClickListener,
            SwipeRefreshLayout.OnRefreshListener,
            GetRegattaDetailsTask.GetRegattaDetailsListener,
            NearRegattasDialog.RegattaChosenCallback{

    /**
     * Starts as the copy passed in the intent and is replaced by the server copy in
     * handleGetRegattaDetails; the race list, sharing, race results and tracking all read this
     * field.
     */
    Regatta regatta;
    /**
     * Both flags come from the intent; the nearby-regattas lookup, and so the start-tracking
     * button update, runs only when both are true.
     */
    boolean canStartTracking = false;
    boolean isLive = false;

    Toolbar toolbar;
    TextView nameTv;
    TextView homeportTv;
    ViewGroup detailsContainer;
    CircleImageView circleIv;
    ImageView backgroundIv;
    ImageView sponsorLogoIv;
    AppCompatButton startTrackingBtn;
    SwipeRefreshLayout swipeRefreshLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    MenuItem shareBtn;

    GetRegattaDetailsTask getRegattaDetailsTask;
    GetNearbyRegattasTask getNearbyRegattasTask;
    TrackingStartHandler trackingStartHandler;
    UpdateProfileTask updateProfileTask;
    NearRegattasDialog nearRegattasDialog;

    /**
     * Time of the last accepted successful profile-update callback, used to ignore a second one
     * that comes within 500 ms.
     */
    long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regatta_new);

        // Precondition: the intent must carry a Regatta under "regatta", because the lines below
        // call its getters at once.
        regatta = (Regatta) getIntent().getSerializableExtra("regatta");
        canStartTracking = getIntent().getBooleanExtra("can_start_tracking", false);
        isLive = getIntent().getBooleanExtra("is_live", false);

        toolbar = findViewById(R.id.toolbar);
        startTrackingBtn = findViewById(R.id.start_tracking_btn);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);

        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.details));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameTv = findViewById(R.id.regatta_name_tv);
        homeportTv = findViewById(R.id.regatta_loc_tv);
        detailsContainer = findViewById(R.id.details_container);
        sponsorLogoIv = findViewById(R.id.sponsor_logo_iv);
        backgroundIv = findViewById(R.id.background_iv);
        circleIv = findViewById(R.id.regatta_center_logo_iv);

        nameTv.setText(regatta.getName());
        homeportTv.setText(regatta.getHomeportString());
        ImageFetcher.fetch(this, regatta.getLogoUrl(), circleIv);

        ImageFetcher.fetchWithoutPlaceholder(this, regatta.getBackgroundUrl(), backgroundIv);
        ImageFetcher.fetchWithoutPlaceholder(this, regatta.getSponsorLogoUrl(), sponsorLogoIv);


        // The two requests run in parallel and their callbacks do not depend on each other.
        startDownloadRegattaData();
        startDownloadNearbyRegattas();


        trackingStartHandler = new TrackingStartHandler(this);
        startTrackingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking does not start here; it starts from handleProfileUpdated once the
                // server answers the profile upload.
                refreshUserToServer();
            }
        });
    }

    /**
     * Blank boat and helmsman names are filled with the full name before upload, so a user with an
     * empty boat name uploads their full name in its place.
     */
    private void refreshUserToServer(){
        User user = DatabaseHelper.getInstance().readLoggedInUser();
        if(user.getBoatName() == null || user.getBoatName().equals("")){
            user.setBoatName(user.getFullName());
        }
        if(user.getHelmsman() == null || user.getHelmsman().equals("")){
            user.setHelmsman(user.getFullName());
        }

        updateProfileTask = new UpdateProfileTask(this, this, null, user);
        updateProfileTask.execute();
        // The filled-in user is stored locally right after the task starts, whatever the server
        // answers, so later readLoggedInUser calls see the defaults.
        DatabaseHelper.getInstance().insertLoggedInUser(user);
    }

    private void startDownloadNearbyRegattas() {
        // With no last known location no request is made, and the button keeps whatever visibility
        // it already has.
        if(canStartTracking && isLive){
            Location location  = getLastLocation();
            if(location != null){
                getNearbyRegattasTask = new GetNearbyRegattasTask(this, "RegattaActivity", this, location);
                getNearbyRegattasTask.execute();
            }
        }
    }

    private void startDownloadRegattaData() {
        // The spinner is turned on here and turned off only in handleGetRegattaDetails, on success
        // or on error.
        swipeRefreshLayout.setRefreshing(true);
        getRegattaDetailsTask = new GetRegattaDetailsTask(this, this, regatta.getId());
        addTaskForCallbackClearing(getRegattaDetailsTask);
        getRegattaDetailsTask.execute();
    }

    @Override
    public void onRefresh() {
        startDownloadRegattaData();
        startDownloadNearbyRegattas();
    }

    @Override
    public void handleGetRegattaDetails(String error, Regatta regatta) {
        // Stops the spinner first so it also ends when the request fails.
        swipeRefreshLayout.setRefreshing(false);

        if(error == null){
            // The server copy replaces the intent copy, so later taps and shares use the fresh
            // groups and races.
            this.regatta = regatta;
            fillData();
        } else {
            DialogHelper.showError(this, error);
        }

    }

    private void fillData() {
        // Clears the previous rows so a refresh does not append a second copy of the list.
        detailsContainer.removeAllViews();

        // Groups appear in getRunningGroups order, each followed by its races in getRaces order; a
        // race that belongs to groups A and B is listed once under each header.
        for(Group group: regatta.getRunningGroups()){
            TextView headerTv = buildHeaderTextView(group.getName().toUpperCase());
            detailsContainer.addView(headerTv);
            for(Race race: regatta.getRaces()){
                if(race.hasGroup(group)){
                    TextView details = buildDetailTextView(race.getName());
                    // The Race is stored as the tag so onClick can pass it on to the results
                    // screen.
                    details.setTag(race);
                    details.setOnClickListener(this);
                    detailsContainer.addView(details);
                }
            }
        }
    }

    private TextView buildHeaderTextView(String text){
        // Dip values are converted to pixels and cut down to int; at a density factor of 2.0, 16
        // dp gives 32 px and 8 dp gives 16 px.
        int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        TextView headerTV = new TextView(this);
        headerTV.setPadding(sidePadding, padding, 0, padding);
        headerTV.setText(text);
        headerTV.setTypeface(null, Typeface.BOLD);
        return headerTV;
    }

    private TextView buildDetailTextView(String text){
        int padding = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        int binderPadding = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        int betweenBinder = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The 1 dp top margin leaves a gap between the white rows.
        params.setMargins(0, betweenBinder, 0, 0);

        TextView details = new TextView(this);
        details.setBackgroundColor(Color.WHITE);
        details.setPadding(binderPadding, padding, padding,padding);
        details.setTextColor(ContextCompat.getColor(this, R.color.blue_light));
        details.setText(text);
        details.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.list_arrow), null);

        details.setLayoutParams(params);
        return details;
    }




    @Override
    public void onClick(View v) {
        // Only race rows get this listener, so any TextView reaching here has a Race tag.
        if(v instanceof TextView){

            Intent intent = new Intent(this, RaceResultsActivity.class);
            Race race = (Race) v.getTag();
            intent.putExtra("regatta", regatta);
            intent.putExtra("race", race);

            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regatta_menu, menu);
        // Keeps the first item of the inflated menu.
        shareBtn = menu.getItem(0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_item_share){
            RegattaShare.shareRegatta(this, regatta);
        }
        // Every item is reported as handled; the up arrow is served by the toolbar's navigation
        // listener instead.
        return true;
    }

    @Override
    public void handleNearbyRegattasFetched(String error, List<Regatta> regattas) {
        if(error == null){
            boolean startTrackingVisible = false;
            for(Regatta regatta: regattas){
                // Matches by id, since the nearby list holds separate Regatta objects; the loop
                // keeps going after a match, which leaves the result the same.
                if(this.regatta.getId().equals(regatta.getId())){
                    startTrackingVisible = true;
                }
            }

            if(startTrackingVisible){
                startTrackingBtn.setVisibility(View.VISIBLE);
            } else {
                startTrackingBtn.setVisibility(View.GONE);
            }

        } else {
            DialogHelper.showError(this, error);
        }
    }


    @Override
    public void handleRegattaChosen(Group group, Regatta regatta) {
        trackingStartHandler.startTracking(this, regatta, group,
                DatabaseHelper.getInstance().readLoggedInUser());
    }

    @Override
    public void handleProfileUpdated(String error, User user) {
        if(error == null){
            if(getLastLocation() != null){
                // A second successful callback within 500 ms of the last accepted one is dropped,
                // so tracking is not started twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // One running group starts tracking at once, none shows an error, and several open
                // the dialog, whose choice returns through handleRegattaChosen.
                if(regatta.getRunningGroups().size() == 1){
                    Group group = regatta.getRunningGroups().get(0);
                    trackingStartHandler.startTracking(this, regatta, group,
                            DatabaseHelper.getInstance().readLoggedInUser());
                } else if(regatta.getRunningGroups().size() == 0){
                    DialogHelper.showError(this, getString(R.string.error_regatta_dont_have_running_group));
                } else {
                    // The dialog gets a list holding only this regatta, so the user picks a group
                    // of this regatta only.
                    List<Regatta> regattas = new ArrayList<>();
                    regattas.add(regatta);
                    nearRegattasDialog = new NearRegattasDialog(this, regattas);
                    nearRegattasDialog.addListener(this);
                    nearRegattasDialog.show();
                }
            } else {
                // Without a location, the user sees an error when the Google API is already
                // connected; otherwise a connection is attempted.
                if(isGoogleApiConnected()){
                    DialogHelper.showError(this, getString(R.string.no_loc_found));
                } else {
                    tryGoogleApiConnect();
                }
            }
        } else {
            DialogHelper.showError(this, error);
        }
    }
}
