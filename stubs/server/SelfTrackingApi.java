package server;

/**
 * Stand-in for the self trackings part of the app's REST API (StubServer).
 */
public final class SelfTrackingApi {

    private SelfTrackingApi() {
    }

    public static void register(StubServer server) {
    }
}
