// Stand-in for the app's backend (the server list API and its banner host), which can't be had
// here. A small HTTP server on the JDK's own com.sun.net.httpserver that keeps its state in memory,
// seeded at start from seed.json and banners/ beside this file; every reply is computed from that
// state and the request. Replies are one line of JSON, an array; an error is a non-200 status with
// [{"Endpoint Error": <int>, "Description": "<text>"}].
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BackendServer {

    public static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final List<JSONObject> servers = new ArrayList<>();
    private final Map<Integer, JSONArray> comments = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> banners = new HashMap<>();
    private final Set<String> votes = new HashSet<>();
    private final List<String> devices = new ArrayList<>();
    private final JSONArray faqs;
    private final JSONArray notifications;
    private final String message;
    private int uploads = 0;

    private static final class ApiError extends Exception {
        final int status, code;

        ApiError(int status, int code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    /** Starts on host:port (0 picks a free port), seeded from the folder of seed.json and banners/. */
    public BackendServer(String host, int port, File dataDir) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
        JSONArray seeded = seed.getJSONArray("servers");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject server = seeded.getJSONObject(i);
            server.put("commentCount", 0).put("api_key", UUID.randomUUID().toString());
            servers.add(server);
        }
        JSONArray seededComments = seed.getJSONArray("comments");
        for (int i = 0; i < seededComments.length(); i++) {
            JSONObject comment = seededComments.getJSONObject(i);
            addComment(comment.getInt("server"), comment);
        }
        JSONArray seededUsers = seed.getJSONArray("users");
        for (int i = 0; i < seededUsers.length(); i++) {
            users.put(seededUsers.getJSONObject(i).getString("username"), seededUsers.getJSONObject(i));
        }
        File[] files = new File(dataDir, "banners").listFiles();
        for (File file : files == null ? new File[0] : files) {
            banners.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        faqs = seed.getJSONArray("faqs");
        notifications = seed.getJSONArray("notifications");
        message = seed.optString("message", "All good");

        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The device registrations received, in order. */
    public synchronized List<String> registeredDevices() {
        return new ArrayList<>(devices);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/banners/")) {
                    body = banners.get(path.substring("/banners/".length()));
                    if (body == null) {
                        throw new ApiError(404, 7, "There is no such banner.");
                    }
                } else {
                    body = route(exchange, path.split("/")).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = error(1, "Bad request: " + e.getMessage());
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] error(int code, String description) {
        try {
            return new JSONArray().put(new JSONObject().put("Endpoint Error", code).put("Description", description))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray route(HttpExchange exchange, String[] path) throws IOException, JSONException, ApiError {
        Map<String, String> form = readForm(exchange);
        String route = path.length > 2 ? path[1] + "/" + path[2] : "";
        switch (route) {
            case "servers/list":
                return list(Integer.parseInt(path[3]), path[4], pairs(exchange.getRequestURI().getRawQuery()).getOrDefault("thename", ""));
            case "servers/server":
                return new JSONArray().put(publicView(server(Integer.parseInt(path[3]))));
            case "servers/comments":
                if (path[3].equals("add")) {
                    JSONObject server = server(Integer.parseInt(form.get("id")));
                    addComment(server.getInt("id"), new JSONObject()
                            .put("poster", form.getOrDefault("poster", "")).put("title", form.getOrDefault("title", ""))
                            .put("comment", form.getOrDefault("comment", ""))
                            .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
                    return success();
                }
                JSONArray list = comments.get(server(Integer.parseInt(path[3])).getInt("id"));
                return list == null ? new JSONArray() : list;
            case "servers/vote":
                return vote(form);
            case "servers/myservers":
            case "servers/add":
            case "servers/edit":
            case "servers/remove":
                return owned(path[2], user(exchange), form);
            case "user/create":
                return createUser(form);
            case "session/start": {
                JSONObject user = users.get(form.get("username"));
                if (user == null || !user.getString("password").equals(form.get("password"))) {
                    throw new ApiError(401, 2, "Wrong username or password.");
                }
                String key = UUID.randomUUID().toString();
                sessions.put(key, user.getString("username"));
                return new JSONArray().put(new JSONObject().put("session_key", key));
            }
            case "user/forgotten":
                for (JSONObject user : users.values()) {
                    if (user.getString("username").equals(form.get("input")) || user.getString("email").equals(form.get("input"))) {
                        return success();
                    }
                }
                throw new ApiError(404, 4, "We couldn't find an account with that username or email.");
            case "user/modify": {
                JSONObject user = users.get(user(exchange));
                if (!user.getString("password").equals(form.get("oldpassword"))) {
                    throw new ApiError(403, 5, "Your current password is wrong.");
                }
                user.put("password", required(form, "password"));
                return success();
            }
            case "user/faq":
                return faqs;
            case "user/device":
                devices.add(form.get("uuid") + " " + required(form, "device"));
                return success();
            case "user/notifications":
                return notifications;
            case "message/android":
                return new JSONArray().put(new JSONObject().put("message", message));
            default:
                throw new ApiError(404, 1, "Unknown endpoint.");
        }
    }

    private JSONArray list(int page, String order, String thename) throws JSONException, ApiError {
        List<JSONObject> found = new ArrayList<>(servers);
        Comparator<JSONObject> byVotes = Comparator.comparingInt(s -> -s.optInt("votes"));
        switch (order) {
            case "votes":
                found.sort(byVotes);
                break;
            case "players":
                found.sort(Comparator.comparingInt(s -> -s.optInt("players")));
                break;
            case "version":
                found.sort((a, b) -> compareVersions(b.optString("version"), a.optString("version")));
                break;
            case "name":
                String name = thename.toLowerCase();
                found.removeIf(s -> !s.optString("name").toLowerCase().contains(name));
                found.sort(byVotes);
                break;
            default:
                throw new ApiError(404, 1, "Unknown order " + order + ".");
        }
        JSONArray reply = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            reply.put(publicView(found.get(i)));
        }
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = number(x, i) - number(y, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONArray vote(Map<String, String> form) throws JSONException, ApiError {
        String username = required(form, "username").trim().toLowerCase();
        JSONObject server = server(Integer.parseInt(form.get("server")));
        if (!votes.add(username + "/" + server.getInt("id") + "/" + LocalDate.now())) {
            throw new ApiError(409, 3, "You can only vote for a server once a day.");
        }
        server.put("votes", server.getInt("votes") + 1);
        return success();
    }

    private JSONArray createUser(Map<String, String> form) throws JSONException, ApiError {
        String username = required(form, "username");
        if (users.containsKey(username)) {
            throw new ApiError(409, 6, "That username is taken.");
        }
        users.put(username, new JSONObject().put("username", username)
                .put("password", required(form, "password")).put("email", required(form, "email")));
        return success();
    }

    /** myservers, add, edit and remove: the signed-in owner's servers only. */
    private JSONArray owned(String action, String owner, Map<String, String> form) throws JSONException, ApiError {
        if (action.equals("myservers")) {
            JSONArray mine = new JSONArray();
            for (JSONObject server : servers) {
                if (owner.equals(server.optString("owner"))) {
                    mine.put(publicView(server).put("api_key", server.getString("api_key")));
                }
            }
            return mine;
        }
        JSONObject server;
        if (action.equals("add")) {
            int id = 1;
            for (JSONObject s : servers) {
                id = Math.max(id, s.getInt("id") + 1);
            }
            server = new JSONObject().put("id", id).put("owner", owner).put("players", 0).put("slots", 0)
                    .put("version", "unknown").put("votes", 0).put("commentCount", 0).put("banner", "nobanner")
                    .put("api_key", UUID.randomUUID().toString());
            servers.add(server);
        } else {
            server = server(Integer.parseInt(form.get("id")));
            if (!owner.equals(server.optString("owner"))) {
                throw new ApiError(403, 8, "That server isn't yours.");
            }
            if (action.equals("remove")) {
                servers.remove(server);
                comments.remove(server.getInt("id"));
                return success();
            }
        }
        int port = Integer.parseInt(required(form, "port"));
        server.put("name", required(form, "name")).put("ip", required(form, "ip")).put("port", port)
                .put("description", form.getOrDefault("description", ""));
        String banner = form.getOrDefault("banner", "nobanner");
        if (!banner.equals("nobanner")) {
            String name = server.getInt("id") + "-" + (++uploads) + "." + form.getOrDefault("extension", "png");
            banners.put(name, Base64.getDecoder().decode(banner));
            server.put("banner", name);
        }
        return success();
    }

    private String user(HttpExchange exchange) throws ApiError {
        String username = sessions.get(exchange.getRequestHeaders().getFirst("X-Authentication"));
        if (username == null || !username.equals(exchange.getRequestHeaders().getFirst("uuid"))) {
            throw new ApiError(401, 2, "Please log in again.");
        }
        return username;
    }

    private JSONObject server(int id) throws JSONException, ApiError {
        for (JSONObject server : servers) {
            if (server.getInt("id") == id) {
                return server;
            }
        }
        throw new ApiError(404, 9, "That server doesn't exist.");
    }

    private void addComment(int id, JSONObject comment) throws JSONException {
        comments.computeIfAbsent(id, k -> new JSONArray()).put(comment);
        for (JSONObject server : servers) {
            if (server.getInt("id") == id) {
                server.put("commentCount", server.getInt("commentCount") + 1);
            }
        }
    }

    private static JSONObject publicView(JSONObject server) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"id", "name", "ip", "port", "players", "slots", "banner", "description", "version", "votes", "commentCount"}) {
            view.put(key, server.get(key));
        }
        return view;
    }

    private static JSONArray success() throws JSONException {
        return new JSONArray().put(new JSONObject().put("result", "success"));
    }

    private static String required(Map<String, String> form, String key) throws ApiError {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, 10, "Please fill in the " + key + ".");
        }
        return value;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The POST body's URL-encoded key=value& pairs. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        return pairs(bytes.toString(StandardCharsets.UTF_8));
    }

    /** URL-encoded key=value& pairs, as a query string or a form body holds them. */
    private static Map<String, String> pairs(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return form;
    }
}
