/*
 * Pairs a finishing position with the Regatta and Race it was achieved in. All three come from one
 * JSON object whose position, regatta and race keys must be present, or a JSONException is thrown.
 */
package com.obvetor.application.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BestPlace {
    int position;
    Race race;
    Regatta regatta;

    public BestPlace(JSONObject jsonObject) throws JSONException {
        position = jsonObject.getInt("position");
        regatta = new Regatta(jsonObject.getJSONObject("regatta"));
        race = new Race(jsonObject.getJSONObject("race"));
    }

    public int getPosition(){
        return position;
    }
    public Race getRace(){
        return race;
    }
    public Regatta getRegatta(){
        return regatta;
    }

}
