/*
 * Fetches a user's profile by id and returns both the user and that user's statistics to a
 * GetProfileCallback in a single call. A retry rebuilds the task from the same user id.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Stats;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileTask extends BaseNetworkTask {

    String userId;

    public GetProfileTask(Context ctx, NetworkResponseListener networkResponseListener, String userId) {
        super(ctx, networkResponseListener);
        this.userId = userId;
    }

    @Override
    protected void recallThisAPI() {
        new GetProfileTask(ctx, getNetworkResponseListener(), userId).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_PROFILE_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {

        Map<String, Object> params = new HashMap<>();
        // user_id is put even when userId is null, since HashMap accepts null values.
        params.put("user_id", userId);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {



        // Both stats and user objects must be present. Stats is parsed first, and a missing key of
        // either kind throws JSONException before the listener is called, so a success callback
        // always carries both.
        Stats userStats = new Stats(jobj.getJSONObject("stats"));
        User myUser = new User(jobj.getJSONObject("user"));

        if (getNetworkResponseListener() != null) {
            ((GetProfileCallback) getNetworkResponseListener()).handleGetProfile(null, userStats, myUser);
        }
    }

    /**
     * Error passes null for both stats and user along with the message; the error code is dropped.
     */
    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((GetProfileCallback) getNetworkResponseListener()).handleGetProfile(errorMessage, null, null);
        }
    }

    public interface GetProfileCallback extends NetworkResponseListener {

        void handleGetProfile(String errorMessage, Stats stats, User user);
    }
}
