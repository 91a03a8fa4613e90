package com.obvetor.application.entity;

import android.location.Location;

import com.obvetor.application.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a course: a single mark, or a gate/line of two marks. Uses the same keys that
 * CreateSelfTrackingTask sends.
 */
public class Waypoint implements Serializable {
    /**
     * "start", "middle" or "finish".
     */
    String role;
    /**
     * "gate" when there are two marks; the server may send another type.
     */
    String type;
    String passDirection;
    KMarker primaryKMarker, secondaryKMarker;

    public Waypoint(String role, String passDirection, KMarker primary) {
        this(role, passDirection, primary, null);
    }

    public Waypoint(String role, String passDirection, KMarker primary, KMarker secondary) {
        this.role = role;
        this.passDirection = passDirection;
        this.primaryKMarker = primary;
        this.secondaryKMarker = secondary;
        this.type = secondary != null ? "gate" : "mark";
    }

    /**
     * "primary_marker" is required; "secondary_marker" may be missing or null. A missing type is
     * derived like in the other constructor. The marks take the waypoint's pass direction.
     */
    public Waypoint(JSONObject jsonObject) throws JSONException {
        role = jsonObject.optString("role");
        passDirection = jsonObject.optString("pass_direction");
        primaryKMarker = makeKMarker(jsonObject.getJSONObject("primary_marker"));
        if (!jsonObject.isNull("secondary_marker")) {
            secondaryKMarker = makeKMarker(jsonObject.getJSONObject("secondary_marker"));
        }
        type = jsonObject.optString("type", secondaryKMarker != null ? "gate" : "mark");
    }

    /**
     * lat and lon are required.
     */
    private KMarker makeKMarker(JSONObject markerJson) throws JSONException {
        return new KMarker(markerJson.optString("name"), markerJson.getDouble("lat"), markerJson.getDouble("lon"),
                markerJson.optString("color", "yellow"), markerJson.optString("shape", "1"), passDirection);
    }

    public String getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    public String getPassDirection() {
        return passDirection;
    }

    public KMarker getPrimaryKMarker() {
        return primaryKMarker;
    }

    public KMarker getSecondaryKMarker() {
        return secondaryKMarker;
    }

    /**
     * The midpoint of the two marks (a new KMarker that looks like the primary), or the primary
     * mark itself when there is no second one.
     */
    public KMarker getCenterMarker() {
        if (secondaryKMarker == null) {
            return primaryKMarker;
        }
        return new KMarker(primaryKMarker.name, (primaryKMarker.lat + secondaryKMarker.lat) / 2,
                (primaryKMarker.lng + secondaryKMarker.lng) / 2, primaryKMarker.color, primaryKMarker.shape,
                primaryKMarker.direction);
    }

    public int getGateDirectionIcon() {
        return R.drawable.gate_direction_arrow;
    }

    /**
     * Crossing direction, square to the line from the primary to the secondary mark: to its left,
     * or to its right for pass direction "right". A line running east gives 0 (north) by default.
     */
    public float getDirectionDegree() {
        if (secondaryKMarker == null) {
            return 0;
        }
        float[] results = new float[2];
        Location.distanceBetween(primaryKMarker.lat, primaryKMarker.lng, secondaryKMarker.lat, secondaryKMarker.lng, results);
        return results[1] + ("right".equals(passDirection) ? 90 : -90);
    }
}
