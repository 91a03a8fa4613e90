package com.obvetor.application.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One race of a regatta, with its time window in seconds, the running groups it belongs to and
 * its course.
 */
public class Race extends Base implements Serializable {
    long startTimestamp, endTimestamp;
    List<Integer> groupIds = new ArrayList<>();
    List<Waypoint> waypoints = new ArrayList<>();

    /**
     * Only "id" is required. Missing timestamps become 0, and a missing running_group_ids or
     * waypoints array leaves the list empty.
     */
    public Race(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        startTimestamp = jsonObject.optLong("start_timestamp");
        endTimestamp = jsonObject.optLong("end_timestamp");

        JSONArray groupIdsArray = jsonObject.optJSONArray("running_group_ids");
        if (groupIdsArray != null) {
            for (int i = 0; i < groupIdsArray.length(); i++) {
                groupIds.add(groupIdsArray.getInt(i));
            }
        }
        JSONArray waypointsArray = jsonObject.optJSONArray("waypoints");
        if (waypointsArray != null) {
            for (int i = 0; i < waypointsArray.length(); i++) {
                waypoints.add(new Waypoint(waypointsArray.getJSONObject(i)));
            }
        }
    }

    public long getStartTimeStamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getStartDate() {
        return formatDate(startTimestamp);
    }

    public String getEndDate() {
        return formatDate(endTimestamp);
    }

    /**
     * Compares group ids, not instances, so a group kept from an earlier copy of the regatta still
     * matches. A null group gives false.
     */
    public boolean hasGroup(Group group) {
        return group != null && groupIds.contains(Integer.parseInt(group.getId()));
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }
}
