/*
 * Shows a finished race's recorded route on a Google map next to a speed chart, taking the race,
 * regatta, analytics, user, waypoint passes, max-speed point and comments from the launching
 * intent's extras. onCreate reads those extras, sets up the chart and the toggle button, and asks
 * for the map. onMapReady styles the map and fills the chart, then after a 300 ms delay draws the
 * race, route, max-speed marker and comments and attaches a camera mover. Panning the map and
 * picking a chart point both resolve to a LocationWrapper that updates the info view and the boat
 * marker.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Analytics;
import com.obvetor.application.entity.BoatType;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.util.LocationMethodsHelper;
import com.obvetor.application.util.TrackedRouteCameraMover;
import com.obvetor.application.view.common.MapTrackedRouteView;
import com.obvetor.application.view.common.TrackedRouteChartView;

import java.util.ArrayList;

public class TrackedRouteActivity extends BaseActivity
        implements OnMapReadyCallback, CompoundButton.OnCheckedChangeListener, TrackedRouteCameraMover.TrackedRouteCameraMoverListener, TrackedRouteChartView.ChartInteractionListener, View.OnClickListener, GoogleMap.OnMarkerClickListener {
    Analytics analytics;
    User user;
    Regatta regatta;
    Race race;
    Toolbar toolbar;
    Switch switchMap;
    MapTrackedRouteView mapTrackedRouteView;
    /**
     * Never assigned in this class, so the caller must fill it before starting the activity; the
     * chart, MapDrawer and every closest-point lookup on camera moves read it.
     */
    public static ArrayList<LocationWrapper> locationWrappersColorized = new ArrayList<>();
    ArrayList<CompletedWaypoint> completedWaypointList = new ArrayList<>();
    LocationWrapper maxSpeedLw;
    TrackedRouteCameraMover trackedRouteCameraMover;
    TrackedRouteChartView trackedRouteChartView;
    FloatingActionButton showChartToggleBtn;
    /**
     * Starts true because the chart is visible at launch; onClick flips it and sets visibility and
     * button tint to match.
     */
    boolean chartShowed = true;
    /**
     * Optional; when present, the chart selects the point at this pass's absolute time once
     * drawing has finished.
     */
    CompletedWaypoint completedWaypointZoom;
    ArrayList<Comment> commentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracked_route);
        // Every extra except "completed_waypoint_zoom" is read without a presence check, and user,
        // race, regatta, analytics and maxSpeedLw are dereferenced later, so the launcher must
        // supply them under these exact keys.
        commentList = (ArrayList<Comment>) getIntent().getExtras().getSerializable("comments");
        user = (User) getIntent().getExtras().getSerializable("user");
        toolbar = findViewById(R.id.toolbar);
        race = (Race) getIntent().getExtras().getSerializable("race");
        regatta = (Regatta) getIntent().getExtras().getSerializable("regatta");
        analytics = (Analytics) getIntent().getExtras().getSerializable("analytics");
        completedWaypointList = (ArrayList<CompletedWaypoint>) getIntent().getExtras().getSerializable("waypoint_passes");
        maxSpeedLw = (LocationWrapper) getIntent().getExtras().getSerializable("location_wrapper_max_speed");
        if (getIntent().hasExtra("completed_waypoint_zoom")) {
            completedWaypointZoom = (CompletedWaypoint) getIntent().getExtras().getSerializable("completed_waypoint_zoom");
        }

        // Falls back to the monohull icon; it is replaced only when boat data exists and a
        // BoatType alias equals the analytics boat type, taking the first match.
        boatIconRes = R.drawable.boattype_monohull;
        if (analytics.getBoatData() != null) {
            for (BoatType boatType : BoatType.allTypesList) {
                if (boatType.getAlias().equals(analytics.getBoatType())) {
                    boatIconRes = boatType.getIcon();
                    break;
                }
            }
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(race.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Get the MapFragment and request notification
        // when the map is ready to be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback arrives later; the drawing and chart filling in onMapReady depend on
        // the fields set in this method.
        mapFragment.getMapAsync(this);

        trackedRouteChartView = findViewById(R.id.tracked_route_chart_view);
        trackedRouteChartView.setColorThemeToDark();
        trackedRouteChartView.refreshUserSpeedIsInKnots(user.isSpeedInKnots());
        trackedRouteChartView.addListener(this);

        mapTrackedRouteView = findViewById(R.id.map_tracked_route_view);

        showChartToggleBtn = findViewById(R.id.show_chart_toggle_btn);
        showChartToggleBtn.setOnClickListener(this);

        // Logs a report event tagged with the regatta name and a combined "regatta - race" label.
        CrashReportEvent e = new CrashReportEvent("Analytics - Tracked route viewed.");
        e.put("Regatta", regatta.getName());
        e.put("Race", regatta.getName() + " - " + race.getName());
        e.logForSend();
    }
    /**
     * Null until onMapReady runs, which is why the map-type switch checks it before use.
     */
    GoogleMap googleMap;
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        TrackedRouteActivity.this.googleMap = googleMap;

        googleMap.setBuildingsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setTrafficEnabled(false);
        // The initial map type comes from the stored logged-in user, not from the user passed in
        // the intent.
        User loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
        if (loggedInUser.getMapTypeIsSatellite())
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The info view is prepared with the max-speed point, and the heat line part is kept
        // hidden on this screen.
        mapTrackedRouteView.init(user, maxSpeedLw);
        mapTrackedRouteView.hideHeatLineView();

        trackedRouteChartView.fillTrackedLocations(locationWrappersColorized, user);
        trackedRouteChartView.fillAvgLegend(analytics.getAvgSpeedFromKnots(user), user.isSpeedInKnots());
        trackedRouteChartView.fillPassesAndMaxSpeed(completedWaypointList, maxSpeedLw, user);

        // Starts empty so the speed number in the chosen unit is turned into text by string
        // concatenation.
        String topSpeedStr = "";
        if(user.isSpeedInKnots())
            topSpeedStr = topSpeedStr + maxSpeedLw.getSpeedInKnots();
        else
            topSpeedStr = topSpeedStr + maxSpeedLw.getSpeedInKmPerHour();
        trackedRouteChartView.fillTopSpeedLegend(topSpeedStr, user.isSpeedInKnots());


        // Overlay drawing is posted with a 300 ms delay; MapDrawer.init runs before any draw call
        // inside the runnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MapDrawer.init();
                MapDrawer.drawRace(TrackedRouteActivity.this, TrackedRouteActivity.this.googleMap, race);
                MapDrawer.drawAnalytics(TrackedRouteActivity.this, TrackedRouteActivity.this.googleMap, locationWrappersColorized);
                MapDrawer.drawMaxSpeedMarker(TrackedRouteActivity.this, TrackedRouteActivity.this.googleMap, maxSpeedLw, user);
                MapDrawer.drawAllComments(googleMap, commentList, TrackedRouteActivity.this);
                // If zooming to the race fails, an error dialog is shown, but the camera mover is
                // still attached and the optional selection still runs.
                if (!MapDrawer.zoomToRace(TrackedRouteActivity.this.googleMap, race, locationWrappersColorized))
                    DialogHelper.showError(TrackedRouteActivity.this, getString(R.string.you_dont_have_any_tracked_locations));

                // The camera callbacks below fire only after this mover is added, so camera moves
                // before then update nothing.
                trackedRouteCameraMover = new TrackedRouteCameraMover(TrackedRouteActivity.this.googleMap, TrackedRouteActivity.this);
                trackedRouteCameraMover.add();

                // Runs last so the chart already holds the tracked locations when the time is
                // selected.
                if (completedWaypointZoom != null)
                    trackedRouteChartView.selectValue(completedWaypointZoom.getAbsoluteTime());
            }
        }, 300);
    }

    /**
     * Set once in onCreate from the analytics boat type and reused for every boat marker draw.
     */
    int boatIconRes;
    @Override
    public void handleCameraTrackedRoute_Idle() {
        mapTrackedRouteView.showCrosshairs(false);
    }

    @Override
    public void handleCameraTrackedRoute_Moved() {
        mapTrackedRouteView.showCrosshairs(true);
        LatLng latLng = googleMap.getCameraPosition().target;
        LocationWrapper locationWrapper = LocationMethodsHelper.getClosestToPoint(locationWrappersColorized, latLng);
        if (locationWrapper != null) {
            mapTrackedRouteView.refresh(locationWrapper);
            MapDrawer.drawBoatToLocation(googleMap, locationWrapper, boatIconRes);
            trackedRouteChartView.inputLocationInteraction(locationWrapper);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracked_route_menu, menu);

        // Expects the switch to sit in the action view of the first menu item.
        MenuItem item = menu.getItem(0);
        View actionLayout = item.getActionView();
        switchMap = (Switch) actionLayout.findViewById(R.id.switchForActionBar);
        switchMap.setOnCheckedChangeListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.equals(switchMap)) {
            if (isChecked) {
                // Saves the choice in preferences under "map_type"; the map itself changes only if
                // it is already ready.
                sp.savePreferences("map_type", "satellite");
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            } else {
                sp.savePreferences("map_type", "normal");
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        }
    }

    @Override
    public void handleValueSelected(Entry e, Highlight h) {
        LocationWrapper locationWrapper = (LocationWrapper) e.getData();
        mapTrackedRouteView.showCrosshairs(true);
        if (locationWrapper != null) {
            mapTrackedRouteView.refresh(locationWrapper);
            MapDrawer.drawBoatToLocation(googleMap, locationWrapper, boatIconRes);
        }

    }

    private void showChartToggle() {
        // Blue tint marks the chart as shown; hideChartToggle uses the inactive colour.
        showChartToggleBtn.setBackgroundTintList(ContextCompat.getColorStateList(TrackedRouteActivity.this, R.color.blue_light));
    }

    private void hideChartToggle() {
        showChartToggleBtn.setBackgroundTintList(ContextCompat.getColorStateList(TrackedRouteActivity.this, R.color.inactive_map_graph_color));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(showChartToggleBtn)) {
            chartShowed = !chartShowed;
            if (chartShowed) {
                showChartToggle();
                trackedRouteChartView.setVisibility(View.VISIBLE);
            } else {
                hideChartToggle();
                trackedRouteChartView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getTag();
        if (object instanceof Comment) {
            Comment comment = (Comment) object;
            Intent intentComment = new Intent(TrackedRouteActivity.this, CommentActivity.class);
            intentComment.putExtra("comment", comment);
            startActivity(intentComment);
        }
        return false;
    }
}
