/*
 * Shares a race track with a list of crew email addresses and reports who it was shared with.
 * getDefinedParameters builds the request from the regatta, the race and the joined emails.
 * onAPISuccess turns each "shared_with" entry into a Crew, and both outcomes go to the listener's
 * handleTrackShared. A null first argument means success; on failure the list is null. The
 * listener given to the constructor must implement ShareTrackWithCrewsListener, because both
 * callbacks cast it to that type.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Race;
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

public class ShareTrackWithCrewsTask extends BaseNetworkTask
{
    Regatta regatta;
    Race race;
    List<String> emails = new ArrayList<>();

    public ShareTrackWithCrewsTask(Context ctx, NetworkResponseListener networkResponseListener, List<String> emailList, Regatta regatta, Race race)
    {
        super(ctx, networkResponseListener);
        this.emails = emailList;
        this.regatta = regatta;
        this.race = race;
    }

    @Override
    protected void recallThisAPI()
    {
        // Builds a new task from the same listener, emails, regatta and race, so the request sent
        // is the same as the first one.
        new ShareTrackWithCrewsTask(ctx, getNetworkResponseListener(), emails, regatta, race).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.SHARE_TRACK_WITH_CREW();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regatta.getId());
        params.put("race_id", race.getId());
        // An empty list leaves out the "emails" key entirely rather than sending an empty value.
        if(emails.size() > 0)
        {
            params.put("emails", emails.toString().replace("[", "").replace("]", ""));
        }

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        ArrayList<Crew> sharedWithCrew = new ArrayList<>();
        JSONArray users = response.getJSONArray("shared_with");

        for(int i = 0 ; i < users.length(); i++)
        {
            JSONObject currUser = users.getJSONObject(i);
            // Entries with a non-null "user" object become fully built crews; the others keep only
            // their email, which suits addresses that have no matching user.
            if(!currUser.isNull("user"))
            {
                sharedWithCrew.add(new Crew(currUser.getJSONObject("user")));
            } else
            {
                Crew crew = new Crew();
                crew.setEmail(currUser.getString("email"));
                sharedWithCrew.add(crew);
            }
        }

        if(getNetworkResponseListener() != null)
        {
            ((ShareTrackWithCrewsTask.ShareTrackWithCrewsListener) getNetworkResponseListener()).handleTrackShared(null, sharedWithCrew);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((ShareTrackWithCrewsTask.ShareTrackWithCrewsListener) getNetworkResponseListener()).handleTrackShared(errorMessage, null);
        }
    }

    /**
     * Callback contract: the first argument is null on success, and the error message on failure
     * with a null list.
     */
    public interface ShareTrackWithCrewsListener extends NetworkResponseListener
    {
        public void handleTrackShared(String shareTrackError, ArrayList<Crew> crew);
    }
}
