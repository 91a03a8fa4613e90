package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the events (regattas, details, nearby, results) part of the app's REST API (StubServer).
 */
public final class EventsApi {

    private EventsApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // GetNearbyRegattasTask: current_location_lat, current_location_lon -> regattas: the public
        // regattas within 50 km that have a race not ended yet. (Minimal, written for issue 6.)
        server.route("api/regatta/get-nearby", req -> {
            double lat = Double.parseDouble(req.field("current_location_lat", "0"));
            double lon = Double.parseDouble(req.field("current_location_lon", "0"));
            long now = System.currentTimeMillis() / 1000;
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> r : store.table("regattas")) {
                double dLat = Math.toRadians(((Number) r.get("lat")).doubleValue() - lat);
                double dLon = Math.toRadians(((Number) r.get("lon")).doubleValue() - lon) * Math.cos(Math.toRadians(lat));
                boolean open = false;
                for (Object race : (List<?>) r.getOrDefault("races", new ArrayList<>())) {
                    open |= ((Number) ((Map<?, ?>) race).get("end_timestamp")).longValue() > now;
                }
                if (open && "0".equals(String.valueOf(r.getOrDefault("private", 0))) && 6371 * Math.hypot(dLat, dLon) <= 50) {
                    near.add(r);
                }
            }
            return StubServer.ok(Json.obj("regattas", Regattas.json(store, near)));
        });
    }
}
