/*
 * Enters a boat into a regatta's running group and reports the outcome to a JoinRegattaListener.
 * The constructor captures the regatta, group and user plus the device's SDK level, manufacturer
 * and model. getDefinedParameters turns these into form fields, adding the boat details only when
 * a user is present. Both the success and error paths hand back the same regatta, group and user,
 * and differ only in errorMessage being null on success.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;
import android.os.Build;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.Group;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRegattaTask extends BaseNetworkTask
{

    Regatta regatta;
    Group group;
    User user;

    /**
     * These defaults remain if reading Build fails partway; any field read before the failure
     * keeps its new value.
     */
    String sdk = "Unknown";
    String manufacturer = "Unknown";
    String model = "Unknown";

    public JoinRegattaTask(Context ctx, NetworkResponseListener listener, Regatta regatta, Group group, User user)
    {
        super(ctx, listener);

        this.regatta = regatta;
        this.group = group;
        this.user = user;

        try
        {
            // Concatenating with an empty string turns the int API level into text, for example 33
            // becomes "33".
            sdk = "" + Build.VERSION.SDK_INT;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void recallThisAPI()
    {
        new JoinRegattaTask(ctx, getNetworkResponseListener(), regatta, group, user).execute();
    }

    @Override
    public String getCalledUrl()
    {
        return URLS.JOIN_REGATTA_URL();
    }

    /**
     * Replaces null with an empty string so the optional boat fields below are put into the map as
     * a value, never as null.
     */
    private String returnNotNull(String str)
    {
        if (str == null)
        {
            return "";
        }
        return str;
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();

        params.put("device_manufacturer", manufacturer);
        params.put("device_model", model);
        params.put("device_os", sdk);
        // regatta and group must be non-null here, as their ids are read without a check; only
        // user may be null.
        params.put("regatta_id", regatta.getId());
        params.put("running_group_id", group.getId());
        params.put("device_type", "android");
        // A fixed client version string, not read from the installed package.
        params.put("app_client_version", "4.2.4");
        // With a user, getBoatName is sent as it is, even if it returns null.
        params.put("boat_name", user == null ? "Untitled" : user.getBoatName());
        // Without a user the entry carries no other boat details.
        if (user != null) {
            // helmsman and type are not passed through returnNotNull, unlike the fields below, so
            // a null from the user goes into the map as null.
            params.put("helmsman", user.getHelmsman());
            params.put("type", user.getBoatType());
            params.put("sail_number", returnNotNull(user.getSailNumber()));
            params.put("handycap", returnNotNull(user.getHandycap()));
            params.put("owner_name", returnNotNull(user.getOwner()));
            params.put("homeport", returnNotNull(user.getHomePort()));
            params.put("registry_number", returnNotNull(user.getRegistryNumber()));
        }

        return params;
    }

    @Override
    public void onAPISuccess(JSONObject result) throws JSONException
    {
        if (getNetworkResponseListener() != null)
            ((JoinRegattaListener) getNetworkResponseListener()).handleJoinRegatta(null, regatta, group, user);
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener() != null) {
            ((JoinRegattaListener) getNetworkResponseListener()).handleJoinRegatta(errorMessage, regatta, group, user);
        }
    }

    public interface JoinRegattaListener extends NetworkResponseListener
    {
        void handleJoinRegatta(String errorMessage, Regatta regatta, Group group, User user);
    }

}
