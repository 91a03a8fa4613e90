/*
 * Hosts the race map: a MapView whose lifecycle calls are forwarded from this fragment, the
 * running regatta drawn on it once the map is ready, and comment markers loaded from the server.
 * While resumed, the tracking presenter notifies it so the regatta is redrawn. The camera button,
 * after a one-time consent dialog, opens the camera; the returned photo or video, compressed first
 * if it is a video, is uploaded with the last location and the running regatta, and the comments
 * in the response are drawn. Tapping a target marker makes it the dashboard's target, and tapping
 * the map clears it.
 */
package com.obvetor.application.activity_fragments.fragment.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.activity_fragments.camera.CameraActivity;
import com.obvetor.application.activity_fragments.common.CommentActivity;
import com.obvetor.application.activity_fragments.fragment.base.BaseFragment;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.map.util.GoogleMapHelper;
import com.obvetor.application.network.apicall.GetCommentsFeedTask;
import com.obvetor.application.network.apicall.UploadFeedTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.util.ImageExifRotateProcessorAsync;
import com.obvetor.application.util.ScreenSizer;
import com.obvetor.application.util.VideoCompressorTask;
import com.obvetor.application.view.common.CountDownView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapInnerTabFragment extends BaseFragment implements OnMapReadyCallback, TrackingServicePresenter.RunningRegattaRefreshedListener,
        View.OnClickListener, UploadFeedTask.UploadFeedListener, GetCommentsFeedTask.GetCommentsListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener{

    MapView mapView;
    FloatingActionButton myLocBtn, takePhotoBtn;
    GoogleMap googleMap;
    GetCommentsFeedTask getCommentsFeedTask;
    MapDrawer mapDrawer;
    ProgressBar takePhotoPb;
    CountDownView countDownView;
    Toolbar toolbar;
    ImageExifRotateProcessorAsync imageExifRotateProcessorAsync;

    /**
     * Request code that lets onActivityResult recognize the camera activity's result.
     */
    final int CAMERA_OPENED_RC = 111;

    /**
     * Key of the nested bundle that holds the MapView's own saved state, written in
     * onSaveInstanceState and read in onCreateView.
     */
    String MAP_VIEW_BUNDLE_KEY;

    public MapInnerTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View rootView = inflater.inflate(R.layout.fragment_map_inner_tab, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);

        takePhotoBtn = rootView.findViewById(R.id.take_photo_btn);
        takePhotoBtn.setOnClickListener(this);
        myLocBtn = rootView.findViewById(R.id.my_loc_btn);
        myLocBtn.setOnClickListener(this);
        takePhotoPb = rootView.findViewById(R.id.take_photo_pb);

        countDownView = rootView.findViewById(R.id.countdown_view);

        mapView = (MapView) rootView.findViewById(R.id.my_map_view);
        // MapView requires every lifecycle call to be forwarded to it. onMapReady arrives later,
        // so googleMap and mapDrawer stay null until then. Its state comes back from the nested
        // bundle that onSaveInstanceState writes.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY) : null);
        mapView.getMapAsync(this);

        return rootView;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An existing nested bundle is reused; otherwise one is created, so the MapView always has
        // a bundle to write into.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The countdown is shown only when a "countdown" argument is passed; without arguments its
        // visibility stays as the layout sets it.
        if (getArguments()!=null){
            if (getArguments().getString("countdown") != null){
                countDownView.setVisibility(View.VISIBLE);

            } else {
                countDownView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on googleMap is set; the location button checks it, and the marker and map
        // click handlers use mapDrawer, which is created at the end of this method.
        this.googleMap = googleMap;

        User user = DatabaseHelper.getInstance().readLoggedInUser();
        // Hybrid is used for the satellite preference, so road and place labels stay over the
        // imagery.
        if (user.getMapTypeIsSatellite()){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        GoogleMapHelper.initGoogleMapAttributesForActiveRace(this.googleMap);

        // The my-location layer and the first camera move need the fine location permission;
        // without it the camera stays at its default position.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
            tryZoomToPosition(false);

        }

        //draw the running regatta on the map
        MapDrawer.drawRegatta(getActivity(), this.googleMap, TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()));

        // The countdown starts once the map is ready, whether or not its view is visible.
        countDownView.startCountDown();

        //get comments from server, on map ready
        User loggedInUser = DatabaseHelper.getInstance().readLoggedInUser();
        Race actualRace = TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()).getActualRace();
        // Comments are requested only when the regatta has a current race; the task is registered
        // so onDestroy cancels it and drops its listener.
        if (actualRace!=null){
            getCommentsFeedTask = new GetCommentsFeedTask(getActivity(), this, actualRace, loggedInUser);
            addTaskForCallbackClearing(getCommentsFeedTask);
            getCommentsFeedTask.execute();

        }

        // Created after the regatta is drawn; reDrawSelection shows a previously selected target
        // marker again.
        mapDrawer = new MapDrawer(getActivity(), this.googleMap);
        mapDrawer.setOnMapClickListener(this);
        mapDrawer.reDrawSelection(getActivity(), this.googleMap);

    }

    /**
     * Centers the camera at zoom 14, preferring the activity's last known location and falling
     * back to the newest stored location for the user; animate chooses an animated move over an
     * instant jump.
     */
    private void tryZoomToPosition(boolean animate) {

        try {

            //try to get from last
            Location lastLocation = ((PermissionsAndLocationingActivity)getActivity()).getLastLocation();
            // Returns right after the move, so the database is read only when no last location is
            // known.
            if (lastLocation!=null){
                if (animate){
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition
                            (CameraPosition.fromLatLngZoom(new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude()), 14 )));
                    return;

                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (CameraPosition.fromLatLngZoom(new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude()), 14 )));
                    return;
                }
            }

            //try to get from db
            User user = DatabaseHelper.getInstance().readLoggedInUser();
            // The limit "1" returns at most one row, so size() - 1 is always index 0. Ordered by
            // id, newest first, that row is the latest stored location.
            List<LocationWrapper> locationWrappers = LocationWrapper.find(LocationWrapper.class, "user = ?",
                    new String[]{user.getUserId()}, null, "id DESC", "1");

            if (locationWrappers.size() > 0){
                LocationWrapper locationWrapper = locationWrappers.get(locationWrappers.size() - 1);
                if (animate){
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition
                            (CameraPosition.fromLatLngZoom(new LatLng(locationWrapper.getLatitude(),
                                    locationWrapper.getLongitude()), 14 )));

                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (CameraPosition.fromLatLngZoom(new LatLng(locationWrapper.getLatitude(),
                                    locationWrapper.getLongitude()), 14 )));

                }
            }

        } catch (Exception e){
            // Any failure, such as a host that is not a PermissionsAndLocationingActivity, is
            // printed and leaves the camera where it was.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on resume and removed on pause, so regatta redraws reach the map
        // only while it is visible.
        TrackingServicePresenter.getInstance().addListener(this);
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        // The pause goes to the MapView first; then the presenter listener is removed, and the
        // image rotation task's listener is detached so its result no longer reaches this
        // fragment.
        mapView.onPause();
        TrackingServicePresenter.getInstance().removeListener();

        if (imageExifRotateProcessorAsync!=null)
        imageExifRotateProcessorAsync.removeListener();

        super.onPause();

    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed before super.onDestroy cancels the registered network tasks.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    @Override
    public void handleRunningRegattaRefreshed(Regatta runningRegatta) {

        //redraw everything
        MapDrawer.drawRegatta(getActivity(), googleMap, TrackingServicePresenter.getInstance().getRunningRegatta(getActivity()));

    }

    @Override
    public void onClick(View view) {


        if (view.equals(takePhotoBtn)) {

            //check if user agreed
            if (sp.loadPreferences("social_permission_agree").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.take_media_social_warning_label))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();

                                sp.savePreferences("social_permission_agree", "1");

                                Intent cameraActivityIntent = new Intent(getActivity(), CameraActivity.class);
                                startActivityForResult(cameraActivityIntent, CAMERA_OPENED_RC);

                            }
                        }).setNegativeButton(getString(R.string.cancel_C), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();


            } else {
                Intent cameraActivityIntent = new Intent(getActivity(), CameraActivity.class);
                startActivityForResult(cameraActivityIntent, CAMERA_OPENED_RC);

            }

        } else if (view.equals(myLocBtn)){

            //try to get from last
            Location lastLocation = ((PermissionsAndLocationingActivity)getActivity()).getLastLocation();
            if (lastLocation != null && googleMap != null) {
                // The button zooms closer (15) than the initial zoom (14). It does nothing when
                // there is no last location or the map is not ready yet.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15f);

                googleMap.animateCamera(cu);
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){


        // Results from other requests, and a cancelled camera, are ignored.
        if(requestCode == CAMERA_OPENED_RC && resultCode == Activity.RESULT_OK){

            if (data!=null){

                //get data
                File file = (File) data.getSerializableExtra("file");
                if (file!=null){

                    //send task, and show busy indicator
                    takePhotoPb.setVisibility(View.VISIBLE);
                    Location location = ((PermissionsAndLocationingActivity)getActivity()).getLastLocation();
                    Regatta regatta = TrackingServicePresenter.getInstance().getRunningRegatta(getActivity());
                    String mediaType = data.getStringExtra("media_type");

                    if (regatta != null){

                        if (location != null){

                            //if video, then compress it
                            if (mediaType.equals("video")){
                                VideoCompressorTask videoCompressorTask = new VideoCompressorTask(getActivity(), file, mediaType) {
                                    @Override
                                    protected void onPostExecute(File compressedMediaFile) {
                                        super.onPostExecute(compressedMediaFile);

                                        if (compressedMediaFile != null){

                                            //upload
                                            final UploadFeedTask uploadFeedTask = new UploadFeedTask(getActivity(),
                                                    MapInnerTabFragment.this, compressedMediaFile, mediaType, regatta,
                                                    location);
                                            uploadFeedTask.addFilterMediaTypesInResponse("image");
                                            uploadFeedTask.addFilterMediaTypesInResponse("video");
                                            addTaskForCallbackClearing(uploadFeedTask);
                                            uploadFeedTask.execute();

                                        } else {
                                            DialogHelper.showError(getActivity(), getString(R.string.there_was_an_error) + "\nRegatta instance missing from app.");

                                        }

                                    }
                                };
                                videoCompressorTask.execute();

                            } else {

                                // Photos are uploaded as captured, without compression.
                                UploadFeedTask uploadFeedTask = new UploadFeedTask(getActivity(), this, file, mediaType, regatta, location);
                                uploadFeedTask.execute();

                            }


                        } else {
                            DialogHelper.showError(getActivity(), getString(R.string.there_was_an_error) + "\nLocation not found!");

                        }

                    } else {
                        DialogHelper.showError(getActivity(), getString(R.string.there_was_an_error) + "\nRegatta instance missing from app.");

                    }


                } else {
                    DialogHelper.showError(getActivity(), getString(R.string.there_was_an_error) + "\nNo media file found, Error code: 1");

                }



            } else {
                DialogHelper.showError(getActivity(), getString(R.string.there_was_an_error) + "\nNo media file found, Error code: 2");

            }


        }

    }

    @Override
    public void handleFeedUploaded(String errorDesc, ArrayList<Comment> comments) {

        // The upload result can arrive after the fragment is detached; isAdded keeps it from
        // touching views or resources then.
        if (isAdded()){
            takePhotoPb.setVisibility(View.GONE);

            //draw
            MapDrawer.drawAllComments(googleMap, comments, this);

            if (errorDesc == null){
                //show success
                Toast successToast = Toast.makeText(getActivity(), getString(R.string.media_uploaded_to_regatta_feed), Toast.LENGTH_LONG);
                successToast.setGravity(Gravity.CENTER, 0, 0);
                successToast.show();

            } else {
                DialogHelper.showError(getActivity(), errorDesc);

            }

        }

    }

    @Override
    public void handleGetComments(String errorDesc, ArrayList<Comment> comments) {

        if (errorDesc == null){
            // The server's comments are drawn as markers, with this fragment as their click
            // listener.
            MapDrawer.drawAllComments(googleMap, comments, this);

        } else {
            DialogHelper.showError(getActivity(), errorDesc);

        }

    }


    @Override
    public boolean onMarkerClick(Marker marker) {


        // The tag tells what the marker stands for: a Comment opens its detail screen, and a
        // KMarker becomes the selected target.
        Object tag = marker.getTag();
        if (tag instanceof Comment){
            Comment comment = (Comment) tag;

            //open activity with all information about comment
            Intent commentActivityIntent = new Intent(getActivity(), CommentActivity.class);
            commentActivityIntent.putExtra("comment", comment);
            startActivity(commentActivityIntent);

        } else if (tag instanceof KMarker){

            //let the dashboard handle the selected target
            KMarker kMarker = (KMarker) tag;

            // The static selection lets the dashboard compute bearing and distance to this target
            // even if it is created later.
            DashboardFragment.setSelectedKMarker(kMarker);
            mapDrawer.drawSelectionMarker(getActivity(), googleMap, kMarker);

            Toast toast = Toast.makeText(getActivity(), "➜ Target: " + kMarker.getName(), Toast.LENGTH_SHORT);
            // The toast is offset a quarter of the screen height below the center.
            toast.setGravity(Gravity.CENTER, 0, ScreenSizer.screenHeight / 4);
            toast.show();

        }



        // Returning false keeps the map's default marker behavior, which moves the camera to the
        // marker and opens its info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // A tap on the map clears the target both on the map and in the dashboard, so the
        // dashboard's refresh() goes back to the plain bearing and total distance.
        mapDrawer.clearSelectionMarker();
        DashboardFragment.clearSelectionMarker();

    }


}
