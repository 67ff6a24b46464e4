/*
 * Stand-in for the video CDN (https://api.wecandeo.com; the app reads acropolis.cdn.url) that
 * the app's VideoCdnRepository talks to. It listens on loopback only, on a port chosen at start,
 * keeps its videos in memory, seeded from cdn-seed.json (stubs/data), and answers in the CDN's own
 * objects (each with an errorInfo whose errorCode is "None" when all went well):
 *   GET  /web/v4/uploadToken.json?key         a new upload slot: {uploadInfo:{uploadUrl, token, errorInfo}}
 *   POST <uploadUrl>?token (folder, videofile) stores the video: {uploadInfo:{uploadDetail:{duration, access_key}, errorInfo}}
 *   GET  <uploadUrl>/status.json?token        {status, token, access_key}: BEING until the upload, then COMPLETE
 *   GET  /info/v1/video/detail.json?key&access_key&pkg        {videoDetail:{videoInfo:{thumbnail_url, org_access_key}, errorInfo}}
 *   GET  /info/v1/video/encodingFiles.json?key&access_key&pkg {encodingFiles:{fileList:[{access_key, name, status}], errorInfo}}
 *   GET  /live/<channel>/playlist.m3u8        an HLS master playlist, one variant a resolution
 * An unknown key, package, folder, token or video gives its error code. An uploaded video is
 * encoded at once (360p, 480p, 720p), and its duration is estimated from its size at 1 Mbit/s,
 * as the stand-in does not decode video.
 */
package stubs.server;

import static stubs.server.ApiServer.readAll;
import static stubs.server.ApiServer.send;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CdnServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An upload slot: its token, and the video stored through it (null until the upload). */
    private static final class Slot {
        final String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject video;
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, Slot> slots = new HashMap<>();
    private final HttpServer http;

    private CdnServer(JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement element : seed.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            videos.put(video.get("accessKey").getAsString(), video);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    public static CdnServer start() {
        try (InputStream in = CdnServer.class.getResourceAsStream("/cdn-seed.json")) {
            CdnServer server = new CdnServer(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("CDN stand-in could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/live/") && path.endsWith("/playlist.m3u8")) {
                String playlist = livePlaylist(path.substring(6, path.length() - 14));
                send(exchange, playlist == null ? 404 : 200, "application/vnd.apple.mpegurl",
                    playlist == null ? new byte[0] : playlist.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                if (path.equals("/web/v4/uploadToken.json")) {
                    answer = uploadToken(query);
                } else if (path.startsWith("/upload/") && path.endsWith("/status.json")) {
                    answer = status(path.substring(8, path.length() - 12), query);
                } else if (path.startsWith("/upload/") && "POST".equals(exchange.getRequestMethod())) {
                    answer = upload(path.substring(8), query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
                } else if (path.equals("/info/v1/video/detail.json")) {
                    answer = detail(query);
                } else if (path.equals("/info/v1/video/encodingFiles.json")) {
                    answer = encodingFiles(query);
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject uploadToken(Map<String, String> query) {
        JsonObject info = new JsonObject();
        String error = keyError(query);
        if (error == null) {
            String id = String.valueOf(slots.size() + 1);
            Slot slot = new Slot();
            slots.put(id, slot);
            info.addProperty("uploadUrl", url() + "/upload/" + id);
            info.addProperty("token", slot.token);
        }
        info.add("errorInfo", errorInfo(error));
        return wrap("uploadInfo", info);
    }

    private JsonObject upload(String id, Map<String, String> query, byte[] body, String type) {
        Slot slot = slots.get(id);
        Map<String, byte[]> parts = parts(body, type);
        String folder = parts.containsKey("folder") ? new String(parts.get("folder"), StandardCharsets.UTF_8) : null;
        String error = slot == null || !slot.token.equals(query.get("token")) ? "InvalidToken"
            : slot.video != null ? "AlreadyUploaded"
            : folder == null || !seed.getAsJsonObject("folders").has(folder) ? "InvalidFolder"
            : !parts.containsKey("videofile") || parts.get("videofile").length == 0 ? "NoFile" : null;
        JsonObject info = new JsonObject();
        if (error == null) {
            JsonObject video = new JsonObject();
            String accessKey = "wcu" + (videos.size() + 1);
            video.addProperty("accessKey", accessKey);
            video.addProperty("pkg", seed.getAsJsonObject("folders").get(folder).getAsString());
            video.addProperty("duration", (int) Math.ceil(parts.get("videofile").length / 125000.0));
            JsonArray files = new JsonArray();
            for (String name : new String[]{"MP4 360p", "MP4 480p", "MP4 720p"}) {
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("status", "SERVICE");
                files.add(file);
            }
            video.add("files", files);
            videos.put(accessKey, video);
            slot.video = video;
            JsonObject detail = new JsonObject();
            detail.add("duration", video.get("duration"));
            detail.addProperty("access_key", accessKey);
            info.add("uploadDetail", detail);
        }
        info.add("errorInfo", errorInfo(error));
        return wrap("uploadInfo", info);
    }

    private JsonObject status(String id, Map<String, String> query) {
        Slot slot = slots.get(id);
        JsonObject status = new JsonObject();
        boolean known = slot != null && slot.token.equals(query.get("token"));
        status.addProperty("status", !known ? "U_ERROR" : slot.video == null ? "BEING" : "COMPLETE");
        status.addProperty("token", String.valueOf(query.get("token")));
        status.addProperty("access_key", known && slot.video != null ? slot.video.get("accessKey").getAsString() : "");
        return status;
    }

    private JsonObject detail(Map<String, String> query) {
        String error = videoError(query);
        JsonObject detail = new JsonObject();
        if (error == null) {
            JsonObject info = new JsonObject();
            info.addProperty("thumbnail_url", url() + "/thumbnail/" + query.get("access_key") + ".jpg");
            info.addProperty("org_access_key", query.get("access_key"));
            detail.add("videoInfo", info);
        }
        detail.add("errorInfo", errorInfo(error));
        return wrap("videoDetail", detail);
    }

    private JsonObject encodingFiles(Map<String, String> query) {
        String error = videoError(query);
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        if (error == null) {
            JsonObject video = videos.get(query.get("access_key"));
            int n = 0;
            for (JsonElement element : video.getAsJsonArray("files")) {
                JsonObject file = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("access_key", query.get("access_key") + "-" + (++n));
                row.add("name", file.get("name"));
                row.add("status", file.get("status"));
                list.add(row);
            }
        }
        result.add("fileList", list);
        result.add("errorInfo", errorInfo(error));
        return wrap("encodingFiles", result);
    }

    private String livePlaylist(String channel) {
        JsonElement heights = seed.getAsJsonObject("live").get(channel);
        if (heights == null) {
            return null;
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (JsonElement height : heights.getAsJsonArray()) {
            int h = height.getAsInt();
            playlist.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(h * 2000)
                .append(",RESOLUTION=").append(h * 16 / 9).append('x').append(h).append('\n')
                .append(url()).append("/live/").append(channel).append('/').append(h).append(".m3u8\n");
        }
        return playlist.toString();
    }

    private String keyError(Map<String, String> query) {
        return seed.getAsJsonArray("apiKeys").contains(new com.google.gson.JsonPrimitive(String.valueOf(query.get("key")))) ? null : "InvalidKey";
    }

    private String videoError(Map<String, String> query) {
        String error = keyError(query);
        if (error != null) {
            return error;
        }
        if (!seed.getAsJsonArray("packages").contains(new com.google.gson.JsonPrimitive(String.valueOf(query.get("pkg"))))) {
            return "InvalidPackage";
        }
        JsonObject video = videos.get(String.valueOf(query.get("access_key")));
        return video == null || !video.get("pkg").getAsString().equals(query.get("pkg")) ? "NotFoundVideo" : null;
    }

    private static JsonObject errorInfo(String code) {
        JsonObject info = new JsonObject();
        info.addProperty("errorCode", code == null ? "None" : code);
        return info;
    }

    private static JsonObject wrap(String key, JsonObject value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The parts of a multipart body by name, as bytes. */
    private static Map<String, byte[]> parts(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) {
            return parts;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
