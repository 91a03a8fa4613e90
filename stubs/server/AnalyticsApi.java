package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the analytics, crew sharing and feed removal part of the app's REST API (StubServer).
 * Analytics are computed from the "locations" table (the points tracking/save-locations keeps) of
 * one racer in one race: the points of the race's regatta whose time lies in the race's window.
 * Shares are rows {regatta_id, race_id, user_id (the sharer), email} of the "shares" table; a
 * sharer shares all their tracks of the regatta.
 */
public final class AnalyticsApi {

    /** m/s to knots, as the app's UnitChanger converts. */
    private static final double KNOTS = 1.943;
    /** A waypoint counts as passed when the track comes this close (m) to its mark or gate centre. */
    private static final double PASS_RADIUS = 150;

    private AnalyticsApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // GetAnalyticsNewTask: race_id, user_id? (default: the signed-in user) -> Analytics keys,
        // tracking_locations, results {first: the winner, last: the signed-in user's own result}
        // (each only when it is not a row the screen already shows), comments.
        server.route("api/analytics", req -> {
            Map<String, Object> race = Regattas.race(store, req.field("race_id"));
            String me = String.valueOf(req.user().get("id"));
            Map<String, Object> user = store.byId("users", req.field("user_id", me));
            if (race == null || user == null) {
                return StubServer.error(race == null ? "This race was not found." : "This sailor was not found.");
            }
            String userId = String.valueOf(user.get("id"));
            List<Map<String, Object>> points = points(store, race, userId);
            List<Object> locations = new ArrayList<>();
            double maxSpeed = 0, speedSum = 0, distance = 0;
            for (int i = 0; i < points.size(); i++) {
                Map<String, Object> p = points.get(i);
                locations.add(Json.obj("lat", p.get("lat"), "lon", p.get("lon"), "time", p.get("time"),
                        "speed", num(p, "speed"), "bearing", num(p, "bearing"), "accuracy", num(p, "accuracy"),
                        "distance", num(p, "distance")));
                maxSpeed = Math.max(maxSpeed, num(p, "speed"));
                speedSum += num(p, "speed");
                distance += i == 0 ? 0 : meters(points.get(i - 1), p);
            }
            long first = points.isEmpty() ? 0 : (long) num(points.get(0), "time");
            long last = points.isEmpty() ? 0 : (long) num(points.get(points.size() - 1), "time");

            Map<String, Object> results = Json.obj();
            Map<String, Object> winner = result(store, race, null);
            if (winner != null && !String.valueOf(winner.get("user_id")).equals(userId)
                    && !String.valueOf(winner.get("user_id")).equals(me)) {
                results.put("first", resultJson(store, winner));
            }
            Map<String, Object> mine = result(store, race, me);
            if (mine != null && !me.equals(userId)) {
                results.put("last", resultJson(store, mine));
            }
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> c : store.table("comments")) {
                if (same(c.get("race_id"), race.get("id")) && same(c.get("user_id"), userId)) {
                    comments.add(c);
                }
            }
            Map<String, Object> own = result(store, race, userId);
            return StubServer.ok(Json.obj(
                    "finish_position", own == null ? 0 : own.get("finish_position"),
                    "avg_speed", points.isEmpty() ? 0 : speedSum / points.size() * KNOTS,
                    "max_speed", maxSpeed * KNOTS,
                    "distance", distance,
                    "race_time", last - first,
                    "finished_at", points.isEmpty() ? "N/A" : last,
                    "completed_waypoints", passes(store, race, userId),
                    "shared_with", sharedWith(store, regattaOf(store, race).get("id"), userId),
                    "boat_data", boatData(user),
                    "tracking_locations", locations,
                    "results", results,
                    "comments", comments));
        });

        // GetAnalyticsRegattas: user_id, filter_name? -> regattas the user tracked or has a result
        // in, their own self trackings, and those whose tracks others shared with them (shared_by).
        server.route("api/analytics/get-regatta-list", req -> {
            Map<String, Object> user = store.byId("users", req.field("user_id", String.valueOf(req.user().get("id"))));
            if (user == null) {
                return StubServer.error("This sailor was not found.");
            }
            String userId = String.valueOf(user.get("id"));
            String filter = req.field("filter_name", "").trim().toLowerCase();
            List<Object> regattas = new ArrayList<>();
            for (Map<String, Object> regatta : store.table("regattas")) {
                boolean own = same(regatta.get("private"), 1) && same(regatta.get("owner_id"), userId);
                for (Map<String, Object> race : races(regatta)) {
                    own |= !points(store, race, userId).isEmpty() || result(store, race, userId) != null;
                }
                Map<String, Object> sharer = null;
                for (Map<String, Object> share : store.table("shares")) {
                    if (same(share.get("regatta_id"), regatta.get("id")) && String.valueOf(share.get("email")).equalsIgnoreCase(String.valueOf(user.get("email")))) {
                        sharer = store.byId("users", share.get("user_id"));
                    }
                }
                if ((own || sharer != null) && String.valueOf(regatta.get("name")).toLowerCase().contains(filter)) {
                    Map<String, Object> json = Regattas.json(store, regatta);
                    json.put("shared_with", sharedWith(store, regatta.get("id"), userId));
                    if (!own) {
                        json.put("shared_by", Store.userJson(sharer));
                    }
                    regattas.add(json);
                }
            }
            return StubServer.ok(Json.obj("regattas", regattas));
        });

        // ShareTrackWithCrewsTask: regatta_id, race_id, emails? ("a@x, b@y") -> shared_with, all the
        // signed-in user's shares of the regatta.
        server.route("api/analytics/share", req -> {
            Map<String, Object> regatta = store.byId("regattas", req.field("regatta_id"));
            if (regatta == null) {
                return StubServer.error("This regatta was not found.");
            }
            String me = String.valueOf(req.user().get("id"));
            Set<String> emails = emails(req.field("emails"));
            for (String email : emails) {
                if (!email.contains("@")) {
                    return StubServer.error(email + " is not a valid e-mail address.");
                }
            }
            for (Map<String, Object> share : store.table("shares")) {
                if (same(share.get("regatta_id"), regatta.get("id")) && same(share.get("user_id"), me)) {
                    emails.remove(String.valueOf(share.get("email")));
                }
            }
            for (String email : emails) {
                store.insert("shares", Json.obj("regatta_id", regatta.get("id"), "race_id", req.field("race_id"), "user_id", me, "email", email));
            }
            return StubServer.ok(Json.obj("shared_with", sharedWith(store, regatta.get("id"), me)));
        });

        // RemoveShareTask: regatta_id, emails -> shared_with. Removes the signed-in user's shares to
        // those e-mails, and the shares others made to the signed-in user's own e-mail among them.
        server.route("api/analytics/share/remove", req -> {
            Object regattaId = req.field("regatta_id");
            String me = String.valueOf(req.user().get("id"));
            String myEmail = String.valueOf(req.user().get("email")).toLowerCase();
            Set<String> emails = emails(req.field("emails"));
            store.table("shares").removeIf(share -> same(share.get("regatta_id"), regattaId)
                    && emails.contains(String.valueOf(share.get("email")))
                    && (same(share.get("user_id"), me) || myEmail.equals(share.get("email"))));
            return StubServer.ok(Json.obj("shared_with", sharedWith(store, regattaId, me)));
        });

        // GetCrewByEmail: email -> crewmate (a user). A private profile is not disclosed.
        server.route("api/analytics/get-crewmate-by-email", req -> {
            Map<String, Object> user = store.userByEmail(req.field("email"));
            if (user == null || isPrivate(user)) {
                return StubServer.error("There is no sailor with this e-mail address.");
            }
            return StubServer.ok(Json.obj("crewmate", Store.userJson(user)));
        });

        // DeleteFeedTask: feed_item_ids ("1, 2"); only the signed-in user's own items, all or none.
        server.route("api/account/remove-feed-item", req -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : req.field("feed_item_ids", "").split(",")) {
                Map<String, Object> item = store.byId("comments", id.trim());
                if (item == null || !same(item.get("user_id"), req.user().get("id"))) {
                    return StubServer.error("You can only delete your own photos and videos.");
                }
                items.add(item);
            }
            store.table("comments").removeAll(items);
            return StubServer.ok();
        });
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static double num(Map<String, Object> row, String key) {
        return row.get(key) instanceof Number ? ((Number) row.get(key)).doubleValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> races(Map<String, Object> regatta) {
        return (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>());
    }

    private static Map<String, Object> regattaOf(Store store, Map<String, Object> race) {
        for (Map<String, Object> regatta : store.table("regattas")) {
            if (races(regatta).contains(race)) {
                return regatta;
            }
        }
        return null;
    }

    /** The user's points of the race's regatta inside the race's start..end window, by time. */
    private static List<Map<String, Object>> points(Store store, Map<String, Object> race, String userId) {
        Object regattaId = regattaOf(store, race).get("id");
        List<Map<String, Object>> points = new ArrayList<>();
        for (Map<String, Object> p : store.table("locations")) {
            if (same(p.get("user_id"), userId) && same(p.get("regatta_id"), regattaId)
                    && num(p, "time") >= num(race, "start_timestamp") && num(p, "time") <= num(race, "end_timestamp")) {
                points.add(p);
            }
        }
        points.sort((a, b) -> Double.compare(num(a, "time"), num(b, "time")));
        return points;
    }

    /** Haversine distance in meters between two rows holding lat and lon. */
    private static double meters(Map<String, Object> a, Map<String, Object> b) {
        double dLat = Math.toRadians(num(b, "lat") - num(a, "lat")), dLon = Math.toRadians(num(b, "lon") - num(a, "lon"));
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(num(a, "lat"))) * Math.cos(Math.toRadians(num(b, "lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The user's result row in the race, or with a null user the winner's; null when none. */
    private static Map<String, Object> result(Store store, Map<String, Object> race, String userId) {
        for (Map<String, Object> r : store.table("results")) {
            if (same(r.get("race_id"), race.get("id")) && (userId == null ? same(r.get("finish_position"), 1) : same(r.get("user_id"), userId))) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> resultJson(Store store, Map<String, Object> result) {
        return Json.obj("user", Store.userJson(store.byId("users", result.get("user_id"))), "finish_position", result.get("finish_position"));
    }

    private static boolean isPrivate(Map<String, Object> user) {
        return same(user.get("private_profile"), 1);
    }

    /** The sharer's shares of the regatta as {user|null, email}; null for unknown or private users. */
    private static List<Object> sharedWith(Store store, Object regattaId, String sharerId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> share : store.table("shares")) {
            if (same(share.get("regatta_id"), regattaId) && same(share.get("user_id"), sharerId)) {
                Map<String, Object> user = store.userByEmail(String.valueOf(share.get("email")));
                list.add(Json.obj("user", user == null || isPrivate(user) ? null : Store.userJson(user), "email", share.get("email")));
            }
        }
        return list;
    }

    private static Set<String> emails(String field) {
        Set<String> emails = new LinkedHashSet<>();
        for (String email : (field == null ? "" : field).split(",")) {
            if (!email.trim().isEmpty()) {
                emails.add(email.trim().toLowerCase());
            }
        }
        return emails;
    }

    /** The user's boat as BoatData reads it; every key is sent, "--" shows for the missing ones. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> boatData(Map<String, Object> user) {
        Map<String, Object> boat = (Map<String, Object>) user.getOrDefault("boat_data", Json.obj());
        return Json.obj("boat_type", Json.obj("alias", boat.getOrDefault("type", "")), "boat_name", boat.get("name"),
                "race_number", null, "sail_number", boat.get("sail_number"), "handycap", boat.get("handycap_number"),
                "owner_name", boat.get("owner"), "registry_number", boat.get("reg_number"), "homeport", boat.get("homeport"),
                "helmsman", user.get("helmsman"));
    }

    /**
     * Each waypoint of the race in order, passed at the user's track point nearest to its mark (a
     * gate's centre) within PASS_RADIUS, searched after the previous pass. The rank counts the
     * racers who passed it earlier; the status compares it with the rank at the previous pass.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> passes(Store store, Map<String, Object> race, String userId) {
        List<Map<String, Object>> waypoints = (List<Map<String, Object>>) race.getOrDefault("waypoints", new ArrayList<>());
        Set<String> racers = new HashSet<>();
        for (Map<String, Object> p : store.table("locations")) {
            racers.add(String.valueOf(p.get("user_id")));
        }
        long[] mine = passTimes(store, race, waypoints, userId);
        List<Object> list = new ArrayList<>();
        int previousRank = 0;
        for (int i = 0; i < waypoints.size(); i++) {
            Map<String, Object> primary = (Map<String, Object>) waypoints.get(i).get("primary_marker");
            int rank = 0;
            String status = "";
            if (mine[i] != 0) {
                rank = 1;
                for (String racer : racers) {
                    long time = racer.equals(userId) ? 0 : passTimes(store, race, waypoints, racer)[i];
                    rank += time != 0 && time < mine[i] ? 1 : 0;
                }
                status = previousRank == 0 || rank == previousRank ? "keep" : rank < previousRank ? "better" : "worse";
                previousRank = rank;
            }
            list.add(Json.obj("id", String.valueOf(i + 1), "marker_name", primary.get("name"), "status", status,
                    "absolute_time", mine[i], "relative_time", mine[i] == 0 ? 0 : mine[i] - (long) num(race, "start_timestamp"),
                    "rank", rank, "waypoint", waypoints.get(i)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static long[] passTimes(Store store, Map<String, Object> race, List<Map<String, Object>> waypoints, String userId) {
        List<Map<String, Object>> points = points(store, race, userId);
        long[] times = new long[waypoints.size()];
        int from = 0;
        for (int i = 0; i < waypoints.size(); i++) {
            Map<String, Object> a = (Map<String, Object>) waypoints.get(i).get("primary_marker");
            Map<String, Object> b = (Map<String, Object>) waypoints.get(i).get("secondary_marker");
            b = b == null ? a : b;
            Map<String, Object> centre = Json.obj("lat", (num(a, "lat") + num(b, "lat")) / 2, "lon", (num(a, "lon") + num(b, "lon")) / 2);
            int best = -1;
            for (int j = from; j < points.size(); j++) {
                if (meters(points.get(j), centre) <= PASS_RADIUS && (best < 0 || meters(points.get(j), centre) < meters(points.get(best), centre))) {
                    best = j;
                }
            }
            if (best >= 0) {
                times[i] = (long) num(points.get(best), "time");
                from = best + 1;
            }
        }
        return times;
    }
}
