/*
 * Keeps a single shared device location up to date for the activities that extend this class, and
 * gets the location permissions needed for it first. Each onResume builds a new Google API client,
 * registers this activity for its callbacks and calls tryGoogleApiConnect. That method connects
 * only when fine location is granted; otherwise it explains, asks, and onRequestPermissionsResult
 * connects once foreground and, on Android 10 and later, background location are granted. After
 * connecting, onConnected starts updates that arrive in onLocationChanged, which stores the fix
 * and passes it to the one registered listener. onPause stops the updates and releases the client,
 * so the next onResume starts over.
 */
package com.obvetor.application.activity_fragments.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.obvetor.application.R;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.service.LocationRequestHelper;

import pl.tajchert.nammu.Nammu;

public abstract class PermissionsAndLocationingActivity extends BaseActivity
        implements  GoogleApiClient.ConnectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener,
                    LocationListener {

    /**
     * Request code shared by every location request in this class, foreground and background
     * alike; results with any other code belong to Nammu.
     */
    final int PERMISSIONS_RC = 1001;
    GoogleApiClient googleApiClient;
    /**
     * Static, so a fix stays readable from every instance of every subclass and survives the
     * activity being recreated; it is null until the first update arrives.
     */
    private static Location lastLocation;
    LocationRefreshedListener locationRefreshedListener;
    LocationRequestHelper locationRequestHelper;
    boolean DEBUG = true;

    public interface LocationRefreshedListener{
        void handleLocationRefreshed(Location location);
    }

    /**
     * Only one listener is held, so a second call replaces the first instead of adding to it.
     */
    public void addLocationRefreshedListener(LocationRefreshedListener listener){
        this.locationRefreshedListener = listener;
    }

    /**
     * Clears the listener only when it is still the given one, so a newer listener is kept.
     */
    public void removeLocationRefreshedListener(LocationRefreshedListener listener){
        if (this.locationRefreshedListener == listener) {
            this.locationRefreshedListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // A new helper and client are made on each resume, because onPause unregisters and
        // disconnects the previous client.
        locationRequestHelper = new LocationRequestHelper(this,5000);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.registerConnectionCallbacks(this);
        googleApiClient.registerConnectionFailedListener(this);
        tryGoogleApiConnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("PERMISSIONS_", "onRequestPermissionsResult callback invoked.");
        // Other answers belong to Nammu's requests (the SOS call), whose callback waits there.
        if (requestCode != PERMISSIONS_RC) {
            Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // set when any location permission was denied
        boolean isLocationPermissionDenied = false;
        // The foreground request and the later background request both use PERMISSIONS_RC, so
        // both are handled here. An empty result array leaves the flag false, and the flow then
        // moves on to the background request.
        for (int i = 0; i< grantResults.length ;i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Log.i("PERMISSIONS_", "DENIED: "+permissions[i]);
                if (permissions[i].contains("LOCATION")) {
                    isLocationPermissionDenied = true;
                }
            }
            else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.i("PERMISSIONS_", "Granted: "+permissions[i]);
            }
        }

        // Any denied permission whose name contains LOCATION ends the flow here: nothing is
        // connected and background location is not requested. ACCESS_BACKGROUND_LOCATION contains
        // LOCATION too, so refusing the second request also lands here.
        if (isLocationPermissionDenied){
            try {
                DialogHelper.showInfo(this, getString(R.string.obvetor_cant_funcinate_without_loc));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

// if the background location permission is already granted, or below Android 10 where it does not exist, proceed; otherwise request it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer returns to this same method under PERMISSIONS_RC. For example, on Android
            // 10 and later, granting fine and coarse leads to this request, and granting it then
            // reaches the else branch, which connects.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSIONS_RC);
            Log.i("PERMISSIONS_", "background permission NOT yet granted -> calling requestPermissions for -> ACCESS_BACKGROUND_LOCATION");
        }
        else {
            Log.i("PERMISSIONS_", "background permission already granted.");
            // A client that onPause let go no longer calls back here; onResume connects a new one.
            if (googleApiClient.isConnectionCallbacksRegistered(this)) {
                googleApiClient.connect();
            }
        }

    }


    /**
     * Requires onResume to have run, because the client is built there.
     */
    public boolean isGoogleApiConnected(){
        log("isGoogleApiConnected: "+googleApiClient.isConnected());
        return googleApiClient.isConnected();
    }
    /**
     * Only fine location is checked, although the requests below also ask for coarse location.
     */
    public boolean isLocationPermissionGranted(){
        log("isLocationPermissionGranted: "+Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        return Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    public void tryGoogleApiConnect(){
        log("tryGoogleApiConnect");
        // Nammu gets this activity as its context before its permission check on the next lines
        // runs.
        Nammu.init(this);
        log("Nammu.init()");
        if(isLocationPermissionGranted()){
            if (!isGoogleApiConnected()){
                googleApiClient.connect();
                log("googleApi connecting!");
            }
        }
        else{
            // The dialog cannot be dismissed without pressing OK, so the user always reaches the
            // system request. Because onResume calls this method, the dialog appears again on each
            // resume while fine location is missing.
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.Attention)).setMessage(getString(R.string.locationing_desc)).
                    setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
// make the permission check
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                checkAndRequestPermissions();
                            }
                            else{
                                checkAndRequestPermissions_OldAndroids();
                            }
                        }
                    }).
                    setCancelable(false).
                    setIcon(android.R.drawable.ic_dialog_info).show();

        }
    }


    // Android 13+ location permissions
    protected void checkAndRequestPermissions() {
        boolean isFineLocationMissing = false;
        boolean isCoarseLocationMissing = false;


// fine location
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isFineLocationMissing = true;
        }

// coarse location
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isCoarseLocationMissing= true;
        }

        // Both permissions are asked for even when only one is missing. The request returns at
        // once, and the answer arrives later in onRequestPermissionsResult.
        if((isCoarseLocationMissing) || (isFineLocationMissing)) {
            // at least one permission is missing
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION},  PERMISSIONS_RC);
        }

        Log.i("PERMISSIONS_", "fine location permission not yet granted: "+isFineLocationMissing);
        Log.i("PERMISSIONS_", "coarse location permission not yet granted: "+isCoarseLocationMissing);
    }


    protected void checkAndRequestPermissions_OldAndroids() {
        boolean isFineLocationMissing = false;
        boolean isCoarseLocationMissing = false;
        boolean isFileWritingMissing = false;

//please check for permissions and request
// fine location
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isFineLocationMissing = true;
        }

// coarse location
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isCoarseLocationMissing = true;
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isFileWritingMissing = true;
        }

// ask for permissions if at least one of them is not granted
        if((isCoarseLocationMissing) || (isFineLocationMissing) || isFileWritingMissing) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},  PERMISSIONS_RC);
        }

        Log.i("PERMISSIONS_", "fine location permission not yet granted: "+isFineLocationMissing);
        Log.i("PERMISSIONS_", "coarse location permission not yet granted: "+isCoarseLocationMissing);
        Log.i("PERMISSIONS_", "file writing permission not yet granted: "+isFileWritingMissing);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log("onConnectionFailed");
        // Connection is tried again right away after each failure, with no delay and no limit on
        // attempts.
        googleApiClient.connect();
        log("googleApiClient connecting!");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        log("onConnected");
        log("locationRequestHelper.getLocationUpdates!");
        // Called only for its log line; its result is ignored.
        isGoogleApiConnected();
        // This activity is passed as the listener, so each update is delivered to
        // onLocationChanged.
        locationRequestHelper.getLocationUpdates(googleApiClient,this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("onConnectionSuspended: "+cause);
    }

    /**
     * Returns the most recent fix from any instance, or null if no update has arrived yet.
     */
    public Location getLastLocation(){
        log("getLastLocation: "+lastLocation);
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        log("onLocationChanged: "+location);
        lastLocation = location;
        // The stored location is updated even when no listener is registered.
        if (locationRefreshedListener!=null){
            locationRefreshedListener.handleLocationRefreshed(location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        if (googleApiClient!=null){
            if (locationRequestHelper!=null){
                // Updates are removed through the client before it is disconnected below.
                locationRequestHelper.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
            googleApiClient.disconnect();
        }
    }


    private void log(Object msg){
    }
}
