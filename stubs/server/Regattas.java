package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (StubServer): the regatta object as the app's Regatta(JSONObject) reads it, built from
 * a "regattas" row of the store. Rows keep owner_id, lat/lon and homeport; the reply carries the
 * owner user, homeport_location and the running groups with their races.
 */
public final class Regattas {

    private Regattas() {
    }

    public static Map<String, Object> json(Store store, Map<String, Object> row) {
        Map<String, Object> json = Json.obj(
                "id", row.get("id"),
                "name", row.get("name"),
                "private", row.getOrDefault("private", 0),
                "owner", Store.userJson(store.byId("users", row.get("owner_id"))),
                "homeport_location", Json.obj("name", row.getOrDefault("homeport", "")),
                "hotline_number_formatted", row.getOrDefault("hotline_number_formatted", ""),
                "updated_at_timestamp", String.valueOf(row.getOrDefault("updated_at_timestamp", 0)),
                "running_groups", row.getOrDefault("running_groups", new ArrayList<>()),
                "races", row.getOrDefault("races", new ArrayList<>()));
        for (String optional : new String[]{"participants", "shared_with", "sponsor", "regatta_logo_path"}) {
            if (row.containsKey(optional)) {
                json.put(optional, row.get(optional));
            }
        }
        return json;
    }

    public static List<Map<String, Object>> json(Store store, List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(json(store, row));
        }
        return list;
    }

    /** The race row with that id in any regatta, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> race(Store store, Object raceId) {
        for (Map<String, Object> regatta : store.table("regattas")) {
            for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
                if (String.valueOf(race.get("id")).equals(String.valueOf(raceId))) {
                    return race;
                }
            }
        }
        return null;
    }
}
