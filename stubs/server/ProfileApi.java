package server;

import java.util.Map;

/**
 * Stand-in for the profile, settings and content pages part of the app's REST API (StubServer).
 */
public final class ProfileApi {

    private ProfileApi() {
    }

    public static void register(StubServer server) {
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
