/*
 * Tells the server that tracking has stopped for a regatta's running group and reports back only
 * whether it succeeded. The constructor reads the SDK level, manufacturer and model from Build
 * once. getDefinedParameters sends these values along with the regatta and group ids and fixed
 * device-type and client-version strings. Both callbacks call handleStopTrackingTaskDone, with
 * null on success and the error message on failure, so the listener must implement
 * StopTrackingTaskListener.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.os.Build;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StopTrackingTask extends BaseNetworkTask
{
    String groupId = null;
    User user = null;
    String regattaId = null;
    /**
     * Start as "Unknown" so any value the constructor fails to read from Build is still sent as a
     * non-empty placeholder.
     */
    String sdk = "Unknown", manufacturer = "Unknown", model = "Unknown";

    public StopTrackingTask(Context ctx, NetworkResponseListener networkResponseListener, String regattaId, String groupId, User user)
    {
        super(ctx, networkResponseListener);
        this.regattaId = regattaId;
        this.groupId = groupId;
        this.user = user;

        try
        {
            // Prefixing with the empty string turns the int SDK level into text, for example 23
            // becomes "23".
            sdk = "" + Build.VERSION.SDK_INT;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void recallThisAPI()
    {
        // The new task runs its constructor again, so it reads the device information afresh.
        new StopTrackingTask(ctx, getNetworkResponseListener(), regattaId, groupId, user).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.STOP_TRACKING_URL();
    }

    private String returnNotNull(String in)
    {
        if(in == null)
        {
            return "";
        } else
            return in;
    }

    @Override
    public Map<String, Object> getDefinedParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regattaId);
        params.put("running_group_id", groupId);

        params.put("device_manufacturer", manufacturer);
        params.put("device_model", model);
        params.put("device_os", sdk);
        params.put("device_type", "android");
        params.put("app_client_version", "4.2.4");
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException
    {
        // The response body is ignored; success is signalled only by the null error.
        if(getNetworkResponseListener() != null)
        {
            ((StopTrackingTaskListener) getNetworkResponseListener()).handleStopTrackingTaskDone(null);
        }

    }

    @Override
    public void onAPIError(String errorMessage, int errorCode)
    {
        if(getNetworkResponseListener() != null)
        {
            ((StopTrackingTaskListener) getNetworkResponseListener()).handleStopTrackingTaskDone(errorMessage);
        }
    }

    public interface StopTrackingTaskListener extends NetworkResponseListener
    {
        public void handleStopTrackingTaskDone(String errorMessage);
    }
}
