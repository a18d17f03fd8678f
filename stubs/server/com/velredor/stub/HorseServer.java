/*
 * Stand-in for the app's REST server, which can't be had: a small HTTP server on this machine that
 * keeps in memory what the app sends and answers the calls of network/HorseApi from it. Nothing is
 * canned and no user is seeded.
 */
package com.velredor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes: POST login, register, upload, team/join, user/subscription; GET user/get/{id},
 * uploads/{name}; for each kind: GET {kind}/by/{field}/{value}, {kind}/all, {kind}/get/{id} and
 * POST {kind}/add, {kind}/update, {kind}/delete. Every call but login, register, the opening of an
 * estrous cycle, the subscription and the photos needs a bearer the server gave out (else 401).
 */
public class HorseServer {
    private static final List<String> KINDS = Arrays.asList("team", "breeder", "broodmare", "stallion",
            "estrous_cycle", "ec_visit", "pregnancy_cycle", "pr_visit", "treatment", "therapy_category", "therapy");
    private static final SimpleDateFormat LONG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private final HttpServer http;
    private final Map<String, Map<String, JsonObject>> store = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int lastId;

    public HorseServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new HorseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    /** An answer other than 200. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json";
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], "UTF-8");
            byte[] body = read(exchange.getRequestBody());
            if (path.length == 2 && path[0].equals("uploads") && uploads.containsKey(path[1])) {
                out = uploads.get(path[1]);
                type = "image/jpeg";
            } else {
                out = answer(exchange.getRequestMethod(), path, body,
                        exchange.getRequestHeaders().getFirst("Authorization")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal r) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("status", "error");
            refusal.addProperty("code", 0);
            refusal.addProperty("message", r.getMessage());
            code = r.code;
            out = refusal.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String method, String[] path, byte[] raw, String bearer) {
        String route = method + " " + path[0] + (path.length > 1 ? "/" + path[1] : "");
        JsonObject body = method.equals("POST") && !path[0].equals("upload")
                ? new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : null;
        if (route.equals("POST login")) {
            for (JsonObject user : kind("user").values()) {
                if (text(user, "email").equals(text(body, "email"))
                        && passwords.get(text(user, "id")).equals(text(body, "password"))) {
                    return signedIn(user, issueToken(user));
                }
            }
            throw new Refusal(401, "Wrong e-mail or password");
        }
        if (route.equals("POST register")) {
            JsonObject user = new JsonObject();
            user.addProperty("id", ++lastId);
            for (String field : new String[]{"firstname", "lastname", "email"}) user.addProperty(field, text(body, field));
            user.addProperty("team_id", "");
            user.addProperty("reset_token", "");
            user.addProperty("created", LONG.format(new Date()));
            user.addProperty("premium_active", "0");
            kind("user").put(text(user, "id"), user);
            passwords.put(text(user, "id"), text(body, "password"));
            return signedIn(user, issueToken(user));
        }
        if (route.equals("POST user/subscription")) {
            JsonObject user = find("user", text(body, "id"));
            for (String field : new String[]{"premium_active", "premium_purchase", "premium_expiration",
                    "premium_package", "puchase_platform"}) user.add(field, body.get(field));
            return reply("Subscription saved");
        }
        String token = bearer == null ? null : bearer.replaceFirst("^Bearer ", "");
        boolean open = route.equals("POST estrous_cycle/add");
        if (!open && !tokens.containsKey(token)) throw new Refusal(401, "Not signed in");
        if (route.equals("GET user/get")) return signedIn(find("user", path[2]), token);
        if (route.equals("POST upload")) {
            String name = ++lastId + ".jpg";
            uploads.put(name, raw);
            return done("Photo uploaded", url() + "uploads/" + name);
        }
        if (route.equals("POST team/join")) {
            find("user", text(body, "id")).addProperty("team_id", text(body, "team_id"));
            return done("Welcome to the team", text(body, "team_id"));
        }
        if (!KINDS.contains(path[0]) || path.length < 2) throw new Refusal(404, "Unknown call");
        String kind = path[0];
        if (method.equals("GET") && path[1].equals("get") && path.length == 3) {
            return done("Found", view(kind, find(kind, path[2])));
        }
        if (method.equals("GET") && (path[1].equals("all") || path[1].equals("by") && path.length == 4)) {
            JsonArray records = new JsonArray();
            for (JsonObject record : kind(kind).values()) {
                if (path[1].equals("all") || text(record, path[2]).equals(path[3])) records.add(view(kind, record));
            }
            JsonObject document = new JsonObject();
            document.addProperty("pageno", 1);
            document.addProperty("pagesize", records.size());
            document.addProperty("total_count", records.size());
            document.add("records", records);
            return done("Found " + records.size(), document);
        }
        if (route.equals("POST " + kind + "/add")) {
            JsonObject record = body.deepCopy();
            record.addProperty("id", ++lastId);
            opened(kind, record);
            kind(kind).put(text(record, "id"), record);
            return done("Saved", text(record, "id"));
        }
        if (route.equals("POST " + kind + "/update")) {
            JsonObject record = find(kind, text(body, "id"));
            String status = text(record, "status");
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getKey().equals("id")) record.add(field.getKey(), field.getValue());
            }
            String closed = kind.equals("estrous_cycle") ? "close" : kind.equals("pregnancy_cycle") ? "1" : null;
            if (closed != null && closed.equals(text(record, "status")) && !closed.equals(status)) {
                record.addProperty("close_date", LONG.format(new Date()));
            }
            return done("Updated", text(record, "id"));
        }
        if (route.equals("POST " + kind + "/delete")) {
            String id = text(body, "id");
            find(kind, id);
            kind(kind).remove(id);
            return done("Deleted", id);
        }
        throw new Refusal(404, "Unknown call");
    }

    /** What a new estrous or pregnancy cycle gets from the server besides what was sent. */
    private void opened(String kind, JsonObject record) {
        if (kind.equals("estrous_cycle")) {
            JsonObject mare = kind("broodmare").get(text(record, "broodmare"));
            record.addProperty("name", mare == null ? "" : text(mare, "name"));
            record.addProperty("status", "open");
            record.addProperty("open_date", LONG.format(new Date()));
            record.addProperty("notes", "");
        } else if (kind.equals("pregnancy_cycle")) {
            record.addProperty("status", "0");
            record.addProperty("open_date", LONG.format(new Date()));
            try {
                Date ovulation = DAY.parse(text(record, "ovulation_date"));
                record.addProperty("birth_preview_date", daysAfter(ovulation, 340));
                record.addProperty("ehv_vaccination_date_1", daysAfter(ovulation, 150));
                record.addProperty("ehv_vaccination_date_2", daysAfter(ovulation, 210));
                record.addProperty("ehv_vaccination_date_3", daysAfter(ovulation, 270));
            } catch (ParseException e) {
                throw new Refusal(400, "No ovulation date");
            }
        }
    }

    /** A record as it is sent: an estrous cycle carries its chosen stallion, or one with id "0". */
    private JsonObject view(String kind, JsonObject record) {
        if (!kind.equals("estrous_cycle")) return record;
        JsonObject cycle = record.deepCopy();
        JsonObject stallion = kind("stallion").get(text(record, "stallion"));
        JsonObject none = new JsonObject();
        none.addProperty("id", "0");
        cycle.add("stallion_match", stallion == null ? none : stallion);
        return cycle;
    }

    private static String daysAfter(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DAY.format(calendar.getTime());
    }

    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, text(user, "id"));
        return token;
    }

    private static JsonObject signedIn(JsonObject user, String token) {
        JsonObject reply = done("Welcome " + text(user, "firstname"), user);
        reply.addProperty("access_token", token);
        return reply;
    }

    private static JsonObject reply(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("code", 1);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject done(String message, Object document) {
        JsonObject reply = reply(message);
        reply.add("document", new Gson().toJsonTree(document));
        return reply;
    }

    private Map<String, JsonObject> kind(String kind) {
        return store.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private JsonObject find(String kind, String id) {
        JsonObject record = kind(kind).get(id);
        if (record == null) throw new Refusal(404, "No " + kind + " " + id);
        return record;
    }

    /** A field as text ("" when absent or null), so ids sent as numbers or strings compare alike. */
    private static String text(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
