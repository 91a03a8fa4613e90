/*
 * Requests a password reset for one email address and tells a ResetPasswordListener the result,
 * null on success and the error message otherwise. The response content is not read. A retry
 * through recallThisAPI creates and executes a new task with the same listener and email.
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

public class ResetPasswordTask extends BaseNetworkTask
{

    String email;

    public ResetPasswordTask(Context ctx, NetworkResponseListener listener, String email)
    {
        super(ctx, listener);

        this.email = email;
    }

    @Override
    protected void recallThisAPI()
    {
        new ResetPasswordTask(ctx, getNetworkResponseListener(), email).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.RESET_PASS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        // The key is user_email here, while LoginTask and RegisterTask send the address as email.
        params.put("user_email", email);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        if (getNetworkResponseListener() != null)
            ((ResetPasswordListener)getNetworkResponseListener()).handleResetPassword(null);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if (getNetworkResponseListener() != null)
            ((ResetPasswordListener)getNetworkResponseListener()).handleResetPassword(errorMessage);
    }

    public interface ResetPasswordListener extends NetworkResponseListener
    {
        /**
         * Carries only the message; nothing from the reply reaches the listener.
         */
        void handleResetPassword(String errorMessage);
    }
    
}
