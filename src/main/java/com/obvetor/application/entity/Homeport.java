package com.obvetor.application.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Home port of a regatta, read from "homeport_location".
 */
public class Homeport implements Serializable {
    String name;

    /**
     * A missing name becomes "".
     */
    public Homeport(JSONObject jsonObject) {
        name = jsonObject.optString("name");
    }

    public String toSmallString() {
        return name;
    }
}
