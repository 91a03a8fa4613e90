/*
 * Asks the server to stop the race of a self-tracked regatta, sending only the regatta id. It
 * hands the updated regatta, parsed from the response's "regatta" object, to
 * handleStopRaceForRegatta. On error it passes the message and a null regatta. The listener must
 * implement StopRaceForSelfTrackingTrackListener for the casts in both callbacks to succeed.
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

public class StopRaceForSelfTrackingTrack extends BaseNetworkTask
{
    String regattaId = null;

    public StopRaceForSelfTrackingTrack(Context ctx, NetworkResponseListener networkResponseListener, String regattaId)
    {
        super(ctx, networkResponseListener);
        this.regattaId = regattaId;
    }

    @Override
    protected void recallThisAPI()
    {
        // The new task is built from the same regatta id and listener, so the request it sends is
        // the same.
        new StopRaceForSelfTrackingTrack(ctx, getNetworkResponseListener(), regattaId).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.STOP_RACE_FOR_SELF_TRACKING_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regattaId);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        // Throws JSONException if the response has no "regatta" object; in that case the listener
        // is not called from here.
        Regatta regatta = new Regatta(response.getJSONObject("regatta"));

        if(getNetworkResponseListener() != null)
        {
            ((StopRaceForSelfTrackingTrackListener) getNetworkResponseListener()).handleStopRaceForRegatta(null, regatta);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((StopRaceForSelfTrackingTrackListener) getNetworkResponseListener()).handleStopRaceForRegatta(errorMessage, null);
        }
    }

    public interface StopRaceForSelfTrackingTrackListener extends NetworkResponseListener
    {
        /**
         * Success has a null errorMessage and a non-null regatta; failure has the reverse.
         */
        public void handleStopRaceForRegatta(String errorMessage, Regatta updatedRegatta);
    }
}
