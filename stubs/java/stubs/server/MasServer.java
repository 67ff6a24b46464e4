/*
 * Stand-in for the MAS app-authentication / app-integrity server that the bundled SDK
 * com.eldelor.coreshield.coremas talks to (the app's default: https://auth.service.example:8443/,
 * read in ApkCertificateChecker from the setting acropolis.mas.url).
 *
 * It speaks what the SDK's protocol classes send: POST {url}appAuth, svrpolicy, detect and
 * selfcheck, each a JSON body with siteCode and packageName, answered with JSON carrying a
 * top-level "resultCode". It listens on loopback, on a port chosen at start, over plain http
 * (the SDK takes SyncHttp for an http:// url; its https path keeps its pinning).
 *
 * It registers no app and issues no token, so the check never passes here:
 *  - appAuth: AMM0209 for a request without siteCode/packageName, else AMM0109 (app unknown);
 *  - svrpolicy: AMM0410 with the policy state (bypass, detectPattern, blackApp, blackDevice),
 *    seeded from stubs/data/mas/policy.json; AMM0419 without siteCode;
 *  - detect: AMM0209 without an apkHash, AMM0337 without a token, AMM0338 for a token it never
 *    issued;
 *  - selfcheck: the report (cmd, value, package, model) is kept in memory; ADM0100.
 * The setting stubs.mas.delay (seconds, default 0) holds each answer back that long, as a slow
 * network would, so that what the start shows beside the check can be tried before its refusal.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MasServer {

    private final HttpServer server;
    private final ExecutorService executor;
    /** Policy sent to every site: bypass and the three lists. */
    private final JsonObject policy;
    /** App auth tokens issued by this server: none, since no app is registered. */
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    /** Selfcheck reports received, oldest first. */
    private final List<JsonObject> selfchecks = Collections.synchronizedList(new ArrayList<>());

    private MasServer(HttpServer server, ExecutorService executor, JsonObject policy) {
        this.server = server;
        this.executor = executor;
        this.policy = policy;
    }

    public static MasServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "mas-server");
                t.setDaemon(true);
                return t;
            });
            MasServer mas = new MasServer(http, executor, loadPolicy());
            http.createContext("/", mas::handle);
            http.setExecutor(executor);
            http.start();
            return mas;
        } catch (IOException e) {
            throw new IllegalStateException("MAS stand-in did not start", e);
        }
    }

    /** The base URL the SDK takes, with trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Selfcheck reports received so far (cmd, value, packageName, model). */
    public List<JsonObject> selfchecks() {
        synchronized (selfchecks) {
            return new ArrayList<>(selfchecks);
        }
    }

    private static JsonObject loadPolicy() throws IOException {
        InputStream in = MasServer.class.getResourceAsStream("/mas/policy.json");
        if (in == null) throw new IOException("stubs/data/mas/policy.json missing from the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The SDK joins the url path and the method as plain strings: "/appAuth" or "//appAuth".
            String method = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, result("AMM0209"));
                return;
            }
            JsonObject req = parse(readBody(exchange));
            try {
                Thread.sleep(Long.getLong("stubs.mas.delay", 0) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            JsonObject resp;
            switch (method) {
                case "appAuth": resp = appAuth(req); break;
                case "svrpolicy": resp = svrpolicy(req); break;
                case "detect": resp = detect(req); break;
                case "selfcheck": resp = selfcheck(req); break;
                default: reply(exchange, 404, result("AMM0209")); return;
            }
            reply(exchange, 200, resp);
        } finally {
            exchange.close();
        }
    }

    private JsonObject appAuth(JsonObject req) {
        if (req == null || blank(req, "siteCode") || blank(req, "packageName")) return result("AMM0209");
        // No app is registered for any site, so authentication is refused.
        return result("AMM0109");
    }

    private JsonObject svrpolicy(JsonObject req) {
        if (req == null || blank(req, "siteCode")) return result("AMM0419");
        JsonObject resp = result("AMM0410");
        resp.add("data", policy.deepCopy());
        return resp;
    }

    private JsonObject detect(JsonObject req) {
        if (req == null || blank(req, "siteCode") || blank(req, "packageName") || blank(req, "apkHash")) {
            return result("AMM0209");
        }
        if (blank(req, "appAuthToken")) return result("AMM0337");
        if (!issuedTokens.contains(req.get("appAuthToken").getAsString())) return result("AMM0338");
        // A token is only issued to a registered app, and none is: unreachable, still a refusal.
        return result("AMM0309");
    }

    private JsonObject selfcheck(JsonObject req) {
        if (req == null || blank(req, "cmd")) return result("AMM0209");
        selfchecks.add(req);
        return result("ADM0100");
    }

    private static JsonObject result(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", code);
        return json;
    }

    private static boolean blank(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() || value.getAsString().trim().isEmpty();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try (InputStream in = exchange.getRequestBody()) {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
