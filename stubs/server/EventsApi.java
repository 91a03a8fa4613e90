package server;

/**
 * Stand-in for the events (regattas, details, nearby, results) part of the app's REST API (StubServer).
 */
public final class EventsApi {

    private EventsApi() {
    }

    public static void register(StubServer server) {
    }
}
