/*
 * Registers routes on the given server that read and change the signed-in user's row. The routes
 * cover the profile with computed statistics, profile edits (an uploaded picture is kept in a map
 * and served back under media/profile/), password change and account deletion. Deletion also drops
 * every row whose user_id or owner_id is the user's id. The remaining routes link and unlink
 * Facebook, and serve HTML pages read from disk. The statistics combine results, tracked locations
 * grouped by each race's start and end time, racer entries and owned private regattas.
 */
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the profile, settings and content pages part of the app's REST API (StubServer):
 * the profile with its stats (GetProfileTask), profile update (UpdateProfileTask), password
 * change, account deletion, Facebook connect/disconnect, and the content pages CMSActivity shows.
 */
public final class ProfileApi {

    private static final double KNOTS_PER_MPS = 1.943844;

    private ProfileApi() {
    }

    @SuppressWarnings("unchecked")
    public static void register(StubServer server) {
        Store store = server.store();
        Map<String, byte[]> pictures = new HashMap<>();

        // GetProfileTask: user_id -> stats, user. Another sailor's private profile stays closed.
        server.route("api/account/profile", req -> {
            Map<String, Object> owner = store.byId("users", req.field("user_id"));
            if (owner == null) {
                return StubServer.error("There is no such sailor.");
            }
            if (owner != req.user() && "1".equals(String.valueOf(owner.get("private_profile")))) {
                return StubServer.error("This profile is private.");
            }
            return StubServer.ok(Json.obj("stats", stats(store, String.valueOf(owner.get("id"))), "user", Store.userJson(owner)));
        });

        // UpdateProfileTask (upload host): names, helmsman, boat fields, private_profile and an
        // optional profile_image file part -> user.
        server.route("api/account/update-profile", req -> {
            Map<String, Object> user = req.user();
            String firstName = req.field("first_name", "").trim();
            String lastName = req.field("last_name", "").trim();
            if (firstName.isEmpty() || lastName.isEmpty()) {
                return StubServer.error("Please give your first and last name.");
            }
            user.put("first_name", firstName);
            user.put("last_name", lastName);
            user.put("helmsman", req.field("helmsman", ""));
            user.put("private_profile", "1".equals(req.field("private_profile")) ? 1 : 0);
            user.put("boat_data", Json.obj("name", req.field("boat_name", ""), "type", req.field("type", ""),
                    "sail_number", req.field("sail_number", ""), "handycap_number", req.field("handycap", ""),
                    "owner", req.field("owner_name", ""), "homeport", req.field("homeport", ""),
                    "reg_number", req.field("registry_number", "")));
            Request.Part image = req.file("profile_image");
            if (image != null) {
                String name = user.get("id") + "-" + (pictures.size() + 1) + ".jpg";
                pictures.put(name, image.data);
                user.put("profile_image_path", server.url() + "media/profile/" + name);
            }
            return StubServer.ok(Json.obj("user", Store.userJson(user)));
        });
        server.rawRoute("media/profile/", "image/jpeg", pictures::get);

        // ChangePasswordTask: old_password, password; reads nothing back.
        server.route("api/account/password-change", req -> {
            if (!req.field("old_password", "").equals(req.user().get("password"))) {
                return StubServer.error("Your current password is not correct.");
            }
            req.user().put("password", req.field("password"));
            return StubServer.ok();
        });

        // DeleteUserTask: user_id (only one's own). The account goes with everything that is
        // its own: rows with its user_id and the regattas it owns (self-trackings).
        server.route("api/account/delete", req -> {
            String userId = String.valueOf(req.user().get("id"));
            if (!userId.equals(req.field("user_id"))) {
                return StubServer.error("You can only delete your own account.");
            }
            store.table("users").remove(req.user());
            for (Object table : store.data().values()) {
                if (table instanceof List) {
                    ((List<Object>) table).removeIf(row -> row instanceof Map && (userId.equals(String.valueOf(((Map<?, ?>) row).get("user_id")))
                            || userId.equals(String.valueOf(((Map<?, ?>) row).get("owner_id")))));
                }
            }
            server.revokeToken(req.token());
            return StubServer.ok();
        });

        // ConnectOrDisconnectWithFacebookTask: access_token (connect) -> user. As in AccountApi's
        // Facebook login, the access token stands for the Facebook user id.
        server.route("api/account/connect/facebook", req -> {
            String facebookId = req.field("access_token", "").trim();
            Map<String, Object> other = store.find("users", "facebook_user_id", facebookId);
            if (facebookId.isEmpty() || (other != null && other != req.user())) {
                return StubServer.error("This Facebook account cannot be connected.");
            }
            req.user().put("facebook_user_id", facebookId);
            return StubServer.ok(Json.obj("user", Store.userJson(req.user())));
        });
        server.route("api/account/disconnect/facebook", req -> {
            req.user().remove("facebook_user_id");
            return StubServer.ok(Json.obj("user", Store.userJson(req.user())));
        });

        // CMSActivity: content/<slug> as HTML, from stubs/server/content/<slug>.html.
        server.rawRoute("content/", "text/html; charset=utf-8", slug -> {
            try {
                return slug.matches("[a-z-]+") ? Files.readAllBytes(Paths.get("stubs", "server", "content", slug + ".html")) : null;
            } catch (IOException e) {
                return null;
            }
        });
    }

    /**
     * The Stats object: medals, best places and latest events from the results and the regattas
     * the user took part in; distances, times and speeds from the user's tracked points, one
     * track per race (the race whose start..end holds the point's time).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> stats(Store store, String userId) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Map<String, Object>> regattaOfRace = new HashMap<>();
        for (Map<String, Object> regatta : store.table("regattas")) {
            for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
                regattaOfRace.put(String.valueOf(race.get("id")), regatta);
            }
        }
        Map<String, Integer> positions = new HashMap<>();
        Map<Object, Map<String, Object>> taken = new LinkedHashMap<>();
        int[] medals = new int[4];
        List<Map<String, Object>> bestPlaces = new ArrayList<>();
        for (Map<String, Object> result : store.table("results")) {
            String raceId = String.valueOf(result.get("race_id"));
            int position = ((Number) result.getOrDefault("finish_position", 0)).intValue();
            if (userId.equals(String.valueOf(result.get("user_id"))) && regattaOfRace.containsKey(raceId)) {
                positions.put(raceId, position);
                taken.put(regattaOfRace.get(raceId).get("id"), regattaOfRace.get(raceId));
                if (position >= 1 && position <= 3) {
                    medals[position]++;
                }
                if (position >= 1 && position != 10000) {
                    bestPlaces.add(Json.obj("position", position, "regatta", Regattas.json(store, regattaOfRace.get(raceId)),
                            "race", Regattas.race(store, raceId)));
                }
            }
        }
        bestPlaces.sort(Comparator.comparingInt(p -> (Integer) p.get("position")));

        // Tracks: race id -> the user's points in it, in time order.
        Map<String, List<Map<String, Object>>> tracks = new LinkedHashMap<>();
        for (Map<String, Object> point : store.table("locations")) {
            Map<String, Object> regatta = store.byId("regattas", point.get("regatta_id"));
            if (!userId.equals(String.valueOf(point.get("user_id"))) || regatta == null) {
                continue;
            }
            long time = ((Number) point.get("time")).longValue();
            for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
                if (number(race, "start_timestamp") <= time && time <= number(race, "end_timestamp")) {
                    tracks.computeIfAbsent(String.valueOf(race.get("id")), k -> new ArrayList<>()).add(point);
                    taken.put(regatta.get("id"), regatta);
                }
            }
        }
        for (String table : new String[]{"racers", "regattas"}) {
            for (Map<String, Object> row : store.table(table)) {
                boolean own = table.equals("racers") ? userId.equals(String.valueOf(row.get("user_id")))
                        : "1".equals(String.valueOf(row.get("private"))) && userId.equals(String.valueOf(row.get("owner_id")));
                Map<String, Object> regatta = table.equals("racers") ? store.byId("regattas", row.get("regatta_id")) : row;
                if (own && regatta != null) {
                    taken.put(regatta.get("id"), regatta);
                }
            }
        }

        long totalDistance = 0;
        long totalTime = 0;
        Map<String, Object>[] records = new Map[5];
        String[] recordKeys = {"shortest_distance_tracked", "longest_distance_tracked", "total_top_speed",
                "shortest_time_in_race", "longest_time_in_race"};
        for (Map.Entry<String, List<Map<String, Object>>> track : tracks.entrySet()) {
            List<Map<String, Object>> points = track.getValue();
            points.sort(Comparator.comparingLong(p -> number(p, "time")));
            double distance = 0;
            double topSpeed = 0;
            for (int i = 0; i < points.size(); i++) {
                topSpeed = Math.max(topSpeed, ((Number) points.get(i).getOrDefault("speed", 0)).doubleValue() * KNOTS_PER_MPS);
                if (i > 0) {
                    distance += meters(points.get(i - 1), points.get(i));
                }
            }
            long time = number(points.get(points.size() - 1), "time") - number(points.get(0), "time");
            totalDistance += Math.round(distance);
            totalTime += time;
            double[] values = {distance, distance, topSpeed, time, time};
            for (int r = 0; r < 5; r++) {
                boolean shortest = r == 0 || r == 3;
                if (records[r] == null || (shortest ? values[r] < (double) records[r].get("value") : values[r] > (double) records[r].get("value"))) {
                    records[r] = Json.obj("regatta", Regattas.json(store, regattaOfRace.get(track.getKey())),
                            "race", Regattas.race(store, track.getKey()), "value", values[r]);
                }
            }
        }

        // Latest events: each regatta taken part in, with its latest started race, newest first.
        List<Map<String, Object>> latest = new ArrayList<>();
        int events = 0;
        int selfTrackings = 0;
        for (Map<String, Object> regatta : taken.values()) {
            Map<String, Object> lastRace = null;
            for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
                if (number(race, "start_timestamp") <= now && (lastRace == null || number(race, "start_timestamp") > number(lastRace, "start_timestamp"))) {
                    lastRace = race;
                }
            }
            if (lastRace != null) {
                if ("1".equals(String.valueOf(regatta.get("private")))) {
                    selfTrackings++;
                } else {
                    events++;
                }
                latest.add(Json.obj("regatta", Regattas.json(store, regatta), "race", lastRace,
                        "position", positions.getOrDefault(String.valueOf(lastRace.get("id")), 0)));
            }
        }
        latest.sort(Comparator.comparingLong(e -> -number((Map<String, Object>) e.get("race"), "start_timestamp")));

        Map<String, Object> stats = Json.obj(
                "total_distance", totalDistance,
                "total_time_in_race", totalTime,
                "avg_time_in_race", tracks.isEmpty() ? 0 : totalTime / tracks.size(),
                "total_avg_speed", totalTime == 0 ? 0.0 : totalDistance * KNOTS_PER_MPS / totalTime,
                "total_events", events,
                "total_self_tracking", selfTrackings,
                "medals", Json.obj("gold", medals[1], "silver", medals[2], "bronze", medals[3]),
                "latest_events", latest.subList(0, Math.min(5, latest.size())),
                "best_places", bestPlaces.subList(0, Math.min(3, bestPlaces.size())));
        for (int r = 0; r < 5; r++) {
            stats.put(recordKeys[r], records[r]);
        }
        return stats;
    }

    private static long number(Map<String, Object> row, String key) {
        return ((Number) row.getOrDefault(key, 0)).longValue();
    }

    /** Great-circle distance between two points, in meters. */
    private static double meters(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(((Number) a.get("lat")).doubleValue());
        double lat2 = Math.toRadians(((Number) b.get("lat")).doubleValue());
        double dLon = Math.toRadians(((Number) b.get("lon")).doubleValue() - ((Number) a.get("lon")).doubleValue());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
