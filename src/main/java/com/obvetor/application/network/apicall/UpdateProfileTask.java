/*
 * Uploads the user's profile, an optional image file and the boat details, then returns the
 * server's updated User. getDefinedParameters copies each field of the given User into the
 * request, filling in defaults for the boat name and turning the private flag into a number.
 * onAPISuccess parses the "user" object, and errors pass only the message. Both go through
 * handleProfileUpdated, so the listener must implement UpdateProfileListener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileTask extends BaseNetworkTask
{
    User user = null;
    File profileImageFile = null;
    public UpdateProfileTask(Context ctx, NetworkResponseListener networkResponseListener, File profileImageFile, User user)
    {
        super(ctx, networkResponseListener);
        this.profileImageFile = profileImageFile;
        this.user = user;
        // Passes a maximum image dimension of 500 to the base task, while UploadFeedTask passes
        // 1920.
        setMaxImageDimension(500);
    }

    @Override
    protected void recallThisAPI()
    {
        new UpdateProfileTask(ctx, getNetworkResponseListener(), profileImageFile, user).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.UPDATE_PROFILE_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        // The File object itself goes into the map, not its path, so the base task sees a file
        // value here; it may be null.
        params.put("profile_image", profileImageFile); // as file
        params.put("first_name", user.getFirstName()); // as string
        params.put("last_name", user.getLastName()); // as string

        params.put("helmsman", user.getHelmsman());
        // A null boat name and an empty one both become "Untitled"; the null check in the else
        // branch can never be true there.
        if(user.getBoatName() == null)
        {
            params.put("boat_name", "Untitled");
        } else
        {
            params.put("boat_name", user.getBoatName() == null || user.getBoatName().equals("") ? "Untitled" : user.getBoatName());
        }
        params.put("type", user.getBoatType()); // as string
        params.put("sail_number", user.getSailNumber());
        params.put("handycap", user.getHandycap());
        params.put("owner_name", user.getOwner());
        params.put("homeport", user.getHomePort());
        params.put("registry_number", user.getRegistryNumber());

        // Sent as an int flag: true becomes 1, false becomes 0.
        params.put("private_profile", (user.isPrivateProfile()? 1 : 0));
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        // This local User is new, built from the response, and hides the field that was sent; the
        // listener gets the server's version.
        User user = new User(response.getJSONObject("user"));

        if(getNetworkResponseListener() != null)
        {
            ((UpdateProfileTask.UpdateProfileListener) getNetworkResponseListener()).handleProfileUpdated(null, user);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((UpdateProfileTask.UpdateProfileListener) getNetworkResponseListener()).handleProfileUpdated(errorMessage, null);
        }
    }

    public interface UpdateProfileListener extends NetworkResponseListener
    {
        public void handleProfileUpdated(String errorMessage, User updatedUser);
    }
}
