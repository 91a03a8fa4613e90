package com.obvetor.application.entity;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obvetor.application.util.UnitChanger;
import com.orm.SugarRecord;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GPS fix. Tracking stores it as a Sugar ORM row until it is uploaded; analytics builds it
 * from the server's track points. Both directions use the same JSON keys.
 */
public class LocationWrapper extends SugarRecord implements Serializable {
    double latitude, longitude;
    /**
     * Meters per second.
     */
    double speed;
    float bearing, accuracy;
    /**
     * Seconds, not milliseconds.
     */
    long time;
    String regattaId;
    /**
     * The user id. The column name is fixed by the "user = ?" queries.
     */
    String user;
    /**
     * Track length in meters up to this fix.
     */
    float distance;
    /**
     * Seconds since the previous fix.
     */
    long durationMeasurement;
    /**
     * Percent.
     */
    int battery;
    boolean firstPoint;
    /**
     * Heat colour of the track point; set by the analytics calculator, not read from JSON.
     */
    int colorComponent;

    /**
     * Sugar ORM builds rows read from the database through this constructor.
     */
    public LocationWrapper() {
    }

    /**
     * The location's time must already be in seconds.
     */
    public LocationWrapper(Location location, String regattaId, String userId) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();
        time = location.getTime();
        this.regattaId = regattaId;
        this.user = userId;
    }

    /**
     * lat, lon and time are required; the other keys default to 0.
     */
    public LocationWrapper(JSONObject jsonObject) throws JSONException {
        latitude = jsonObject.getDouble("lat");
        longitude = jsonObject.getDouble("lon");
        time = jsonObject.getLong("time");
        speed = jsonObject.optDouble("speed", 0);
        bearing = (float) jsonObject.optDouble("bearing", 0);
        accuracy = (float) jsonObject.optDouble("accuracy", 0);
        distance = (float) jsonObject.optDouble("distance", 0);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", latitude);
        jsonObject.put("lon", longitude);
        jsonObject.put("time", time);
        jsonObject.put("speed", speed);
        jsonObject.put("bearing", bearing);
        jsonObject.put("accuracy", accuracy);
        jsonObject.put("distance", distance);
        jsonObject.put("duration", durationMeasurement);
        jsonObject.put("battery", battery);
        jsonObject.put("regatta_id", regattaId);
        jsonObject.put("user_id", user);
        jsonObject.put("is_first", firstPoint ? 1 : 0);
        return jsonObject;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getBearing() {
        return bearing;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSpeedInKnots() {
        return UnitChanger.getKnotsFromMeterPerSec(speed);
    }

    public double getSpeedInKmPerHour() {
        return UnitChanger.getKmPerHourFromMeterPerSec(speed);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAllDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDurationMeasurment() {
        return durationMeasurement;
    }

    public void setDurationMeasurement(long durationMeasurement) {
        this.durationMeasurement = durationMeasurement;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Marks the fix that opens a tracking session.
     */
    public void setAsFirst() {
        firstPoint = true;
    }

    public int getColorComponent() {
        return colorComponent;
    }

    public void setColorComponent(int colorComponent) {
        this.colorComponent = colorComponent;
    }
}
