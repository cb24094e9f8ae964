/*
 * Stand-in for the studiokit account server and for Google's sign-in pages, which can't be had
 * here. The studiokit calls (/studiokit/<method>, parameters in the query, answers JSON with an
 * "error" on failure) sign in, register and look up the users of data.json; Google's pages
 * (/google/...) sign in the first profile of data.json's GoogleProfiles, or the one that
 * login_hint names, and answer its user info for the access token they issued.
 */
package edu.gallavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class StudioKitStandIn {

    private final Map<String, JsonObject> mGoogleTokens = new HashMap<>();

    /** Answers a studiokit call on the server's data. */
    JsonObject studioKit(String method, Map<String, String> query, JsonObject data) {
        JsonArray users = data.getAsJsonArray("Users");
        String salt = data.getAsJsonObject("StudioKit").get("Salt").getAsString();
        switch (method) {
            case "Login":
                JsonObject named = userNamed(users, query.get("username"));
                if (named != null && named.get("Password").getAsString().equals(query.get("password"))) {
                    return person(named);
                }
                return error("The user name or password is incorrect.");
            case "Register":
                JsonObject result = new JsonObject();
                if (userNamed(users, query.get("username")) != null) {
                    result.addProperty("error", "The user name is taken.");
                    result.addProperty("message", "The user name is taken.");
                    result.addProperty("result", false);
                    return result;
                }
                JsonObject user = newUser(users, query.get("firstname"), query.get("lastname"), query.get("email"));
                user.addProperty("Username", query.get("username"));
                user.addProperty("Password", query.get("password"));
                result.addProperty("message", "Welcome, " + user.get("FullNameDisplay").getAsString() + ". Your account is ready.");
                result.addProperty("result", true);
                return result;
            case "GetUserByID":
                String id = String.valueOf(query.get("id"));
                if (!key(id, salt).equals(query.get("key"))) {
                    return error("The key does not match.");
                }
                for (JsonElement e : users) {
                    if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                        return person(e.getAsJsonObject());
                    }
                }
                return error("No such person.");
            case "GetOpenPerson":
                // The identifier is the salted key of the outside account: the same account finds
                // the same person, a new one gets a new person.
                for (JsonElement e : users) {
                    JsonObject known = e.getAsJsonObject();
                    if (known.has("OpenIdentifier") && known.get("OpenIdentifier").getAsString().equals(query.get("identifier"))) {
                        return person(known);
                    }
                }
                JsonObject open = newUser(users, query.get("firstname"), query.get("lastname"), query.get("email"));
                open.addProperty("Username", String.valueOf(query.get("email")));
                open.addProperty("Password", UUID.randomUUID().toString());
                open.addProperty("OpenIdentifier", String.valueOf(query.get("identifier")));
                return person(open);
            default:
                return error("Unknown method " + method);
        }
    }

    /** Google's pages: the sign-in page and the user info. */
    void google(HttpExchange exchange, String path, Map<String, String> query, JsonObject data) throws IOException {
        // This stub signs in at once and redirects with a token, ignoring client_id, scope and
        // response_type; Google's page instead shows sign-in and consent screens and rejects a
        // redirect_uri not registered for the client.
        if (path.equals("/google/o/oauth2/auth")) {
            JsonObject profile = null;
            // The first profile is picked, or the last one whose email equals login_hint; Google
            // instead lets the user choose or enter an account.
            for (JsonElement e : data.getAsJsonArray("GoogleProfiles")) {
                if (profile == null || e.getAsJsonObject().get("email").getAsString().equals(query.get("login_hint"))) {
                    profile = e.getAsJsonObject();
                }
            }
            String token = UUID.randomUUID().toString();
            mGoogleTokens.put(token, profile);
            // The implicit flow: the token comes back in the redirect's fragment.
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "#access_token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&token_type=Bearer&expires_in=3600");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        // A token issued here never lapses, although the redirect says expires_in=3600; Google's
        // access tokens stop working once they expire. Only the access_token query parameter is
        // read, while Google's user info also accepts the token as a Bearer Authorization header.
        JsonObject profile = mGoogleTokens.get(query.get("access_token"));
        StandInServer.send(exchange, profile == null ? 401 : 200, profile == null ? error("invalid_token") : profile);
    }

    private static JsonObject userNamed(JsonArray users, String username) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("Username").getAsString().equalsIgnoreCase(String.valueOf(username))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject newUser(JsonArray users, String firstName, String lastName, String email) {
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("Id", id + 1);
        user.addProperty("Account", "Other");
        user.addProperty("FirstName", firstName);
        user.addProperty("LastName", lastName);
        user.addProperty("FullNameDisplay", firstName + " " + lastName);
        JsonObject address = new JsonObject();
        address.addProperty("Id", id + 1);
        address.addProperty("Address", email);
        address.addProperty("IsDefault", true);
        JsonArray values = new JsonArray();
        values.add(address);
        JsonObject addresses = new JsonObject();
        addresses.add("$values", values);
        user.add("EmailAddresses", addresses);
        users.add(user);
        return user;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        for (String field : new String[] {"Id", "FirstName", "LastName", "FullNameDisplay", "EmailAddresses"}) {
            person.add(field, user.get(field));
        }
        return person;
    }

    /** The hex SHA-256 digest of the salt followed by the identifier, as the app computes it. */
    private static String key(String identifier, String salt) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + identifier).getBytes(StandardCharsets.UTF_8))) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }
}
