package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the joining, position upload and stopping part of the app's REST API (StubServer).
 * Joining keeps one "racers" row per user and regatta; save-locations keeps each point of the
 * signed-in user in "locations" with the race whose time window holds it.
 */
public final class TrackingApi {

    private TrackingApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // JoinRegattaTask: regatta_id, running_group_id, device and boat fields; reads nothing back.
        server.route("api/regatta/racer-join", req -> {
            Map<String, Object> regatta = store.byId("regattas", req.field("regatta_id"));
            String groupId = req.field("running_group_id", "");
            if (regatta == null || !hasGroup(regatta, groupId)) {
                return StubServer.error("This event or group does not exist.");
            }
            Map<String, Object> racer = racer(store, req.user().get("id"), regatta.get("id"));
            if (racer == null) {
                racer = store.insert("racers", Json.obj("user_id", req.user().get("id"), "regatta_id", regatta.get("id")));
            }
            racer.put("group_id", Long.valueOf(groupId));
            racer.remove("stopped_at");
            return StubServer.ok();
        });

        // SendLocationsTask: data = {"last_known_regatta_timestamp": text, "locations": [point...]}
        // -> need_to_refresh, true when the regatta of the points has changed since the app's copy.
        server.route("api/tracking/save-locations", req -> {
            Object parsed = Json.parse(req.field("data", "{}"));
            Map<String, Object> data = parsed instanceof Map ? cast(parsed) : null;
            if (data == null || !(data.get("locations") instanceof List)) {
                return StubServer.error("No locations were sent.");
            }
            Object userId = req.user().get("id");
            Map<String, Object> regatta = null;
            for (Object item : (List<?>) data.get("locations")) {
                Map<String, Object> point = cast(item);
                point.put("user_id", userId);
                if (find(store, userId, point.get("time")) != null) {
                    continue;
                }
                Map<String, Object> pointRegatta = store.byId("regattas", point.get("regatta_id"));
                if (pointRegatta != null) {
                    regatta = pointRegatta;
                    point.put("race_id", raceAt(pointRegatta, ((Number) point.get("time")).longValue()));
                }
                store.insert("locations", point);
            }
            String known = String.valueOf(data.get("last_known_regatta_timestamp"));
            boolean refresh = regatta != null && !known.equals("-1")
                    && !known.equals(String.valueOf(regatta.getOrDefault("updated_at_timestamp", 0)));
            return StubServer.ok(Json.obj("need_to_refresh", refresh));
        });

        // StopTrackingTask: regatta_id, running_group_id, device fields; reads nothing back.
        server.route("api/regatta/stop-tracking", req -> {
            Map<String, Object> racer = racer(store, req.user().get("id"), req.field("regatta_id"));
            if (racer == null) {
                return StubServer.error("You have not joined this event.");
            }
            racer.put("stopped_at", System.currentTimeMillis() / 1000);
            return StubServer.ok();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static boolean hasGroup(Map<String, Object> regatta, String groupId) {
        for (Map<String, Object> g : (List<Map<String, Object>>) regatta.getOrDefault("running_groups", new ArrayList<>())) {
            if (String.valueOf(g.get("id")).equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> racer(Store store, Object userId, Object regattaId) {
        for (Map<String, Object> r : store.table("racers")) {
            if (String.valueOf(r.get("user_id")).equals(String.valueOf(userId))
                    && String.valueOf(r.get("regatta_id")).equals(String.valueOf(regattaId))) {
                return r;
            }
        }
        return null;
    }

    /** The stored point of the user at that time, or null. */
    private static Map<String, Object> find(Store store, Object userId, Object time) {
        for (Map<String, Object> p : store.table("locations")) {
            if (String.valueOf(p.get("user_id")).equals(String.valueOf(userId))
                    && String.valueOf(p.get("time")).equals(String.valueOf(time))) {
                return p;
            }
        }
        return null;
    }

    /** The id of the regatta's race whose start..end window holds the time, or null. */
    @SuppressWarnings("unchecked")
    private static Object raceAt(Map<String, Object> regatta, long time) {
        for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
            long start = ((Number) race.getOrDefault("start_timestamp", 0L)).longValue();
            long end = ((Number) race.getOrDefault("end_timestamp", 0L)).longValue();
            if (start <= time && time <= end) {
                return race.get("id");
            }
        }
        return null;
    }
}
