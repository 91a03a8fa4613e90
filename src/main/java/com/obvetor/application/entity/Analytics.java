/*
 * Builds one race result from a server JSON object, keeping speeds in knots, distance in meters,
 * and times as ready-made display strings. The getters take the User on each read and convert the
 * raw numbers to that user's preferred units through UnitChanger. Shared crews, boat data and
 * completed waypoints are parsed into their own entity types. The boat getters read through the
 * parsed BoatData.
 */
package com.obvetor.application.entity;

import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.util.DateUtil;
import com.obvetor.application.util.UnitChanger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics implements Serializable {

    /**
     * FACTS - parts of analytics details for Race
     */
    List<Crew> sharedWithCrewsList = new ArrayList<>();
    ArrayList<CompletedWaypoint> completedWaypointList = new ArrayList<>();
    /**
     * Stays 0 when finish_position is absent.
     */
    int finishedPositionInt;
    double avgSpeedInKnots;
    double maxSpeedInKnots ;
    double distanceInMeters ;
    String finishedAt, raceTime, tacks;
    BoatData boatData;

    /**
     * Returns knots formatted to two digits when the user prefers knots, otherwise the km/h
     * conversion. getTopSpeedFromKnots applies the same rule to the maximum speed.
     */
    public String getAvgSpeedFromKnots(User user) {
        if (user.isSpeedInKnots()) {
           return  ""+UnitChanger.formatToTwoDigits(avgSpeedInKnots);
        }
        else {
            // knots to km/h conversion
            return ""+UnitChanger.getKmPerHourFromKnots(avgSpeedInKnots);
        }
    }

    public String getTopSpeedFromKnots(User user) {
        if (user.isSpeedInKnots()) {
            return ""+UnitChanger.formatToTwoDigits(maxSpeedInKnots);
        }
        else {
            // knots to km/h conversion
            return ""+UnitChanger.getKmPerHourFromKnots(maxSpeedInKnots);
        }
    }

    /**
     * Distance is stored in meters, so both branches convert: to kilometers or to nautical miles,
     * depending on the user's setting.
     */
    public String getDistance(User user) {
        if (user.isDistanceInKilometers()) {
            return ""+UnitChanger.getKmFromMeters(distanceInMeters);
        }
        else {
            return ""+UnitChanger.getNauticalMilesFromMeters(distanceInMeters);
        }

    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public String getRaceTime() {
        return raceTime;
    }

    public ArrayList<CompletedWaypoint> getCompletedWaypointList() {
        return completedWaypointList;
    }

    /**
     * The numeric fields fall back to 0 when missing. The finished_at and completed_waypoints
     * keys, however, must be present, or a JSONException is thrown.
     */
    public Analytics(JSONObject jsonObject) throws JSONException {
        finishedPositionInt = jsonObject.optInt("finish_position", 0);
        avgSpeedInKnots = jsonObject.optDouble("avg_speed", 0);
        maxSpeedInKnots = jsonObject.optDouble("max_speed", 0);
        distanceInMeters = jsonObject.optDouble("distance", 0);

        if (jsonObject.has("shared_with")) {
            JSONArray sharedWithCrewsArray = jsonObject.getJSONArray("shared_with");
            for (int i = 0; i < sharedWithCrewsArray.length(); i++) {
                JSONObject crewOBJ = sharedWithCrewsArray.getJSONObject(i);
                // A shared entry with a user object becomes a full Crew. An entry whose user is
                // null or missing becomes an email-only Crew, and then the email key is required.
                if (!crewOBJ.isNull("user")) {
                    Crew crew = new Crew(crewOBJ.getJSONObject("user"));
                    sharedWithCrewsList.add(crew);
                }
                else {
                    // no user data, so create a placeholder crew holding only the email
                    Crew crew = new Crew();
                    crew.setEmail(crewOBJ.getString("email"));
                    sharedWithCrewsList.add(crew);
                }
            }
        }


        tacks = jsonObject.optInt("number_of_tacks") + "";

        // boatData stays null when boat_data is absent or reads as the text null.
        if (jsonObject.has("boat_data") && !jsonObject.getString("boat_data").equals("null")) {
            boatData = new BoatData(jsonObject.getJSONObject("boat_data"));
        }
        // "N/A" or null becomes "--". Any other value is read as epoch seconds and multiplied by
        // 1000 before formatting, so 1,500 seconds becomes 1,500,000 ms.
        if (jsonObject.getString("finished_at").equals("N/A") || jsonObject.getString("finished_at").equals("null")) {
            // RULE: If not set show -- text
            finishedAt = "--";
        }
        else {
            long finishedAtUniversalDate = jsonObject.optLong("finished_at", 0);
            finishedAt = DateUtil.getHoursMinutesSecondsFromTimestamp(finishedAtUniversalDate*1000);

        }
        // race_time is a count of seconds; a missing key is formatted as 0 seconds.
        raceTime = DateUtil.getTimeFromSeconds(jsonObject.optLong("race_time"));

        JSONArray waypointsArray = jsonObject.getJSONArray("completed_waypoints");
        for (int i = 0; i < waypointsArray.length(); i++) {
            CompletedWaypoint newWaypoint = new CompletedWaypoint(waypointsArray.getJSONObject(i));
            completedWaypointList.add(newWaypoint);
        }
    }

    public String getName() {
        return boatData.getHelmsmanName();
    }

    public String getBoatName() {
        return boatData.getBoatName();
    }

    public String getBoatType() {
        return boatData.getBoatType();
    }

    public BoatData getBoatData() {
        return boatData;
    }

    /**
     * A stored position of 3 returns "3.", and a missing position gives "0.".
     */
    public String getFinishedPositionString() {
        return finishedPositionInt + ".";
    }

    public int getFinishedPositionInt(){
        return finishedPositionInt;
    }

    public List<Crew> getSharedWithCrewsList() {
        return sharedWithCrewsList;
    }

}
