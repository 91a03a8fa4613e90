/*
 * Deletes a self-tracking event on the server, identified by the id of the given Regatta. Only the
 * id is sent, as event_id. The response body is not read. A SelfTrackingDeletedListener receives
 * null on success or the error message on failure.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSelfTrackingTask extends BaseNetworkTask {

     /**
      * The whole regatta is kept so the repeated call can rebuild the task, but only its id is
      * ever read.
      */
     Regatta regatta;

    public DeleteSelfTrackingTask(Context ctx, NetworkResponseListener listener, Regatta regatta) {
        super(ctx, listener);
        this.regatta = regatta;
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the deletion with a new task holding the same regatta and listener.
        new DeleteSelfTrackingTask(ctx, getNetworkResponseListener(), regatta).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.DELETE_SELF_TRACKING_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // The regatta's id goes out under the key event_id, turned into a String by concatenation.
        params.put("event_id", ""+regatta.getId());
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // Success is reported as a null message; nothing from the response is used.
        if (getNetworkResponseListener()!=null) {
            ((SelfTrackingDeletedListener)getNetworkResponseListener()).handleSelfTrackingDeleted(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((SelfTrackingDeletedListener)getNetworkResponseListener()).handleSelfTrackingDeleted(errorMessage);
        }
    }

    /**
     * A null errorMessage means the event was deleted.
     */
    public interface SelfTrackingDeletedListener extends NetworkResponseListener {
        public void handleSelfTrackingDeleted(String errorMessage);
    }
}
