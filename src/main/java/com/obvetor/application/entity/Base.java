package com.obvetor.application.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common id and name of the server objects (regatta, running group, race). Serializable, so the
 * two fields travel with a Regatta put into an Intent.
 */
public class Base implements Serializable {
    String id;
    String name;

    public Base() {
    }

    /**
     * "id" is required and read as text, so a number 5 becomes "5". A missing name becomes "".
     */
    public Base(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        name = jsonObject.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Display text for a timestamp in seconds, in the device time zone: 0 gives "1970.01.01 00:00"
     * in UTC.
     */
    static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
