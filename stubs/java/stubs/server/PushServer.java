/*
 * Stand-in for the push server that the Wave push SDK talks to (the serverUrl given to
 * WaveManager.create; the app reads it from acropolis.push.url, default https://push.example).
 * It listens on loopback only, on a port chosen at start, and keeps in memory what the SDK's tasks
 * (app/push/task) send, as they send it:
 *   POST /apis/registration  EUC-KR JSON: stores the device under its uuid (a new registration
 *                            replaces the old one);
 *   POST /apis/update        EUC-KR JSON: puts the sent fields into that device;
 *   POST /apis/receive, /apis/open  UTF-8 JSON: records the report for a registered device.
 * Answers "success", or "fail" for a body that is not a JSON object, a registration without uuid or
 * fcm_token, and an update or report for an unregistered uuid (nothing is stored then).
 */
package stubs.server;

import static stubs.server.ApiServer.readAll;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushServer {
    private static final Charset EUC_KR = Charset.forName("EUC-KR");

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> reports = new HashMap<>();
    private final HttpServer http;

    private PushServer() throws IOException {
        reports.put("receive", new ArrayList<>());
        reports.put("open", new ArrayList<>());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/apis/", this::handle);
    }

    public static PushServer start() {
        try {
            PushServer server = new PushServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The device registered under uuid, as registered and updated; null if none. */
    public synchronized JsonObject device(String uuid) {
        JsonObject device = devices.get(uuid);
        return device == null ? null : device.deepCopy();
    }

    /** The "receive" or "open" reports recorded so far, oldest first. */
    public synchronized List<JsonObject> reports(String kind) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject report : reports.get(kind)) {
            copy.add(report.deepCopy());
        }
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring("/apis/".length());
            boolean known = route.equals("registration") || route.equals("update") || reports.containsKey(route);
            if (!known || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "");
                return;
            }
            Charset charset = reports.containsKey(route) ? StandardCharsets.UTF_8 : EUC_KR;
            JsonObject body;
            try {
                JsonElement parsed = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), charset));
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (JsonSyntaxException e) {
                body = null;
            }
            send(exchange, 200, body != null && store(route, body) ? "success" : "fail");
        } finally {
            exchange.close();
        }
    }

    private synchronized boolean store(String route, JsonObject body) {
        String uuid = text(body, "uuid");
        if (route.equals("registration")) {
            if (uuid == null || text(body, "fcm_token") == null) {
                return false;
            }
            devices.put(uuid, body);
            return true;
        }
        JsonObject device = devices.get(uuid);
        if (device == null) {
            return false;
        }
        if (route.equals("update")) {
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                device.add(field.getKey(), field.getValue());
            }
        } else {
            reports.get(route).add(body);
        }
        return true;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
