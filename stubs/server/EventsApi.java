package server;

/**
 * Stand-in for the events (regattas, details, nearby, results) part of the app's REST API (StubServer).
 */
public final class EventsApi {

    private EventsApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // Smallest stand-in (issue 4, for the shared-track push); issue 5 owns this area.
        // GetRegattaDetailsTask: GET ?regatta_id= -> regatta.
        server.route("api/regatta/get-details", req -> {
            java.util.Map<String, Object> row = store.byId("regattas", req.field("regatta_id"));
            if (row == null) {
                return StubServer.error("This regatta does not exist.");
            }
            return StubServer.ok(Json.obj("regatta", Regattas.json(store, row)));
        });
    }
}
