/*
 * Links or unlinks the user's Facebook account on the server, picking the mode by which
 * constructor was used. The token constructor sets connect mode, and the other sets disconnect
 * mode. That flag then picks the URL, decides whether access_token is sent and is handed back to
 * the listener. On success the server's "user" object is parsed into a User for the listener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectOrDisconnectWithFacebookTask extends BaseNetworkTask {

    /**
     * Only set in connect mode; stays null when disconnecting.
     */
    private String accessToken;
    private User userReturned;
    private boolean isConnectMode; //if false disconnect mode

    public ConnectOrDisconnectWithFacebookTask(Context ctx, NetworkResponseListener listener, String accessToken) {
        super(ctx, listener);
        this.accessToken = accessToken;
        isConnectMode = true;
    }

    /**
     * Disconnect mode: no token is needed, so accessToken is left null.
     */
    public ConnectOrDisconnectWithFacebookTask(Context ctx, NetworkResponseListener listener) {
        super(ctx, listener);
        isConnectMode = false;
    }

    /**
     * Picks the constructor that matches the current mode, so a repeated call keeps the same
     * connect or disconnect action.
     */
    @Override
    protected void recallThisAPI() {
        (isConnectMode ? new ConnectOrDisconnectWithFacebookTask(ctx,getNetworkResponseListener(), accessToken)
                : new ConnectOrDisconnectWithFacebookTask(ctx,getNetworkResponseListener())).execute();
    }

    @Override
    public String getCalledUrl() {
        if (isConnectMode) {
            return URLS.ACC_CONNECT_WITH_FACEBOOK();
        }
        else {
            return URLS.ACC_DISCONNECT_WITH_FACEBOOK();
        }
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // Disconnect requests are sent with an empty parameter map.
        if (isConnectMode) {
            params.put("access_token", accessToken);
        }
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // Both modes expect a "user" object in the response; if it is missing, getJSONObject
        // throws JSONException before the listener is told.
        userReturned = new User(jsonObject.getJSONObject("user"));
        if (getNetworkResponseListener()!=null) {
            ((ConnectWithFacebookListener) getNetworkResponseListener()).handleConnectOrDisconnectWithFacebook(null, isConnectMode, userReturned);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        // The mode is passed back so the listener can tell whether a connect or a disconnect
        // failed.
        if (getNetworkResponseListener()!=null) {
            ((ConnectWithFacebookListener)getNetworkResponseListener()).handleConnectOrDisconnectWithFacebook(errorMessage,isConnectMode, null);
        }
    }

    public interface ConnectWithFacebookListener extends NetworkResponseListener {
        public void handleConnectOrDisconnectWithFacebook(String errorMessage, boolean connectMode, User user);
    }
}
