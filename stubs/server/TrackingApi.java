package server;

/**
 * Stand-in for the joining, position upload and stopping part of the app's REST API (StubServer).
 */
public final class TrackingApi {

    private TrackingApi() {
    }

    public static void register(StubServer server) {
    }
}
