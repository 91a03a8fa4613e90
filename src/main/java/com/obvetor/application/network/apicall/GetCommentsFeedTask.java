/*
 * Fetches the comments on one race for one racer with a GET request and passes them to a
 * GetCommentsListener. Both ids travel in the URL query string, so getDefinedParameters supplies
 * nothing.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.CallType;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsFeedTask extends BaseNetworkTask {

    Race race;
    User user;

    public GetCommentsFeedTask(Context ctx, NetworkResponseListener networkResponseListener, Race race, User user) {
        super(ctx, networkResponseListener);
        this.race = race;
        this.user = user;
        // Set in the constructor so the request is made as a GET; the ids are therefore placed in
        // the URL rather than in the parameter map.
        setCallType(CallType.GET);
    }

    @Override
    protected void recallThisAPI() {
        new GetCommentsFeedTask(ctx, getNetworkResponseListener(), race, user).execute();
    }

    @Override
    public String getCalledUrl() {
        // race and user must both be non-null. For race id 12 and user id 34 this yields the feed
        // URL followed by ?raceId=12&racerId=34.
        return URLS.GET_COMMENTS_FEED_URL() + "?raceId=" + race.getId() + "&racerId=" + user.getUserId();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {

        return new HashMap<>();
    }

    @Override
    public void onAPISuccess(JSONObject jobj) throws JSONException {

        ArrayList<Comment> comments = new ArrayList<>();

        // Required key; without it getJSONArray throws JSONException and no callback is made here.
        JSONArray commentsJson = jobj.getJSONArray("comments");

        for (int i = 0; i < commentsJson.length(); i++) {

            Comment comment = new Comment(commentsJson.getJSONObject(i));

            comments.add(comment);
        }

        if (getNetworkResponseListener() != null) {
            ((GetCommentsListener) getNetworkResponseListener()).handleGetComments(null, comments);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {

        // On error the list is null, not empty, so the listener has to check errorString before
        // using it.
        if (getNetworkResponseListener() != null) {
            ((GetCommentsListener) getNetworkResponseListener()).handleGetComments(errorMessage, null);
        }
    }

    public interface GetCommentsListener extends NetworkResponseListener {

        void handleGetComments(String errorString, ArrayList<Comment> commentArrayList);
    }
}
