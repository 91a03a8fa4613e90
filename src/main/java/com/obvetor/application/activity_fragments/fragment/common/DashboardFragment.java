/*
 * Shows live speed, bearing and total distance from tracking broadcasts, in the units the
 * logged-in user has chosen. Broadcasts are received only between onResume and onPause; each
 * location broadcast is stored and refresh() redraws the values from it. When a target marker is
 * selected, which is a static value shared with the map fragment, bearing and distance are instead
 * computed from the current position to that target. Tapping a dash flips its unit, saves the user
 * to the database and redraws.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;
import com.obvetor.application.util.UnitChanger;

public class DashboardFragment extends BaseFragment implements View.OnClickListener{


    ViewGroup mainCont;
    View speedDash, distanceDash;
    TextView bearingTv, distanceTv, speedTv, speedUnitTv, distanceUnitTv, dashOdoLabelTv, dashBearingLabelTv;

    View rootView;
    User user;

    LocationWrapper lastLocationWrapper;
    //static so the selected target survives fragment reopening
    static KMarker kMarkerForSelection;

    /**
     * A null argument is ignored and the current target stays; only clearSelectionMarker removes
     * it.
     */
    public static void setSelectedKMarker(KMarker kMarker){
        if (kMarker!=null){
            kMarkerForSelection = kMarker;
        }
    }
    public static void clearSelectionMarker(){
        kMarkerForSelection = null;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The user is read once here; refresh() and onClick read and change the unit flags on this
        // instance.
        user = DatabaseHelper.getInstance().readLoggedInUser();

        mainCont = rootView.findViewById(R.id.dashboard_fragment_main_cont);
        speedDash = rootView.findViewById(R.id.topDash);
        distanceDash = rootView.findViewById(R.id.bottomLeftDash);
        bearingTv = rootView.findViewById(R.id.dash_bear_degree_tv);
        distanceTv = rootView.findViewById(R.id.dash_all_distance_tv);
        speedTv = rootView.findViewById(R.id.dash_speed_km_per_hour_tv);
        speedUnitTv = rootView.findViewById(R.id.speed_unit_tv);
        distanceUnitTv = rootView.findViewById(R.id.distance_text_id);
        dashOdoLabelTv = rootView.findViewById(R.id.dash_odo_label_tv);
        dashBearingLabelTv = rootView.findViewById(R.id.dash_bearing_label_tv);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        User loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
        //init units
        speedUnitTv.setText(getString(loggedInUser.isSpeedInKnots() ? R.string.knots_C : R.string.km_per_h_C));
        distanceUnitTv.setText(getString(loggedInUser.isDistanceInKilometers() ? R.string.km_c : R.string.miles_C));


        //tapping a dash toggles its unit
        speedDash.setOnClickListener(this);
        distanceDash.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so updates reach the views only while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trackingStateReceiver, new IntentFilter("tracking_state_intent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trackingDataReceiver, new IntentFilter("tracking_data_intent"));

    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trackingStateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trackingDataReceiver);

    }




    //region object refreshing methods
    private BroadcastReceiver trackingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //make cleaning of data *except marker*
            bearingTv.setText("");
            distanceTv.setText("");
            speedTv.setText("");

        }
    };


    private BroadcastReceiver trackingDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra holds the latest fix; keeping it lets a unit toggle redraw without waiting
            // for the next broadcast.
            lastLocationWrapper = (LocationWrapper) intent.getSerializableExtra("location");
            refresh();

        }
    };


    private void refresh(){

        // Until the first location broadcast arrives, nothing is drawn.
        if (lastLocationWrapper!=null) {

            // The bearing is truncated to whole degrees, so 123.8 shows as 123.
            bearingTv.setText("" + (int) lastLocationWrapper.getBearing());
            if (user.isSpeedInKnots()) {
                speedTv.setText("" + UnitChanger.getKnotsFromMeterPerSec(lastLocationWrapper.getSpeed()));
            } else {
                speedTv.setText("" + UnitChanger.getKmPerHourFromMeterPerSec(lastLocationWrapper.getSpeed()));
            }

            //convert here into the correct format
            if (user.isDistanceInKilometers()){
                // getAllDistance is treated as meters and converted to the chosen unit for
                // display.
                distanceTv.setText("" + UnitChanger.getKmFromMeters(lastLocationWrapper.getAllDistance()));
            } else {
                distanceTv.setText("" + UnitChanger.getNauticalMilesFromMeters(lastLocationWrapper.getAllDistance()));
            }


            //Selection marker options......................................................................................................
            if (kMarkerForSelection!=null){
                dashBearingLabelTv.setText("➜ " + kMarkerForSelection.getName());
                dashOdoLabelTv.setText("➜ " + kMarkerForSelection.getName());

                int bear = (int) getBearingFromCoordinate(lastLocationWrapper.getLatLng(), kMarkerForSelection.getLatLng());
                bearingTv.setText("" + bear);

                // The distance is truncated to whole meters before the unit conversion.
                int distance = (int) distanceTo(lastLocationWrapper.getLatLng(), kMarkerForSelection.getLatLng());

                if (user.isDistanceInKilometers()){
                    distanceTv.setText("" + UnitChanger.getKmFromMeters(distance));
                } else {
                    distanceTv.setText("" + UnitChanger.getNauticalMilesFromMeters(distance));
                }

            }


        }

    }

    public double distanceTo(LatLng l1, LatLng l2) {

        // Location.distanceBetween writes the distance in meters to results[0] and the initial
        // bearing to results[1]; only the distance is returned.
        float[] results = new float[2];

        Location.distanceBetween(l1.latitude, l1.longitude,
                l2.latitude, l2.longitude,
                results);

        return results[0];
    }

    /**
     * Returns the initial great-circle bearing from the first point to the second, in degrees from
     * 0 to 360 clockwise from north.
     */
    public double getBearingFromCoordinate(LatLng currentLatlng, LatLng selectedLatLng){
        double Phi1 = degreesToRadians(currentLatlng.latitude);
        double Lamda1 = degreesToRadians(currentLatlng.longitude);

        double Phi2 = degreesToRadians(selectedLatLng.latitude);
        double Lamda2 = degreesToRadians(selectedLatLng.longitude);

        // Example: from (0,0) to (0,1) the longitude difference is about 0.01745 rad, so y is
        // 0.01745 and x is 0; atan2 gives pi/2, which is 90 degrees, due east.
        double y = Math.sin(Lamda2 - Lamda1) * Math.cos(Phi2);
        double x = Math.cos(Phi1) * Math.sin(Phi2) - Math.sin(Phi1) * Math.cos(Phi2) * Math.cos(Lamda2 - Lamda1);

        double bearingRad = Math.atan2(y, x);

        // atan2 returns a value from -pi to pi; for a target due west, -pi/2 becomes 3pi/2, which
        // is 270 degrees.
        if(bearingRad < 0) {
            bearingRad += 2*Math.PI;
        }
        return radiansToDegrees(bearingRad);

    }

    // Radians to degrees
    public double radiansToDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    // Degrees to radians
    public double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }


    @Override
    public void onClick(View v) {

        // A unit toggles only after a location has arrived; before that the click changes no unit.
        if (v.equals(speedDash) && lastLocationWrapper!=null){

            boolean knots = user.isSpeedInKnots();
            knots = !knots;

            user.setSpeedIsInKnots(knots);

            speedUnitTv.setText(getString(user.isSpeedInKnots() ? R.string.knots_C : R.string.km_per_h_C));

            // refresh() shows the stored location in the new unit at once.
            refresh();


        } else if (v.equals(distanceDash) && lastLocationWrapper!=null){

            boolean kilometers = user.isDistanceInKilometers();
            kilometers = !kilometers;

            user.setDistanceIsInKilometers(kilometers);

            distanceUnitTv.setText(getString(user.isDistanceInKilometers() ? R.string.km_c : R.string.miles_C ));

            refresh();

        }

        //save user
        DatabaseHelper.getInstance().insertLoggedInUser(user);

    }


    //endregion

}
