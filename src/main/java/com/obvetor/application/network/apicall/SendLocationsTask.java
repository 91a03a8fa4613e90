/*
 * Uploads a batch of recorded locations and learns from the reply whether the client needs to
 * refresh. The constructors store the list and optional regatta and immediately build a JSON
 * payload holding every location and the regatta's last update timestamp, or -1 when there is no
 * regatta. getDefinedParameters sends that payload as one string field named data. onAPISuccess
 * reads need_to_refresh, and onAPIError records errors not about connectivity with Crashlytics.
 * Both paths hand the original location list to the SendLocationListener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationsTask extends BaseNetworkTask
{

    Regatta regatta;
    List<LocationWrapper> locations;
    /**
     * Built once in the constructor, so later changes to the locations list are not in this
     * payload, though recallThisAPI builds a new one from the list's current contents.
     */
    JSONObject data;
    /**
     * Only onAPISuccess sets it; onAPIError passes whatever it holds, which is false unless set
     * earlier.
     */
    boolean needRefresh;

    public SendLocationsTask(Context ctx, NetworkResponseListener listener, List<LocationWrapper> locations, Regatta regatta)
    {
        super(ctx, listener);
        init(locations, regatta);
        build();
    }

    public SendLocationsTask(Context ctx, NetworkResponseListener listener, List<LocationWrapper> locations)
    {
        super(ctx, listener);
        init(locations, null);
        build();
    }

    @Override
    protected void recallThisAPI()
    {
        // Picks the constructor by whether a regatta was given, so the retry sends the same kind
        // of timestamp.
        if (regatta != null)
            new SendLocationsTask(ctx, getNetworkResponseListener(), locations, regatta).execute();
        else
            new SendLocationsTask(ctx, getNetworkResponseListener(), locations).execute();
    }

    private void init(List<LocationWrapper> locations, Regatta regatta)
    {
        // init must run before build, which writes into data and reads locations and regatta.
        this.data = new JSONObject();
        this.regatta = regatta;
        this.locations = locations;
    }

    private void build()
    {
        JSONArray json_locations = new JSONArray();

        // An exception here, for example from a null list, is printed and ignored; data then holds
        // only the keys put before it, so locations may be absent from the payload.
        try
        {
            for(int i=0; i<locations.size(); i++)
            {
                LocationWrapper location = locations.get(i);
                json_locations.put(location.toJSONObject());
            }

            if (regatta != null)
                data.put("last_known_regatta_timestamp", regatta.getLastUpdateTimestamp());
            else
                data.put("last_known_regatta_timestamp", "-1");

            data.put("locations", json_locations);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.SEND_LOCATION_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {

        Map<String, Object> params = new HashMap<>();
        // The whole payload travels as one JSON text field rather than as separate form
        // parameters.
        params.put("data",data.toString());

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // A missing need_to_refresh makes getBoolean throw JSONException before the listener runs.
        needRefresh = result.getBoolean("need_to_refresh");

        if (getNetworkResponseListener() != null)
            ((SendLocationListener) getNetworkResponseListener()).handleLocationSent(null, locations, needRefresh);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        // A null message skips crash reporting entirely but still reaches the listener.
        if (errorMessage != null)
        {
            // Matching is on this literal substring, so any other wording of a connectivity error
            // would be recorded.
            if(!errorMessage.contains("Check your internet connection."))
            {
                //it's not internet related
                FirebaseCrashlytics.getInstance().recordException( new Exception("API__SEND_LOCATIONS_ERROR_" + errorMessage) );
            }
        }

        if (getNetworkResponseListener() != null)
            ((SendLocationListener) getNetworkResponseListener()).handleLocationSent(errorMessage, locations, needRefresh);
    }

    public interface SendLocationListener extends NetworkResponseListener
    {
        void handleLocationSent(String errorMessage, List<LocationWrapper> locations, boolean needRefresh);
    }

}
