package com.obvetor.application.database;

import com.obvetor.application.entity.User;
import com.orm.SugarRecord;

/**
 * Keeps the logged-in user as the single row of the User table (Sugar ORM, initialised by the
 * application).
 */
public class DatabaseHelper {

    private static final DatabaseHelper instance = new DatabaseHelper();

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Returns null when nobody is logged in.
     */
    public User readLoggedInUser() {
        return SugarRecord.first(User.class);
    }

    /**
     * Replaces any previously stored user with this one. A user built from a server reply keeps
     * the stored user's local unit and map type settings.
     */
    public void insertLoggedInUser(User user) {
        User stored = readLoggedInUser();
        if (stored != null && user.getId() == null) {
            keepLocalSettings(stored, user);
        }
        SugarRecord.deleteAll(User.class);
        user.save();
    }

    /**
     * Writes the user over the stored row. A user not read from the database (one built from a
     * server reply) takes the stored row's id and keeps its local unit and map type settings.
     */
    public void updateUser(User user) {
        User stored = readLoggedInUser();
        if (stored != null && user.getId() == null) {
            user.setId(stored.getId());
            keepLocalSettings(stored, user);
        }
        user.save();
    }

    private static void keepLocalSettings(User stored, User user) {
        user.setSpeedIsInKnots(stored.isSpeedInKnots());
        user.setDistanceIsInKilometers(stored.isDistanceInKilometers());
        user.setMapTypeIsSatellite(stored.getMapTypeIsSatellite());
    }

    public void deleteLoggedInUser() {
        SugarRecord.deleteAll(User.class);
    }
}
