package server;

import java.util.Map;

/**
 * Stand-in for the profile, settings and content pages part of the app's REST API (StubServer).
 */
public final class ProfileApi {

    private ProfileApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // Smallest stand-in (issue 4, for the shared-track push and the profile tab): the user with
        // empty stats; issue 10 owns this area and computes the stats. GetProfileTask: user_id ->
        // stats, user.
        server.route("api/account/profile", req -> {
            Map<String, Object> owner = store.byId("users", req.field("user_id"));
            if (owner == null) {
                return StubServer.error("There is no such sailor.");
            }
            return StubServer.ok(Json.obj("stats", Json.obj("total_distance", 0, "total_time_in_race", 0,
                    "avg_time_in_race", 0, "total_events", 0, "total_self_tracking", 0, "total_avg_speed", 0.0,
                    "medals", Json.obj("gold", 0, "silver", 0, "bronze", 0),
                    "latest_events", new java.util.ArrayList<>(), "best_places", new java.util.ArrayList<>()),
                    "user", Store.userJson(owner)));
        });

        // UpdateProfileTask: names, helmsman, boat fields, private_profile -> user. (Minimal,
        // written for issue 6: no profile image.)
        server.route("api/account/update-profile", req -> {
            Map<String, Object> user = req.user();
            user.put("first_name", req.field("first_name", String.valueOf(user.get("first_name"))));
            user.put("last_name", req.field("last_name", String.valueOf(user.get("last_name"))));
            user.put("helmsman", req.field("helmsman", ""));
            user.put("private_profile", Long.valueOf(req.field("private_profile", "0")));
            user.put("boat_data", Json.obj("name", req.field("boat_name", ""), "type", req.field("type", ""),
                    "sail_number", req.field("sail_number", ""), "handycap_number", req.field("handycap", ""),
                    "owner", req.field("owner_name", ""), "homeport", req.field("homeport", ""),
                    "reg_number", req.field("registry_number", "")));
            return StubServer.ok(Json.obj("user", Store.userJson(user)));
        });
    }
}
