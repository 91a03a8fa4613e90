/*
 * Removes the given email addresses from the people a regatta is shared with and returns the
 * remaining share list as Crew objects. getDefinedParameters sends the regatta id and the emails
 * as one comma-separated string. onAPISuccess reads shared_with, building a full Crew from each
 * element that has a user object and an email-only Crew from each that does not. Errors reach the
 * same RemoveShareListener with a null list.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveShareTask extends BaseNetworkTask
{
    private Regatta regatta;
    private List<String> emails;

    public RemoveShareTask(Context ctx, NetworkResponseListener listener, Regatta regatta, List<String> emails)
    {
        super(ctx, listener);
        this.regatta = regatta;
        this.emails = emails;
    }

    @Override
    protected void recallThisAPI()
    {
        new RemoveShareTask(ctx, getNetworkResponseListener(), regatta, emails).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.REMOVE_SHARE_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regatta.getId());
        // List.toString gives "[a, b]", and removing the brackets leaves "a, b", so entries are
        // separated by a comma and a space; an empty list becomes an empty string, and any bracket
        // inside an address is removed too.
        params.put("emails", emails.toString().replace("[", "").replace("]", ""));
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        // Starts empty, so a response without shared_with gives the listener an empty list, not
        // null.
        List<Crew> sharedWith = new ArrayList<>();
        if (result.has("shared_with"))
        {
            JSONArray shareWith = result.getJSONArray("shared_with");
            for (int i=0; i<shareWith.length(); i++)
            {
                JSONObject sharedWithElement = shareWith.getJSONObject(i);
                // isNull is true both when user is absent and when it is JSON null, so both cases
                // take the email fallback.
                if (!sharedWithElement.isNull("user") )
                    sharedWith.add(new Crew(sharedWithElement.getJSONObject("user")));
                else
                {
                    Crew crewFallback = new Crew();
                    // The fallback needs an email key; getString throws JSONException without it,
                    // ending the parse before the listener is called.
                    crewFallback.setEmail(sharedWithElement.getString("email"));
                    sharedWith.add(crewFallback);
                }
            }
        }

        if (getNetworkResponseListener() != null)
            ((RemoveShareListener) getNetworkResponseListener()).handleRemoveShare(null, sharedWith);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((RemoveShareListener) getNetworkResponseListener()).handleRemoveShare(errorMessage, null);
        }
    }

    public interface RemoveShareListener extends NetworkResponseListener
    {
        void handleRemoveShare(String errorMessage, List<Crew> sharedWith);
    }
}
