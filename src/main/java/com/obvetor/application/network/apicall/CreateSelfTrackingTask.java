/*
 * Creates a self-tracking regatta on the server from the current location, a name, participant ids
 * and a course of waypoints. getDefinedParameters turns these into form fields, with the waypoints
 * serialised as a JSON array of marker objects. onAPISuccess parses the returned regatta and logs
 * to Crashlytics if the server created no running groups or no races. It still hands the regatta
 * to a CreatePrivateRegattaListenerNew listener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.location.Location;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSelfTrackingTask extends BaseNetworkTask {

    Location location;
    String regattaName;
    /**
     * The constructor overwrites this empty default, so the list passed in is the one that is
     * sent.
     */
    List<String> participants = new ArrayList<>();
    List<Waypoint> waypoints;

    public CreateSelfTrackingTask(Context ctx, NetworkResponseListener listener, Location location, String regattaName, List< String > participants, List<Waypoint> wpList) {
        super(ctx, listener);
        this.location = location;
        this.regattaName = regattaName;
        this.participants = participants;
        this.waypoints = wpList;
    }

    @Override
    protected void recallThisAPI() {
        new CreateSelfTrackingTask(ctx, getNetworkResponseListener(), this.location, this.regattaName, this.participants, this.waypoints).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.CREATE_SELF_TRACKING_REGATTA_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // Coordinates are sent as strings built by concatenation with the default double
        // formatting.
        params.put("lat", ""+location.getLatitude());
        params.put("lon", ""+location.getLongitude());
        // The name gets a fixed suffix, so "Sailor" is sent as "Sailor's Race".
        params.put("regatta_name", regattaName+"'s Race");

        // Participants are left out entirely when the list is empty.
        if (participants.size()>0)
        {
            // List.toString gives "[a, b]", and stripping the brackets leaves "a, b", a
            // comma-and-space separated string; any brackets inside an id are stripped too.
            params.put("participants", participants.toString().replace("[","").replace("]",""));
        }

        try {
            JSONArray waypointsJson = new JSONArray();
                // The size check only skips the loop; an empty array is still sent under
                // "waypoints".
                if (waypoints.size()>0) {
                    for (Waypoint wp : waypoints) {
                        JSONObject wpJson = new JSONObject();
                        wpJson.put("type", wp.getType());
                        wpJson.put("role", wp.getRole());
                        wpJson.put("pass_direction", wp.getPassDirection());

                        // Every waypoint is expected to have a primary marker, whose name,
                        // position, colour and shape are copied.
                        KMarker primaryMarker = wp.getPrimaryKMarker();
                        JSONObject primaryMarkerJson = new JSONObject();
                        primaryMarkerJson.put("name", primaryMarker.getName());
                        primaryMarkerJson.put("lat", primaryMarker.getLatLng().latitude);
                        primaryMarkerJson.put("lon", primaryMarker.getLatLng().longitude);
                        primaryMarkerJson.put("color", primaryMarker.getColor());
                        primaryMarkerJson.put("shape", primaryMarker.getShape());
                        wpJson.put("primary_marker", primaryMarkerJson);

                        // The secondary marker is optional; without it the key is simply absent
                        // from that waypoint's JSON.
                        KMarker secondaryMarker = wp.getSecondaryKMarker();
                        if (secondaryMarker != null) {
                            JSONObject secondaryMarkerJson = new JSONObject();
                            secondaryMarkerJson.put("name", secondaryMarker.getName());
                            secondaryMarkerJson.put("lat", secondaryMarker.getLatLng().latitude);
                            secondaryMarkerJson.put("lon", secondaryMarker.getLatLng().longitude);
                            secondaryMarkerJson.put("color", secondaryMarker.getColor());
                            secondaryMarkerJson.put("shape", secondaryMarker.getShape());
                            wpJson.put("secondary_marker", secondaryMarkerJson);
                        }

                        waypointsJson.put(wpJson);
                    }
                }
                // The JSONArray object itself goes into the map, not a string, so the base task
                // decides how it is encoded.
                params.put("waypoints", waypointsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // Wrapping in RuntimeException lets the method keep a signature with no checked
            // exceptions, while still aborting the request build.
            throw new RuntimeException(e);
        }

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        Regatta regatta = new Regatta(jsonObject.getJSONObject("regatta"));
        // The checks only log to Crashlytics for diagnosis; the regatta is passed on whether or
        // not groups and races exist.
        if (regatta.getRunningGroups().size() == 0) {
            String message = "Egy self trackingnek nem jött létre running groupja szerveren: Regatta id: " + regatta.getId();
            FirebaseCrashlytics.getInstance().log(message);
        }

        if (regatta.getRaces().size() == 0) {
            String message = "Egy self trackingnek nem jött létre race-e szerveren: Race id: " + regatta.getId();
            FirebaseCrashlytics.getInstance().log(message);
        }
        if (getNetworkResponseListener()!=null) {
            ((CreatePrivateRegattaListenerNew) getNetworkResponseListener()).handleCreatePrivateRegatta(null,regatta);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        // A non-null message with a null regatta marks failure.
        if (getNetworkResponseListener()!=null) {
            ((CreatePrivateRegattaListenerNew) getNetworkResponseListener()).handleCreatePrivateRegatta(errorMessage,null);
        }
    }

    public interface CreatePrivateRegattaListenerNew extends NetworkResponseListener {
        public void handleCreatePrivateRegatta(String errorMessage, Regatta regatta);
    }
}
