/*
 * Signs in with an email and password and passes the returned user and session token to a
 * GeneralLoginListener. getDefinedParameters sends both credentials, onAPISuccess reads the user
 * object and token string from the response, and onAPIError reports the message with null user and
 * token. Logging is switched on in the constructor, and recallThisAPI is empty, so this task is
 * not re-issued from there.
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

public class LoginTask extends BaseNetworkTask
{

    private String password;
    private String email;

    public LoginTask(Context ctx, NetworkResponseListener listener, String email, String password)
    {
        super(ctx, listener);
        this.password = password;
        this.email = email;
        setLogging(true);
    }

    @Override
    protected void recallThisAPI()
    {

    }

    @Override
    public String getCalledUrl()
    {
        return URLS.LOGIN_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // Both the user object and the token are required; a missing key throws JSONException
        // before the listener is called.
        User user = new User(result.getJSONObject("user"), true);
        String activeToken = result.getString("token");

        // The final flag is false on both the success and error paths of this task.
        if (getNetworkResponseListener() != null)
            ((GeneralLoginListener)getNetworkResponseListener()).handleGeneralLogin(null, user, activeToken, false);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((GeneralLoginListener) getNetworkResponseListener()).handleGeneralLogin(errorMessage, null, null, false);
        }
    }
}
