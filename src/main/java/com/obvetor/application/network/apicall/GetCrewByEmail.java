/*
 * Looks up a crew member by email address and returns the parsed Crew to a GetCrewByEmailListener.
 * The email is the only request parameter, and a retry rebuilds the task from the same email.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCrewByEmail extends BaseNetworkTask{

    String email;
    public GetCrewByEmail(Context ctx, NetworkResponseListener networkResponseListener, String email) {
        super(ctx, networkResponseListener);
        this.email = email;
    }

    @Override
    protected void recallThisAPI() {
        new GetCrewByEmail(ctx, getNetworkResponseListener(), email).execute();

    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_CREW_BY_EMAIL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        // The response must hold a crewmate object; if it is missing, getJSONObject throws
        // JSONException before the listener is reached.
        Crew crewMember = new Crew(jobj.getJSONObject("crewmate"));

        if (getNetworkResponseListener() != null) {
            ((GetCrewByEmailListener) getNetworkResponseListener()).handleGetCrewByEmail(null, crewMember);
        }

    }

    /**
     * Forwards the message with a null crew member; the error code is not passed on.
     */
    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((GetCrewByEmailListener) getNetworkResponseListener()).handleGetCrewByEmail(errorMessage, null );
        }
    }

    /**
     * On success the message is null and a parsed Crew is given; on error the crew member is null.
     */
    public interface GetCrewByEmailListener extends NetworkResponseListener{

        void handleGetCrewByEmail(String errorMessage, Crew crewMember);
    }
}
