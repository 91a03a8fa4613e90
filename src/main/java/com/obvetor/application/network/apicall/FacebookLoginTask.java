/*
 * Logs in with a Facebook access token and hands the resulting user and session token to a
 * GeneralLoginListener. The token is sent as access_token. On success the response must hold both
 * a "user" object and a "token" string. Each outcome calls handleGeneralLogin with true as the
 * last argument, and on error the user and token are null.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.listen.GeneralLoginListener;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginTask extends BaseNetworkTask {

    private String accessToken;

    public FacebookLoginTask(Context ctx, NetworkResponseListener listener, String accessToken) {
        super(ctx, listener);
        this.accessToken = accessToken;
        // Turns on the base task's logging flag for this request.
        setLogging(true);
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the login with a new task holding the same access token and listener.
        new FacebookLoginTask(ctx, getNetworkResponseListener(), accessToken).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.FACEBOOK_LOGIN_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // If either "user" or "token" is missing, JSONException is thrown here, before the
        // listener is called.
        User user = new User(jsonObject.getJSONObject("user"),true);
        String token = jsonObject.getString("token");
        if (getNetworkResponseListener()!=null) {
            ((GeneralLoginListener)getNetworkResponseListener()).handleGeneralLogin(null, user, token, true);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        // On failure only the message is set; user and token are null.
        if (getNetworkResponseListener()!=null) {
            ((GeneralLoginListener)getNetworkResponseListener()).handleGeneralLogin(errorMessage,null,null, true);
        }
    }


}
