/*
 * Fetches analytics for one race, optionally for another user, and delivers them in two stages.
 * onAPISuccess parses the analytics, tracking locations, optional first and last results and
 * optional comments into fields, then starts a HeatComponentCalculatorAsyncTask on the locations.
 * The listener hears nothing until that task calls handleHeatComponentsCalculated. The listener
 * given to the constructor must implement GetAnalyticsNewListener, since every callback casts it
 * to that type.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.util.Log;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Analytics;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.RaceResult;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;
import com.obvetor.application.util.HeatComponentCalculatorAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnalyticsNewTask extends BaseNetworkTask implements HeatComponentCalculatorAsyncTask.HeatComponentCalculatorListener{

    Race race;
    String otherUserId;
    Analytics fetchedAnalytics;
    /**
     * Stay null when the response has no results object, or when its first or last entry is absent
     * or JSON null.
     */
    RaceResult first,last;
    ArrayList<Comment> commentList = new ArrayList<>();

    public GetAnalyticsNewTask(Context ctx, NetworkResponseListener networkResponseListener, Race race, String id) {
        super(ctx, networkResponseListener);
        this.race = race;
        otherUserId = id;
    }

    /**
     * Builds a fresh task from the same race and user id and starts it, so values parsed into this
     * instance are not carried over.
     */
    @Override
    protected void recallThisAPI() {
        new GetAnalyticsNewTask(ctx, getNetworkResponseListener(), race, otherUserId).execute();

    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_NEW_ANALYTICS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();

        // race must be non-null, because its id is read unconditionally.
        params.put("race_id", race.getId());



        // With a null id the user_id key is left out entirely rather than sent as null.
        if (otherUserId != null) {
            params.put("user_id", otherUserId);
        }
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        fetchedAnalytics = new Analytics(jobj);

        List<LocationWrapper> wrappers = new ArrayList<>();

        // getJSONArray throws JSONException when tracking_locations is missing, so this key is
        // required while results and comments are optional.
        JSONArray locationsJson = jobj.getJSONArray("tracking_locations");

        for (int i = 0; i < locationsJson.length(); i++)
        {
            wrappers.add(new LocationWrapper(locationsJson.getJSONObject(i)));
        }



        if (jobj.has("results")) {
            JSONObject json = jobj.getJSONObject("results");

            // Both has and isNull are checked, since a key present with a JSON null value would
            // make getJSONObject throw.
            if (json.has("first") && !json.isNull("first")) {
                first = new RaceResult(json.getJSONObject("first"));
            }
            if (json.has("last") && !json.isNull("last")) {
                last = new RaceResult(json.getJSONObject("last"));
            }
        }

        if (jobj.has("comments")) {
            JSONArray commentsJson = jobj.getJSONArray("comments");
            Log.i("COMMENTS_JSON", commentsJson.toString());
            for (int i = 0; i < commentsJson.length(); i ++) {
                Comment comment = new Comment(commentsJson.getJSONObject(i));
                commentList.add(comment);
            }

        }

        // The async task reports back through handleHeatComponentsCalculated, so every field it
        // will read must already be set before this starts.
        heatComponentCalculatorAsyncTask = new HeatComponentCalculatorAsyncTask(wrappers);
        heatComponentCalculatorAsyncTask.addListener(this);
        heatComponentCalculatorAsyncTask.execute();


    }

    HeatComponentCalculatorAsyncTask heatComponentCalculatorAsyncTask;

    /**
     * Combines what onAPISuccess stored with the wrappers and max-speed location from the heat
     * calculation, passing a null error.
     */
    @Override
    public void handleHeatComponentsCalculated(ArrayList<LocationWrapper> wrappers, LocationWrapper maxSpeedLw) {
        if (getNetworkResponseListener() != null) {
            ((GetAnalyticsNewListener) getNetworkResponseListener()).handleGetAnalyticsNewData(null, fetchedAnalytics, wrappers, maxSpeedLw, first, last, commentList);
        }
    }

    /**
     * Passes only the message and the comment list, which is empty unless onAPISuccess had already
     * added entries; the error code is dropped.
     */
    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((GetAnalyticsNewListener) getNetworkResponseListener()).handleGetAnalyticsNewData(errorMessage, null, null, null, null, null, commentList);
        }
    }

    public interface GetAnalyticsNewListener extends NetworkResponseListener {

        void handleGetAnalyticsNewData(String errorMessage, Analytics analytics, ArrayList<LocationWrapper> wrappers, LocationWrapper maxSpeedLw,RaceResult first, RaceResult last,ArrayList<Comment> comments);
    }
}
