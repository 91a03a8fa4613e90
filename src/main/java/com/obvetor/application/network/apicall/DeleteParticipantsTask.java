/*
 * Removes participants from a private regatta. The request carries the regatta id and, when the
 * list is not empty, the participant ids joined into one string. Success and failure both call
 * handleDeleteParticipantsFromAPI on a DeleteParticipantsListener, with null as the message on
 * success. The response body is not read.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteParticipantsTask extends BaseNetworkTask {

    String regattaId;
    /**
     * Overwritten by the constructor argument; this default is never what gets sent.
     */
    List<String> participants = new ArrayList<>();

    public DeleteParticipantsTask(Context ctx, NetworkResponseListener listener, String regattaId, List<String> participants) {
        super(ctx, listener);
        this.regattaId = regattaId;
        this.participants = participants;
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the call with a new task carrying the same regatta id and participant list.
        new DeleteParticipantsTask(ctx, getNetworkResponseListener(), regattaId, participants).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.DELETE_PARTICIPANTS_TO_PRIVATE_REGATTA_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // Concatenation with "" sends the id as a String, so a null id becomes the text "null".
        params.put("regatta_id", ""+regattaId);
        // With an empty list only regatta_id is sent.
        if (participants.size()>0)
        {
            // ["a", "b"] becomes "a, b" once the brackets of List.toString are removed.
            params.put("participants", participants.toString().replace("[","").replace("]",""));
        }

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // Success carries no data beyond the null message.
        if (getNetworkResponseListener()!=null) {
            ((DeleteParticipantsListener)getNetworkResponseListener()).handleDeleteParticipantsFromAPI(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((DeleteParticipantsListener)getNetworkResponseListener()).handleDeleteParticipantsFromAPI(errorMessage);
        }
    }

    /**
     * A null errorMessage means the participants were removed.
     */
    public interface DeleteParticipantsListener extends NetworkResponseListener {
        public void handleDeleteParticipantsFromAPI(String errorMessage);
    }
}
