/*
 * Stand-in for the TextBuster backend, which can't be had: a small working server on 127.0.0.1 for
 * every endpoint the app calls, keeping accounts, tokens, device MACs and uploaded locations in
 * memory. The accounts it starts with come from stubs/backend/accounts.json; sign-up adds more.
 * Trips are built from the uploaded locations, one per trip uuid, oldest first.
 */
package com.dorlerex.textbuster.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static boolean sStarted;

    private final Map<String, JSONObject> mAccounts = new HashMap<>();
    private final Map<String, String> mEmailsByToken = new HashMap<>();
    private final Map<String, Set<String>> mMacsByDevice = new HashMap<>();
    /** Trips by account email, each trip by its uuid, in upload order. */
    private final Map<String, Map<String, JSONObject>> mTrips = new HashMap<>();
    private int mLastTripId;

    /**
     * Starts the server on the port, once.
     */
    public static synchronized void start(int port) throws Exception {
        if (!sStarted) {
            BackendServer backend = new BackendServer();
            JSONArray accounts = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/backend/accounts.json")),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                backend.mAccounts.put(account.getString("email"), account);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api/", backend::handle);
            server.start();
            sStarted = true;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String token = queryToken(exchange.getRequestURI().getRawQuery());
        int status = 200;
        Object reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            switch (path[0]) {
                case "sign_up":
                    reply = signUp(body);
                    break;
                case "login":
                    reply = login(body);
                    break;
                case "change_password":
                    reply = changePassword(body);
                    break;
                case "textbusters":
                    // textbusters/create/{imei}/{mac}/{token}
                    authorized(path[4]);
                    macs(path[2]).add(path[3]);
                    reply = new JSONObject();
                    break;
                case "get_textbusters":
                    reply = new JSONObject().put("textbusters", new JSONArray(macs(path[1])));
                    break;
                case "locations":
                    storeLocations(authorized(body.optString("token")), body.getJSONArray("locations"));
                    reply = new JSONObject();
                    break;
                case "trips":
                    reply = path.length == 1 ? trips(authorized(token)) : trip(authorized(token), Integer.parseInt(path[1]));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown endpoint: " + exchange.getRequestURI().getPath());
            }
        } catch (SecurityException e) {
            status = 401;
            reply = "{\"message\": " + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"message\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject signUp(JSONObject body) throws JSONException {
        String email = body.optString("email");
        String password = body.optString("password");
        if (email.isEmpty() || password.isEmpty() || body.optString("password_confirmation").isEmpty()) {
            return message("All fields are required.");
        }
        if (mAccounts.containsKey(email)) {
            return message("The email has already been taken.");
        }
        if (!password.equals(body.optString("password_confirmation"))) {
            return message("The password confirmation does not match.");
        }
        mAccounts.put(email, new JSONObject().put("email", email).put("password", password)
                .put("device", body.optString("device")).put("parents", new JSONArray()));
        return new JSONObject().put("token", newToken(email));
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject account = mAccounts.get(body.optString("email"));
        if (account == null || !account.getString("password").equals(body.optString("password"))) {
            return message("Invalid email or password.");
        }
        return new JSONObject().put("token", newToken(account.getString("email")))
                .put("parents", account.getJSONArray("parents"));
    }

    private JSONObject changePassword(JSONObject body) throws JSONException {
        String token = body.optString("token");
        JSONObject account = mAccounts.get(mEmailsByToken.get(token));
        String newPassword = body.optString("new_password");
        if (account == null) {
            return message("Please log in again.");
        }
        if (!account.getString("password").equals(body.optString("current_password"))) {
            return message("The current password is incorrect.");
        }
        if (newPassword.isEmpty() || !newPassword.equals(body.optString("confirm_new_password"))) {
            return message("The new passwords do not match.");
        }
        account.put("password", newPassword);
        return new JSONObject().put("token", token);
    }

    private void storeLocations(String email, JSONArray locations) throws JSONException {
        Map<String, JSONObject> trips = mTrips.computeIfAbsent(email, key -> new LinkedHashMap<>());
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            JSONObject trip = trips.get(location.getString("trip_uuid"));
            if (trip == null) {
                trip = new JSONObject().put("trip_id", ++mLastTripId).put("points", new JSONArray());
                trips.put(location.getString("trip_uuid"), trip);
            }
            trip.getJSONArray("points").put(location);
        }
    }

    private JSONArray trips(String email) throws JSONException {
        JSONArray trips = new JSONArray();
        for (JSONObject trip : mTrips.getOrDefault(email, new HashMap<>()).values()) {
            trips.put(summary(trip));
        }
        return trips;
    }

    private JSONObject trip(String email, int tripId) throws JSONException {
        for (JSONObject trip : mTrips.getOrDefault(email, new HashMap<>()).values()) {
            if (trip.getInt("trip_id") == tripId) {
                return summary(trip).put("points", trip.getJSONArray("points"));
            }
        }
        return message("No such trip.");
    }

    /** trip_id, start_time (the first fix's time) and the first and last fix as "lat, lon". */
    private static JSONObject summary(JSONObject trip) throws JSONException {
        JSONArray points = trip.getJSONArray("points");
        JSONObject first = points.getJSONObject(0);
        JSONObject last = points.getJSONObject(points.length() - 1);
        return new JSONObject().put("trip_id", trip.getInt("trip_id")).put("start_time", first.getString("time"))
                .put("start", first.getString("latitude") + ", " + first.getString("longitude"))
                .put("end", last.getString("latitude") + ", " + last.getString("longitude"));
    }

    private String newToken(String email) {
        String token = UUID.randomUUID().toString();
        mEmailsByToken.put(token, email);
        return token;
    }

    /** The email of the token's account; a SecurityException, answered with 401, for an unknown token. */
    private String authorized(String token) {
        String email = mEmailsByToken.get(token);
        if (email == null) {
            throw new SecurityException("Invalid token.");
        }
        return email;
    }

    private Set<String> macs(String device) {
        return mMacsByDevice.computeIfAbsent(device, key -> new LinkedHashSet<>());
    }

    private static String queryToken(String query) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) {
                    return URLDecoder.decode(pair.substring("token=".length()), "UTF-8");
                }
            }
        }
        return null;
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }
}
