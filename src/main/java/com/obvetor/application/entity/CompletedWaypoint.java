/*
 * Parses one completed-waypoint record from JSON. Each scalar uses an opt read, so a missing id,
 * marker name or status becomes an empty string, and missing times or rank become 0. The nested
 * waypoint object must be present, or a JSONException is thrown.
 */
package com.obvetor.application.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedWaypoint implements Serializable {

    String id;
    String markerName;
    String status;
    long absoluteTime, relativeTime;
    Waypoint waypoint;
    int rank;

    public CompletedWaypoint(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        markerName = jsonObject.optString("marker_name");
        status = jsonObject.optString("status");
        absoluteTime = jsonObject.optLong("absolute_time");
        relativeTime = jsonObject.optLong("relative_time");
        rank = jsonObject.optInt("rank");

        waypoint = new Waypoint(jsonObject.getJSONObject("waypoint"));
    }

    public String getMarkerName(){ return markerName; }
    public long getAbsoluteTime() {
        return absoluteTime;
    }
    public long getRelativeTime() {
        return relativeTime;
    }
    public String getStatus() {
        return status;
    }
    public Waypoint getWaypoint() {
        return waypoint;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Leaves out the nested waypoint and the rank.
     */
    @Override
    public String toString() {
        return "CompletedWaypoint{" +
                "id='" + id + '\'' +
                ", markerName='" + markerName + '\'' +
                ", status='" + status + '\'' +
                ", absoluteTime=" + absoluteTime +
                ", relativeTime=" + relativeTime +
                '}';
    }
}
