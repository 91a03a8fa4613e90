/*
 * Looks up a race participant by email and returns the parsed Participant to a
 * GetParticipantByEmailListener. The email is the only parameter, and a retry rebuilds the task
 * from it.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.member.Participant;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetParticipantByEmail extends BaseNetworkTask{

    String email;

    public GetParticipantByEmail(Context ctx, NetworkResponseListener networkResponseListener, String email) {
        super(ctx, networkResponseListener);
        this.email = email;
    }

    @Override
    protected void recallThisAPI() {
        new GetParticipantByEmail(ctx, getNetworkResponseListener(), email).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_PARTICIPANT_BY_EMAIL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String,Object> params = new HashMap<>();
        // The email is sent exactly as given to the constructor, even when it is null.
        params.put("email", email);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        // Requires a participant object in the response; without it getJSONObject throws
        // JSONException and the listener is not reached from here.
        Participant participant = new Participant(jobj.getJSONObject("participant"));

        if (getNetworkResponseListener() != null) {
            ((GetParticipantByEmailListener) getNetworkResponseListener()).handleGetParticpantByEmail(null, participant);
        }
    }
    /**
     * Reports the server message with a null participant; the error code is not forwarded.
     */
    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((GetParticipantByEmailListener) getNetworkResponseListener()).handleGetParticpantByEmail(errorMessage, null);
        }
    }

    /**
     * On success the message is null and the participant is set; on error the participant is null.
     */
    public interface GetParticipantByEmailListener extends NetworkResponseListener{
        void handleGetParticpantByEmail(String errorMessage, Participant particpant);
    }
}
