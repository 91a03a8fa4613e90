package server;

import java.util.Map;

/**
 * Stand-in for the account part of the app's REST API (StubServer): login, register, Facebook
 * login, token refresh, password reset and logout, with the fields LoginTask, RegisterTask,
 * FacebookLoginTask, RefreshTokenTask, ResetPasswordTask and LogoutTask send and read.
 */
public final class AccountApi {

    private AccountApi() {
    }

    public static void register(StubServer server) {
        Store store = server.store();

        // LoginTask: email, password -> user (User(json, true)), token.
        server.publicRoute("api/account/login", req -> {
            Map<String, Object> user = store.userByEmail(req.field("email"));
            String password = req.field("password", "");
            if (user == null || password.isEmpty() || !password.equals(user.get("password"))) {
                return StubServer.error("Wrong e-mail address or password.");
            }
            return loggedIn(server, user);
        });

        // RegisterTask: email, password, first_name, last_name, device_type; reads nothing back.
        server.publicRoute("api/account/register", req -> {
            String email = req.field("email", "").trim();
            String password = req.field("password", "");
            if (!email.contains("@") || password.isEmpty()) {
                return StubServer.error("Please give an e-mail address and a password.");
            }
            if (store.userByEmail(email) != null) {
                return StubServer.error("This e-mail address is already registered.");
            }
            store.insert("users", Json.obj("email", email, "password", password,
                    "first_name", req.field("first_name", ""), "last_name", req.field("last_name", ""),
                    "profile_image_path", "", "private_profile", 0, "helmsman", ""));
            return StubServer.ok();
        });

        // FacebookLoginTask: access_token -> user, token. Stand-in for Facebook: the access token
        // itself is taken as the Facebook user id; an unknown id gets a new account.
        server.publicRoute("api/account/login/facebook", req -> {
            String facebookId = req.field("access_token", "").trim();
            if (facebookId.isEmpty()) {
                return StubServer.error("Facebook sign-in failed.");
            }
            Map<String, Object> user = store.find("users", "facebook_user_id", facebookId);
            if (user == null) {
                user = store.insert("users", Json.obj("email", "fb" + facebookId + "@facebook.example",
                        "password", "", "first_name", "Facebook", "last_name", "Sailor",
                        "profile_image_path", "", "private_profile", 0, "helmsman", "",
                        "facebook_user_id", facebookId));
            }
            return loggedIn(server, user);
        });

        // RefreshTokenTask: the old (maybe expired) token in the Bearer header -> token.
        server.publicRoute("api/account/refresh", req -> {
            String userId = server.tokenUserId(req.token());
            if (userId == null || store.byId("users", userId) == null) {
                return StubServer.error("Your session has ended. Please log in again.");
            }
            server.revokeToken(req.token());
            return StubServer.ok(Json.obj("token", server.issueToken(userId)));
        });

        // ResetPasswordTask: user_email; reads nothing back.
        server.publicRoute("api/account/password-reset", req -> {
            if (store.userByEmail(req.field("user_email")) == null) {
                return StubServer.error("There is no account with this e-mail address.");
            }
            return StubServer.ok();
        });

        // LogoutTask: no fields; the Bearer token stops working.
        server.route("api/account/logout", req -> {
            server.revokeToken(req.token());
            return StubServer.ok();
        });
    }

    private static Map<String, Object> loggedIn(StubServer server, Map<String, Object> user) {
        return StubServer.ok(Json.obj("user", Store.userJson(user), "token", server.issueToken(user.get("id"))));
    }
}
