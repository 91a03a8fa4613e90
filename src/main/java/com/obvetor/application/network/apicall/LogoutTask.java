/*
 * Ends the session by calling the logout URL with no parameters and reports to a LogoutListener,
 * passing null on success or the error message on failure. The response body is not read, and
 * recallThisAPI re-issues the request as a fresh task with the same listener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends BaseNetworkTask
{

    public LogoutTask(Context ctx, NetworkResponseListener listener)
    {
        super(ctx, listener);
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.LOGOUT_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        // Returns null rather than an empty map, unlike the other tasks here that send no fields.
        return null;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        if (getNetworkResponseListener() != null)
            ((LogoutListener) getNetworkResponseListener()).handleLogout(null);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if (getNetworkResponseListener() != null)
            ((LogoutListener) getNetworkResponseListener()).handleLogout(errorMessage);
    }

    @Override
    protected void recallThisAPI()
    {
        new LogoutTask(ctx, getNetworkResponseListener()).execute();
    }

    public interface LogoutListener extends NetworkResponseListener
    {
        void handleLogout(String errorMessage);
    }
}
