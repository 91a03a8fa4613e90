/*
 * Raises an emergency alert for a regatta, sending the regatta id and, when known, the sender's
 * position. Success and failure both reach handleEmergencyCallLaunched on an EmergencyListener,
 * with null as the message on success. The response body is ignored.
 */
package com.obvetor.application.network.apicall;

import android.content.Context;

import com.obvetor.application.constants.URLS;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.network.newapilib.lib.BaseNetworkTask;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyTask extends BaseNetworkTask {

    String regattaId;
    /**
     * May be null, in which case the alert is sent without a position.
     */
    LocationWrapper locationWrapper;

    public EmergencyTask(Context ctx, NetworkResponseListener listener, String regattaId, LocationWrapper locationWrapper) {
        super(ctx, listener);
        this.regattaId = regattaId;
        this.locationWrapper = locationWrapper;
    }

    @Override
    protected void recallThisAPI() {
        // Repeats the alert with a new task carrying the same regatta id and location.
        new EmergencyTask(ctx, getNetworkResponseListener(), regattaId, locationWrapper).execute();
    }

    @Override
    public String getCalledUrl() {
        return URLS.EMERGENCY_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("regatta_id", regattaId);
        // Without a location only regatta_id is sent; lat and lon are always sent as a pair.
        if (locationWrapper!=null) {
            // The values are put as returned by LocationWrapper, not converted to strings.
            params.put("lat", locationWrapper.getLatitude());
            params.put("lon", locationWrapper.getLongitude());
        }
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject jsonObject) throws JSONException {
        // Success is reported as a null message; nothing is read from the response.
        if (getNetworkResponseListener()!=null) {
            ((EmergencyListener)getNetworkResponseListener()).handleEmergencyCallLaunched(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage, int errorCode) {
        if (getNetworkResponseListener()!=null) {
            ((EmergencyListener)getNetworkResponseListener()).handleEmergencyCallLaunched(errorMessage);
        }
    }

    /**
     * A null errorMessage means the server accepted the emergency call.
     */
    public interface EmergencyListener extends NetworkResponseListener {

        public void handleEmergencyCallLaunched(String errorMessage);

    }
}
