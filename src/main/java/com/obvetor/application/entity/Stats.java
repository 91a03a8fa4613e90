/*
 * Parses a user's history statistics response into totals, per-record RegattaStat entries, medal
 * counts, latest events and best places. All the work happens in the constructor, which throws
 * JSONException when a required key is missing. Record fields go through makeRegattaStatInstance,
 * which tolerates missing data, while latest events go through makeRegattaStatForLatestEvent,
 * which requires it. Each nested regatta uses the full Regatta constructor, so it must carry that
 * class's required keys.
 */
package com.obvetor.application.entity;

import com.obvetor.application.util.UnitChanger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
    int totalDistance, totalTimeInRace, avgTimeInRace;
    double avgSpeed;
    RegattaStat shortestDistanceTracked, longestDistanceTracked, totalTopSpeed;
    RegattaStat longestTimeInRace, shortestTimeInRace, latestRegatta;
    int totalEvents, totalSelfTracking;
    int goldMedalsCount, silverMedalsCount, bronzeMedalsCount;
    ArrayList<RegattaStat> latestEvents = new ArrayList<>();
    List<BestPlace> bestPlaceList = new ArrayList<>();

    public Stats(JSONObject response) throws JSONException {
        // These totals, latest_events, total_events, total_self_tracking, medals and best_places
        // are all required; any one missing aborts the whole parse.
        this.totalDistance = response.getInt("total_distance");
        this.totalTimeInRace = response.getInt("total_time_in_race");
        this.avgTimeInRace = response.getInt("avg_time_in_race");
        // The average speed passes through UnitChanger.to2Digits before it is stored, as the
        // record values do.
        this.avgSpeed = UnitChanger.to2Digits(response.getDouble("total_avg_speed"));
        // Each record is always a non-null RegattaStat, even when the response lacks that field.
        this.shortestDistanceTracked = makeRegattaStatInstance(response, "shortest_distance_tracked");
        this.longestDistanceTracked = makeRegattaStatInstance(response, "longest_distance_tracked");
        this.totalTopSpeed = makeRegattaStatInstance(response, "total_top_speed");
        this.longestTimeInRace = makeRegattaStatInstance(response, "longest_time_in_race");
        this.shortestTimeInRace = makeRegattaStatInstance(response, "shortest_time_in_race");
        this.latestRegatta = makeRegattaStatInstance(response, "latest_event");

        JSONArray latestEventsList = response.getJSONArray("latest_events");
        for(int a = 0; a < latestEventsList.length(); a++) {
            JSONObject data = latestEventsList.getJSONObject( a);
            // Here value holds the finishing position, not a measurement.
            latestEvents.add(makeRegattaStatForLatestEvent(data));
        }
        this.totalEvents = response.getInt("total_events");
        this.totalSelfTracking = response.getInt("total_self_tracking");
        // medals must be an object holding gold, silver and bronze integers.
        this.goldMedalsCount = response.getJSONObject("medals").getInt("gold");
        this.silverMedalsCount = response.getJSONObject("medals").getInt("silver");
        this.bronzeMedalsCount = response.getJSONObject("medals").getInt("bronze");

        JSONArray bestPlacesList = response.getJSONArray("best_places");
        if(bestPlacesList.length() != 0) {
            for (int p = 0; p < bestPlacesList.length(); p++) {
                JSONObject data = bestPlacesList.getJSONObject(p);
                bestPlaceList.add(new BestPlace(data));
            }
        }
    }

    /**
     * regatta, race and position are all required; the int position is stored widened to double,
     * so 3 becomes 3.0.
     */
    private RegattaStat makeRegattaStatForLatestEvent(JSONObject rEvent) throws JSONException {
        RegattaStat instance = new RegattaStat();

        Regatta regInstance = new Regatta(rEvent.getJSONObject("regatta"));
        Race raceInstance = new Race(rEvent.getJSONObject("race"));
        int position = rEvent.getInt("position");

        instance.race = raceInstance;
        instance.regatta = regInstance;
        instance.value = position;

        return instance;
    }

    /**
     * Returns an empty stat (null regatta and race, value 0) when the field is absent or reads as
     * the text "null". Each inner key is checked the same way, so a record can have a value but no
     * race.
     */
    private RegattaStat makeRegattaStatInstance(JSONObject response, String field) throws JSONException {
        RegattaStat instance = new RegattaStat();

        // getString is called only to test for the text "null" before the object is read.
        if(response.has(field) && (! response.getString(field).equals("null"))) {
            JSONObject event = response.getJSONObject(field);

            if(event.has("regatta") && (! event.getString("regatta").equals("null"))) {
                instance.regatta = new Regatta(event.getJSONObject("regatta"));
            }

            if(event.has("race") && (! event.getString("race").equals("null"))) {
                instance.race = new Race(event.getJSONObject("race"));
            }

            if(event.has("value") && (! event.getString("value").equals("null"))) {
                instance.value = event.getDouble("value");
                // The value is normalized with UnitChanger.to2Digits after it is read.
                instance.value = UnitChanger.to2Digits(instance.value);
            }
        }

        return instance;
    }

    public List<RegattaStat> getLatestEvents() {
        return latestEvents;
    }

    @Override
    public String toString() {
        // Omits totalTopSpeed, latestEvents and bestPlaceList.
        final StringBuilder sb = new StringBuilder("Stats{");
        sb.append("totalDistance=").append(totalDistance);
        sb.append(", totalTimeInRace=").append(totalTimeInRace);
        sb.append(", avgSpeed=").append(avgSpeed);
        sb.append(", avgTimeInRace=").append(avgTimeInRace);
        sb.append(", longestTimeInRace=").append(longestTimeInRace);
        sb.append(", shortestTimeInRace=").append(shortestTimeInRace);
        sb.append(", longestDistanceTracked=").append(longestDistanceTracked);
        sb.append(", shortestDistanceTracked=").append(shortestDistanceTracked);
        sb.append(", totalEvents=").append(totalEvents);
        sb.append(", totalSelfTracking=").append(totalSelfTracking);
        sb.append(", latestRegatta=").append(latestRegatta);
        sb.append(", goldMedalsCount=").append(goldMedalsCount);
        sb.append(", silverMedalsCount=").append(silverMedalsCount);
        sb.append(", bronzeMedalsCount=").append(bronzeMedalsCount);
        sb.append('}');
        return sb.toString();
    }

    public List<BestPlace> getBestPlaceList(){
        return bestPlaceList;
    }

    /**
     * Returns total_distance exactly as parsed.
     */
    public int getTotalDistanceInMeters() {
        return totalDistance;
    }

    public int getTotalTimeInRace() {
        return totalTimeInRace;
    }

    public RegattaStat getTopSpeed() {
        return this.totalTopSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public int getAvgTimeInRace() {
        return avgTimeInRace;
    }

    public RegattaStat getLongestTimeInRace() {
        return longestTimeInRace;
    }

    public RegattaStat getShortestTimeInRace() {
        return shortestTimeInRace;
    }

    public RegattaStat getLongestDistanceTracked() {
        return longestDistanceTracked;
    }

    public RegattaStat getShortestDistanceTracked() {
        return shortestDistanceTracked;
    }

    public int getTotalEvents() {
        return totalEvents;
    }

    public int getTotalSelfTracking() {
        return totalSelfTracking;
    }

    public RegattaStat getLatestRegatta()
    {   return latestRegatta;
    }

    public int getGoldMedalsCount() {
        return goldMedalsCount;
    }

    public int getSilverMedalsCount() {
        return silverMedalsCount;
    }

    public int getBronzeMedalsCount() {
        return bronzeMedalsCount;
    }
}
