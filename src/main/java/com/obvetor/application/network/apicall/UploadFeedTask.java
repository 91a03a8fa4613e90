/*
 * Uploads a media file as a feed item for a regatta, tagged with a location and a timestamp.
 * Callers may add media-type filters before execution; they are joined into one parameter.
 * onAPISuccess parses the "comments" array into Comment objects. Both outcomes go to
 * handleFeedUploaded, so the listener must implement UploadFeedListener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.location.Location;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFeedTask extends BaseNetworkTask
{
    File media = null;
    Regatta regatta = null;
    String mediaType = null;
    Location location = null;
    /**
     * Filters added through addFilterMediaTypesInResponse; the list is empty unless the caller
     * adds some.
     */
    List<String> filterMediaTypes = new ArrayList<>();

    public UploadFeedTask(Context ctx, NetworkResponseListener networkResponseListener, File media, String mediaType, Regatta regatta, Location location)
    {
        super(ctx, networkResponseListener);
        this.media = media;
        this.regatta = regatta;
        this.location = location;
        this.mediaType = mediaType;
        // Allows a larger image dimension (1920) than the profile upload's 500.
        setMaxImageDimension(1920);
    }

    @Override
    protected void recallThisAPI()
    {
        UploadFeedTask retry = new UploadFeedTask(ctx, getNetworkResponseListener(), media, mediaType, regatta, location);
        // The constructor does not take filters, so the list is assigned separately. The new task
        // uses the same list object, so filters added to either task later appear in both.
        retry.filterMediaTypes = filterMediaTypes;
        retry.execute();
    }

    /**
     * Call before execution; getDefinedParameters reads the list when it builds the request.
     */
    public void addFilterMediaTypesInResponse(String filterMediaType)
    {
        filterMediaTypes.add(filterMediaType);
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.UPLOAD_FEED_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        if(filterMediaTypes != null && filterMediaTypes.size() > 0)
        {
            // Joins the filters the same way the email list is joined elsewhere: ["image",
            // "video"] becomes "image, video".
            params.put("filter_media_types", filterMediaTypes.toString().replace("[", "").replace("]", ""));
        }
        params.put("media_type", mediaType);
        params.put("file", media);
        // Location must be non-null here; its coordinates are sent as doubles.
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());
        params.put("regatta_id", regatta.getId());
        // lastModified is in milliseconds, and integer division turns it into whole seconds, for
        // example 1700000000123 becomes 1700000000. A file that does not exist gives 0.
        params.put("timestamp", (media).lastModified() / 1000);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        ArrayList<Comment> comments = new ArrayList<>();
        JSONArray commentsArray = response.getJSONArray("comments");
        // Comments keep the server's order; an empty array produces an empty, non-null list.
        for(int i = 0 ; i < commentsArray.length(); i++)
        {
            comments.add(new Comment(commentsArray.getJSONObject(i)));
        }


        if(getNetworkResponseListener() != null)
        {
            ((UploadFeedTask.UploadFeedListener) getNetworkResponseListener()).handleFeedUploaded(null, comments);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((UploadFeedTask.UploadFeedListener) getNetworkResponseListener()).handleFeedUploaded(errorMessage, null);
        }
    }

    public interface UploadFeedListener extends NetworkResponseListener
    {
        public void handleFeedUploaded(String errorMessage, ArrayList<Comment> comments);
    }
}
