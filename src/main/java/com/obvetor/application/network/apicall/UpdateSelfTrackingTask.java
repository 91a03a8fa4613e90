/*
 * Renames a self-tracked regatta on the server by sending its id and the new name. It passes the
 * resulting Regatta, parsed from the response's "regatta" object, to handleSelfTrackingUpdated. On
 * failure it passes the error message and a null regatta. The listener must implement
 * UpdateSelfTrackingListener, because both callbacks cast to it.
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

public class UpdateSelfTrackingTask extends BaseNetworkTask
{
    String regattaNewName = null;
    String regattaId = null;

    public UpdateSelfTrackingTask(Context ctx, NetworkResponseListener networkResponseListener, String regattaId, String regattaName)
    {
        super(ctx, networkResponseListener);
        this.regattaId = regattaId;
        this.regattaNewName = regattaName;
    }

    @Override
    protected void recallThisAPI()
    {
        // The new task is built from the same id, name and listener, so it sends the same rename.
        new UpdateSelfTrackingTask(ctx, getNetworkResponseListener(), regattaId, regattaNewName).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.SET_UPDATE_SELF_TRACKING_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();

        params.put("regatta_id", regattaId);
        // The name is sent as given; a null name puts a null value into the map, and what happens
        // to it is left to the base task.
        params.put("regatta_name", regattaNewName);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        // If "regatta" is missing, JSONException is thrown before the listener is called.
        Regatta regatta = new Regatta(response.getJSONObject("regatta"));

        if(getNetworkResponseListener() != null)
        {
            ((UpdateSelfTrackingTask.UpdateSelfTrackingListener) getNetworkResponseListener()).handleSelfTrackingUpdated(null, regatta);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((UpdateSelfTrackingTask.UpdateSelfTrackingListener) getNetworkResponseListener()).handleSelfTrackingUpdated(errorMessage, null);
        }
    }

    public interface UpdateSelfTrackingListener extends NetworkResponseListener
    {
        public void handleSelfTrackingUpdated(String errorMessage, Regatta updatedRegatta);
    }
}
