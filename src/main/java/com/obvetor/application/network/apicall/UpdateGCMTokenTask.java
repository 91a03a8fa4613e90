/*
 * Sends the device's push token to the server, with the device type fixed to "android". It is
 * fire-and-forget: the base class gets a null listener, and both result callbacks are empty, so
 * neither the response nor any error reaches the caller.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGCMTokenTask extends BaseNetworkTask
{
    String gcmToken = null;
    public UpdateGCMTokenTask(Context ctx, String gcmToken)
    {
        super(ctx, null);
        this.gcmToken = gcmToken;
    }

    @Override
    protected void recallThisAPI()
    {
        // The new task is built from the same stored token, again with no listener.
        new UpdateGCMTokenTask(ctx, gcmToken).execute();
    }

    @Override
    protected String getCalledUrl()
    {
        return URLS.GCM_UPDATE_URL();
    }

    @Override
    protected Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("device_token", gcmToken);
        params.put("device_type", "android");

        return params;
    }

    @Override
    protected void onAPIError(String errorMessage, int errorCode)
    {

    }

    @Override
    protected void onAPISuccess(JSONObject response) throws JSONException
    {

    }
}
