/*
 * Lets the user lay out a sailing course by centering the map under a fixed crosshair and tapping
 * panel buttons to stamp a start, numbered marks and a finish, then submits the waypoints to a
 * background task that creates a self-tracking regatta. The screen moves through three panels: the
 * first places the start, the second adds marks or the finish, and the third adds marks after the
 * finish. waypointList is shared by click handling, marker dragging and the info-window delete
 * flow, and each change is followed by mapDrawer.reDrawLines. On success the created regatta is
 * handed back to the caller as the "regatta" result extra.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.map.util.GoogleMapHelper;
import com.obvetor.application.network.apicall.CreateSelfTrackingTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.MarkerAnimator;
import com.obvetor.application.util.MyVibrator;
import com.obvetor.application.view.common.PositionView;

import java.util.ArrayList;
import java.util.List;

public class WaypointBuildingActivity extends PermissionsAndLocationingActivity implements View.OnClickListener, CreateSelfTrackingTask.CreatePrivateRegattaListenerNew, OnMapReadyCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    PositionView positionView;
    User user;
    List<Waypoint> waypointList = new ArrayList<Waypoint>();
    MapDrawer mapDrawer;
    GoogleMap googleMap;
    Button doneWaypointsBtn;

    List<String> emailAddresses = new ArrayList<String>();
    Toolbar toolbar;
    ProgressBar loadingBar;

    CreateSelfTrackingTask task;

    ImageView crosshairIv;

    Button firstStateCont;
    ViewGroup secondStateCont;
    ViewGroup thirdStateCont;

    View dropMarkClickerSecondState;
    View dropMarkClickerThirdState;
    View dropFinishClicker;

    /**
     * Number passed to buildBuoy for the next mark; it starts at 1 and is recomputed whenever a
     * mark is deleted.
     */
    int markIndex = 1;
    /**
     * Once true, each new mark is appended after the finish, so the list has to be re-sorted to
     * keep the finish last.
     */
    boolean finishPlaced = false;

    /**
     * True while the crosshair stamp animation runs; any placement click in that window is
     * rejected with the too-close toast.
     */
    boolean isStampingRightNow = false;

    Handler moveMapToastHandler;
    Runnable moveMapToastRunnable;

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels the pending move-map hint so it cannot appear after the activity has stopped.
        if(moveMapToastHandler != null)
            moveMapToastHandler.removeCallbacks(moveMapToastRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waypoint_building);

        moveMapToastHandler = new Handler();
        moveMapToastRunnable = new Runnable() {
            @Override
            public void run() {
                // cameraMovedByUser only turns true on the second camera-move start, so the hint
                // appears only if the user has not panned within the 3 s delay.
                if(!cameraMovedByUser) {
                    Toast moveToast = Toast.makeText(WaypointBuildingActivity.this, getString(R.string.move_map_toast), Toast.LENGTH_LONG);
                    moveToast.setGravity(Gravity.CENTER, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics()));
                    moveToast.show();
                }
            }
        };
        moveMapToastHandler.postDelayed(moveMapToastRunnable, 3000);

        user = DatabaseHelper.getInstance().readLoggedInUser();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        loadingBar = (ProgressBar)findViewById(R.id.create_self_tracking_progress_bar);
        loadingBar.setVisibility(View.GONE);

        // The participant list is optional; without the extra, the task receives an empty email
        // list.
        if(getIntent().getStringArrayListExtra("participants") != null)
            emailAddresses = getIntent().getStringArrayListExtra("participants");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.create_course));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        positionView = (PositionView)findViewById(R.id.position_view);
        doneWaypointsBtn = (Button)findViewById(R.id.done_waypoints_btn);

        firstStateCont = (Button)findViewById(R.id.first_state_cont);

        secondStateCont = (ViewGroup)findViewById(R.id.second_state_cont);
        thirdStateCont = (ViewGroup)findViewById(R.id.third_state_cont);

        dropMarkClickerSecondState = findViewById(R.id.drop_mark_clicker_second_state);
        dropFinishClicker = findViewById(R.id.drop_finish_clicker);
        dropMarkClickerThirdState = findViewById(R.id.drop_mark_clicker_third_state);
        // This button's listener is attached here, while the other panel buttons get theirs in
        // onMapReady after mapDrawer exists.
        dropMarkClickerThirdState.setOnClickListener(this);

        crosshairIv = (ImageView)findViewById(R.id.crosshair_iv);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
        // getMapAsync calls back into onMapReady, which finishes the wiring.
        supportMapFragment.getMapAsync(this);
    }

    /**
     * Shrinks the crosshair to 0.8 over 200 ms, then grows it to 1.2 over 200 ms; the stamping
     * flag clears only when the second animation ends, about 400 ms after the tap.
     */
    private void animateCrosshairStamp()
    {
        isStampingRightNow = true;
        crosshairIv.animate().scaleY(0.8f).setDuration(200).scaleX(0.8f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                crosshairIv.animate().scaleY(1.2f).setDuration(200).scaleX(1.2f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        isStampingRightNow = false;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The done button ends building: it needs a last known location, locks the controls and
        // hides the crosshair while the task runs.
        if(view.equals(doneWaypointsBtn)) {
            Location lastLocation = getLastLocation();
            if(lastLocation != null) {
                doneWaypointsBtn.setEnabled(false);
                dropMarkClickerThirdState.setEnabled(false);
                crosshairIv.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.VISIBLE);

                // The task reports back to handleCreatePrivateRegatta through this listener,
                // carrying the location, the user's first name, the emails and the current
                // waypoints.
                task = new CreateSelfTrackingTask(this, this, lastLocation, user.getFirstName(), emailAddresses, waypointList);
                addTaskForCallbackClearing(task);
                task.execute();
            } else
                DialogHelper.showError(this, getString(R.string.location_not_found));
            return;
        }

        // A placement counts as a duplicate only when the camera center exactly equals a stored
        // primary or secondary position, for example when the user taps twice without moving the
        // map.
        LatLng camCenter = googleMap.getCameraPosition().target;
        boolean alreadyExists = false;
        for(Waypoint w:waypointList) {
            if(w.getPrimaryKMarker().getLatLng().equals(camCenter))
                alreadyExists = true;
            if(w.getSecondaryKMarker() != null && w.getSecondaryKMarker().getLatLng().equals(camCenter))
                alreadyExists = true;
        }

        if(alreadyExists || isStampingRightNow) {
            Toast.makeText(this, getString(R.string.wp_too_close), Toast.LENGTH_LONG).show();
        } else {
            // Places the start and switches from the first panel to the second; the hint explains
            // that marks can be moved by tap and hold.
            if(view.equals(firstStateCont)) {
                Toast hintToast = Toast.makeText(this, getString(R.string.tap_and_hold_to_move_marks), Toast.LENGTH_LONG);
                hintToast.setGravity(Gravity.CENTER, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics()));
                hintToast.show();

                MyVibrator.vibrateShort(this);
                animateCrosshairStamp();
                Waypoint waypoint = mapDrawer.buildStart(camCenter);
                firstStateCont.setVisibility(View.GONE);
                secondStateCont.setVisibility(View.VISIBLE);

                waypointList.add(waypoint);
                mapDrawer.reDrawLines(waypointList);
            } else if(view.equals(dropMarkClickerSecondState) || view.equals(dropMarkClickerThirdState)) {
                MyVibrator.vibrateShort(this);
                animateCrosshairStamp();
                // markIndex++ passes the current value and then increments it, so the first mark
                // gets 1 and the next gets 2.
                Waypoint waypoint = mapDrawer.buildBuoy(camCenter, markIndex++);

                waypointList.add(waypoint);

                // Once the finish exists, the new mark lands after it, so the list is re-sorted:
                // [start, m1, finish, m2] becomes [start, m1, m2, finish].
                if(finishPlaced)
                    waypointList = sortWaypoints(waypointList);

                mapDrawer.reDrawLines(waypointList);
            } else if(view.equals(dropFinishClicker)) {
                MyVibrator.vibrateShort(this);
                animateCrosshairStamp();
                Waypoint waypoint = mapDrawer.buildFinish(camCenter);
                dropMarkClickerSecondState.setBackgroundResource(R.drawable.white_greatly_rounded);

                waypointList.add(waypoint);
                // Switches to the third panel, where only marks can still be added before pressing
                // done.
                finishPlaced = true;
                mapDrawer.reDrawLines(waypointList);
                secondStateCont.setVisibility(View.GONE);
                thirdStateCont.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCameraIdle() {

    }

    /**
     * Keeps the label marker on the dragged marker, copies the new position into the matching
     * primary or secondary KMarker of every waypoint, then redraws the connecting lines; untagged
     * markers only move their label.
     */
    private void dragMarkerLogic(Marker marker) {
        Marker textMarker = mapDrawer.getTextMarker(marker);
        if(textMarker != null)
            textMarker.setPosition(marker.getPosition());

        KMarker kMarker = (KMarker) marker.getTag();

        if(kMarker != null) {
            for (Waypoint waypoint : waypointList) {
                if (kMarker.equals(waypoint.getPrimaryKMarker())) {
                    kMarker.setLatLng(marker.getPosition());
                    continue;
                }
                if (kMarker.equals(waypoint.getSecondaryKMarker())) {
                    kMarker.setLatLng(marker.getPosition());
                }
            }

            mapDrawer.reDrawLines(waypointList);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        dragMarkerLogic(marker);
        KMarker kMarker = (KMarker) marker.getTag();
        if(kMarker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MapDrawer.mergeBitmaps(MapDrawer.getBitmapIcon(this, kMarker.getColor(), kMarker.getShapeIcon()), MapDrawer.getBitmapIcon(this, null, kMarker.getAlphaIcon()))));
        } else {
            Log.e("MARKER_", marker.getId() +" has NO tag!");
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        KMarker kMarker = (KMarker) marker.getTag();
        if(kMarker != null) {
            MyVibrator.vibrateShort(this);
            new MarkerAnimator(this, marker, kMarker).start();
        } else {
            Log.e("MARKER_", marker.getId() +" has NO tag!");
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        dragMarkerLogic(marker);
    }

    /**
     * Rebuilds the order by role: start first, middle marks in their existing order, finish last.
     * Roles other than these three are dropped. If a role appears twice, the later start or finish
     * wins. A missing start or finish leaves null in its slot.
     */
    public List<Waypoint> sortWaypoints(List<Waypoint> waypoints)
    {
        List<Waypoint> sorted = new ArrayList<>();

        List<Waypoint> normal = new ArrayList<>();
        Waypoint startWaypoint = null;
        Waypoint finishWaypoint = null;

        for(int i = 0; i < waypoints.size(); i++)
        {
            Waypoint waypoint = waypoints.get(i);

            if(waypoint.getRole().equals("middle"))
                normal.add(waypoint);
            else if(waypoint.getRole().equals("finish"))
                finishWaypoint = waypoint;
            else if(waypoint.getRole().equals("start"))
                startWaypoint = waypoint;
        }

        sorted.add(startWaypoint);

        for(Waypoint waypoint : normal)
            sorted.add(waypoint);

        sorted.add(finishWaypoint);

        return sorted;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // setMyLocationEnabled shows the device location layer; the base activity provides
        // permission and location handling.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setOnMarkerDragListener(this);

        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraIdleListener(this);

        // mapDrawer is created only here, so the click handlers that use it are attached right
        // after.
        mapDrawer = new MapDrawer(this, googleMap);
        firstStateCont.setOnClickListener(this);
        doneWaypointsBtn.setOnClickListener(this);
        dropMarkClickerSecondState.setOnClickListener(this);
        dropFinishClicker.setOnClickListener(this);

        GoogleMapHelper.initGoogleMapAttributes(googleMap);

        Location lastLocation = getLastLocation();
        // With a known location, the coordinate readout and camera start there; otherwise the map
        // keeps its default view.
        if(lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            positionView.fill(latLng);

            MapDrawer.zoomToLocation(googleMap, lastLocation);
        }

        // Only middle marks get the delete layout; start, finish and unknown markers return null,
        // which leaves the map's default info window.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) { return null; }

            @Override
            public View getInfoContents(Marker marker) {
                KMarker tag = (KMarker)marker.getTag();
                Waypoint selectedWaypoint = null;

                for(Waypoint waypoint : waypointList) {
                    if (waypoint.getPrimaryKMarker().equals(tag) || (waypoint.getSecondaryKMarker() != null && waypoint.getSecondaryKMarker().equals(tag))) {
                        selectedWaypoint = waypoint;
                    }
                }

                if(selectedWaypoint != null && !selectedWaypoint.getRole().equals("start") && !selectedWaypoint.getRole().equals("finish")) {
                    return getLayoutInflater().inflate(R.layout.delete_waypoint_marker_layout, null);
                } else
                    return null;
            }
        });

        // Tapping a middle mark's delete window removes it and rebuilds every marker, so the
        // remaining marks are renumbered.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                KMarker tag = (KMarker)marker.getTag();
                Waypoint selectedWaypoint = null;

                for(Waypoint waypoint : waypointList) {
                    if (waypoint.getPrimaryKMarker().equals(tag) || (waypoint.getSecondaryKMarker() != null && waypoint.getSecondaryKMarker().equals(tag))) {
                        selectedWaypoint = waypoint;
                    }
                }

                if(selectedWaypoint != null && !selectedWaypoint.getRole().equals("start") && !selectedWaypoint.getRole().equals("finish")) {
                    waypointList.remove(selectedWaypoint);

                    // The next number comes from the remaining count: for [start, m1, m2, finish],
                    // deleting m1 leaves size 3, so markIndex becomes 2. Without a finish, [start,
                    // m1, m2] minus m1 leaves size 2, which also gives 2.
                    if(finishPlaced)
                        markIndex = waypointList.size() - 1;
                    else
                        markIndex = waypointList.size();
                    // Everything is cleared and rebuilt from stored coordinates, and each buoy
                    // takes its list position as its number: start is 0, so the first mark shows
                    // 1. Start and finish are rebuilt from both their primary and secondary
                    // positions.
                    mapDrawer.clearMap();

                    List<Waypoint> newList = new ArrayList<>();
                    for(int i = 0; i < waypointList.size(); i++)
                    {
                        Waypoint waypoint = waypointList.get(i);
                        if(waypoint.getRole().equals("start")) {
                            newList.add(mapDrawer.buildStart(waypoint.getPrimaryKMarker().getLatLng(), waypoint.getSecondaryKMarker().getLatLng()));
                        } else if(waypoint.getRole().equals("middle")) {
                            newList.add(mapDrawer.buildBuoy(waypoint.getPrimaryKMarker().getLatLng(), i));
                        } else if(waypoint.getRole().equals("finish")) {
                            newList.add(mapDrawer.buildFinish(waypoint.getPrimaryKMarker().getLatLng(), waypoint.getSecondaryKMarker().getLatLng()));
                        }
                    }

                    waypointList = newList;
                    mapDrawer.reDrawLines(waypointList);
                }
            }
        });

        // Puts the screen into the first panel with an empty course.
        initStartState();
    }

    /**
     * The first camera-move start, such as the initial zoom, is ignored; every later one counts as
     * the user moving the map, whatever the reason argument says.
     */
    boolean cameraMovedInit = false;
    boolean cameraMovedByUser = false;

    @Override
    public void onCameraMove() {
        // Keeps the coordinate readout showing the point under the crosshair, which is where the
        // next waypoint would be placed.
        LatLng centerOfMap = googleMap.getCameraPosition().target;
        positionView.fill(centerOfMap);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if(cameraMovedInit)
            cameraMovedByUser = true;
        else
            cameraMovedInit = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.waypoint_building_activity, menu);
        return true;
    }

    private void initStartState()
    {
        // Resets numbering, markers, the list and the panels; it runs on map ready and after the
        // start-over confirmation.
        finishPlaced = false;
        markIndex = 1;
        mapDrawer.clearMap();
        waypointList = new ArrayList<>();
        firstStateCont.setVisibility(View.VISIBLE);
        secondStateCont.setVisibility(View.INVISIBLE);
        thirdStateCont.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Asks for confirmation before discarding the course; choosing no leaves everything
        // unchanged.
        if(item.getItemId() == R.id.ic_start_over_menu_btn) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(getString(R.string.are_you_sure_to_start_over_this_map));
            alertBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    initStartState();
                }
            });
            alertBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            alertBuilder.show();
        } else if(item.getItemId() == R.id.my_location_menu_btn) {
            Location lastLocation = getLastLocation();
            if(lastLocation != null) {
                // Re-centers the map on the last known location, which also moves the crosshair
                // there.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
            } else {
                Toast.makeText(this, getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleCreatePrivateRegatta(String message, Regatta regatta) {
        loadingBar.setVisibility(View.GONE);
        if(message == null) {
            Intent intent = new Intent();
            intent.putExtra("regatta", regatta);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure, restores the crosshair and re-enables done and mark placement so the
            // user can retry.
            crosshairIv.setVisibility(View.VISIBLE);
            DialogHelper.showError(this, message);
            doneWaypointsBtn.setEnabled(true);
            dropMarkClickerThirdState.setEnabled(true);
        }
    }
}
