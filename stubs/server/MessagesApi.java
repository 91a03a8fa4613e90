package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the organiser messages and the device token part of the app's REST API (StubServer):
 * the message list GetMainMessagesTrask reads, SetMessageToSeenTask2 and UpdateGCMTokenTask.
 * Messages rows: {id, regatta_id, content, sent_at, seen_by [user ids]}; device tokens are kept
 * in "device_tokens" {user_id, device_token, device_type}, one row per user.
 */
public final class MessagesApi {

    private MessagesApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // GetMainMessagesTrask: optional regatta_id -> messages [{id, content, sent_at, seen,
        // regatta}], newest first and grouped by regatta (the app puts a header where the regatta
        // changes), seen being 1 once this user marked the message seen.
        server.route("api/messages", req -> {
            String regattaId = req.field("regatta_id");
            List<Map<String, Object>> rows = new ArrayList<>(store.table("messages"));
            rows.sort((a, b) -> Long.compare(((Number) b.get("sent_at")).longValue(), ((Number) a.get("sent_at")).longValue()));
            Map<String, List<Object>> byRegatta = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                Map<String, Object> regatta = store.byId("regattas", row.get("regatta_id"));
                if (regatta == null || (regattaId != null && !regattaId.equals(String.valueOf(row.get("regatta_id"))))) {
                    continue;
                }
                byRegatta.computeIfAbsent(String.valueOf(row.get("regatta_id")), k -> new ArrayList<>()).add(Json.obj(
                        "id", row.get("id"),
                        "content", row.get("content"),
                        "sent_at", row.get("sent_at"),
                        "seen", seenBy(row).contains(req.user().get("id")) ? 1 : 0,
                        "regatta", Regattas.json(store, regatta)));
            }
            List<Object> messages = new ArrayList<>();
            byRegatta.values().forEach(messages::addAll);
            return StubServer.ok(Json.obj("messages", messages));
        });

        // SetMessageToSeenTask2: id; reads nothing back.
        server.route("api/messages/set-to-seen", req -> {
            Map<String, Object> message = store.byId("messages", req.field("id"));
            if (message == null) {
                return StubServer.error("This message does not exist.");
            }
            if (!seenBy(message).contains(req.user().get("id"))) {
                seenBy(message).add(req.user().get("id"));
            }
            return StubServer.ok();
        });

        // UpdateGCMTokenTask: device_token, device_type; reads nothing back.
        server.route("api/account/update-device-token", req -> {
            String token = req.field("device_token", "");
            if (token.isEmpty()) {
                return StubServer.error("The device token is missing.");
            }
            Map<String, Object> row = store.find("device_tokens", "user_id", req.user().get("id"));
            if (row == null) {
                row = store.insert("device_tokens", Json.obj("user_id", req.user().get("id")));
            }
            row.put("device_token", token);
            row.put("device_type", req.field("device_type", ""));
            return StubServer.ok();
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Object> seenBy(Map<String, Object> message) {
        return (List<Object>) message.computeIfAbsent("seen_by", k -> new ArrayList<>());
    }
}
