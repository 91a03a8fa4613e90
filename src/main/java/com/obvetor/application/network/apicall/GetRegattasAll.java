/*
 * Loads all regattas, optionally with a filter value, and passes the parsed list to a
 * GetRegattasCallback. The filter set by the second constructor decides both whether filter_name
 * is sent and which constructor recallThisAPI uses to rebuild the request.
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

public class GetRegattasAll extends BaseNetworkTask {

    public GetRegattasAll(Context ctx, NetworkResponseListener networkResponseListener) {
        super(ctx, networkResponseListener);
    }

    /**
     * Filled by onAPISuccess; onAPIError passes this same list, which is empty unless entries were
     * already added.
     */
    List<Regatta> regattas = new ArrayList<>();
    String filter;

    @Override
    protected void recallThisAPI() {
        // A null filter rebuilds with the two-argument form, so the retry also omits filter_name.
        if (filter == null) {
            new GetRegattasAll(ctx, getNetworkResponseListener()).execute();
        } else {
            new GetRegattasAll(ctx, getNetworkResponseListener(), filter).execute();
        }
    }

    /**
     * Unlike the constructor above, this one stores a filter; passing null behaves like the
     * unfiltered form.
     */
    public GetRegattasAll(Context ctx, NetworkResponseListener networkResponseListener, String filter) {
        super(ctx, networkResponseListener);
        this.filter = filter;
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_REGATTAS_ALL_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        if (filter != null) {
            params.put("filter_name", filter);

        }
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        // Regattas are appended in response order; a missing regattas key throws JSONException
        // before the callback.
        JSONArray regattasJson = jobj.getJSONArray("regattas");
        for (int i = 0; i < regattasJson.length(); i++) {
            regattas.add(new Regatta(regattasJson.getJSONObject(i)));
        }

        if (getNetworkResponseListener() != null) {
            ((GetRegattasCallback) getNetworkResponseListener()).handleGetRegattas(null, regattas);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        if (getNetworkResponseListener() != null) {
            ((GetRegattasCallback) getNetworkResponseListener()).handleGetRegattas(errorMessage, regattas);
        }
    }

    public interface GetRegattasCallback extends NetworkResponseListener {

        void handleGetRegattas(String errorMessage, List<Regatta> regattaList);
    }
}
