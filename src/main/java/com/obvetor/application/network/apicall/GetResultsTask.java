/*
 * Requests the scoreboard for one race and hands it to a listener as RaceResult objects. The
 * constructor stores the race id, getDefinedParameters sends it as race_id to the results URL, and
 * onAPISuccess turns each element of the response's scoreboard array into a RaceResult. Success
 * and error both reach the same callback method, with null in the slot that does not apply. The
 * listener must implement GetScoreboardCallback, since both paths cast it.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.RaceResult;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetResultsTask extends BaseNetworkTask
{


    String raceId;
    /**
     * Filled only by onAPISuccess; a response without a scoreboard key leaves it empty, so the
     * listener gets an empty list rather than null.
     */
    List<RaceResult> raceResultList = new ArrayList<>();
    public GetResultsTask(Context ctx, NetworkResponseListener listener, String raceId)
    {
        super(ctx, listener);

        this.raceId = raceId;
    }


    @Override
    protected void recallThisAPI()
    {
        // A retry builds a new task with the same listener and race id rather than re-running this
        // one, so the new task starts with its own empty list.
        new GetResultsTask(ctx, getNetworkResponseListener(), raceId).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.GET_RESULTS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("race_id", raceId);

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        if (result.has("scoreboard"))
        {
            JSONArray scoreBoard = result.getJSONArray("scoreboard");
            // An element that is not an object makes getJSONObject throw JSONException, which
            // leaves onAPISuccess before the listener is called.
            for (int i=0; i<scoreBoard.length(); i++)
            {
                JSONObject objInArray = scoreBoard.getJSONObject(i);
                RaceResult raceResult = new RaceResult(objInArray);
                raceResultList.add(raceResult);
            }
        }

        if (getNetworkResponseListener() != null)
            ((GetResultsTask.GetScoreboardCallback)getNetworkResponseListener()).handleGetScoreboardCallback(null, raceResultList);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if (getNetworkResponseListener() != null)
            ((GetResultsTask.GetScoreboardCallback)getNetworkResponseListener()).handleGetScoreboardCallback(errorMessage, null);
    }

    public interface GetScoreboardCallback extends NetworkResponseListener
    {
        /**
         * On success errorMessage is null and the list is non-null; on error the list is null.
         */
        void handleGetScoreboardCallback(String errorMessage, List<RaceResult> raceResultList);
    }

}
