/*
 * Asks the server to create a new race under an existing regatta, given the regatta id. The base
 * task sends regatta_id to the create-race URL. On success it parses the returned "regatta" object
 * and passes it to a CreateNewRaceSelfTrackingListener. On error it passes the message with a null
 * regatta.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewRaceForSelfTrackingTrack extends BaseNetworkTask {

    /**
     * Package-private and sent as given, so a null id is placed in the map as null.
     */
    String regattaId;

    public CreateNewRaceForSelfTrackingTrack(Context ctx, NetworkResponseListener listener, String regattaId) {
        super(ctx, listener);
        this.regattaId = regattaId;
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the request with a new task carrying the same regatta id and listener.
        new CreateNewRaceForSelfTrackingTrack(ctx, getNetworkResponseListener(), regattaId).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.CREATE_NEW_RACE_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regattaId);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // The whole updated regatta comes back rather than just the race; if "regatta" is missing,
        // JSONException propagates and the listener is not called.
        Regatta regatta = new Regatta(jsonObject.getJSONObject("regatta"));
        if (getNetworkResponseListener()!=null) {
            ((CreateNewRaceSelfTrackingListener) getNetworkResponseListener()).handleRaceCreatedForSelfTracking(null,regatta);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        // The listener is told of failure by a non-null message and a null regatta.
        if (getNetworkResponseListener()!=null) {
            ((CreateNewRaceSelfTrackingListener) getNetworkResponseListener()).handleRaceCreatedForSelfTracking(errorMessage,null);
        }
    }

    /**
     * Exactly one argument is non-null: the error message on failure or the regatta on success.
     */
    public interface CreateNewRaceSelfTrackingListener extends NetworkResponseListener {
        public void handleRaceCreatedForSelfTracking(String errorMessage, Regatta regatta);
    }
}
