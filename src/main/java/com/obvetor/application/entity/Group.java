package com.obvetor.application.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Running group (class or fleet) of a regatta. The id must be numeric text, because Regatta
 * matches it with Integer.parseInt against the races' running_group_ids.
 */
public class Group extends Base implements Serializable {
    List<Race> races = new ArrayList<>();

    /**
     * The parent regatta is still being built when this runs, so nothing is read from it.
     */
    public Group(Regatta parent, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public void addRace(Race race) {
        races.add(race);
    }
}
