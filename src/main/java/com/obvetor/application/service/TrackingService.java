/*
 * Runs the foreground location tracker for one regatta. onStartCommand reads the regatta and user
 * from its intent, starts a once-per-second ticker that broadcasts state, builds the persistent
 * notification on a background thread, and connects a Google API client. onConnected then requests
 * location updates. Each fix becomes a LocationWrapper row in the local database, and batches go
 * to the server once the stored rows add up to 60 seconds. handleLocationSent deletes the sent
 * rows and may refetch the regatta. The shared per-run state is prevLocation, prevTimestamp,
 * allDistance and lifeSpan. onDestroy undoes the setup and hands off to StopTrackingTaskService.
 */
package com.obvetor.application.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.obvetor.application.R;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetRegattaDetailsTask;
import com.obvetor.application.network.apicall.SendLocationsTask;
import com.obvetor.application.notification.NotificationHelper;
import com.obvetor.application.util.BatteryUtil;
import com.obvetor.application.util.MyLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GetRegattaDetailsTask.GetRegattaDetailsListener, SendLocationsTask.SendLocationListener {

    /**
     * KEY_USER and KEY_RUNNING_REGATTA are the extras the starting intent must carry. The other
     * keys are written onto every outgoing broadcast by buildIntent.
     */
    public static final String KEY_USER = "user_id_key";
    public static final String KEY_RUNNING_REGATTA = "running_regatta_key";
    public final static String KEY_TRACKING_STATE = "state_key";
    public final static String KEY_LIFESPAN = "lifespan";
    public final static String KEY_LOCATION = "location";
    /**
     * All three actions carry the same extras from buildIntent and differ only in the action
     * string. TrackingServicePresenter listens for INTENT_TRACKING_REGATTA_REFRESHED.
     */
    public final static String INTENT_TRACKING_REGATTA_REFRESHED = "tracking_regatta_refreshed_intent";
    public final static String INTENT_TRACKING_STATE = "tracking_state_intent";
    public final static String INTENT_TRACKING_DATA = "tracking_data_intent";
    GetRegattaDetailsTask getRegattaDetailsTask;
    SendLocationsTask sendLocationsTask;

    Regatta runningRegatta;
    LocationRequestHelper locationRequestHelper;
    /**
     * Seconds since the last onStartCommand, counted by the runnable.
     * isTrackingEligibleForAnalytics compares it with 15 * 60.
     */
    int lifeSpan;
    User user;
    /**
     * Running sum in metres of distanceTo between consecutive fixes. It is reset to 0 on each
     * start.
     */
    float allDistance;
    Location prevLocation;
    /**
     * Wall-clock seconds of the previous fix. The difference from the current one becomes each
     * row's duration measurement.
     */
    Long prevTimestamp;
    /**
     * The latest row built for a non-first fix. It stays null until the second fix arrives, so
     * data broadcasts carry no location before that.
     */
    LocationWrapper locationWrapper;
    GoogleApiClient googleApiClient;
    /**
     * Replaced on each fix by up to 1000 rows stored for this user, which can include rows left
     * over from earlier runs.
     */
    List<LocationWrapper> locations = new ArrayList<>();

    Handler handler = new Handler();
    /**
     * Re-posts itself every 1000 ms, so lifeSpan counts seconds and a data broadcast goes out on
     * every tick until onDestroy removes the callback.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            lifeSpan++;
            sendBroadcastOfData(true);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each broadcast carries the whole current state: flag, regatta, lifespan and latest location.
     * Receivers therefore need no other call into the service.
     */
    private Intent buildIntent(String intentName, boolean trackState) {
        Intent intent = new Intent(intentName);
        intent.putExtra(KEY_TRACKING_STATE, trackState);
        intent.putExtra(KEY_RUNNING_REGATTA, runningRegatta);
        intent.putExtra(KEY_LIFESPAN, lifeSpan);
        intent.putExtra(KEY_LOCATION, locationWrapper);
        return intent;
    }

    private void sendBroadcastOfNewRegatta(boolean trackState) {
        Intent intent = buildIntent(INTENT_TRACKING_REGATTA_REFRESHED, trackState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcastOfData(boolean trackState) {
        Intent intent = buildIntent(INTENT_TRACKING_DATA, trackState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcastOfState(boolean trackState) {
        Intent intent = buildIntent(INTENT_TRACKING_STATE, trackState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Not bindable. Callers only start it, stop it and listen to its local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Default wake-lock tag. acquireLock may replace it before the lock is first created.
     */
    private String lockTag = "com.my_app:LOCK";
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Logo for the notification. It stays null when the regatta has no logo URL or loading throws,
     * and the notification is then built with null.
     */
    Bitmap bitmap = null;

    /**
     * The lock is created once and reused, and is acquired only when not already held. It is
     * acquired without a timeout and released in onDestroy. On Huawei devices it is created under
     * a different tag.
     */
    private void acquireLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                if (Build.MANUFACTURER.toLowerCase().equals("huawei")) {
                    lockTag = "obvetor:LocationManagerService";
                }
                wakeLock = powerManager.
                        newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
            }
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }


    @Override
    public void onCreate() {
        // A partial wake lock keeps the CPU running with the screen off, from creation until
        // onDestroy releases it.
        acquireLock();
    }

    /**
     * Checks fine location only. onConnected stops the service when it is not granted.
     */
    public boolean isLocationPermissionGranted() {
        int permission =
                ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.
                        ACCESS_FINE_LOCATION);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        sendBroadcastOfState(true);
        // post only queues the runnable on this thread's looper. It therefore runs after
        // onStartCommand returns and after lifeSpan is reset below, so the first tick reports 1.
        handler.post(runnable);
        lifeSpan = 0;
        allDistance = 0;
        // Both extras are required: the regatta id and user id tag every stored fix.
        runningRegatta = (Regatta) intent.getSerializableExtra(KEY_RUNNING_REGATTA);
        user = (User) intent.getSerializableExtra(KEY_USER);

        // Picasso's get() blocks, so the logo download and the startForeground call run off the
        // main thread. Foreground status begins only when this finishes.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if (runningRegatta.getLogoUrl() != null && !runningRegatta.getLogoUrl().equals("")) {
                    RequestCreator load = Picasso.with(TrackingService.this).load(runningRegatta.getLogoUrl());
                    try {
                        bitmap = load.get(); // ez excepiont dob
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Notification notification = NotificationHelper.buildPersistentNotificationForTracking(getApplicationContext(),
                        getString(R.string.kw_tracking), runningRegatta.getName(), bitmap);
                // From API 33 the location foreground-service type is passed explicitly. Older
                // versions use the two-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    startForeground(20150519, notification);
                } else {
                    startForeground(20150519, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                }
                return null;
            }
        }.execute();
        // connect() is asynchronous. Updates begin in onConnected, and onConnectionFailed
        // reconnects.
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .build();
        googleApiClient.registerConnectionCallbacks(this);
        googleApiClient.registerConnectionFailedListener(this);
        googleApiClient.connect();
        // Created in the same main-thread call as connect(), so it already exists when onConnected
        // uses it.
        locationRequestHelper = new LocationRequestHelper(this, 5000L);

        // Lets the presenter cache refreshed regattas for as long as the service lives. onDestroy
        // unregisters it.
        TrackingServicePresenter.getInstance().registerListener(getApplicationContext());

        // If the process is killed, the system restarts the service with the same intent, so the
        // regatta and user extras are available again.
        return START_REDELIVER_INTENT;

    }

    @Override
    public void onConnected(Bundle bundle) {
        log("Google_Api_Client:connected.");
        // Without fine location no updates can be requested, so the service stops itself and goes
        // through onDestroy.
        if (isLocationPermissionGranted()) {
            locationRequestHelper.getLocationUpdates(googleApiClient, this);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        log("onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
        // Both values are in seconds. The wall-clock one feeds durations, and the fix's own time
        // is rewritten from milliseconds to seconds before it is stored.
        Long timestamp = System.currentTimeMillis() / 1000;

        location.setTime(location.getTime() / 1000);
        if (prevLocation != null) {
            // Moves under 1.5 m keep the previous bearing. Larger moves take the direction from
            // the previous fix to this one.
            if (prevLocation.distanceTo(location) < 1.5) {
                location.setBearing(prevLocation.getBearing());
            } else {
                location.setBearing(prevLocation.bearingTo(location));
            }
            allDistance += prevLocation.distanceTo(location);
            locationWrapper = new LocationWrapper(location, runningRegatta.getId(), user.getUserId());
            locationWrapper.setDistance(allDistance);
            // Example: a previous fix at 100 s and this one at 105 s store a duration of 5.
            locationWrapper.setDurationMeasurement(timestamp - prevTimestamp);
            locationWrapper.setBattery(BatteryUtil.getBatteryLevel(getApplicationContext()));
            locationWrapper.save(); // legyen elobb mentve, hogy ha a dbbol olvasunk be mindésképpen benne legyen az elsö pont is benne!!!!

            // Reads back up to 1000 stored rows for this user, including any left unsent earlier.
            // The whole list goes to the task, not just the rows counted below.
            locations = LocationWrapper.find(LocationWrapper.class, "user = ?", new String[]{user.getUserId()}, null, null, "1000");
            // feltöltés, ha a mentett pontok összes időtartama elérte a 60 másodpercet

            int sumDuration = 0;
            int i = 0;
            while ((60 > sumDuration) && (i < locations.size())) {
                sumDuration += locations.get(i).getDurationMeasurment();
                i++;
            }
            log("sumDuration osszesen: " + sumDuration);

            // While a batch is still being sent its rows are not sent again; what it leaves goes with
            // a later fix.
            if ((sumDuration >= 60) && (sendLocationsTask == null || sendLocationsTask.getStatus() == AsyncTask.Status.FINISHED)) {
                sendLocationsTask = new SendLocationsTask(this, this, locations, runningRegatta);
                sendLocationsTask.execute();
            }
        } else {
            // Ez az elsö indítás
            LocationWrapper firstWrapper = new LocationWrapper(location, runningRegatta.getId(), user.getUserId());
            firstWrapper.setBattery(BatteryUtil.getBatteryLevel(getApplicationContext()));
            MyLogger.print("DATE_MANIP", "before: " + new Date(firstWrapper.getTime() * 1000).toString());
            // The time is already in seconds here, which is why the log lines multiply by 1000 to
            // build a Date.
            firstWrapper.setTime(firstWrapper.getTime() - 215); // 215 másodperccel korábbi időpontra manipulál
            firstWrapper.setAsFirst();
            firstWrapper.save();
            MyLogger.print("DATE_MANIP", "After: " + new Date(firstWrapper.getTime() * 1000l).toString());
            locations = LocationWrapper.find(LocationWrapper.class, "user = ?", new String[]{user.getUserId()}, null, null, "1000");
            // This send skips the 60-second threshold used for later fixes.
            sendLocationsTask = new SendLocationsTask(this, this, locations, runningRegatta);
            sendLocationsTask.execute();

            LocationWrapper secondWrapper = new LocationWrapper(location, runningRegatta.getId(), user.getUserId());
            secondWrapper.setBattery(BatteryUtil.getBatteryLevel(getApplicationContext()));
            secondWrapper.save();
        }
        // Updated after either branch, so the next fix measures distance, bearing and duration
        // against this one.
        prevTimestamp = timestamp;
        prevLocation = location;
    }

    @Override
    public void handleLocationSent(String errorMsg, List<LocationWrapper> locs, boolean regattaNeedToRefresh) {
        // On error nothing is deleted. The rows stay in the database and go with a later batch or
        // with UploaderWorker.
        if (errorMsg == null) {
            // itt vegyem ki a db-bol a kikuldött pontokat
            for (LocationWrapper loc : locs) {
                // Only the rows handed to the task are deleted. Rows saved while it was running
                // stay for the next batch.
                loc.delete();
            }
            if (regattaNeedToRefresh) {
                // When the send reports that the regatta needs refreshing, its details are fetched
                // again and handleGetRegattaDetails receives them.
                getRegattaDetailsTask = new GetRegattaDetailsTask(this, this, runningRegatta.getId());
                getRegattaDetailsTask.execute();
            }
        }
    }

    @Override
    public void handleGetRegattaDetails(String errorMsg, Regatta regatta) {
        if (errorMsg == null) {
            // The selected group is copied from the old object, so the replacement keeps the group
            // chosen at start. onDestroy reads that group.
            regatta.setSelectedGroup(runningRegatta.getSelectedGroup());
            runningRegatta = regatta;
            sendBroadcastOfNewRegatta(true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("Google_Api_Client connection_suspended:" + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log("Google_Api_Client connection_failed:" + connectionResult.getErrorMessage());
        // Reconnects right away after every failure, with no delay or attempt limit.
        googleApiClient.connect(); // reconnectelunk
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        TrackingServicePresenter.getInstance().unregisterListener(getApplicationContext());
        // Stops the ticker so no data broadcast follows the final state broadcast below.
        handler.removeCallbacks(runnable);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Both objects were created in onStartCommand.
        locationRequestHelper.removeLocationUpdates(googleApiClient, this);
        googleApiClient.disconnect();
        if (sendLocationsTask != null) {
            sendLocationsTask.removeNetworkListener();
        }
        if (getRegattaDetailsTask != null) {
            getRegattaDetailsTask.removeNetworkListener();
        }
        // Tells listeners tracking has ended. The extras still carry the final regatta, lifespan
        // and location.
        sendBroadcastOfState(false);
        // The analytics notification is shown only for runs that pass
        // isTrackingEligibleForAnalytics. It is built on a background thread.
        if (isTrackingEligibleForAnalytics()) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    NotificationHelper.popAnalyticsNotif(TrackingService.this, runningRegatta.getName(), getString(R.string.check_analytics), runningRegatta.getLogoUrl());
                    return null;
                }
            }.execute();
        }
        // Hands user, group and regatta to StopTrackingTaskService. A failure to start it is
        // caught and printed so onDestroy still returns normally.
        Intent intent = new Intent(this, StopTrackingTaskService.class);
        intent.putExtra("user", user);
        intent.putExtra("group", runningRegatta.getSelectedGroup());
        intent.putExtra("regatta", runningRegatta);
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTrackingEligibleForAnalytics() {
        // Example: 1200 m over 900 s returns true. 1200 m over 899 s, or 999 m over an hour,
        // returns false.
        if (allDistance >= 1000) { // social analytics resztvételi feltétele: legalabb 1000m volt a dobogáma
            if (lifeSpan >= (15 * 60)) { // tracking eletartama legyen legalabb 15 perc
                return true;
            }
        }
        return false;
    }

    private void log(Object msg) {
        MyLogger.print("TrackingService", msg.toString());
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
