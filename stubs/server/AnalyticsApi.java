package server;

/**
 * Stand-in for the analytics, crew sharing and feed removal part of the app's REST API (StubServer).
 */
public final class AnalyticsApi {

    private AnalyticsApi() {
    }

    public static void register(StubServer server) {
    }
}
