/*
 * Stand-in for the store's site: a small working replacement of the API that the app calls
 * (POST authentication, POST get_wordpress_users_by_page) and of the users' pictures. It is not
 * the app's code. Its store and users are read from stubs/store.json; every reply is computed
 * from the request and that data.
 */
package store;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServer {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> loginKeys = ConcurrentHashMap.newKeySet();
    private final JsonObject data;
    private final byte[] image;
    private final String qrHash;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1; port 0 takes a free one. dir holds store.json and profile.png. */
    public StoreServer(int port, Path dir) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("store.json"))).getAsJsonObject();
        image = Files.readAllBytes(dir.resolve("profile.png"));
        qrHash = newToken();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The text of the QR code that the store's site shows. */
    public String qrText() {
        JsonObject qr = new JsonObject();
        qr.addProperty("url", url());
        qr.addProperty("qr_hash", qrHash);
        return gson.toJson(qr);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/authentication")) {
            send(exchange, 200, "application/json", authenticate(form(exchange)));
        } else if (method.equals("POST") && path.equals("/get_wordpress_users_by_page")) {
            send(exchange, 200, "application/json", usersByPage(form(exchange)));
        } else if (method.equals("GET") && path.startsWith("/profile_image/") && isUser(path.substring(15))) {
            send(exchange, 200, "image/png", image);
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] authenticate(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        if (qrHash.equals(form.get("qr_hash"))) {
            String loginKey = newToken();
            loginKeys.add(loginKey);
            reply.addProperty("request_status", "active");
            reply.addProperty("login_key", loginKey);
            reply.addProperty("settings_name", data.get("store_name").getAsString());
        } else {
            reply.addProperty("request_status", "rejected");
        }
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] usersByPage(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        JsonArray page = new JsonArray();
        reply.add("users", page);
        if (!loginKeys.contains(form.get("login_key"))) {
            reply.addProperty("totalUsers", -1);
            return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        String role = form.getOrDefault("role", "");
        String search = form.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean hasRole = role.isEmpty() || user.getAsJsonArray("roles").contains(new JsonPrimitive(role));
            boolean found = search.isEmpty() || Set.of("display_name", "user_nicename", "user_email").stream()
                    .anyMatch(field -> user.get(field).getAsString().toLowerCase(Locale.ROOT).contains(search));
            if (hasRole && found) {
                matched.add(user);
            }
        }
        // As WordPress selects a page: number -1 is all, else offset when given, else by paged.
        int number = intValue(form, "number", -1);
        int offset = intValue(form, "offset", 0);
        int paged = Math.max(1, intValue(form, "paged", 1));
        int from = number == -1 ? 0 : Math.min(matched.size(), offset > 0 ? offset : (paged - 1) * number);
        int to = number == -1 ? matched.size() : Math.min(matched.size(), from + number);
        for (JsonObject user : matched.subList(from, to)) {
            JsonObject copy = user.deepCopy();
            copy.addProperty("profile_image", url() + "profile_image/" + user.get("ID").getAsString());
            page.add(copy);
        }
        reply.addProperty("totalUsers", matched.size());
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private boolean isUser(String id) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static int intValue(Map<String, String> form, String name, int otherwise) {
        try {
            return Integer.parseInt(form.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (!parts[0].isEmpty()) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** Starts the stand-in alone: the port is the setting store.port (0, the default, takes a free one). */
    public static void main(String[] args) throws IOException {
        StoreServer store = new StoreServer(Integer.getInteger("store.port", 0), Paths.get("stubs"));
        System.out.println(store.qrText());
    }
}
