package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's REST API, written from the app's calls (network/apicall tasks and
 * BaseNetworkTask), JDK only. One server answers the paths of the base, upload and tracking hosts
 * (all "api/..."), so URLS.baseUrl, uploadUrl and trackingUrl can all point at url().
 *
 * Every reply is HTTP 200 with {"success":true,"response":{...}} or
 * {"success":false,"error":{"message":"..."}}, except HTTP 401 for an expired Bearer token on the
 * routes that need one (the app then calls api/account/refresh with that token and retries), and
 * 404 for an unknown path. Data lives in a Store seeded from seed.json. Each area of the API is a
 * class with a static register(StubServer) that adds its routes; the constructor calls them.
 */
public class StubServer {

    public interface Handler {
        /** Returns the reply envelope, built with ok(...) or error(...). */
        Map<String, Object> handle(Request req) throws Exception;
    }

    private static final String HOST = "127.0.0.1";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> publicRoutes = new HashSet<>();
    /** path prefix -> {content type, body of the rest of the path (null = 404)}. */
    private final Map<String, Object[]> rawRoutes = new HashMap<>();
    /** token -> {user id, expiry in ms}. Expired tokens stay here until refreshed or logged out. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeMillis = 60 * 60 * 1000L;
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        this(Store.seeded());
    }

    public StubServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        MessagesApi.register(this);
        EventsApi.register(this);
        TrackingApi.register(this);
        LiveApi.register(this);
        SelfTrackingApi.register(this);
        AnalyticsApi.register(this);
        ProfileApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    /** Starts on 127.0.0.1 at the port; 0 picks a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for URLS.baseUrl, uploadUrl and trackingUrl. */
    public String url() {
        return "http://" + HOST + ":" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** Adds a route that needs a valid token, e.g. route("api/account/logout", h). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds a route that needs no token and never answers 401. */
    public void publicRoute(String path, Handler handler) {
        routes.put(path, handler);
        publicRoutes.add(path);
    }

    /**
     * Adds a route that needs no token and answers with bytes, not JSON (content pages, uploaded
     * pictures): every path under the prefix, the body made from the rest of the path.
     */
    public void rawRoute(String prefix, String contentType, Function<String, byte[]> body) {
        rawRoutes.put(prefix, new Object[]{contentType, body});
    }

    public static Map<String, Object> ok(Map<String, Object> response) {
        return Json.obj("success", true, "response", response);
    }

    public static Map<String, Object> ok() {
        return ok(Json.obj());
    }

    public static Map<String, Object> error(String message) {
        return Json.obj("success", false, "error", Json.obj("message", message));
    }

    /** A new random token (32 hex chars) for the user, valid for the token lifetime. */
    public String issueToken(Object userId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        tokens.put(sb.toString(), new Object[]{String.valueOf(userId), System.currentTimeMillis() + tokenLifetimeMillis});
        return sb.toString();
    }

    /** The user id of a known token, expired or not, or null. */
    public String tokenUserId(String token) {
        Object[] t = token == null ? null : tokens.get(token);
        return t == null ? null : (String) t[0];
    }

    public boolean isExpired(String token) {
        Object[] t = token == null ? null : tokens.get(token);
        return t != null && (long) t[1] <= System.currentTimeMillis();
    }

    /** Makes the token expired now: the next call with it gets 401, refresh still accepts it. */
    public void expireToken(String token) {
        Object[] t = tokens.get(token);
        if (t != null) {
            t[1] = 0L;
        }
    }

    /** Lifetime of tokens issued from now on. */
    public void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Map<String, Object> reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        for (Map.Entry<String, Object[]> raw : rawRoutes.entrySet()) {
            if (path.startsWith(raw.getKey())) {
                byte[] body;
                synchronized (store) {
                    body = ((Function<String, byte[]>) raw.getValue()[1]).apply(path.substring(raw.getKey().length()));
                }
                send(ex, body == null ? 404 : 200, (String) raw.getValue()[0], body == null ? new byte[0] : body);
                return;
            }
        }
        try {
            Handler handler = routes.get(path);
            Request req = new Request(ex, path);
            String userId = tokenUserId(req.token());
            if (handler == null) {
                code = 404;
                reply = error("Unknown path " + path);
            } else if (publicRoutes.contains(path)) {
                synchronized (store) {
                    req.user = isExpired(req.token()) ? null : store.byId("users", userId);
                    reply = handler.handle(req);
                }
            } else if (isExpired(req.token())) {
                code = 401;
                reply = error("Token expired");
            } else {
                synchronized (store) {
                    req.user = store.byId("users", userId);
                    reply = req.user == null ? error("Please log in again.") : handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = error(String.valueOf(e));
        }
        send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
