package server;

/**
 * Stand-in for the SOS hotline calls, race comments and feed uploads part of the app's REST API (StubServer).
 */
public final class LiveApi {

    private LiveApi() {
    }

    public static void register(StubServer server) {
    }
}
