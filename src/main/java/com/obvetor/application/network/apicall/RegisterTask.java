/*
 * Creates an account from an email, password and first and last name, tagging the request with the
 * android device type. On success the response body is ignored, and the listener receives the same
 * email and password that were submitted. On error both come back null alongside the message.
 * recallThisAPI is empty, so no retry is made from it.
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

public class RegisterTask extends BaseNetworkTask {
    private String password;
    private String email;
    private String firstName;
    private String lastName;

    public RegisterTask(Context ctx, NetworkResponseListener listener, String email, String password, String firstName, String lastName)
    {
        super(ctx, listener);
        this.password = password;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    protected void recallThisAPI()
    {

    }

    @Override
    public String getCalledUrl()
    {
        return URLS.REGISTER_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("device_type", "android");
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // The values passed back are the fields set in the constructor, not values read from
        // result.
        if (getNetworkResponseListener() != null)
            ((RegisterListener)getNetworkResponseListener()).handleRegister(null, email, password);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((RegisterListener) getNetworkResponseListener()).handleRegister(errorMessage, null, null);
        }
    }

    public interface RegisterListener extends NetworkResponseListener
    {
        /**
         * email and password are null whenever onAPIError makes the call.
         */
        void handleRegister(String errorMessage, String email, String password);
    }
}
