package server;

/**
 * Stand-in for the profile, settings and content pages part of the app's REST API (StubServer).
 */
public final class ProfileApi {

    private ProfileApi() {
    }

    public static void register(StubServer server) {
    }
}
