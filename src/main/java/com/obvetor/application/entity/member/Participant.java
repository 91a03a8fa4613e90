package com.obvetor.application.entity.member;

import com.obvetor.application.entity.User;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invited participant of a self-tracking regatta. One added by hand holds only the email.
 */
public class Participant extends User implements Serializable {

    public Participant() {
    }

    public Participant(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
