package com.obvetor.application.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a race scoreboard: the racer, the boat and the finishing position.
 */
public class RaceResult implements Serializable {
    User racerUser;
    BoatData boatData;
    /**
     * 0 or 10000 means no finishing position.
     */
    int finishPosition;

    /**
     * "user" is required. Without boat_data (missing or null) the boat comes from the user's
     * profile.
     */
    public RaceResult(JSONObject jsonObject) throws JSONException {
        racerUser = new User(jsonObject.getJSONObject("user"));
        if (!jsonObject.isNull("boat_data")) {
            boatData = new BoatData(jsonObject.getJSONObject("boat_data"));
        } else {
            boatData = makeBoatData(racerUser);
        }
        finishPosition = jsonObject.optInt("finish_position", 0);
    }

    /**
     * The viewed user's own row, built from the analytics response.
     */
    public RaceResult(User user, Analytics analytics) {
        racerUser = user;
        boatData = analytics.getBoatData() != null ? analytics.getBoatData() : makeBoatData(user);
        finishPosition = analytics.getFinishedPositionInt();
    }

    private static BoatData makeBoatData(User user) {
        BoatData userBoatData = new BoatData();
        userBoatData.setBoatName(user.getBoatName());
        userBoatData.setBoatType(user.getBoatType());
        return userBoatData;
    }

    public User getRacerUser() {
        return racerUser;
    }

    public BoatData getBoatData() {
        return boatData;
    }

    public int getFinishPosition() {
        return finishPosition;
    }

    public boolean isPrivateProfile() {
        return racerUser.isPrivateProfile();
    }
}
