/*
 * Asks the server for regattas near a given device location and passes the parsed list to a
 * NearbyRegattasCallback. Latitude and longitude are sent as strings.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.location.Location;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyRegattasTask extends BaseNetworkTask {


    public GetNearbyRegattasTask(Context ctx, String className, NetworkResponseListener networkResponseListener, Location location) {
        super(ctx, networkResponseListener);

        // Kept only so recallThisAPI can pass it on; nothing else in this class reads it.
        this.logTag = className;

        this.location = location;
    }

    Location location;
    String logTag;


    @Override
    protected void recallThisAPI() {
        new GetNearbyRegattasTask(ctx, logTag, getNetworkResponseListener(), location).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.NEARBY_REGATTAS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();


        // Concatenating with "" turns each double into its decimal string, so a latitude of 51.5
        // is sent as "51.5". location must be non-null here.
        params.put("current_location_lat", location.getLatitude() + "");
        params.put("current_location_lon", location.getLongitude() + "");

        return params;
    }

    /**
     * Shared by both callbacks: filled on success, and on error handed over as it is, which is
     * empty unless parsing had already added entries.
     */
    List<Regatta> regattaList = new ArrayList<>();

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        // A missing regattas key throws JSONException before any callback.
        JSONArray nearbyRegattasArray = jobj.getJSONArray("regattas");

        for (int i = 0; i < nearbyRegattasArray.length(); i++) {

            Regatta regatta = new Regatta(nearbyRegattasArray.getJSONObject(i));

            regattaList.add(regatta);
        }

        if (getNetworkResponseListener() != null) {
            ((NearbyRegattasCallback) getNetworkResponseListener()).handleNearbyRegattasFetched(null, regattaList);
        }

    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        if (getNetworkResponseListener() != null) {
            ((NearbyRegattasCallback) getNetworkResponseListener()).handleNearbyRegattasFetched(errorMessage, regattaList);
        }

    }

    public interface NearbyRegattasCallback extends NetworkResponseListener {

        void handleNearbyRegattasFetched(String errorMessage, List<Regatta> regattaList);
    }
}
