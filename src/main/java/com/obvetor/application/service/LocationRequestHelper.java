/*
 * Delivers high-accuracy fused location updates at one fixed interval to a single
 * LocationListener. The constructor builds the request. getLocationUpdates stores the listener and
 * registers mLocationCallback. That callback forwards each result's last location to the stored
 * listener. removeLocationUpdates unregisters the same callback object. getLocationUpdates must
 * run before any result arrives, since the callback reads the stored listener field. The
 * GoogleApiClient arguments are only logged, and checked for connection in removeLocationUpdates;
 * the fused client does not use them.
 */
package com.obvetor.application.service;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.obvetor.application.util.MyLogger;

public class LocationRequestHelper {

	private LocationRequest locationRequester;
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationListener locationListener;

	/**
	 * One callback instance is kept, so removeLocationUpdates can unregister exactly what
	 * getLocationUpdates registered.
	 */
	LocationCallback mLocationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			log("onLocationResult: " + locationResult.toString());
			for (Location location : locationResult.getLocations()) {
				log("location: " + location.getLatitude() + ", " + location.getLongitude());
			}
			// Only the newest location of a batch reaches the listener; earlier ones in the same
			// result are only logged.
			locationListener.onLocationChanged(locationResult.getLastLocation());
		}
	};

	/**
	 * Static, so it turns both log and logError on or off for every instance at once.
	 */
	static boolean debug = false;

	public LocationRequestHelper(Context context, long requestForegroundLocationUpdateEveryMillis) {
		log("Initializing - update interval: " + requestForegroundLocationUpdateEveryMillis + " ms");
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		locationRequester = new LocationRequest();
		locationRequester.setInterval(requestForegroundLocationUpdateEveryMillis);
		// Setting the fastest interval equal to the interval caps delivery at that rate. With 1000
		// ms, updates come at most once a second even if other apps ask for faster ones.
		locationRequester.setFastestInterval(requestForegroundLocationUpdateEveryMillis);
		locationRequester.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private static void logError(Object text) {
		if (debug) {
			MyLogger.print("LocationRequestHelper-ERROR", text.toString());
		}
	}

	private static void log(Object text) {
		if (debug){
			MyLogger.print("LocationRequestHelper", text.toString());
		}
	}

	public void getLocationUpdates(GoogleApiClient googleApiClient, LocationListener locationListener) {
		// A second call replaces the stored listener, so only the most recent one receives
		// locations.
		this.locationListener = locationListener;
		log("request LocationUpdates - locationRequester: " + locationRequester);
		log("request LocationUpdates - param1: googleApiClient: " + googleApiClient);
		log("request LocationUpdates - param2: locationListener: " + locationListener);
		// Results are delivered on the calling thread's looper, so call this from a thread that
		// has one, such as the main thread.
		mFusedLocationClient.requestLocationUpdates(locationRequester,
				mLocationCallback,
				Looper.myLooper());
	}

	public void removeLocationUpdates(GoogleApiClient googleApiClient, LocationListener locationListener) {
		log("removing LocationUpdates - LocationListener: " + locationListener);
		log("removing LocationUpdates - googleApiClient: " + googleApiClient);
		// The fused client does not depend on googleApiClient, so updates are removed either way;
		// a client that is not connected is only logged when debug is on.
		mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		if (!googleApiClient.isConnected()) {
			logError("removing LocationUpdates - GoogleApiClient is not connected");
		}
	}
}
