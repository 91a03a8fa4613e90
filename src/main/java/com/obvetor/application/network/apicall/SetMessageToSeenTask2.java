/*
 * Marks one message as seen by sending its id to SET_MESSAGE_TO_SEEN_URL_2, then tells a
 * SetMessageToSeenListener the outcome, null on success or the error message on failure. The
 * response body is not read. recallThisAPI repeats the call by creating and executing a new task
 * with the same listener and message id.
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

public class SetMessageToSeenTask2 extends BaseNetworkTask
{
    String messageId;

    public SetMessageToSeenTask2(Context ctx, NetworkResponseListener listener, String messageId)
    {
        super(ctx, listener);
        this.messageId = messageId;
    }

    @Override
    protected void recallThisAPI()
    {
        new SetMessageToSeenTask2(ctx, getNetworkResponseListener(), messageId).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.SET_MESSAGE_TO_SEEN_URL_2();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        // The id is sent under the plain key id, unlike prefixed keys such as race_id used by
        // other tasks.
        params.put("id", messageId);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        if (getNetworkResponseListener() != null)
            ((SetMessageToSeenListener)getNetworkResponseListener()).handleMessageSeen(null);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((SetMessageToSeenListener) getNetworkResponseListener()).handleMessageSeen(errorMessage);
        }
    }

    public interface SetMessageToSeenListener extends NetworkResponseListener
    {
        /**
         * The callback carries no message id, so a caller marking several messages cannot tell
         * from it which one finished.
         */
        void handleMessageSeen(String errorMessage);
    }
}
