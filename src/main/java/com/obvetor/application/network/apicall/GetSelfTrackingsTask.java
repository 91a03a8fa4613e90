/*
 * Fetches a list of regattas with no request parameters and delivers them as Regatta objects
 * through GetPrivateRegattasCallback. onAPISuccess reads the regattas array from the response,
 * builds one Regatta per element and passes the collected list, while onAPIError passes the
 * message with a null list. The listener given to the constructor must implement
 * GetPrivateRegattasCallback, since both paths cast it.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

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

public class GetSelfTrackingsTask extends BaseNetworkTask
{
    /**
     * Collected per task; a retry from recallThisAPI starts with a new, empty list.
     */
    List<Regatta> regattas = new ArrayList<>();

    public GetSelfTrackingsTask(Context ctx, NetworkResponseListener listener)
    {
        super(ctx, listener);
    }

    @Override
    protected void recallThisAPI()
    {
        new GetSelfTrackingsTask(ctx, getNetworkResponseListener()).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.GET_SELF_TRACKINGS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        // An empty map rather than null: the request carries no fields of its own.
        Map<String, Object> params = new HashMap<>();
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // Unlike the results task, the array is required here: getJSONArray throws JSONException
        // when regattas is missing, so the listener is not called from this method.
        JSONArray regattasList = result.getJSONArray("regattas");
        for (int i=0; i<regattasList.length(); i++)
        {
            JSONObject objInArray = regattasList.getJSONObject(i);
            Regatta regatta = new Regatta(objInArray);
            regattas.add(regatta);
        }

        if (getNetworkResponseListener() != null)
            ((GetPrivateRegattasCallback)getNetworkResponseListener()).handleGetPrivateRegattas(null, regattas);

    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if (getNetworkResponseListener() != null)
            ((GetPrivateRegattasCallback)getNetworkResponseListener()).handleGetPrivateRegattas(errorMessage, null);
    }

    public interface GetPrivateRegattasCallback extends NetworkResponseListener
    {
        void handleGetPrivateRegattas(String errorMessage, List<Regatta> regattas);
    }
}
