package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SOS hotline calls, race comments and feed uploads part of the app's REST API (StubServer).
 * Feed items live in the "comments" table; an uploaded file's bytes stay in memory in the "media" table
 * (id = the comment's id), served under media/feed/ where its media_path points.
 */
public final class LiveApi {

    private LiveApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // EmergencyTask: regatta_id, lat and lon when a position is known; reads nothing back.
        server.route("api/hotline-call/make", req -> {
            if (store.byId("regattas", req.field("regatta_id")) == null) {
                return StubServer.error("Unknown regatta.");
            }
            store.insert("hotline_calls", Json.obj("user_id", req.user().get("id"),
                    "regatta_id", req.field("regatta_id"), "lat", number(req.field("lat")), "lon", number(req.field("lon")),
                    "time", System.currentTimeMillis() / 1000));
            return StubServer.ok();
        });

        // GetCommentsFeedTask: GET raceId, racerId -> comments of that racer in that race.
        server.route("api/tracking/get-comments", req -> {
            if (Regattas.race(store, req.field("raceId")) == null) {
                return StubServer.error("Unknown race.");
            }
            return StubServer.ok(Json.obj("comments", comments(store, req.field("raceId"), req.field("racerId"), null)));
        });

        // UploadFeedTask (upload host): file, media_type, lat, lng, regatta_id, timestamp (s), filter_media_types?
        // -> the uploader's comments in the race of the item, of the filtered media types only.
        server.route("api/account/upload-feed-item", req -> {
            Map<String, Object> regatta = store.byId("regattas", req.field("regatta_id"));
            Request.Part file = req.file("file");
            if (regatta == null) {
                return StubServer.error("Unknown regatta.");
            }
            if (file == null || file.data.length == 0) {
                return StubServer.error("No media file was received.");
            }
            long timestamp = Long.parseLong(req.field("timestamp", "0"));
            Object raceId = raceAt(regatta, timestamp);
            String mediaType = req.field("media_type", "");
            Map<String, Object> row = store.insert("comments", Json.obj("user_id", req.user().get("id"),
                    "regatta_id", regatta.get("id"), "race_id", raceId, "event_type", "media-upload",
                    "media_type", mediaType, "text", "", "timestamp", timestamp,
                    "lat", number(req.field("lat")), "lng", number(req.field("lng"))));
            String url = server.url() + "media/feed/" + row.get("id") + (mediaType.equals("video") ? ".mp4" : ".jpg");
            row.put("media_path", url);
            row.put("thumbnail_path", mediaType.equals("video") ? "" : url);
            store.table("media").add(Json.obj("id", row.get("id"), "content_type", file.contentType, "data", file.data));
            String filter = req.field("filter_media_types");
            return StubServer.ok(Json.obj("comments", comments(store, raceId, req.user().get("id"),
                    filter == null ? null : Arrays.asList(filter.split("\\s*,\\s*")))));
        });

        // the uploaded files themselves, for the thumbnails and videos the replies point at
        server.rawRoute("media/feed/", "application/octet-stream", name -> {
            Map<String, Object> media = store.byId("media", name.replaceFirst("\\..*", ""));
            return media == null ? null : (byte[]) media.get("data");
        });
    }

    private static Double number(String text) {
        return text == null || text.isEmpty() ? null : Double.valueOf(text);
    }

    /** The regatta's race that started last at or before the time (seconds), or null. */
    @SuppressWarnings("unchecked")
    private static Object raceAt(Map<String, Object> regatta, long time) {
        Map<String, Object> found = null;
        for (Map<String, Object> race : (List<Map<String, Object>>) regatta.getOrDefault("races", new ArrayList<>())) {
            long start = ((Number) race.getOrDefault("start_timestamp", 0)).longValue();
            if (start <= time && (found == null || start >= ((Number) found.get("start_timestamp")).longValue())) {
                found = race;
            }
        }
        return found == null ? null : found.get("id");
    }

    /** The user's comments in the race, oldest first, as gallery.Comment reads them; mediaTypes null = all. */
    private static List<Map<String, Object>> comments(Store store, Object raceId, Object userId, List<String> mediaTypes) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : store.table("comments")) {
            if (String.valueOf(c.get("race_id")).equals(String.valueOf(raceId))
                    && String.valueOf(c.get("user_id")).equals(String.valueOf(userId))
                    && (mediaTypes == null || mediaTypes.contains(String.valueOf(c.get("media_type"))))) {
                Map<String, Object> out = Json.obj("id", String.valueOf(c.get("id")), "timestamp", c.getOrDefault("timestamp", 0L),
                        "lat", c.get("lat"), "lng", c.get("lng"));
                for (String key : new String[]{"event_type", "media_type", "thumbnail_path", "media_path", "text"}) {
                    out.put(key, c.getOrDefault(key, ""));
                }
                list.add(out);
            }
        }
        list.sort((a, b) -> Long.compare(((Number) a.get("timestamp")).longValue(), ((Number) b.get("timestamp")).longValue()));
        return list;
    }
}
