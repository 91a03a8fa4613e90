/*
 * Deletes one or more feed items by id and echoes the deleted ids back to a listener. The ids are
 * sent as a single comma-separated string. On success the listener receives the same list the task
 * was built with, since the response body is not read. On error the listener gets the message and
 * a null list.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFeedTask extends BaseNetworkTask {

    /**
     * The constructor replaces this default with the caller's list, and that same list object is
     * handed back on success.
     */
    ArrayList<String> feedIds = new ArrayList<>();

    public DeleteFeedTask(Context ctx, NetworkResponseListener listener, ArrayList<String> feedIds) {
        super(ctx, listener);
        this.feedIds = feedIds;
        // Sets the base task's maximum image dimension to 1920 for this request.
        setMaxImageDimension(1920);
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the deletion with a new task holding the same id list.
        new DeleteFeedTask(ctx, getNetworkResponseListener(), this.feedIds).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.DELETE_FEED_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // The brackets of List.toString are stripped, so ["7", "9"] is sent as "7, 9"; an empty
        // list is sent as an empty string.
        params.put("feed_item_ids", feedIds.toString().replace("[","").replace("]",""));
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // Reports success with the ids that were requested, not ids parsed from the response.
        if (getNetworkResponseListener()!=null) {
            ((UploadFeedListener)getNetworkResponseListener()).handleFeedDeleted(null,feedIds);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((UploadFeedListener)getNetworkResponseListener()).handleFeedDeleted(errorMessage,null);
        }
    }

    /**
     * A null errorMessage comes with the deleted ids; a failure comes with a null list.
     */
    public interface UploadFeedListener extends NetworkResponseListener {
        public void handleFeedDeleted(String errorMessage, ArrayList<String> feedIds);
    }
}
