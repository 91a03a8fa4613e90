/*
 * Fetches one regatta's details by id with a GET request and hands the parsed Regatta to a
 * GetRegattaDetailsListener. The id is put in the URL, so the parameter map is empty. The parsed
 * regatta is also kept in a field.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.CallType;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegattaDetailsTask extends BaseNetworkTask {

    String regattaId;
    Regatta regattaReturned;


    public GetRegattaDetailsTask(Context ctx, NetworkResponseListener networkResponseListener, String regattaId) {
        super(ctx, networkResponseListener);
        this.regattaId = regattaId;
        // Marks the call as GET, which is why the id goes into the URL below instead of the
        // parameter map.
        setCallType(CallType.GET);
    }


    @Override
    protected void recallThisAPI() {
        new GetRegattaDetailsTask(ctx, getNetworkResponseListener(), regattaId).execute();
    }

    @Override
    public String getCalledUrl() {
        // For regattaId "7" the URL ends in ?regatta_id=7; a null id would appear as the text
        // null.
        return URLS.GET_REGATTA_DETAILS() + "?" + "regatta_id=" + regattaId;
    }

    @Override
    public Map<String, Object> getDefinedParameters() {

        Map<String, Object> params = new HashMap<>();

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        // Requires a regatta object in the response; without it JSONException is thrown before the
        // listener call.
        regattaReturned = new Regatta(jobj.getJSONObject("regatta"));



            if (getNetworkResponseListener() != null) {
                ((GetRegattaDetailsListener) getNetworkResponseListener()).handleGetRegattaDetails(null, regattaReturned);
            }


    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        // On error the regatta argument is null, so listeners must check the message first.
        if (getNetworkResponseListener() != null) {
            ((GetRegattaDetailsListener) getNetworkResponseListener()).handleGetRegattaDetails(errorMessage, null);
        }
    }

    public interface GetRegattaDetailsListener extends NetworkResponseListener {

        void handleGetRegattaDetails(String errorMessage, Regatta regatta);
    }
}
