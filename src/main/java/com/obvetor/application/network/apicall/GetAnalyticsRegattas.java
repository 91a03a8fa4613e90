/*
 * Loads the regattas with analytics for a given user, optionally with a filter value, and passes
 * the parsed list to a GetAnalyticsRegattasCallback listener. recallThisAPI picks the constructor
 * that matches whether a filter was set, so a repeated request sends the same parameters.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnalyticsRegattas extends BaseNetworkTask {

    String filter, userId;
    /**
     * Filled by onAPISuccess and also handed over on error, where it is empty unless entries were
     * already added.
     */
    List<Regatta> regattas = new ArrayList<>();

    public GetAnalyticsRegattas(Context ctx, NetworkResponseListener responseListener, String userId) {
        super(ctx, responseListener);
        this.userId = userId;

    }

    @Override
    protected void recallThisAPI() {
        if (filter != null) {
            new GetAnalyticsRegattas(ctx, getNetworkResponseListener(), userId, filter).execute();
        } else {
            new GetAnalyticsRegattas(ctx, getNetworkResponseListener(), userId).execute();
        }
    }

    /**
     * Chains to the three-argument constructor for the shared setup, then records the filter.
     */
    public GetAnalyticsRegattas(Context ctx, NetworkResponseListener networkResponseListener, String userId, String filter) {
        this(ctx,networkResponseListener,userId);
        this.filter = filter;
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_ANALYTICS_REGATTAS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // filter_name is sent only when a filter was given, while user_id is always put, even when
        // userId is null.
        if (filter != null) {
            params.put("filter_name", filter);
        }
        params.put("user_id", userId);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {
        // A missing regattas key makes getJSONArray throw JSONException before the listener is
        // called.
        JSONArray regattasJson = jobj.getJSONArray("regattas");
        for (int i = 0; i < regattasJson.length(); i ++) {
            Regatta regatta = new Regatta(regattasJson.getJSONObject(i));
            regattas.add(regatta);
        }
        if (getNetworkResponseListener() != null) {
            ((GetAnalyticsRegattasCallback) getNetworkResponseListener()).handleGetRegattas(null, regattas);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        if (getNetworkResponseListener() != null) {
            ((GetAnalyticsRegattasCallback) getNetworkResponseListener()).handleGetRegattas(errorMessage, regattas);
        }
    }


    public interface GetAnalyticsRegattasCallback extends NetworkResponseListener {
        void handleGetRegattas(String error, List<Regatta> regattas);
    }
}
