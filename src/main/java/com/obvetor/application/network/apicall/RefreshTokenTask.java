/*
 * Asks the server for a new session token and hands the token string to a RefreshTokenListener, or
 * the error message with a null token. It sends no parameters of its own and turns logging on. Its
 * recallThisAPI does nothing, so this request is not repeated through that method.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenTask extends BaseNetworkTask
{

    public RefreshTokenTask(Context ctx, NetworkResponseListener listener)
    {
        super(ctx, listener);
        setLogging(true);
    }
    
    @Override
    protected void recallThisAPI() {

    }

    @Override
    public String getCalledUrl()
    {
        return URLS.REFRESH_TOKEN_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // The token key is required; getString throws JSONException when it is missing, and the
        // listener is then not called from here.
        String activeToken = result.getString("token");

        if (getNetworkResponseListener() != null)
            ((RefreshTokenListener) getNetworkResponseListener()).handleRefreshToken(null, activeToken);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((RefreshTokenListener) getNetworkResponseListener()).handleRefreshToken(errorMessage, null);
        }
    }

    public interface RefreshTokenListener extends NetworkResponseListener
    {
        /**
         * token is null whenever onAPIError makes the call.
         */
        void handleRefreshToken(String errorMessage, String token);
    }

}
