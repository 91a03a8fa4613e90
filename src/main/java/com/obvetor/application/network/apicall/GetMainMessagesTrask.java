/*
 * Loads the main message list, across all regattas or for one regatta, and flags where each
 * regatta's group begins before passing the list to a GetMessagesListener. Messages are parsed in
 * response order, then neighbours are compared so the listener receives entries already marked for
 * headers.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Message2;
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

public class GetMainMessagesTrask extends BaseNetworkTask{

    Regatta regatta;
    List<Message2> messages = new ArrayList<>();

    /**
     * Without a regatta no regatta_id is sent, and recallThisAPI rebuilds with this same
     * constructor.
     */
    public GetMainMessagesTrask(Context ctx, NetworkResponseListener networkResponseListener) {
        super(ctx, networkResponseListener);
    }

    public GetMainMessagesTrask(Context ctx, NetworkResponseListener networkResponseListener, Regatta regatta) {
        super(ctx, networkResponseListener);
        this.regatta = regatta;
    }

    @Override
    protected void recallThisAPI() {
        if (regatta == null) {
            new GetMainMessagesTrask(ctx, getNetworkResponseListener()).execute();
        } else {
            new GetMainMessagesTrask(ctx, getNetworkResponseListener(),regatta).execute();
        }
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_MAIN_MESSAGES_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        if (regatta != null) {
            params.put("regatta_id", regatta.getId());
        }
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        JSONArray messagesArray = jobj.getJSONArray("messages");
        for (int i = 0; i < messagesArray.length(); i ++) {
            Message2 message = new Message2(messagesArray.getJSONObject(i));
            messages.add(message);
        }

        // mark the first message of each regatta group so a header is shown above it
        for (int i = 0; i < messages.size() - 1; i ++) {
            // The bound size - 1 keeps i + 1 in range, and for an empty list it is -1, so the loop
            // does not run. For regattas A, A, B, B, C the entries at index 2 and 4 are flagged
            // here, and index 0 below. Regattas are compared with equals against the previous
            // entry only, so a regatta that reappears later gets a second header.
            if (! messages.get(i + 1).getRegatta().equals(messages.get(i).getRegatta())) {
                messages.get( i + 1).setRegattaHeaderNeed();
            }
        }
        // The first entry has no predecessor, so it is flagged separately whenever the list is
        // non-empty.
        if (messages.size() >= 1) {
            messages.get(0).setRegattaHeaderNeed();
        }

            if (getNetworkResponseListener() != null) {
                ((GetMessagesListener) getNetworkResponseListener()).handleGetMessages(null, messages);
            }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        // The list is null on error, while on success it is the filled messages field.
        if (getNetworkResponseListener() != null) {
            ((GetMessagesListener) getNetworkResponseListener()).handleGetMessages(errorMessage, null);
        }
    }

    public interface GetMessagesListener extends NetworkResponseListener {

        void handleGetMessages(String errorMessage, List<Message2> messageList);
    }
}
