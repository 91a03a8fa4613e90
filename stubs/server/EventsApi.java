package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the events (regattas, details, nearby, results) part of the app's REST API (StubServer):
 * the public regattas found by name (GetRegattasAll), one regatta (GetRegattaDetailsTask), the
 * regattas racing now near the sailor (GetNearbyRegattasTask) and a race's scoreboard (GetResultsTask).
 */
public final class EventsApi {

    /** How far from the sailor a live regatta may be to be offered for tracking. */
    static final double NEARBY_KM = 30;

    private EventsApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // GetRegattasAll: filter_name? (part of the name, any case) -> regattas. Self-tracking
        // regattas are not events.
        server.route("api/regatta/all", req -> {
            String filter = req.field("filter_name", "").trim().toLowerCase();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.table("regattas")) {
                if (!isPrivate(row) && String.valueOf(row.get("name")).toLowerCase().contains(filter)) {
                    rows.add(row);
                }
            }
            return StubServer.ok(Json.obj("regattas", Regattas.json(store, rows)));
        });

        // GetRegattaDetailsTask: GET ?regatta_id= -> regatta.
        server.route("api/regatta/get-details", req -> {
            Map<String, Object> row = store.byId("regattas", req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("This regatta does not exist.");
            }
            return StubServer.ok(Json.obj("regatta", Regattas.json(store, row)));
        });

        // GetNearbyRegattasTask: current_location_lat, current_location_lon -> regattas: the public
        // ones with a race running now within NEARBY_KM, nearest first.
        server.route("api/regatta/get-nearby", req -> {
            double lat = Double.parseDouble(req.field("current_location_lat"));
            double lon = Double.parseDouble(req.field("current_location_lon"));
            long now = System.currentTimeMillis() / 1000;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.table("regattas")) {
                if (!isPrivate(row) && isLive(row, now) && km(lat, lon, row) <= NEARBY_KM) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingDouble(row -> km(lat, lon, row)));
            return StubServer.ok(Json.obj("regattas", Regattas.json(store, rows)));
        });

        // GetResultsTask: race_id -> scoreboard: the race's results by position, then, without a
        // position, the racers who joined the regatta in one of the race's groups and sent points
        // inside the race's window.
        server.route("api/results/get-scoreboard", req -> {
            Map<String, Object> race = Regattas.race(store, req.field("race_id"));
            if (race == null) {
                return StubServer.error("This race does not exist.");
            }
            String raceId = String.valueOf(race.get("id"));
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> result : store.table("results")) {
                if (String.valueOf(result.get("race_id")).equals(raceId)) {
                    results.add(result);
                }
            }
            results.sort(Comparator.comparingLong(result -> ((Number) result.get("finish_position")).longValue()));
            List<String> listed = new ArrayList<>();
            List<Map<String, Object>> scoreboard = new ArrayList<>();
            for (Map<String, Object> result : results) {
                listed.add(String.valueOf(result.get("user_id")));
                scoreboard.add(Json.obj("user", Store.userJson(store.byId("users", result.get("user_id"))),
                        "finish_position", result.get("finish_position")));
            }
            String regattaId = regattaIdOf(store, raceId);
            List<?> groupIds = (List<?>) race.getOrDefault("running_group_ids", new ArrayList<>());
            for (Map<String, Object> racer : store.table("racers")) {
                String userId = String.valueOf(racer.get("user_id"));
                if (String.valueOf(racer.get("regatta_id")).equals(regattaId) && !listed.contains(userId)
                        && asText(groupIds).contains(String.valueOf(racer.get("group_id")))
                        && sentPointsIn(store, userId, regattaId, race)) {
                    listed.add(userId);
                    scoreboard.add(Json.obj("user", Store.userJson(store.byId("users", userId)), "finish_position", 0));
                }
            }
            return StubServer.ok(Json.obj("scoreboard", scoreboard));
        });
    }

    static boolean isPrivate(Map<String, Object> regatta) {
        return "1".equals(String.valueOf(regatta.get("private")));
    }

    @SuppressWarnings("unchecked")
    static boolean isLive(Map<String, Object> regatta, long now) {
        for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
            if (seconds(race, "start_timestamp") <= now && now < seconds(race, "end_timestamp")) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance from the point to the regatta's position, in km. */
    static double km(double lat, double lon, Map<String, Object> regatta) {
        double lat2 = ((Number) regatta.get("lat")).doubleValue();
        double lon2 = ((Number) regatta.get("lon")).doubleValue();
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    @SuppressWarnings("unchecked")
    static String regattaIdOf(Store store, String raceId) {
        for (Map<String, Object> regatta : store.table("regattas")) {
            for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
                if (String.valueOf(race.get("id")).equals(raceId)) {
                    return String.valueOf(regatta.get("id"));
                }
            }
        }
        return null;
    }

    static boolean sentPointsIn(Store store, String userId, String regattaId, Map<String, Object> race) {
        for (Map<String, Object> point : store.table("locations")) {
            long time = seconds(point, "time");
            if (userId.equals(String.valueOf(point.get("user_id"))) && regattaId.equals(String.valueOf(point.get("regatta_id")))
                    && seconds(race, "start_timestamp") <= time && time <= seconds(race, "end_timestamp")) {
                return true;
            }
        }
        return false;
    }

    static List<String> asText(List<?> values) {
        List<String> texts = new ArrayList<>();
        for (Object value : values) {
            texts.add(String.valueOf(value));
        }
        return texts;
    }

    static long seconds(Map<String, Object> row, String key) {
        return Long.parseLong(String.valueOf(row.getOrDefault(key, 0)));
    }
}
