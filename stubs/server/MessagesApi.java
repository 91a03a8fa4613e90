package server;

/**
 * Stand-in for the organiser messages and the device token part of the app's REST API (StubServer).
 */
public final class MessagesApi {

    private MessagesApi() {
    }

    public static void register(StubServer server) {
    }
}
