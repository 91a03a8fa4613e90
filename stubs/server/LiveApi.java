package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SOS hotline calls, race comments and feed uploads part of the app's REST API (StubServer).
 */
public final class LiveApi {

    private LiveApi() {
    }

    @SuppressWarnings("unchecked")
    public static void register(StubServer server) {
        Store store = server.store();

        // Smallest upload for the analytics tests (issue 9; the while-tracking issue owns this
        // route). UploadFeedTask: file, media_type, lat, lng, regatta_id, timestamp,
        // filter_media_types? -> comments: the uploader's items of the race whose window holds the
        // timestamp. The file itself is not kept.
        server.route("api/account/upload-feed-item", req -> {
            Map<String, Object> regatta = store.byId("regattas", req.field("regatta_id"));
            long timestamp = Long.parseLong(req.field("timestamp", "0"));
            Map<String, Object> race = null;
            for (Map<String, Object> r : regatta == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) regatta.get("races")) {
                if (((Number) r.get("start_timestamp")).longValue() <= timestamp && timestamp <= ((Number) r.get("end_timestamp")).longValue()) {
                    race = r;
                }
            }
            if (race == null || req.file("file") == null) {
                return StubServer.error("This photo or video was not taken during a race of this regatta.");
            }
            Object userId = req.user().get("id");
            store.insert("comments", Json.obj("user_id", userId, "regatta_id", regatta.get("id"), "race_id", race.get("id"),
                    "event_type", "media", "media_type", req.field("media_type"), "thumbnail_path", "", "media_path", "",
                    "text", "", "timestamp", timestamp, "lat", Double.parseDouble(req.field("lat")), "lng", Double.parseDouble(req.field("lng"))));
            String filter = req.field("filter_media_types", "");
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> c : store.table("comments")) {
                if (String.valueOf(c.get("race_id")).equals(String.valueOf(race.get("id"))) && String.valueOf(c.get("user_id")).equals(String.valueOf(userId))
                        && (filter.isEmpty() || List.of(filter.split(",\\s*")).contains(String.valueOf(c.get("media_type"))))) {
                    comments.add(c);
                }
            }
            return StubServer.ok(Json.obj("comments", comments));
        });
    }
}
