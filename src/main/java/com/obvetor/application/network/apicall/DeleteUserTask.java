/*
 * Deletes a user account on the server, sending only the user's id. Success and failure both go to
 * handleAccountDeleted on a DeleteAccountListener, with null meaning the account was deleted. The
 * response body is not read, and the listener must implement DeleteAccountListener for the casts
 * to succeed.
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

public class DeleteUserTask extends BaseNetworkTask {

    /**
     * Kept whole so the repeated call can rebuild the task; only getUserId is read from it.
     */
    private User user;

    public DeleteUserTask(Context ctx, NetworkResponseListener listener, User user) {
        super(ctx, listener);
        this.user = user;
    }

    @Override
    protected void recallThisAPI() {
        (new DeleteUserTask(ctx, getNetworkResponseListener(), user)).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.DELETE_ACC_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // The map holds Objects, so the id is sent as whatever type getUserId returns, with no
        // conversion to String.
        params.put("user_id", user.getUserId());
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // A null message signals that the account was deleted.
        if (getNetworkResponseListener()!=null) {
            ((DeleteAccountListener)getNetworkResponseListener()).handleAccountDeleted(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((DeleteAccountListener)getNetworkResponseListener()).handleAccountDeleted(errorMessage);
        }
    }

    /**
     * A non-null errorMessage carries the server's failure text.
     */
    public interface DeleteAccountListener extends NetworkResponseListener {
        public void handleAccountDeleted(String errorMessage);
    }
}
