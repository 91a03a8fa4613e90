package server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data store for the REST API stand-in (StubServer): the JSON of seed.json held in
 * memory and changed by the requests. The top level holds one list of rows per table ("users",
 * "regattas", "messages", ...); rows are JSON objects with a numeric "id".
 */
public class Store {

    private final Map<String, Object> data;

    public Store(Map<String, Object> data) {
        this.data = data;
        resolveTimes(data, System.currentTimeMillis() / 1000);
    }

    /**
     * Seed times are relative, so a live regatta is live whenever the server starts: a key
     * "X_in" (seconds from now, may be negative) becomes "X" in epoch seconds.
     */
    @SuppressWarnings("unchecked")
    private static void resolveTimes(Object node, long now) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            for (String key : new ArrayList<>(map.keySet())) {
                if (key.endsWith("_in") && map.get(key) instanceof Number) {
                    map.put(key.substring(0, key.length() - 3), now + ((Number) map.remove(key)).longValue());
                } else {
                    resolveTimes(map.get(key), now);
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                resolveTimes(item, now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static Store load(Path file) throws IOException {
        return new Store((Map<String, Object>) Json.parse(Files.readString(file)));
    }

    /**
     * Loads seed.json from the classpath (next to this class) or else from stubs/server/ under the
     * working directory.
     */
    @SuppressWarnings("unchecked")
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new Store((Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            return load(Paths.get("stubs", "server", "seed.json"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed.json", e);
        }
    }

    public Map<String, Object> data() {
        return data;
    }

    /** The rows of one table, created empty when the seed has none. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose key has the value (compared as text), or null. */
    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && row.get(key) != null && String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public Map<String, Object> byId(String table, Object id) {
        return find(table, "id", id);
    }

    /** Gives the row the next free numeric id and appends it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> r : table(table)) {
            max = Math.max(max, ((Number) r.get("id")).longValue());
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("id", max + 1);
        copy.putAll(row);
        table(table).add(copy);
        return copy;
    }

    public Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : table("users")) {
            if (email != null && email.trim().equalsIgnoreCase(String.valueOf(u.get("email")))) {
                return u;
            }
        }
        return null;
    }

    /**
     * The user as the app's entity.User parses it: the stored row without the password (id, email,
     * first_name, last_name, profile_image_path, private_profile, helmsman, facebook_user_id when
     * connected, boat_data when set).
     */
    public static Map<String, Object> userJson(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.remove("password");
        return out;
    }
}
