package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the self trackings part of the app's REST API (StubServer). A self tracking is a
 * "regattas" row with private 1 and owner_id the creator, one running group and its races; the
 * invited people are its "participants" ({id, email, first_name, last_name, profile_image_path},
 * id "" for an address with no account yet). The owner and every invited address see it in
 * regatta/get-all-private; only the owner changes or removes it.
 */
public final class SelfTrackingApi {

    /** A race runs this long (seconds) unless stopped earlier. */
    static final long RACE_SECONDS = 24 * 3600;

    private SelfTrackingApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // CreateSelfTrackingTask: lat, lon, regatta_name, participants? ("a, b"), waypoints (JSON
        // array text) -> regatta.
        server.route("api/regatta/self-tracking/create", req -> {
            List<String> emails = new ArrayList<>();
            for (String email : req.field("participants", "").split(",")) {
                if (!email.trim().isEmpty() && !emails.contains(email.trim())) {
                    emails.add(email.trim());
                }
            }
            Map<String, Object> row = create(store, req.user().get("id"), req.field("regatta_name", ""),
                    Double.parseDouble(req.field("lat")), Double.parseDouble(req.field("lon")), emails,
                    Json.parse(req.field("waypoints", "[]")));
            return regattaReply(store, row);
        });

        // CreateNewRaceForSelfTrackingTrack: regatta_id -> regatta; the running race ends, a new one
        // on the same course starts now.
        server.route("api/regatta/self-tracking/create-new-race", req -> {
            Map<String, Object> row = owned(store, req, req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("Self tracking not found.");
            }
            List<Map<String, Object>> races = races(row);
            Map<String, Object> last = races.get(races.size() - 1);
            stopRace(last);
            races.add(race(store, row, races.size() + 1, last.get("waypoints")));
            return regattaReply(store, row);
        });

        // StopRaceForSelfTrackingTrack: regatta_id -> regatta; its last race ends now.
        server.route("api/regatta/self-tracking/stop", req -> {
            Map<String, Object> row = owned(store, req, req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("Self tracking not found.");
            }
            List<Map<String, Object>> races = races(row);
            stopRace(races.get(races.size() - 1));
            return regattaReply(store, row);
        });

        // UpdateSelfTrackingTask: regatta_id, regatta_name -> regatta.
        server.route("api/regatta/self-tracking/update", req -> {
            Map<String, Object> row = owned(store, req, req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("Self tracking not found.");
            }
            row.put("name", req.field("regatta_name", String.valueOf(row.get("name"))));
            return regattaReply(store, row);
        });

        // GetParticipantByEmail: email -> participant.
        server.route("api/regatta/self-tracking/get-participant-by-email", req -> {
            Map<String, Object> user = store.userByEmail(req.field("email"));
            if (user == null) {
                return StubServer.error("No sailor has registered with this e-mail address yet.");
            }
            return StubServer.ok(Json.obj("participant", participant(user, req.field("email").trim())));
        });

        // DeleteParticipantsTask: regatta_id, participants? ("a, b"); reads nothing back.
        server.route("api/regatta/self-tracking/delete-participants", req -> {
            Map<String, Object> row = owned(store, req, req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("Self tracking not found.");
            }
            for (String email : req.field("participants", "").split(",")) {
                participants(row).removeIf(p -> String.valueOf(p.get("email")).equalsIgnoreCase(email.trim()));
            }
            touch(row);
            return StubServer.ok();
        });

        // GetSelfTrackingsTask: no fields -> regattas (own and invited self trackings).
        server.route("api/regatta/get-all-private", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.table("regattas")) {
                if (isPrivate(row) && (isOwner(row, req) || invited(row, req.user()))) {
                    rows.add(row);
                }
            }
            return StubServer.ok(Json.obj("regattas", Regattas.json(store, rows)));
        });

        // DeleteSelfTrackingTask: event_id; reads nothing back.
        server.route("api/regatta/remove", req -> {
            Map<String, Object> row = owned(store, req, req.field("event_id"));
            if (row == null) {
                return StubServer.error("Self tracking not found.");
            }
            store.table("regattas").remove(row);
            return StubServer.ok();
        });
    }

    /**
     * Adds a self tracking of the owner at lat/lon with its first race on the given course; the
     * e-mails become its participants.
     */
    public static Map<String, Object> create(Store store, Object ownerId, String name, double lat, double lon,
                                             List<String> emails, Object waypoints) {
        List<Map<String, Object>> participants = new ArrayList<>();
        String ownerEmail = String.valueOf(store.byId("users", ownerId).get("email"));
        for (String email : emails) {
            Map<String, Object> user = store.userByEmail(email);
            if (!email.equalsIgnoreCase(ownerEmail)) {
                participants.add(user == null ? Json.obj("id", "", "email", email) : participant(user, email));
            }
        }
        long groupId = 0;
        for (Map<String, Object> regatta : store.table("regattas")) {
            for (Object group : (List<?>) regatta.getOrDefault("running_groups", new ArrayList<>())) {
                groupId = Math.max(groupId, ((Number) ((Map<?, ?>) group).get("id")).longValue());
            }
        }
        Map<String, Object> row = store.insert("regattas", Json.obj("name", name, "private", 1, "owner_id", ownerId,
                "lat", lat, "lon", lon, "homeport", "", "hotline_number_formatted", "",
                "running_groups", new ArrayList<>(List.of(Json.obj("id", groupId + 1, "name", "Self tracking"))),
                "races", new ArrayList<>(), "participants", participants));
        races(row).add(race(store, row, 1, waypoints));
        return row;
    }

    private static Map<String, Object> race(Store store, Map<String, Object> row, int number, Object waypoints) {
        long raceId = 0;
        for (Map<String, Object> regatta : store.table("regattas")) {
            for (Map<String, Object> race : races(regatta)) {
                raceId = Math.max(raceId, ((Number) race.get("id")).longValue());
            }
        }
        long now = System.currentTimeMillis() / 1000;
        Object groupId = ((Map<?, ?>) ((List<?>) row.get("running_groups")).get(0)).get("id");
        return Json.obj("id", raceId + 1, "name", "Race " + number, "start_timestamp", now,
                "end_timestamp", now + RACE_SECONDS, "running_group_ids", List.of(groupId), "waypoints", waypoints);
    }

    /** Ends a race that is still running now. */
    private static void stopRace(Map<String, Object> race) {
        long now = System.currentTimeMillis() / 1000;
        if (((Number) race.get("end_timestamp")).longValue() > now) {
            race.put("end_timestamp", now);
        }
    }

    /** The participant as the app's Participant reads it: the address asked for stays visible. */
    private static Map<String, Object> participant(Map<String, Object> user, String email) {
        return Json.obj("id", user.get("id"), "email", email, "first_name", user.get("first_name"),
                "last_name", user.get("last_name"), "profile_image_path", user.get("profile_image_path"));
    }

    /** The signed-in user's own self tracking with that id, or null. */
    private static Map<String, Object> owned(Store store, Request req, String id) {
        Map<String, Object> row = store.byId("regattas", id);
        return row != null && isPrivate(row) && isOwner(row, req) ? row : null;
    }

    private static boolean isPrivate(Map<String, Object> row) {
        return "1".equals(String.valueOf(row.get("private")));
    }

    private static boolean isOwner(Map<String, Object> row, Request req) {
        return String.valueOf(row.get("owner_id")).equals(String.valueOf(req.user().get("id")));
    }

    private static boolean invited(Map<String, Object> row, Map<String, Object> user) {
        for (Map<String, Object> p : participants(row)) {
            if (String.valueOf(p.get("email")).equalsIgnoreCase(String.valueOf(user.get("email")))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> races(Map<String, Object> row) {
        return (List<Map<String, Object>>) row.get("races");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> participants(Map<String, Object> row) {
        return (List<Map<String, Object>>) row.computeIfAbsent("participants", k -> new ArrayList<>());
    }

    private static void touch(Map<String, Object> row) {
        row.put("updated_at_timestamp", System.currentTimeMillis() / 1000);
    }

    private static Map<String, Object> regattaReply(Store store, Map<String, Object> row) {
        touch(row);
        return StubServer.ok(Json.obj("regatta", Regattas.json(store, row)));
    }
}
