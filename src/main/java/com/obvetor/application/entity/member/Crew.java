package com.obvetor.application.entity.member;

import com.obvetor.application.entity.User;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user a track is shared with. An invited address without an account is a Crew holding only the
 * email.
 */
public class Crew extends User implements Serializable {

    public Crew() {
    }

    public Crew(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
