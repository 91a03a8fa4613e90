/*
 * Holds a boat's descriptive fields, either parsed from JSON or built empty and filled through
 * setters. Text values that read as null in the JSON are stored as "--" for display. The boat type
 * is taken from the alias of the nested boat_type object instead.
 */
package com.obvetor.application.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BoatData implements Serializable {

    String boatName;
    String boatType;
    String raceNumber, sailNumber, handyCap;
    String owner, registryNum, homeport;
    String helmsman;


    /**
     * Set only through setBoatColor; the JSON constructor leaves it null.
     */
    private String boatColor;


    /**
     * Reads the key as text and replaces the text null with "--". A missing key throws a
     * JSONException rather than defaulting.
     */
    private String getDataPart(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.getString(key).equals("null")) {
            return "--";
        }
        else {
            return jsonObject.getString(key);
        }
    }

    /**
     * Leaves every field null until setters fill them; only the name, type and color have setters.
     */
    public BoatData(){
        // Empty constructor for creating empty object, and then editing dynamically
    }

    /**
     * Every key read here must exist, including boat_type and its alias. There are no defaults, so
     * one missing key fails the whole object.
     */
    public BoatData(JSONObject jsonObject) throws JSONException {
        boatType = jsonObject.getJSONObject("boat_type").getString("alias");
        boatName = getDataPart(jsonObject,"boat_name");
        raceNumber = getDataPart(jsonObject,"race_number");
        sailNumber = getDataPart(jsonObject,"sail_number");
        handyCap = getDataPart(jsonObject,"handycap");
        owner = getDataPart(jsonObject,"owner_name");
        registryNum = getDataPart(jsonObject,"registry_number");
        homeport = getDataPart(jsonObject,"homeport");
        helmsman = getDataPart(jsonObject,"helmsman");
    }

    public String getBoatName() {
        return boatName;
    }
    public String getBoatType() {
        return boatType;
    }
    public String getRaceNumber() {
        return raceNumber;
    }
    public String getHandyCap() {
        return handyCap;
    }
    public String getOwner() {
        return owner;
    }
    public String getRegistryNum(){
        return registryNum;
    }
    public String getSailNum() {
        return sailNumber;
    }
    public String getHomeport() {
        return homeport;
    }
    public String getHelmsmanName() {
        return helmsman;
    }

    public void setBoatName(String boatName) {
        this.boatName = boatName;
    }

    public void setBoatType(String boatType) {
        this.boatType = boatType;
    }

    public void setBoatColor(String boatColor) {
        this.boatColor = boatColor;
    }

    @Override
    public String toString() {
        return "BoatData{" +
                "boatName='" + boatName + '\'' +
                ", boatType='" + boatType + '\'' +
                ", raceNumber='" + raceNumber + '\'' +
                ", sailNumber='" + sailNumber + '\'' +
                ", handyCap='" + handyCap + '\'' +
                ", owner='" + owner + '\'' +
                ", registryNum='" + registryNum + '\'' +
                ", homeport='" + homeport + '\'' +
                ", helmsman='" + helmsman + '\'' +
                ", boatColor='" + boatColor + '\'' +
                '}';
    }
}
