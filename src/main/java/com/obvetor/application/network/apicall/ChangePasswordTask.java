/*
 * Sends a password change request with the old and new passwords and reports the result to a
 * listener. The base task reads the endpoint from getCalledUrl and the request fields from
 * getDefinedParameters, then calls onAPISuccess or onAPIError. Both outcomes go to one callback,
 * handlePasswordChanged, where a null message means success. The listener must implement
 * ChangePasswordListener2, or the cast in the callbacks throws ClassCastException.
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

public class ChangePasswordTask extends BaseNetworkTask {

    private String password, oldPassword;

    public ChangePasswordTask(Context ctx, NetworkResponseListener listener, String password, String oldPassword) {
        super(ctx, listener);
        this.password = password;
        this.oldPassword = oldPassword;
    }

    /**
     * Repeats the call by building a new task with the same passwords and listener and executing
     * it, rather than running this instance again.
     */
    @Override
    protected void recallThisAPI() {
        new ChangePasswordTask(ctx, getNetworkResponseListener(), password, oldPassword).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.CHANGE_PASS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // The server receives the current password as old_password and the new one as password.
        params.put("old_password", oldPassword);
        params.put("password", password);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        if (getNetworkResponseListener()!=null) {
            ((ChangePasswordListener2)getNetworkResponseListener()).handlePasswordChanged(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((ChangePasswordListener2) getNetworkResponseListener()).handlePasswordChanged(errorMessage);
        }
    }

    /**
     * A null errorMessage means success; otherwise it holds the server's error text.
     */
    public interface ChangePasswordListener2 extends NetworkResponseListener {
        public void handlePasswordChanged(String errorMessage);
    }
}
