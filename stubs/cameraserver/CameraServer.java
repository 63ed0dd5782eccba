/*
 * Stand-in for the camera server, the REST service and media host that the app talks to, which
 * can't be had here. This is a plain in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver
 * and Gson) that answers the calls the app's screens make, with data loaded from the seed file
 * /cameraserver/seed.json and placeholder images and a small video file from /cameraserver/media/.
 * It also serves the images of /public/ over HTTPS on 127.0.0.1:443, with the self-signed key of
 * /cameraserver/localhost.p12.
 * The video file is a few KB of bytes with an MP4 file-type header, not a playable video.
 */
package cameraserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The camera server stand-in. Start it with {@link #start(int)} at the port that the app's
 * api_base_url names, and {@link #stop()} it afterwards; {@link #reset()} puts the data back to
 * the seed.
 *
 * <p>Every call under /v2/ but login, logout and password reset needs the header
 * "Authorization: Token &lt;token&gt;" with a token that login gave (or {@link #tokenFor(String)});
 * without it the answer is 401. Lists answer {"items": [...], "count": items in this page,
 * "next": cursor or null}; the page size is the query parameter "size", default 10, and "next" is
 * the offset of the page as a string. Files under /media/ are open.
 */
public class CameraServer {

    /**
     * The collections of the data, each a JSON array of objects with an "id".
     */
    private static final String[] COLLECTIONS = {"users", "organizations", "cameras", "notifications",
            "videos", "media", "remote_nodes", "devices", "tasks", "password_resets", "logouts"};

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    /** HTTPS on 127.0.0.1:443 for the snapshot reload, which asks https://<host>/public/images/. */
    private final HttpsServer https;
    private final ExecutorService executor;
    private final String mediaUrl;

    private final Map<String, JsonArray> data = new HashMap<>();
    /** Password of each user, by user id, from the seed's "passwords". */
    private JsonObject passwords;
    /** Token -> user id; kept over reset() so a signed-in app stays signed in. */
    private final Map<String, String> tokens = new HashMap<>();
    /** How often each unfinished video has been fetched, see video(). */
    private final Map<String, Integer> videoFetches = new HashMap<>();

    /**
     * An answer other than 200 with a {"detail": ...} body.
     */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private CameraServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mediaUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/media/";
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.setExecutor(executor);
        https.createContext("/public/", exchange -> {
            try {
                media(exchange, exchange.getRequestURI().getPath().substring(1));
            } finally {
                exchange.close();
            }
        });
        reset();
    }

    /**
     * TLS with the key of /cameraserver/localhost.p12, a self-signed certificate for IP 127.0.0.1
     * (password "camera-server"), which the test and start JVMs are given as their trust store.
     */
    private static SSLContext sslContext() throws IOException {
        char[] password = "camera-server".toCharArray();
        try (InputStream in = CameraServer.class.getResourceAsStream("/cameraserver/localhost.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Can't load /cameraserver/localhost.p12", e);
        }
    }

    /**
     * Starts a server on 127.0.0.1 at the given port.
     */
    public static CameraServer start(int port) throws IOException {
        CameraServer server = new CameraServer(port);
        server.http.start();
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /**
     * Puts every collection back to the seed. Tokens already given stay valid.
     */
    public synchronized void reset() {
        String text;
        try (InputStream in = CameraServer.class.getResourceAsStream("/cameraserver/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read /cameraserver/seed.json", e);
        }
        // "{media}" in the seed stands for this server's media address.
        JsonObject seed = JsonParser.parseString(text.replace("{media}", mediaUrl)).getAsJsonObject();
        data.clear();
        for (String name : COLLECTIONS) {
            data.put(name, seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray());
        }
        passwords = seed.getAsJsonObject("passwords");
        videoFetches.clear();
    }

    /**
     * Gives a token for the user without a login call, e.g. for a test that puts it in the app's
     * preferences.
     */
    public synchronized String tokenFor(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /**
     * A copy of a collection as it is now, e.g. collection("cameras"), so a test can see that a
     * write reached the server.
     */
    public synchronized JsonArray collection(String name) {
        return data.get(name).deepCopy();
    }

    /**
     * Adds an object to a collection, e.g. more notifications than one page holds, for a test.
     */
    public synchronized void add(String name, JsonObject item) {
        data.get(name).add(item);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
                return;
            }
            int status = 200;
            JsonElement answer;
            try {
                synchronized (this) {
                    answer = route(exchange, path);
                }
            } catch (Failure f) {
                status = f.status;
                answer = detail(f.getMessage());
            } catch (IllegalArgumentException | IllegalStateException | ClassCastException
                    | com.google.gson.JsonParseException e) {
                status = 400;
                answer = detail("Malformed request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = detail("Server error: " + e);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Answers one /v2/ call; null means 204 with no body.
     */
    private JsonElement route(HttpExchange exchange, String path) throws IOException {
        if (!path.startsWith("/v2/")) {
            throw new Failure(404, "Not found.");
        }
        String method = exchange.getRequestMethod();
        // The path comes decoded, so "users/us-east-1%3A1" gives the segment "us-east-1:1".
        String[] s = path.substring("/v2/".length()).split("/");
        String route = method + " " + s[0] + (s.length > 1 ? "/" + (s.length > 2 ? "*/" + s[2] : "*") : "")
                + (s.length > 3 ? "/*" : "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        switch (route) {
            case "POST login":
                return login(body(exchange));
            case "GET logout":
                // The app sends this without the token, so every token of the caller can't be told
                // apart; a token sent along is dropped.
                tokens.remove(token(exchange));
                // Kept in "logouts" so a test can see that the call came.
                JsonObject logout = new JsonObject();
                logout.addProperty("created_at", now());
                data.get("logouts").add(logout);
                return null;
            case "POST password/*":
                if (s[1].equals("reset")) {
                    return passwordReset(body(exchange));
                }
                break;
            default:
                break;
        }

        String caller = tokens.get(token(exchange));
        if (caller == null) {
            throw new Failure(401, "Authentication credentials were not provided.");
        }

        switch (route) {
            case "GET ping":
                return pong();
            case "GET users":
                return page(users(query), query);
            case "GET users/*":
                return userOut(find("users", s[1]));
            case "POST users/*":
                return updateUser(s[1], body(exchange));
            case "GET users/*/organizations":
                return page(userOrganizations(s[1]), query);
            case "POST organizations":
                return createOrganization(caller, body(exchange));
            case "GET organizations/*":
                return organization(caller, s[1], query);
            case "GET organizations/*/cameras":
                return page(camerasOut(caller, where("cameras", "organization_id", s[1])), query);
            case "GET organizations/*/users":
                return page(organizationUsers(s[1]), query);
            case "GET organizations/*/videos":
                return page(newestFirst(where("videos", "organization_id", s[1]), "started_at"), query);
            case "POST cameras":
                return cameraOut(caller, createCamera(caller, body(exchange)));
            case "GET cameras/*":
                return cameraOut(caller, camera(s[1], query));
            case "POST cameras/*":
                return cameraOut(caller, merge(find("cameras", s[1]), body(exchange)));
            case "GET traps/*":
                return cameraOut(caller, action(find("cameras", s[1]), "traps"));
            case "GET task-state/*":
                return taskState(s[1]);
            case "GET cameras/*/media":
                return page(where("media", "camera", find("cameras", s[1]).get("id").getAsString()), query);
            case "GET cameras/*/remote-nodes":
                return page(where("remote_nodes", "camera_id", find("cameras", s[1]).get("id").getAsString()), query);
            case "POST cameras/*/remote-nodes/*":
                return merge(remoteNode(s[1], s[3]), body(exchange));
            case "GET notifications":
                return page(newestFirst(where("notifications", "user_id", caller), "created_at"), query);
            case "DELETE notifications/*":
                data.get("notifications").remove(find("notifications", s[1]));
                return status("deleted", "Notification " + s[1] + " deleted.");
            case "GET videos/*":
                return video(s[1]);
            case "POST tokens":
                return submitDevice(caller, body(exchange));
            case "DELETE tokens":
                return removeDevice(caller, query);
            default:
                throw new Failure(404, "Not found.");
        }
    }

    // ---- sign in ----

    /**
     * {"username": email, "password": ...} -> {"token", "user": {"id": bare number}}; the app puts
     * "us-east-1:" in front of the id itself. A wrong email or password answers 400.
     */
    private JsonElement login(JsonObject body) {
        String email = string(body, "username");
        String password = string(body, "password");
        for (JsonObject user : all("users")) {
            String id = user.get("id").getAsString();
            if (email != null && email.equalsIgnoreCase(string(user, "email"))
                    && passwords.has(id) && passwords.get(id).getAsString().equals(password)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("token", tokenFor(id));
                JsonObject u = new JsonObject();
                u.addProperty("id", id.substring(id.indexOf(':') + 1));
                u.addProperty("email", string(user, "email"));
                answer.add("user", u);
                return answer;
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add("Unable to log in with provided credentials.");
        answer.add("non_field_errors", errors);
        throw new Failure(400, gson.toJson(answer));
    }

    /**
     * {"email": ...} -> 200 {"detail": ...}; the request is kept in "password_resets". As a real
     * server would, it doesn't tell whether the email belongs to a user.
     */
    private JsonElement passwordReset(JsonObject body) {
        String email = string(body, "email");
        if (email == null || email.trim().isEmpty()) {
            throw new Failure(400, "The email field is required.");
        }
        JsonObject request = new JsonObject();
        request.addProperty("email", email.trim());
        request.addProperty("created_at", now());
        data.get("password_resets").add(request);
        return detail("Password reset e-mail has been sent.");
    }

    // ---- users ----

    private List<JsonObject> users(Map<String, String> query) {
        String search = query.get("query");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : all("users")) {
            String text = (string(user, "first_name") + " " + string(user, "last_name") + " "
                    + string(user, "email")).toLowerCase();
            if (search == null || text.contains(search.trim().toLowerCase())) {
                found.add(userOut(user));
            }
        }
        return found;
    }

    /**
     * Merges the posted fields into the user; "id" and the per-organization "role" are not
     * stored.
     */
    private JsonElement updateUser(String id, JsonObject body) {
        body.remove("role");
        JsonObject user = find("users", id);
        merge(user, body);
        user.addProperty("updated_at", now());
        return userOut(user);
    }

    private JsonObject userOut(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("role");
        return copy;
    }

    // ---- organizations ----

    private List<JsonObject> userOrganizations(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject org : all("organizations")) {
            if (member(org, "members", userId) != null) {
                found.add(org);
            }
        }
        return found;
    }

    /**
     * The members as users, each with its "role" in this organization.
     */
    private List<JsonObject> organizationUsers(String orgId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : find("organizations", orgId).getAsJsonArray("members")) {
            JsonObject user = find("users", m.getAsJsonObject().get("id").getAsString()).deepCopy();
            user.add("role", m.getAsJsonObject().get("role"));
            found.add(user);
        }
        return found;
    }

    /**
     * The caller becomes the owner and only member of the new organization.
     */
    private JsonElement createOrganization(String caller, JsonObject body) {
        JsonObject org = new JsonObject();
        org.addProperty("id", newId("organizations"));
        org.add("camera_ids", new JsonArray());
        org.add("members", new JsonArray());
        org.add("requested", new JsonArray());
        org.add("invited", new JsonArray());
        org.getAsJsonArray("members").add(member(caller, "owner"));
        org.addProperty("owner_id", caller);
        org.addProperty("created_at", now());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive() && (e.getKey().equals("name") || e.getKey().equals("description"))) {
                org.add(e.getKey(), e.getValue());
            }
        }
        data.get("organizations").add(org);
        return counted(org);
    }

    /**
     * GET organizations/{id} and its actions: invite=1&amp;userId= puts the user in "invited" and
     * sends that user an "invite" notification; accept=1 moves the caller from "invited" to
     * "members"; cancel=1&amp;userId= takes the user out of "invited" and "requested" (a denied
     * request); cancel=1 alone takes the caller out of the organization (leave).
     */
    private JsonElement organization(String caller, String id, Map<String, String> query) {
        JsonObject org = find("organizations", id);
        String userId = query.get("userId");
        if (query.containsKey("invite")) {
            JsonObject invitee = find("users", userId);
            if (member(org, "members", userId) == null && member(org, "invited", userId) == null) {
                org.getAsJsonArray("invited").add(member(userId, "member"));
                JsonObject inviter = find("users", caller);
                JsonObject note = new JsonObject();
                note.addProperty("id", newId("notifications"));
                note.addProperty("type", "invite");
                note.addProperty("user_id", invitee.get("id").getAsString());
                note.addProperty("organization_id", id);
                note.addProperty("description", string(inviter, "first_name") + " " + string(inviter, "last_name")
                        + " invited you to join " + string(org, "name"));
                note.addProperty("asset_path", "");
                note.addProperty("created_at", now());
                note.addProperty("updated_at", now());
                data.get("notifications").add(note);
            }
        } else if (query.containsKey("accept")) {
            JsonObject invite = member(org, "invited", caller);
            if (invite != null) {
                org.getAsJsonArray("invited").remove(invite);
                org.getAsJsonArray("members").add(invite);
            }
        } else if (query.containsKey("cancel")) {
            if (userId != null) {
                org.getAsJsonArray("invited").remove(member(org, "invited", userId));
                org.getAsJsonArray("requested").remove(member(org, "requested", userId));
            } else {
                org.getAsJsonArray("members").remove(member(org, "members", caller));
                org.getAsJsonArray("invited").remove(member(org, "invited", caller));
            }
        }
        org.addProperty("updated_at", now());
        return counted(org);
    }

    /**
     * Brings number_of_cameras and number_of_members up to date.
     */
    private JsonObject counted(JsonObject org) {
        org.addProperty("number_of_cameras", where("cameras", "organization_id", org.get("id").getAsString()).size());
        org.addProperty("number_of_members", org.getAsJsonArray("members").size());
        return org;
    }

    private static JsonObject member(String userId, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("id", userId);
        m.addProperty("role", role);
        return m;
    }

    private static JsonObject member(JsonObject org, String list, String userId) {
        for (JsonElement m : org.getAsJsonArray(list)) {
            if (m.getAsJsonObject().get("id").getAsString().equals(userId)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- cameras ----

    /**
     * GET cameras/{id}; fetch=1 starts a snapshot task whose id comes back in "task_id", and
     * push_focus=1, push_config=1 and push_test=1 are counted in the camera's "actions".
     */
    private JsonObject camera(String id, Map<String, String> query) {
        JsonObject camera = find("cameras", id);
        if (query.containsKey("fetch")) {
            JsonObject task = new JsonObject();
            task.addProperty("id", UUID.randomUUID().toString());
            task.addProperty("camera_id", camera.get("id").getAsString());
            task.addProperty("state", "PENDING");
            task.addProperty("polls", 0);
            data.get("tasks").add(task);
            camera.addProperty("task_id", task.get("id").getAsString());
            return action(camera, "fetch");
        }
        for (String name : new String[]{"push_focus", "push_config", "push_test"}) {
            if (query.containsKey(name)) {
                return action(camera, name);
            }
        }
        return camera;
    }

    /**
     * A copy of the camera as the caller gets it: "notificationsActive" is false when the camera
     * is in the caller's "mute_notifications", true otherwise.
     */
    private JsonObject cameraOut(String caller, JsonObject camera) {
        JsonObject copy = camera.deepCopy();
        JsonElement muted = find("users", caller).get("mute_notifications");
        copy.addProperty("notificationsActive", muted == null || !muted.isJsonArray()
                || !muted.getAsJsonArray().contains(camera.get("id")));
        return copy;
    }

    private List<JsonObject> camerasOut(String caller, List<JsonObject> cameras) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject camera : cameras) {
            out.add(cameraOut(caller, camera));
        }
        return out;
    }

    private static JsonObject action(JsonObject camera, String name) {
        if (!camera.has("actions")) {
            camera.add("actions", new JsonObject());
        }
        JsonObject actions = camera.getAsJsonObject("actions");
        actions.addProperty(name, actions.has(name) ? actions.get(name).getAsInt() + 1 : 1);
        return camera;
    }

    /**
     * A snapshot task is PENDING at its first poll and SUCCESS from the second on; at SUCCESS the
     * camera's snapshot address changes (a new query string on the same image).
     */
    private JsonElement taskState(String taskId) {
        JsonObject task = find("tasks", taskId);
        int polls = task.get("polls").getAsInt() + 1;
        task.addProperty("polls", polls);
        if (polls >= 2 && task.get("state").getAsString().equals("PENDING")) {
            task.addProperty("state", "SUCCESS");
            JsonObject camera = find("cameras", task.get("camera_id").getAsString());
            String image = "public/images/" + camera.get("id").getAsString() + ".jpg?v=" + System.currentTimeMillis();
            camera.addProperty("snapshot", image);
            camera.addProperty("snapshot_url", mediaUrl + image);
        }
        JsonObject state = new JsonObject();
        state.addProperty("task_id", taskId);
        state.add("state", task.get("state"));
        return state;
    }

    /**
     * Stores the posted camera under a new id in its organization_id (the caller's current
     * organization when it has none).
     */
    private JsonObject createCamera(String caller, JsonObject body) {
        JsonObject camera = new JsonObject();
        camera.addProperty("active", false);
        camera.addProperty("snapshot", "");
        merge(camera, body);
        String id = newId("cameras");
        camera.addProperty("id", id);
        camera.addProperty("snapshot_url", mediaUrl + "public/images/" + id + ".jpg");
        if (string(camera, "organization_id") == null) {
            camera.addProperty("organization_id", string(find("users", caller), "current_organization_id"));
        }
        data.get("cameras").add(camera);
        JsonObject org = find("organizations", camera.get("organization_id").getAsString());
        org.getAsJsonArray("camera_ids").add(id);
        counted(org);
        return camera;
    }

    private JsonObject remoteNode(String cameraId, String nodeId) {
        for (JsonObject node : where("remote_nodes", "camera_id", find("cameras", cameraId).get("id").getAsString())) {
            if (nodeId.equals(string(node, "id")) || nodeId.equals(string(node, "node_id"))) {
                return node;
            }
        }
        throw new Failure(404, "Not found.");
    }

    // ---- videos ----

    /**
     * A video that isn't COMPLETED yet becomes COMPLETED at its second fetch here (the app
     * fetches it again when such a row is tapped), with stopped_at and video_url set if it had
     * none.
     */
    private JsonElement video(String id) {
        JsonObject video = find("videos", id);
        if (!"COMPLETED".equals(string(video, "status"))) {
            int fetches = videoFetches.getOrDefault(id, 0) + 1;
            videoFetches.put(id, fetches);
            if (fetches >= 2) {
                video.addProperty("status", "COMPLETED");
                if (string(video, "stopped_at") == null) {
                    video.addProperty("stopped_at", now());
                }
                if (string(video, "video_url") == null) {
                    video.addProperty("video_url", mediaUrl + "videos/" + id + ".mp4");
                }
                video.addProperty("updated_at", now());
            }
        }
        return video;
    }

    // ---- devices ----

    /**
     * Stores the device for the caller, replacing one with the same token.
     */
    private JsonElement submitDevice(String caller, JsonObject body) {
        JsonArray devices = data.get("devices");
        String token = string(body, "token");
        for (JsonObject d : all("devices")) {
            if (token != null && token.equals(string(d, "token"))) {
                devices.remove(d);
            }
        }
        JsonObject device = body.deepCopy();
        device.addProperty("id", newId("devices"));
        device.addProperty("user_id", caller);
        device.addProperty("created_at", now());
        devices.add(device);
        return device;
    }

    /**
     * Removes the device with that token (and type, when given). Answers 200 even when there was
     * none, so logout goes on.
     */
    private JsonElement removeDevice(String caller, Map<String, String> query) {
        int removed = 0;
        for (JsonObject d : all("devices")) {
            if (query.getOrDefault("token", "").equals(string(d, "token"))
                    && (!query.containsKey("type") || query.get("type").equals(string(d, "device_type")))) {
                data.get("devices").remove(d);
                removed++;
            }
        }
        return status(removed > 0 ? "deleted" : "not found", removed + " device(s) removed.");
    }

    // ---- small answers ----

    private JsonElement pong() {
        JsonObject pong = new JsonObject();
        pong.addProperty("message", "pong");
        pong.addProperty("time", now());
        return pong;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private JsonElement detail(String text) {
        if (text != null && text.startsWith("{")) {
            return JsonParser.parseString(text);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", text);
        return answer;
    }

    // ---- data helpers ----

    private List<JsonObject> all(String collection) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.get(collection)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String collection, String id) {
        for (JsonObject o : all(collection)) {
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        throw new Failure(404, "Not found.");
    }

    private List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(collection)) {
            if (value.equals(string(o, field))) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * Sorts by a date field, newest first; the dates are "yyyy-MM-dd'T'HH:mm:ss" strings, which
     * sort as text.
     */
    private static List<JsonObject> newestFirst(List<JsonObject> list, String field) {
        list.sort((a, b) -> String.valueOf(string(b, field)).compareTo(String.valueOf(string(a, field))));
        return list;
    }

    /**
     * One page of the list: "size" items from the offset in "next".
     */
    private static JsonObject page(List<JsonObject> list, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("size", "10"));
        int offset = query.containsKey("next") ? Integer.parseInt(query.get("next")) : 0;
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            items.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", items.size());
        answer.addProperty("next", offset + limit < list.size() ? String.valueOf(offset + limit) : null);
        return answer;
    }

    /**
     * Copies the posted fields, but not "id", into the object.
     */
    private static JsonObject merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("id")) {
                target.add(e.getKey(), e.getValue());
            }
        }
        return target;
    }

    /**
     * One more than the largest number ending an id of the collection, with the same prefix (user
     * ids are "us-east-1:&lt;n&gt;", the others plain numbers).
     */
    private String newId(String collection) {
        long max = 0;
        String prefix = "";
        for (JsonObject o : all(collection)) {
            String id = string(o, "id");
            if (id == null) {
                continue;
            }
            int at = id.length();
            while (at > 0 && Character.isDigit(id.charAt(at - 1))) {
                at--;
            }
            if (at < id.length() && Long.parseLong(id.substring(at)) >= max) {
                max = Long.parseLong(id.substring(at));
                prefix = id.substring(0, at);
            }
        }
        return prefix + (max + 1);
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    // ---- HTTP helpers ----

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Token ") ? header.substring("Token ".length()).trim() : "";
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        if (!json.isJsonObject()) {
            throw new Failure(400, "A JSON object was expected.");
        }
        return json.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    /**
     * Serves a file of /cameraserver/media/; the query string is ignored. Paths with no file of
     * their own get a placeholder: any camera's snapshot (public/images/...) is snapshot.png, any
     * videos/*.mp4 is videos/video-1.mp4 and any videos/*.png is videos/video-1.png.
     */
    private void media(HttpExchange exchange, String path) throws IOException {
        String resource = "/cameraserver/media/" + path;
        if (path.contains("..") || !path.substring(path.lastIndexOf('/') + 1).contains(".")
                || CameraServer.class.getResource(resource) == null) {
            resource = path.startsWith("public/images/") ? "/cameraserver/media/snapshot.png"
                    : path.startsWith("videos/") && path.endsWith(".mp4") ? "/cameraserver/media/videos/video-1.mp4"
                    : path.startsWith("videos/") && path.endsWith(".png") ? "/cameraserver/media/videos/video-1.png"
                    : null;
        }
        if (resource == null || !(exchange.getRequestMethod().equals("GET") || exchange.getRequestMethod().equals("HEAD"))) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes;
        try (InputStream in = CameraServer.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            bytes = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", resource.endsWith(".png") ? "image/png"
                : resource.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
