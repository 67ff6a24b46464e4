/*
 * Stand-in for the app's API server (https://api.example, routes /mb/v1/... and /mb/v2/...), which
 * also serves the media host's files (https://media.example/...) from stubs/data. It listens on
 * loopback only, on a port chosen at start, keeps its state in memory and is seeded from
 * api-seed.json (stubs/data). Replies use the app's envelope
 * {status, message, errorCode, errorMessage, result}; errors come as status "Failed" with HTTP 200,
 * so that the app reads their errorCode.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Routes under these prefixes need the token of a live session in the Authorization header. */
    private static final String[] SIGNED_IN_PREFIXES = {"/mb/v1/member/"};
    /** The code the app treats as an expired login (it signs in again and retries). */
    private static final String TOKEN_EXPIRED = "100401";
    /** Wrong passwords in a row after which sign-in is refused until a password reset. */
    private static final int LOCK_AFTER_FAILURES = 7;

    private interface Route {
        JsonElement serve(Call call) throws Failure;
    }

    private static final class Call {
        final JsonObject body;
        final HttpExchange exchange;
        final String token;
        JsonObject user;

        Call(JsonObject body, HttpExchange exchange) {
            this.body = body;
            this.exchange = exchange;
            this.token = exchange.getRequestHeaders().getFirst("Authorization");
        }

        String text(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static final class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Cert {
        final String userid;
        final String address;
        final String number;
        boolean confirmed;

        Cert(String userid, String address, String number) {
            this.userid = userid;
            this.address = address;
            this.number = number;
        }
    }

    private static final class Session {
        final String userid;
        final long expSeconds;

        Session(String userid, long expSeconds) {
            this.userid = userid;
            this.expSeconds = expSeconds;
        }
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> usersByLoginId = new LinkedHashMap<>();
    private final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Wrong passwords in a row, by user id. */
    private final Map<String, Integer> failures = new HashMap<>();
    /** Verification numbers sent, by their sequence number. */
    private final Map<String, Cert> certs = new HashMap<>();
    /** The last message sent to each phone number (digits only) or e-mail address. */
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final byte[] tokenSecret = new byte[32];
    /** Uploaded files by the path that serves them. */
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer http;

    private ApiServer(JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject member = user.getAsJsonObject("member");
            usersByLoginId.put(member.get("loginId").getAsString(), user);
            usersById.put(member.get("userid").getAsString(), user);
        }
        new SecureRandom().nextBytes(tokenSecret);

        routes.put("/mb/v1/auth/getMobileVersion", this::getMobileVersion);
        routes.put("/mb/v1/main/getIntro", this::getIntro);
        routes.put("/mb/v1/notice/noticePopupCheck", this::noticePopupCheck);
        routes.put("/mb/v1/auth/signin", this::signIn);
        routes.put("/mb/v1/ssoagent/signinSLO", this::signInSlo);
        routes.put("/mb/v1/auth/logout", this::logout);
        routes.put("/mb/v1/member/getMemberInfo", this::getMemberInfo);
        routes.put("/mb/v1/auth/sendAuthNumber", this::sendAuthNumber);
        routes.put("/mb/v1/auth/authNumberConfirm", this::authNumberConfirm);
        routes.put("/mb/v1/auth/setPassrowdReset", this::setPasswordReset);
        routes.put("/mb/v1/member/setPassword", this::setPassword);
        routes.put("/mb/v1/auth/setFcmToken", this::setFcmToken);
        registerMainRoutes();
        registerCommonRoutes();
        registerSearchRoutes();
        registerOpenClassRoutes();
        registerPopupRoutes();
        registerReplyRoutes();
        registerKnowledgeRoutes();
        registerMyPageRoutes();
        registerTalkRoutes();
        registerQnaRoutes();
        registerQuizRoutes();
        registerIdeasRoutes();
        registerInboxRoutes();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    public static ApiServer start() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            ApiServer server = new ApiServer(seed);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last message (a verification number) sent to a phone number or e-mail address. */
    /** The push token last sent for a member (auth/setFcmToken), or null. */
    public synchronized String fcmTokenOf(String userid) {
        JsonObject user = usersById.get(userid);
        return user == null || !user.has("fcmToken") ? null : user.get("fcmToken").getAsString();
    }

    public synchronized String lastMessageTo(String address) {
        return outbox.get(addressKey(address));
    }

    // ---- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/mb/v1/common/fileDownload")) {
                serveMedia(exchange, filePathOf(String.valueOf(exchange.getRequestURI().getQuery()).replace("fileId=", "")));
            } else if (path.equals("/mb/v1/notice/noticePopupDetailMobile")) {
                servePopupPage(exchange, String.valueOf(exchange.getRequestURI().getQuery()).replace("contentId=", ""));
            } else if (path.startsWith("/mb/")) {
                Route route = routes.get(path);
                if (route == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    byte[] bytes = readAll(exchange.getRequestBody());
                    String raw = new String(bytes, StandardCharsets.UTF_8);
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    JsonObject body = type != null && type.startsWith("multipart/") ? multipartFields(new String(bytes, StandardCharsets.ISO_8859_1), type)
                        : raw.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
                    send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(answer(path, route, new Call(body, exchange))).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                serveMedia(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject answer(String path, Route route, Call call) {
        JsonObject envelope = new JsonObject();
        try {
            for (String prefix : SIGNED_IN_PREFIXES) {
                if (path.startsWith(prefix)) {
                    call.user = signedInUser(call.token);
                }
            }
            JsonElement result = route.serve(call);
            envelope.addProperty("status", "Success");
            envelope.addProperty("message", "");
            envelope.addProperty("errorCode", "");
            envelope.addProperty("errorMessage", "");
            envelope.add("result", result == null ? JsonNull.INSTANCE : result);
        } catch (Failure failure) {
            envelope.addProperty("status", "Failed");
            envelope.addProperty("message", failure.getMessage());
            envelope.addProperty("errorCode", failure.code);
            envelope.addProperty("errorMessage", failure.getMessage());
            envelope.add("result", JsonNull.INSTANCE);
        }
        return envelope;
    }

    /**
     * Media files named in the seed, by path without the leading slash. A request target starting
     * with "//" never gets here: the JDK's server rejects it with 400.
     */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            send(exchange, 200, URLConnection.guessContentTypeFromName(path), uploaded);
            return;
        }
        JsonElement resource = seed.getAsJsonObject("media").get(path.substring(1));
        InputStream in = resource == null ? null : ApiServer.class.getResourceAsStream("/" + resource.getAsString());
        if (in == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            send(exchange, 200, URLConnection.guessContentTypeFromName(resource.getAsString()), readAll(in));
        } finally {
            in.close();
        }
    }

    /** Keeps an uploaded file's bytes, served from now on at path; returns path. */
    private String keep(String path, JsonElement upload) {
        uploads.put(path, upload.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.ISO_8859_1));
        return path;
    }

    // ---- routes

    /**
     * {deviceType} → {version: {version, forceUpdateVersion}}: the seed's, or the versions that the
     * settings stubs.version and stubs.version.force announce, for a try of the update; no entry for
     * the device gives version null.
     */
    private JsonElement getMobileVersion(Call call) {
        JsonElement seeded = seed.getAsJsonObject("mobileVersions").get(call.text("deviceType"));
        JsonObject result = new JsonObject();
        if (seeded != null) {
            JsonObject version = seeded.getAsJsonObject().deepCopy();
            version.addProperty("version", System.getProperty("stubs.version", version.get("version").getAsString()));
            version.addProperty("forceUpdateVersion", System.getProperty("stubs.version.force", version.get("forceUpdateVersion").getAsString()));
            seeded = version;
        }
        result.add("version", seeded);
        return result;
    }

    /** {} → {intro: {introImagePath}, acroenc}: the seeded key, encrypted under the day's key. */
    private JsonElement getIntro(Call call) {
        JsonObject seeded = seed.getAsJsonObject("intro");
        JsonObject intro = new JsonObject();
        intro.add("introImagePath", seeded.get("introImagePath"));
        JsonObject result = new JsonObject();
        result.add("intro", intro);
        result.addProperty("acroenc", encryptWithDateKey(seeded.get("acroEnc").getAsString()));
        return result;
    }

    /** {} → {contentId} of the newest notice flagged as popup (notices are kept newest first). */
    private JsonElement noticePopupCheck(Call call) throws Failure {
        for (JsonElement element : seed.getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject();
            if ("Y".equals(notice.get("popupYn").getAsString())) {
                JsonObject result = new JsonObject();
                result.add("contentId", notice.get("contentId"));
                return result;
            }
        }
        throw new Failure("200023", "No popup notice.");
    }

    /** SignIn body → result null, the token in the Authorization response header. */
    private JsonElement signIn(Call call) throws Failure {
        JsonObject user = usersByLoginId.get(call.text("loginId"));
        if (user == null) {
            throw new Failure("200001", "No such user.");
        }
        JsonObject member = user.getAsJsonObject("member");
        String userid = member.get("userid").getAsString();
        int failed = failures.getOrDefault(userid, 0);
        if (failed >= LOCK_AFTER_FAILURES) {
            throw new Failure("200009", "Locked after too many wrong passwords.");
        }
        if (!user.get("pwd").getAsString().equals(call.text("pwd"))) {
            failures.put(userid, failed + 1);
            if (failed + 1 >= LOCK_AFTER_FAILURES) {
                throw new Failure("200009", "Locked after too many wrong passwords.");
            }
            throw new Failure("200002", "Wrong password.");
        }
        failures.remove(userid);
        return startSession(call, user);
    }

    /**
     * SignInSLO body (companyCode and employeeNum each encrypted under the intro's key) → result
     * null, the token in the Authorization response header: the member with that company code and
     * employee number.
     */
    private JsonElement signInSlo(Call call) throws Failure {
        String companyCode = decryptWithIntroKey(call.text("companyCode"));
        String employeeNum = decryptWithIntroKey(call.text("employeeNum"));
        for (JsonObject user : usersById.values()) {
            if (user.get("companyCode").getAsString().equals(companyCode) && user.get("employeeNum").getAsString().equals(employeeNum)) {
                return startSession(call, user);
            }
        }
        throw new Failure("200001", "No member has this company code and employee number.");
    }

    /**
     * A new session of the member, unless the learning system's terms are not agreed: its token
     * lives the seed's tokenSeconds, or the setting stubs.token.seconds for a try of the re-sign-in.
     */
    private JsonElement startSession(Call call, JsonObject user) throws Failure {
        if (user.has("lmsTermsYn") && "N".equals(user.get("lmsTermsYn").getAsString())) {
            throw new Failure("200010", "The learning system's terms are not agreed.");
        }
        JsonObject member = user.getAsJsonObject("member");
        long exp = System.currentTimeMillis() / 1000 + Long.getLong("stubs.token.seconds", seed.get("tokenSeconds").getAsLong());
        String token = issueToken(member, exp);
        sessions.put(token, new Session(member.get("userid").getAsString(), exp));
        call.exchange.getResponseHeaders().add("Authorization", token);
        return null;
    }

    /** Ends the session of the token sent, if any. */
    private JsonElement logout(Call call) {
        if (call.token != null) {
            sessions.remove(call.token);
        }
        return null;
    }

    /** {userid?} → {memberInfo, userLevelInfo, acroLevelInfo} of that user, or of the token's user. */
    private JsonElement getMemberInfo(Call call) throws Failure {
        String userid = call.text("userid");
        JsonObject user = userid == null ? call.user : usersById.get(userid);
        if (user == null) {
            throw new Failure("200001", "No such user.");
        }
        JsonObject result = new JsonObject();
        result.add("memberInfo", user.get("member"));
        result.add("userLevelInfo", user.get("userLevelInfo"));
        result.add("acroLevelInfo", user.get("acroLevelInfo"));
        return result;
    }

    /**
     * {certType: sms|email, handphone|email, name|loginId} → {certSeq}: sends a new six-digit
     * number to the member's phone or e-mail (kept in the outbox and logged).
     */
    private JsonElement sendAuthNumber(Call call) throws Failure {
        boolean sms = "sms".equals(call.text("certType"));
        String address = sms ? call.text("handphone") : call.text("email");
        JsonObject member = memberOf(call, address);
        if (member == null) {
            throw new Failure("200001", "No member has this name or ID and address.");
        }
        String seq = String.valueOf(certs.size() + 1);
        String number = String.format("%06d", random.nextInt(1000000));
        certs.put(seq, new Cert(member.get("userid").getAsString(), addressKey(address), number));
        outbox.put(addressKey(address), number);
        System.err.println("api: verification number " + number + " sent to " + address);
        JsonObject result = new JsonObject();
        result.addProperty("certSeq", seq);
        return result;
    }

    /**
     * {certType, certIdentity, certSeq, certNum, name|loginId} → {memberInfo: {userid, loginId}}
     * when the number is the one sent to that address for that member.
     */
    private JsonElement authNumberConfirm(Call call) throws Failure {
        Cert cert = certs.get(call.text("certSeq"));
        JsonObject member = memberOf(call, call.text("certIdentity"));
        if (cert == null || member == null || !cert.address.equals(addressKey(call.text("certIdentity")))
                || !cert.userid.equals(member.get("userid").getAsString())) {
            throw new Failure("200007", "No verification number was sent for this request.");
        }
        if (!cert.number.equals(call.text("certNum"))) {
            throw new Failure("200006", "Wrong verification number.");
        }
        cert.confirmed = true;
        JsonObject found = new JsonObject();
        found.add("userid", member.get("userid"));
        found.add("loginId", member.get("loginId"));
        JsonObject result = new JsonObject();
        result.add("memberInfo", found);
        return result;
    }

    /** {userid, newPwd, certSeq, certNum} → null: a confirmed number sets the password once. */
    private JsonElement setPasswordReset(Call call) throws Failure {
        Cert cert = certs.get(call.text("certSeq"));
        if (cert == null || !cert.confirmed || !cert.number.equals(call.text("certNum"))
                || !cert.userid.equals(call.text("userid"))) {
            throw new Failure("200006", "The verification is missing or wrong.");
        }
        certs.remove(call.text("certSeq"));
        changePassword(cert.userid, call.text("newPwd"));
        return null;
    }

    /** {userid, pwd?, newPwd} → null: the signed-in member changes their own password (my page sends the current one, pwd). */
    private JsonElement setPassword(Call call) throws Failure {
        String userid = useridOf(call.user);
        if (!userid.equals(call.text("userid"))) {
            throw new Failure("200003", "Only the member may change this password.");
        }
        if (call.text("pwd") != null && !call.user.get("pwd").getAsString().equals(call.text("pwd"))) {
            throw new Failure("200008", "The current password is wrong.");
        }
        changePassword(userid, call.text("newPwd"));
        return null;
    }

    /** {fcmToken} → null: keeps the push token of the signed-in member's device. */
    private JsonElement setFcmToken(Call call) throws Failure {
        signedInUser(call.token).addProperty("fcmToken", call.text("fcmToken"));
        return null;
    }

    private void changePassword(String userid, String password) throws Failure {
        if (password == null || password.isEmpty()) {
            throw new Failure("200004", "The new password is empty.");
        }
        usersById.get(userid).addProperty("pwd", password);
        failures.remove(userid);
    }

    /**
     * The member named by name (find ID) or loginId (find password) whose phone (certType sms) or
     * e-mail is address.
     */
    private JsonObject memberOf(Call call, String address) {
        String name = call.text("name");
        String loginId = call.text("loginId");
        String field = "sms".equals(call.text("certType")) ? "handphone" : "email";
        for (JsonObject user : usersById.values()) {
            JsonObject member = user.getAsJsonObject("member");
            boolean named = name != null ? name.equals(member.get("name").getAsString())
                : loginId != null && loginId.equals(member.get("loginId").getAsString());
            if (named && !addressKey(address).isEmpty() && addressKey(address).equals(addressKey(member.get(field).getAsString()))) {
                return member;
            }
        }
        return null;
    }

    /** Phone numbers compare by their digits, e-mail addresses without case. */
    private static String addressKey(String address) {
        if (address == null) {
            return "";
        }
        return address.contains("@") ? address.toLowerCase(java.util.Locale.ROOT) : address.replaceAll("[^0-9]", "");
    }

    // ---- tokens and keys

    private JsonObject signedInUser(String token) throws Failure {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expSeconds <= System.currentTimeMillis() / 1000) {
            throw new Failure(TOKEN_EXPIRED, "Login token is missing or expired.");
        }
        return usersById.get(session.userid);
    }

    /** A signed JWT (HS256, this run's secret) whose payload is {exp, sub, jti, member{...}}; jti makes each one new. */
    private String issueToken(JsonObject member, long exp) {
        JsonObject claims = new JsonObject();
        for (String key : new String[]{"userid", "loginId", "name", "nameEng", "email", "gender", "comp"}) {
            claims.add(key, new JsonPrimitive(member.get(key).getAsString()));
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("exp", exp);
        payload.add("sub", member.get("userid"));
        payload.addProperty("jti", Long.toHexString(random.nextLong()));
        payload.add("member", claims);
        String unsigned = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
            + "." + base64Url(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenSecret, "HmacSHA256"));
            return unsigned + "." + base64Url(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/CBC/PKCS5 under the key the app's decrypt derives: today's date in Seoul as yyyyMMdd,
     * four times; the IV is its first 16 characters. Base64 text.
     */
    private static String encryptWithDateKey(String plain) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String date = format.format(new Date());
        String key = date + date + date + date;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text that the app's JwtTokenCodec.encrypt made under the key the intro hands out
     * (acroEnc, zero-padded to 32 bytes; the IV is its first 16 characters); a text that does not
     * decrypt names no one.
     */
    private String decryptWithIntroKey(String encrypted) throws Failure {
        byte[] key = java.util.Arrays.copyOf(seed.getAsJsonObject("intro").get("acroEnc").getAsString().getBytes(StandardCharsets.UTF_8), 32);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(java.util.Arrays.copyOf(key, 16)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(String.valueOf(encrypted))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure("200001", "No member has this company code and employee number.");
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- plumbing

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- main screen: the section lists, the live schedule and the inbox count

    /** When this server started: the live schedule of the seed counts from here. */
    private final long startedAt = System.currentTimeMillis();

    // ---- search: contents by text and category, and the most searched keywords

    /** How often each keyword was searched, seeded from "searchKeywords" and counted up by search. */
    private final Map<String, Integer> keywordCounts = new LinkedHashMap<>();

    private void registerSearchRoutes() {
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("searchKeywords").entrySet()) {
            keywordCounts.put(entry.getKey(), entry.getValue().getAsInt());
        }
        routes.put("/mb/v1/main/search", this::search);
        routes.put("/mb/v1/main/topKeyword", this::topKeyword);
        routes.put("/mb/v1/ranking/getRankingUserList", call -> rankingList(rankedUsers(false)));
        routes.put("/mb/v1/ranking/getRankingHonorUserList", call -> rankingList(rankedUsers(true)));
        routes.put("/mb/v1/ranking/getRankingCompanyList", this::companyRanking);
        routes.put("/mb/v1/ranking/getRankingContentsList", call -> rankingList(rankedContents("rankNum")));
        routes.put("/mb/v1/ranking/getPopularContent", call -> rankingList(rankedContents("splunkRank")));
    }

    // ---- ranking: members by the seeded points of the period, companies by their members' sum,
    // contents by views

    /** Adds the seeded period and the rank (1-based) to a ranked row. */
    private JsonObject rankedRow(JsonObject row, String rankKey, int rank) {
        JsonObject period = seed.getAsJsonObject("ranking");
        row.addProperty(rankKey, rank);
        row.add("startDatetime", period.get("startDatetime"));
        row.add("endDatetime", period.get("endDatetime"));
        row.add("indate", period.get("endDatetime"));
        return row;
    }

    /** Members by points, highest first; honourOnly keeps those at or above honorMinPoint. */
    private com.google.gson.JsonArray rankedUsers(boolean honourOnly) {
        JsonObject ranking = seed.getAsJsonObject("ranking");
        JsonObject points = ranking.getAsJsonObject("points");
        java.util.List<String> ids = new java.util.ArrayList<>(points.keySet());
        ids.sort((a, b) -> Integer.compare(points.get(b).getAsInt(), points.get(a).getAsInt()));
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (String id : ids) {
            if (honourOnly && points.get(id).getAsInt() < ranking.get("honorMinPoint").getAsInt()) {
                continue;
            }
            JsonObject member = usersById.get(id).getAsJsonObject("member");
            JsonObject row = new JsonObject();
            for (String key : new String[]{"userid", "userNickname", "compnm", "publicCompYn", "profilePath", "honorYn", "userLevel", "achievementName"}) {
                row.add(key, member.get(key));
            }
            row.add("point", points.get(id));
            rows.add(rankedRow(row, "rankNum", rows.size() + 1));
        }
        return rows;
    }

    /** Seeded contents with views, most viewed first, ten at most, ranked under rankKey. */
    private com.google.gson.JsonArray rankedContents(String rankKey) {
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if (content.has("viewCnt") && content.has("userid")) {
                items.add(content);
            }
        }
        items.sort((a, b) -> Integer.compare(b.get("viewCnt").getAsInt(), a.get("viewCnt").getAsInt()));
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (JsonObject content : items.subList(0, Math.min(10, items.size()))) {
            JsonObject row = contentView(content, null);
            row.add("profilePath", row.get("userProfilePath"));
            row.add("contents", content.has("contentDesc") ? content.get("contentDesc") : content.get("contents"));
            rows.add(rankedRow(row, rankKey, rows.size() + 1));
        }
        return rows;
    }

    private static JsonObject rankingList(com.google.gson.JsonArray rows) {
        return page(rows, 1, Math.max(1, rows.size()));
    }

    /** {} → companies by the summed points of their members, and the signed-in member's company. */
    private JsonElement companyRanking(Call call) throws Failure {
        JsonObject points = seed.getAsJsonObject("ranking").getAsJsonObject("points");
        Map<String, JsonObject> companies = new LinkedHashMap<>();
        for (String id : points.keySet()) {
            JsonObject member = usersById.get(id).getAsJsonObject("member");
            JsonObject company = companies.computeIfAbsent(member.get("comp").getAsString(), comp -> {
                JsonObject row = new JsonObject();
                row.addProperty("comp", comp);
                row.add("compnm", member.get("compnm"));
                row.addProperty("point", 0);
                return row;
            });
            company.addProperty("point", company.get("point").getAsInt() + points.get(id).getAsInt());
        }
        java.util.List<JsonObject> ranked = new java.util.ArrayList<>(companies.values());
        ranked.sort((a, b) -> Integer.compare(b.get("point").getAsInt(), a.get("point").getAsInt()));
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (JsonObject company : ranked) {
            company.addProperty("beforeRank", rows.size() + 1);
            rows.add(rankedRow(company, "rankNum", rows.size() + 1));
        }
        String myComp = signedInUser(call.token).getAsJsonObject("member").get("comp").getAsString();
        JsonObject result = new JsonObject();
        result.add("resultList", rows);
        result.add("resultMyCompInfo", companies.get(myComp));
        return result;
    }

    /**
     * {searchVal, searchGroup, pageNo} → a page of 10 seeded contents whose title, description or
     * tags hold the text (any case); searchGroup "A" is every class type, else one class type
     * (O, K or T). Each search counts its text as a keyword.
     */
    private JsonElement search(Call call) {
        String text = String.valueOf(call.text("searchVal")).trim();
        String group = call.text("searchGroup");
        int pageNo = pageNo(call);
        keywordCounts.merge(text, 1, Integer::sum);
        String needle = text.toLowerCase(java.util.Locale.ROOT);
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if (!"A".equals(group) && !content.get("classType").getAsString().equals(group)) {
                continue;
            }
            StringBuilder haystack = new StringBuilder();
            for (String key : new String[]{"title", "contentDesc", "contents", "tags"}) {
                if (content.has(key)) {
                    haystack.append(content.get(key).toString()).append('\n');
                }
            }
            if (haystack.toString().toLowerCase(java.util.Locale.ROOT).contains(needle)) {
                items.add(content);
            }
        }
        return page(contentViews(items, call), pageNo, 10);
    }

    /** {} → {Data: {Type, Query: [{querycount, count, id, updown, content}]}}, most searched first, ten at most. */
    private JsonElement topKeyword(Call call) {
        java.util.List<Map.Entry<String, Integer>> ranked = new java.util.ArrayList<>(keywordCounts.entrySet());
        ranked.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        com.google.gson.JsonArray queries = new com.google.gson.JsonArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            JsonObject query = new JsonObject();
            query.addProperty("querycount", ranked.get(i).getValue());
            query.addProperty("count", ranked.get(i).getValue());
            query.addProperty("id", i + 1);
            query.addProperty("updown", "0");
            query.addProperty("content", ranked.get(i).getKey());
            queries.add(query);
        }
        JsonObject type = new JsonObject();
        type.addProperty("id", "popular");
        type.addProperty("content", "Popular searches");
        JsonObject data = new JsonObject();
        data.add("Type", type);
        data.add("Query", queries);
        JsonObject result = new JsonObject();
        result.add("Data", data);
        return result;
    }

    private void registerMainRoutes() {
        routes.put("/mb/v1/main/getMainAllList", this::getMainAllList);
        routes.put("/mb/v1/main/getLiveInfo", this::getLiveInfo);
        routes.put("/mb/v1/member/getNewCount", this::getNewCount);
        routes.put("/mb/v1/talk/talkFirstLoginCheck", this::talkFirstLoginCheck);
        routes.put("/mb/v1/talk/talkPwdCheck", this::talkPwdCheck);
        routes.put("/mb/v1/black", this::getIdeasList);
    }

    /**
     * {typeName, pageNo, pageInqCnt?, listOrder?} → a page of the seeded contents: "all" holds every
     * content, "mycompany" the contents of the signed-in member's company, any other type name the
     * contents listed under it. listOrder "p" sorts by views. Page 1 also carries the type's tags
     * and picks.
     */
    private JsonElement getMainAllList(Call call) throws Failure {
        String typeName = call.text("typeName");
        int pageNo = pageNo(call);
        int pageSize = call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 10;
        JsonObject company = "mycompany".equals(typeName) ? signedInUser(call.token).getAsJsonObject("member") : null;
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            boolean listed = "all".equals(typeName)
                || (company != null ? company.get("comp").getAsInt() == content.get("comp").getAsInt()
                    : content.getAsJsonArray("sections").contains(new JsonPrimitive(String.valueOf(typeName))));
            if (listed) {
                items.add(content);
            }
        }
        if ("p".equals(call.text("listOrder"))) {
            items.sort((a, b) -> Integer.compare(b.get("viewCnt").getAsInt(), a.get("viewCnt").getAsInt()));
        }
        JsonObject result = page(contentViews(items, call), pageNo, pageSize);
        if (pageNo == 1) {
            com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
            JsonElement tagNames = seed.getAsJsonObject("tags").get(typeName);
            if (tagNames != null) {
                for (JsonElement name : tagNames.getAsJsonArray()) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tagId", typeName + ":" + name.getAsString());
                    tag.add("tagName", name);
                    tags.add(tag);
                }
            }
            com.google.gson.JsonArray picks = new com.google.gson.JsonArray();
            JsonElement pickIds = seed.getAsJsonObject("picks").get(typeName);
            if (pickIds != null) {
                for (JsonElement id : pickIds.getAsJsonArray()) {
                    for (JsonElement element : seed.getAsJsonArray("contents")) {
                        if (element.getAsJsonObject().get("contentId").equals(id)) {
                            picks.add(element);
                        }
                    }
                }
            }
            result.add("taglist", tags);
            result.add("pickContentList", contentViews(picks, call));
        }
        return result;
    }

    /**
     * {} → {tvInfo, quizInfo}: the seeded live show and live quiz, scheduled from this server's
     * start; times are epoch milliseconds, serverTime is this server's clock now.
     */
    private JsonElement getLiveInfo(Call call) {
        JsonObject live = seed.getAsJsonObject("live");
        JsonObject tv = live.getAsJsonObject("tv");
        JsonObject result = new JsonObject();
        if (tv != null) {
            long start = startedAt + liveStartMinutes("tv") * 60000L;
            JsonObject tvInfo = new JsonObject();
            for (String key : new String[]{"contentId", "title", "contentBody"}) {
                tvInfo.add(key, tv.get(key));
            }
            // The stream is the video CDN's; its address is the CDN stand-in's when one runs.
            tvInfo.addProperty("videoUrl", tv.get("videoUrl").getAsString().replace("https://api.wecandeo.com",
                System.getProperty("acropolis.cdn.url", "https://api.wecandeo.com")));
            tvInfo.addProperty("startTime", start);
            tvInfo.addProperty("endTime", start + tv.get("durationMinutes").getAsLong() * 60000L);
            tvInfo.addProperty("diffTime", 0L);
            result.add("tvInfo", tvInfo);
        }
        JsonObject quiz = live.getAsJsonObject("quiz");
        if (quiz != null) {
            JsonObject quizInfo = new JsonObject();
            quizInfo.addProperty("startTime", startedAt + liveStartMinutes("quiz") * 60000L);
            quizInfo.addProperty("serverTime", System.currentTimeMillis());
            result.add("quizInfo", quizInfo);
        }
        return result;
    }

    /**
     * When the seeded live show ("tv") or quiz starts, in minutes from this server's start; the
     * setting stubs.live.tv or stubs.live.quiz moves it, for a try on the device.
     */
    private long liveStartMinutes(String show) {
        return Long.getLong("stubs.live." + show, seed.getAsJsonObject("live").getAsJsonObject(show).get("startAfterMinutes").getAsLong());
    }

    /** {} → {newNoticeCnt, newMsgCnt, newNotiCnt} of the signed-in member. */
    private JsonElement getNewCount(Call call) {
        JsonElement counts = seed.getAsJsonObject("newCounts").get(useridOf(call.user));
        if (counts != null) {
            return counts;
        }
        JsonObject none = new JsonObject();
        none.addProperty("newNoticeCnt", 0);
        none.addProperty("newMsgCnt", 0);
        none.addProperty("newNotiCnt", 0);
        return none;
    }

    /** {contentId} → {isFirst}: true when the signed-in member has joined the talk already. */
    private JsonElement talkFirstLoginCheck(Call call) throws Failure {
        JsonObject member = signedInUser(call.token).getAsJsonObject("member");
        JsonObject result = new JsonObject();
        result.addProperty("isFirst", talkEntry(call).getAsJsonArray("members").contains(member.get("userid")));
        return result;
    }

    /**
     * {contentId, talkLock} → {isLock}: true when talkLock is the talk's password, which also joins
     * the signed-in member to it.
     */
    private JsonElement talkPwdCheck(Call call) throws Failure {
        JsonObject member = signedInUser(call.token).getAsJsonObject("member");
        JsonObject entry = talkEntry(call);
        boolean right = entry.get("password").getAsString().equals(call.text("talkLock"));
        if (right && !entry.getAsJsonArray("members").contains(member.get("userid"))) {
            entry.getAsJsonArray("members").add(member.get("userid"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("isLock", right);
        return result;
    }

    private JsonObject talkEntry(Call call) throws Failure {
        JsonElement entry = seed.getAsJsonObject("talkEntries").get(String.valueOf(call.text("contentId")));
        if (entry == null) {
            throw new Failure("200031", "No such talk.");
        }
        return entry.getAsJsonObject();
    }

    /** {pageNo} → a page (ten a page) of the ideas contests, newest first, for a signed-in member (its entry count and whether it entered). */
    private JsonElement getIdeasList(Call call) throws Failure {
        String userid = signedInId(call);
        int pageNo = pageNo(call);
        com.google.gson.JsonArray contests = new com.google.gson.JsonArray();
        seed.getAsJsonArray("ideas").forEach(contest -> contests.add(contestView(contest.getAsJsonObject(), userid)));
        return page(contests, pageNo, 10);
    }

    // ---- shared content actions: likes and who liked, bookmarks, reports

    /** Who liked what: "classType:contentType:brdId" → user ids in the order they liked. */
    private final Map<String, java.util.List<String>> appraisals = new HashMap<>();
    /** Bookmarks: user id → "classType:brdId" keys. */
    private final Map<String, java.util.Set<String>> bookmarks = new HashMap<>();
    /** Reports received, in order: {userid, classType, contentType, brdId, targetUserid, claimNotes}. */
    private final java.util.List<JsonObject> claims = new java.util.ArrayList<>();

    private void registerCommonRoutes() {
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("appraisals").entrySet()) {
            java.util.List<String> users = new java.util.ArrayList<>();
            entry.getValue().getAsJsonArray().forEach(id -> users.add(id.getAsString()));
            appraisals.put(entry.getKey(), users);
        }
        routes.put("/mb/v1/appraisal/appraisalList", this::appraisalList);
        routes.put("/mb/v1/appraisal/addAppraisal", call -> setAppraisal(call, true));
        routes.put("/mb/v1/appraisal/removeAppraisal", call -> setAppraisal(call, false));
        routes.put("/mb/v1/bookmark/setBookmark", this::setBookmark);
        routes.put("/mb/v1/member/setClaim", this::setClaim);
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("comments").entrySet()) {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            entry.getValue().getAsJsonArray().forEach(comment -> list.add(comment.getAsJsonObject()));
            comments.put(entry.getKey(), list);
        }
        for (String[] area : new String[][]{{"K", "knowledge", "Knowledge"}, {"O", "openclass", "OpenClass"}}) {
            String base = "/mb/v1/" + area[1] + "/";
            routes.put(base + "get" + area[2] + "CommentList", call -> commentList(call, area[0]));
            routes.put(base + "get" + area[2] + "CommentPickList", call -> replyList(call, area[0]));
            routes.put(base + "add" + area[2] + "Comment", call -> addComment(call, area[0]));
            routes.put(base + "set" + area[2] + "Comment", call -> setComment(call, area[0]));
            routes.put(base + "remove" + area[2] + "Comment", call -> removeComment(call, area[0]));
        }
        routes.put("/mb/v1/member/getCommentList", call -> replyList(call, call.text("classType")));
    }

    // ---- comments and replies of knowledge and open classes

    /** "classType:contentId" → its comments and replies in the order written. */
    private final Map<String, java.util.List<JsonObject>> comments = new HashMap<>();
    private int nextCommentId = 1000;

    private JsonObject findComment(String classType, String commentId) throws Failure {
        for (Map.Entry<String, java.util.List<JsonObject>> entry : comments.entrySet()) {
            if (entry.getKey().startsWith(classType + ":")) {
                for (JsonObject comment : entry.getValue()) {
                    if (comment.get("commentId").getAsString().equals(commentId)) {
                        return comment;
                    }
                }
            }
        }
        throw new Failure("300010", "No such comment.");
    }

    /** A comment as the app reads it: the writer's profile, likes counted from the appraisals, the viewer's like. */
    private JsonObject commentView(String classType, JsonObject comment, String viewer) {
        JsonObject view = comment.deepCopy();
        JsonObject member = usersById.get(comment.get("userid").getAsString()).getAsJsonObject("member");
        for (String key : new String[]{"userNickname", "userLevel", "compnm", "publicCompYn", "achievementName"}) {
            view.add(key, member.get(key));
        }
        boolean reply = comment.has("refId") && !comment.get("refId").getAsString().isEmpty();
        view.addProperty("contentType", reply ? "R" : "C");
        java.util.List<String> liked = appraisals.getOrDefault(classType + ":" + (reply ? "R" : "C") + ":" + comment.get("commentId").getAsString(),
            java.util.Collections.emptyList());
        view.addProperty("goodCnt", liked.size());
        view.addProperty("appraisalYn", viewer != null && liked.contains(viewer) ? "Y" : "N");
        return view;
    }

    private String viewerId(Call call) {
        try {
            return call.token == null ? null : signedInId(call);
        } catch (Failure notSignedIn) {
            return null;
        }
    }

    /**
     * A content as the viewer gets it: its writer's profile and level, its comment and like counts
     * from the comments and likes kept here, and for a knowledge the viewer's own study state.
     */
    private JsonObject contentView(JsonObject content, String viewer) {
        JsonObject view = content.deepCopy();
        String classType = content.get("classType").getAsString();
        String contentId = content.get("contentId").getAsString();
        JsonObject writer = content.has("userid") ? usersById.get(content.get("userid").getAsString()) : null;
        if (writer != null) {
            for (String key : new String[]{"userNickname", "userLevel", "compnm", "publicCompYn", "honorYn", "achievementName"}) {
                view.add(key, writer.getAsJsonObject("member").get(key));
            }
            view.add("userProfilePath", writer.getAsJsonObject("member").get("profilePath"));
        }
        view.addProperty("commentCnt", commentCount(classType, contentId));
        view.addProperty("goodCnt", appraisals.getOrDefault(classType + ":D:" + contentId, java.util.Collections.emptyList()).size());
        JsonObject state = viewer == null ? null : studyStates.get(viewer + ":" + contentId);
        if (state != null) {
            state.entrySet().forEach(entry -> view.add(entry.getKey(), entry.getValue()));
        }
        return view;
    }

    /** The content's comments that are not deleted and not replies (a talk's replies count: they carry no refId). */
    private int commentCount(String classType, String contentId) {
        int count = 0;
        for (JsonObject comment : comments.getOrDefault(classType + ":" + contentId, java.util.Collections.emptyList())) {
            count += (!comment.has("refId") || comment.get("refId").getAsString().isEmpty()) && "Y".equals(comment.get("useYn").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** The contents as the caller gets them (contentView), in their order. */
    private com.google.gson.JsonArray contentViews(Iterable<? extends JsonElement> contents, Call call) {
        String viewer = viewerId(call);
        com.google.gson.JsonArray views = new com.google.gson.JsonArray();
        contents.forEach(content -> views.add(contentView(content.getAsJsonObject(), viewer)));
        return views;
    }

    /** {contentId, pageNo, sortValue} → a page of the content's comments (not replies): newest, oldest or most liked first. */
    private JsonElement commentList(Call call, String classType) {
        String viewer = viewerId(call);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject comment : comments.getOrDefault(classType + ":" + call.text("contentId"), java.util.Collections.emptyList())) {
            if (!comment.has("refId") || comment.get("refId").getAsString().isEmpty()) {
                list.add(commentView(classType, comment, viewer));
            }
        }
        String sort = call.text("sortValue");
        java.util.Comparator<JsonObject> byDate = java.util.Comparator.comparingLong(c -> c.get("indate").getAsLong());
        list.sort("indateAsc".equals(sort) ? byDate : "goodCnt".equals(sort)
            ? java.util.Comparator.<JsonObject>comparingInt(c -> c.get("goodCnt").getAsInt()).reversed().thenComparing(byDate.reversed())
            : byDate.reversed());
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        list.forEach(items::add);
        return page(items, pageNo(call), 10);
    }

    /** {contentId, commentId, pageNo?} → the comment followed by its replies, oldest first. */
    private JsonElement replyList(Call call, String classType) throws Failure {
        String viewer = viewerId(call);
        String commentId = call.text("commentId");
        JsonObject parent = findComment(classType, commentId);
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        items.add(commentView(classType, parent, viewer));
        for (JsonObject comment : comments.getOrDefault(classType + ":" + call.text("contentId"), java.util.Collections.emptyList())) {
            if (comment.has("refId") && commentId.equals(comment.get("refId").getAsString())) {
                items.add(commentView(classType, comment, viewer));
            }
        }
        return page(items, pageNo(call), call.body.has("pageNo") ? 10 : Math.max(items.size(), 1));
    }

    /** Multipart {imageFiles?, contentId, deviceType, comment, refId?} → the new comment or reply. */
    private JsonElement addComment(Call call, String classType) throws Failure {
        String userid = signedInId(call);
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", "C" + nextCommentId++);
        comment.addProperty("userid", userid);
        comment.addProperty("comment", call.text("comment"));
        comment.addProperty("indate", System.currentTimeMillis());
        comment.addProperty("useYn", "Y");
        comment.addProperty("refId", call.text("refId") == null ? "" : call.text("refId"));
        attachImage(comment, call);
        comments.computeIfAbsent(classType + ":" + call.text("contentId"), key -> new java.util.ArrayList<>()).add(comment);
        return commentView(classType, comment, userid);
    }

    /** Multipart {imageFiles?, commentId, deviceType, comment, imageDelYn} → the changed comment; only its writer may change it. */
    private JsonElement setComment(Call call, String classType) throws Failure {
        String userid = signedInId(call);
        JsonObject comment = ownComment(classType, call.text("commentId"), userid);
        comment.addProperty("comment", call.text("comment"));
        if ("Y".equals(call.text("imageDelYn"))) {
            comment.remove("filePath");
            comment.remove("fileType");
        }
        attachImage(comment, call);
        return commentView(classType, comment, userid);
    }

    /** {commentId, deviceType} → null; the comment stays, marked as deleted. */
    private JsonElement removeComment(Call call, String classType) throws Failure {
        String userid = signedInId(call);
        ownComment(classType, call.text("commentId"), userid).addProperty("useYn", "N");
        return null;
    }

    private JsonObject ownComment(String classType, String commentId, String userid) throws Failure {
        JsonObject comment = findComment(classType, commentId);
        if (!comment.get("userid").getAsString().equals(userid)) {
            throw new Failure("300011", "Only the writer may change a comment.");
        }
        return comment;
    }

    /** An uploaded image part gives the comment an image path named after the comment. */
    private void attachImage(JsonObject comment, Call call) {
        JsonElement image = call.body.get("imageFiles");
        if (image != null) {
            String path = keep("/comments/" + comment.get("commentId").getAsString() + "/" + image.getAsJsonObject().get("filename").getAsString(), image);
            comment.addProperty("filePath", path);
            comment.addProperty("fileType", "image");
            try {
                java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(uploads.get(path)));
                comment.addProperty("imgWidth", picture == null ? 0 : picture.getWidth());
                comment.addProperty("imgHeight", picture == null ? 0 : picture.getHeight());
            } catch (IOException e) {
                // not an image that the JDK reads: the comment keeps no size
            }
        }
    }

    /** The fields of a multipart body: text parts as strings, file parts as {filename, size}. */
    private static JsonObject multipartFields(String raw, String type) {
        JsonObject fields = new JsonObject();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                JsonObject upload = new JsonObject();
                upload.addProperty("filename", file.group(1));
                upload.addProperty("size", value.length());
                upload.addProperty("content", value);
                fields.add(name.group(1), upload);
            } else {
                fields.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The reports received so far. */
    public synchronized java.util.List<JsonObject> claims() {
        return new java.util.ArrayList<>(claims);
    }

    private static String appraisalKey(Call call) {
        return call.text("classType") + ":" + call.text("contentType") + ":" + call.text("brdId");
    }

    /** {classType, contentType, brdId, pageNo} → a page of the members who liked it, the latest first. */
    private JsonElement appraisalList(Call call) {
        java.util.List<String> liked = new java.util.ArrayList<>(appraisals.getOrDefault(appraisalKey(call), new java.util.ArrayList<>()));
        java.util.Collections.reverse(liked);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        for (String id : liked) {
            members.add(usersById.get(id).getAsJsonObject("member"));
        }
        return page(members, pageNo(call),
            seed.get("appraisalPageSize").getAsInt());
    }

    /** {classType, contentType, brdId, targetUserid} → null; the signed-in member likes it or no longer does. */
    private JsonElement setAppraisal(Call call, boolean add) throws Failure {
        String userid = signedInId(call);
        java.util.List<String> users = appraisals.computeIfAbsent(appraisalKey(call), key -> new java.util.ArrayList<>());
        if (add == users.contains(userid)) {
            throw new Failure(add ? "300001" : "300002", add ? "Already liked." : "Not liked.");
        }
        if (add) {
            users.add(userid);
        } else {
            users.remove(userid);
        }
        return null;
    }

    /** {classType, brdId} → {bookmarkCnt, myBookmarkType}: the bookmark toggles for the signed-in member. */
    private JsonElement setBookmark(Call call) throws Failure {
        String userid = signedInId(call);
        java.util.Set<String> marked = bookmarks.computeIfAbsent(userid, key -> new java.util.HashSet<>());
        String key = call.text("classType") + ":" + call.text("brdId");
        boolean now = marked.add(key) || !marked.remove(key);
        int count = 0;
        for (java.util.Set<String> keys : bookmarks.values()) {
            count += keys.contains(key) ? 1 : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("bookmarkCnt", count);
        result.addProperty("myBookmarkType", now);
        return result;
    }

    /** {classType, contentType, brdId, targetUserid, claimNotes} → null; the report is kept. */
    private JsonElement setClaim(Call call) throws Failure {
        String notes = call.text("claimNotes");
        if (notes == null || notes.trim().isEmpty()) {
            throw new Failure("300003", "A reason is required.");
        }
        JsonObject claim = call.body.deepCopy();
        claim.add("userid", call.user.getAsJsonObject("member").get("userid"));
        claims.add(claim);
        return null;
    }

    /** A ListResult page of items: {paging, resultList}. */
    private static JsonObject page(com.google.gson.JsonArray items, int pageNo, int pageSize) {
        int count = items.size();
        int pageCount = (count + pageSize - 1) / pageSize;
        int start = Math.min((pageNo - 1) * pageSize, count);
        int end = Math.min(start + pageSize, count);
        com.google.gson.JsonArray resultList = new com.google.gson.JsonArray();
        for (int i = start; i < end; i++) {
            resultList.add(items.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("pageSize", pageSize);
        paging.addProperty("currentPage", pageNo);
        paging.addProperty("startRow", start + 1);
        paging.addProperty("endRow", end);
        paging.addProperty("count", count);
        paging.addProperty("pageCount", pageCount);
        paging.addProperty("nextParam", pageNo < pageCount ? pageNo + 1 : pageNo);
        paging.addProperty("previousParam", Math.max(pageNo - 1, 1));
        com.google.gson.JsonArray listParam = new com.google.gson.JsonArray();
        for (int n = 1; n <= pageCount; n++) {
            listParam.add(n);
        }
        paging.add("listParam", listParam);
        JsonObject result = new JsonObject();
        result.add("paging", paging);
        result.add("resultList", resultList);
        return result;
    }
    // ---- talks: detail, comments in boxes (a head and its replies), ranking, folder, members, lock

    /** Talks by id: the seeded talk contents (shared with the main lists) and the applied ones. */
    private final Map<String, JsonObject> talks = new LinkedHashMap<>();
    /** Talks applied for through addTalk, waiting for approval, in order. */
    private final java.util.List<JsonObject> talkApplications = new java.util.ArrayList<>();
    private int nextTalkId = 1000;

    private void registerTalkRoutes() {
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            if ("T".equals(element.getAsJsonObject().get("classType").getAsString())) {
                talks.put(element.getAsJsonObject().get("contentId").getAsString(), element.getAsJsonObject());
            }
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("talkComments").entrySet()) {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject comment = element.getAsJsonObject().deepCopy();
                JsonElement likedBy = comment.remove("likedBy");
                if (likedBy != null) {
                    java.util.List<String> users = new java.util.ArrayList<>();
                    likedBy.getAsJsonArray().forEach(id -> users.add(id.getAsString()));
                    appraisals.put("T:C:" + comment.get("commentId").getAsString(), users);
                }
                list.add(comment);
            }
            comments.put("T:" + entry.getKey(), list);
        }
        routes.put("/mb/v1/talk/getTalkDetail", this::getTalkDetail);
        routes.put("/mb/v2/talk/getTalkCommentList", this::talkCommentList);
        routes.put("/mb/v2/talk/addTalkComment", this::addTalkComment);
        routes.put("/mb/v1/talk/setTalkComment", this::setTalkComment);
        routes.put("/mb/v1/talk/removeTalkComment", this::removeTalkComment);
        routes.put("/mb/v1/talk/getRankTalkCommentList", this::rankTalkCommentList);
        routes.put("/mb/v1/talk/getTalkFolderList", this::talkFolderList);
        routes.put("/mb/v1/talk/modifyTalkLock", this::modifyTalkLock);
        routes.put("/mb/v1/talk/talkLogOut", this::talkLogOut);
        routes.put("/mb/v1/talk/addTalk", call -> saveTalk(call, null));
        routes.put("/mb/v1/talk/setTalk", call -> saveTalk(call, ownTalk(call)));
        routes.put("/mb/v1/member/getTalkMemberList", this::talkMemberList);
    }

    /** The talks applied for so far, waiting for approval. */
    public synchronized java.util.List<JsonObject> talkApplications() {
        return new java.util.ArrayList<>(talkApplications);
    }

    private JsonObject talk(Call call) throws Failure {
        JsonObject talk = talks.get(String.valueOf(call.text("contentId")));
        if (talk == null) {
            throw new Failure("200031", "No such talk.");
        }
        return talk;
    }

    private JsonObject ownTalk(Call call) throws Failure {
        JsonObject talk = talk(call);
        if (!talk.get("userid").getAsString().equals(signedInId(call))) {
            throw new Failure("200032", "Only the talk's owner may change it.");
        }
        return talk;
    }

    private String signedInId(Call call) throws Failure {
        return signedInUser(call.token).getAsJsonObject("member").get("userid").getAsString();
    }

    private java.util.List<JsonObject> talkComments(String contentId) {
        return comments.computeIfAbsent("T:" + contentId, key -> new java.util.ArrayList<>());
    }

    /** {contentId} → {talkDetail, talkCommentListCount}: the talk with its owner's profile, live comment count and the viewer's bookmark. */
    private JsonElement getTalkDetail(Call call) throws Failure {
        String viewer = signedInId(call);
        JsonObject detail = contentView(talk(call), viewer);
        detail.addProperty("bookmarkYn", bookmarks.getOrDefault(viewer, java.util.Collections.emptySet()).contains("T:" + detail.get("contentId").getAsString()));
        JsonObject result = new JsonObject();
        result.add("talkDetail", detail);
        result.add("talkCommentListCount", detail.get("commentCnt"));
        return result;
    }

    /** The path of an attached file by its id (talk comments' resources), or "/" when none has it. */
    private synchronized String filePathOf(String fileId) {
        for (Map.Entry<String, java.util.List<JsonObject>> entry : comments.entrySet()) {
            for (JsonObject comment : entry.getValue()) {
                if (comment.has("resource") && comment.get("resource").isJsonArray()) {
                    for (JsonElement resource : comment.getAsJsonArray("resource")) {
                        if (fileId.equals(resource.getAsJsonObject().get("fileId").getAsString())) {
                            return resource.getAsJsonObject().get("filePath").getAsString();
                        }
                    }
                }
            }
        }
        return "/";
    }

    /** A talk comment as the app reads it: commentView plus the talk's writer and parent-writer profiles. */
    private JsonObject talkCommentView(String contentId, JsonObject comment, String viewer) {
        JsonObject view = commentView("T", comment, viewer);
        JsonObject member = usersById.get(comment.get("userid").getAsString()).getAsJsonObject("member");
        view.addProperty("contentId", contentId);
        view.add("profilePath", member.get("profilePath"));
        view.add("honorYn", member.get("honorYn"));
        view.add("ldate", comment.has("ldate") ? comment.get("ldate") : comment.get("indate"));
        if (comment.has("pUserid")) {
            JsonObject parent = usersById.get(comment.get("pUserid").getAsString()).getAsJsonObject("member");
            view.add("pUserNickname", parent.get("userNickname"));
            view.add("pIsPublicCompany", parent.get("publicCompYn"));
            view.add("pHonorYn", parent.get("honorYn"));
            view.add("pUserLevel", parent.get("userLevel"));
            view.add("pCompnm", parent.get("compnm"));
            view.add("pAchievementName", parent.get("achievementName"));
        }
        return view;
    }

    private static int pageNo(Call call) {
        return call.body.has("pageNo") ? call.body.get("pageNo").getAsInt() : 1;
    }

    /**
     * {contentId, pageNo, pageInqCnt} → a page of the talk's comments, deleted ones included: the
     * newest box first, each box's head followed by its replies, oldest first.
     */
    private JsonElement talkCommentList(Call call) throws Failure {
        String viewer = signedInId(call);
        String contentId = talk(call).get("contentId").getAsString();
        Map<String, java.util.List<JsonObject>> boxes = new LinkedHashMap<>();
        for (JsonObject comment : talkComments(contentId)) {
            boxes.computeIfAbsent(comment.get("boxId").getAsString(), key -> new java.util.ArrayList<>()).add(comment);
        }
        java.util.List<java.util.List<JsonObject>> ordered = new java.util.ArrayList<>(boxes.values());
        ordered.sort(java.util.Comparator.<java.util.List<JsonObject>>comparingLong(box -> box.get(0).get("indate").getAsLong()).reversed());
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (java.util.List<JsonObject> box : ordered) {
            box.forEach(comment -> items.add(talkCommentView(contentId, comment, viewer)));
        }
        return page(items, pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 15);
    }

    /** The uploaded image or file parts of a talk comment as its resource list, or null when none was sent. */
    private com.google.gson.JsonArray talkResources(String commentId, Call call) {
        com.google.gson.JsonArray resources = null;
        for (String field : new String[]{"imageFiles", "files"}) {
            JsonElement upload = call.body.get(field);
            if (upload != null && upload.isJsonObject()) {
                String name = upload.getAsJsonObject().get("filename").getAsString();
                String path = keep("/talk/" + commentId + "/" + name, upload);
                boolean image = "imageFiles".equals(field);
                JsonObject resource = new JsonObject();
                resource.addProperty("fileId", "TF" + commentId);
                resource.addProperty("filePath", path);
                resource.addProperty("fileName", name);
                resource.addProperty("fileType", image ? "image" : "file");
                resource.addProperty("showThumbnailFile", image ? path : null);
                resource.addProperty("showImageFile", image ? path : null);
                resources = new com.google.gson.JsonArray();
                resources.add(resource);
            }
        }
        return resources;
    }

    /** Multipart {contentId, comment, deviceType, imageFiles?, files?, boxId?, pUserid?, pCommentId?} → null; a comment without boxId heads a new box. */
    private JsonElement addTalkComment(Call call) throws Failure {
        String userid = signedInId(call);
        String contentId = talk(call).get("contentId").getAsString();
        String commentId = "TC" + nextCommentId++;
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", commentId);
        comment.addProperty("boxId", call.text("boxId") == null ? commentId : call.text("boxId"));
        comment.addProperty("userid", userid);
        comment.addProperty("comment", call.text("comment"));
        comment.addProperty("indate", System.currentTimeMillis());
        comment.addProperty("useYn", "Y");
        if (call.text("pCommentId") != null && !call.text("pCommentId").isEmpty()) {
            comment.addProperty("pCommentId", call.text("pCommentId"));
            comment.addProperty("pUserid", call.text("pUserid"));
        }
        comment.add("resource", talkResources(commentId, call));
        talkComments(contentId).add(comment);
        return null;
    }

    /** Multipart {commentId, comment, deviceType, imageDelYn, imageFiles? | files?} → null; only the writer may change it. */
    private JsonElement setTalkComment(Call call) throws Failure {
        JsonObject comment = ownComment("T", call.text("commentId"), signedInId(call));
        comment.addProperty("comment", call.text("comment"));
        comment.addProperty("ldate", System.currentTimeMillis());
        com.google.gson.JsonArray resources = talkResources(comment.get("commentId").getAsString(), call);
        if (resources != null || "Y".equals(call.text("imageDelYn"))) {
            comment.add("resource", resources);
        }
        return null;
    }

    /** {contentId, commentId, deviceType} → null; the comment stays, marked as deleted. */
    private JsonElement removeTalkComment(Call call) throws Failure {
        ownComment("T", call.text("commentId"), signedInId(call)).addProperty("useYn", "N");
        return null;
    }

    /** {contentId} → the talk's liked comments, most liked first (older first on a tie), ten at most, with ranknum. */
    private JsonElement rankTalkCommentList(Call call) throws Failure {
        String viewer = signedInId(call);
        String contentId = talk(call).get("contentId").getAsString();
        java.util.List<JsonObject> liked = new java.util.ArrayList<>();
        for (JsonObject comment : talkComments(contentId)) {
            JsonObject view = talkCommentView(contentId, comment, viewer);
            if ("Y".equals(comment.get("useYn").getAsString()) && view.get("goodCnt").getAsInt() > 0) {
                liked.add(view);
            }
        }
        liked.sort(java.util.Comparator.<JsonObject>comparingInt(c -> c.get("goodCnt").getAsInt()).reversed()
            .thenComparingLong(c -> c.get("indate").getAsLong()));
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (JsonObject view : liked.subList(0, Math.min(10, liked.size()))) {
            view.addProperty("ranknum", items.size() + 1);
            items.add(view);
        }
        return page(items, 1, Math.max(items.size(), 1));
    }

    /** {contentId, pageNo} → a page (fifteen a page) of the live comments that carry an image or a file, newest first. */
    private JsonElement talkFolderList(Call call) throws Failure {
        String viewer = signedInId(call);
        String contentId = talk(call).get("contentId").getAsString();
        java.util.List<JsonObject> withFiles = new java.util.ArrayList<>();
        for (JsonObject comment : talkComments(contentId)) {
            if ("Y".equals(comment.get("useYn").getAsString()) && comment.has("resource") && comment.get("resource").isJsonArray()) {
                withFiles.add(talkCommentView(contentId, comment, viewer));
            }
        }
        withFiles.sort(java.util.Comparator.<JsonObject>comparingLong(c -> c.get("indate").getAsLong()).reversed());
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        withFiles.forEach(items::add);
        return page(items, pageNo(call), 15);
    }

    /** {contentId, talkLock} → null; the owner sets the talk's password. */
    private JsonElement modifyTalkLock(Call call) throws Failure {
        ownTalk(call);
        talkEntry(call).addProperty("password", call.text("talkLock"));
        return null;
    }

    /** {contentId} → null; the signed-in member leaves the talk (the owner can't). */
    private JsonElement talkLogOut(Call call) throws Failure {
        String userid = signedInId(call);
        if (talk(call).get("userid").getAsString().equals(userid)) {
            throw new Failure("200033", "The owner can't leave the talk.");
        }
        talkEntry(call).getAsJsonArray("members").remove(new JsonPrimitive(userid));
        return null;
    }

    /**
     * Multipart {contentId?, title, reason, talkLock, tags, imgdelYn?, showImageFile?} → null: a new
     * talk is kept as an application waiting for approval (and logged); an existing one (owner only) changes.
     */
    private JsonElement saveTalk(Call call, JsonObject talk) throws Failure {
        String userid = signedInId(call);
        boolean applied = talk == null;
        if (applied) {
            talk = new JsonObject();
            talk.addProperty("classType", "T");
            talk.addProperty("contentId", "T" + nextTalkId++);
            talk.addProperty("userid", userid);
            talk.addProperty("indate", System.currentTimeMillis());
            talk.addProperty("approvalYn", "N");
            talk.addProperty("useYn", "Y");
            talks.put(talk.get("contentId").getAsString(), talk);
            talkApplications.add(talk);
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            members.add(userid);
            JsonObject entry = new JsonObject();
            entry.add("members", members);
            seed.getAsJsonObject("talkEntries").add(talk.get("contentId").getAsString(), entry);
        }
        talk.addProperty("title", call.text("title"));
        talk.addProperty("reason", call.text("reason"));
        com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
        for (String tag : call.text("tags").split(",")) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        talk.add("tags", tags);
        seed.getAsJsonObject("talkEntries").getAsJsonObject(talk.get("contentId").getAsString()).addProperty("password", call.text("talkLock"));
        JsonElement image = call.body.get("showImageFile");
        if (image != null && image.isJsonObject()) {
            String path = keep("/talk/" + talk.get("contentId").getAsString() + "/" + image.getAsJsonObject().get("filename").getAsString(), image);
            talk.addProperty("showImagePath", path);
            talk.addProperty("showThumbnailPath", path);
        } else if ("Y".equals(call.text("imgdelYn"))) {
            talk.addProperty("showImagePath", "");
            talk.addProperty("showThumbnailPath", "");
        }
        if (applied) {
            System.err.println("api: talk application " + talk.get("contentId").getAsString() + " \"" + talk.get("title").getAsString()
                + "\" by " + usersById.get(userid).getAsJsonObject("member").get("loginId").getAsString() + ", waiting for approval");
        }
        return null;
    }

    /** {contentId, searchVal, pageNo, pageInqCnt?} → a page (twenty a page) of the talk's members whose nickname holds searchVal. */
    private JsonElement talkMemberList(Call call) throws Failure {
        String search = call.text("searchVal") == null ? "" : call.text("searchVal").toLowerCase(java.util.Locale.ROOT);
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (JsonElement id : talkEntry(call).getAsJsonArray("members")) {
            JsonObject member = usersById.get(id.getAsString()).getAsJsonObject("member");
            if (member.get("userNickname").getAsString().toLowerCase(java.util.Locale.ROOT).contains(search)) {
                items.add(member);
            }
        }
        return page(items, pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 20);
    }

    // ---- Q&A: every member's questions with the help desk's answers; notification settings

    /** The questions, newest first: {seq, userid, title, contents, indate, reply: {contents, date, name}|null}. */
    private final java.util.List<JsonObject> qnas = new java.util.ArrayList<>();
    private int lastQnaSeq;

    private void registerQnaRoutes() {
        for (JsonElement element : seed.getAsJsonArray("qnas")) {
            JsonObject qna = element.getAsJsonObject().deepCopy();
            qnas.add(qna);
            lastQnaSeq = Math.max(lastQnaSeq, qna.get("seq").getAsInt());
        }
        routes.put("/mb/v1/qna/getQnaList", this::getQnaList);
        routes.put("/mb/v1/qna/getQnaDetail", this::getQnaDetail);
        routes.put("/mb/v1/qna/addQna", this::addQna);
        routes.put("/mb/v1/qna/setQna", this::setQna);
        routes.put("/mb/v1/qna/removeQna", this::removeQna);
        routes.put("/mb/v1/member/setNotification", this::setNotification);
    }

    /**
     * {searchType: all, searchVal, pageNo, pageInqCnt} → a page of the questions whose title or
     * text holds searchVal (any case), newest first.
     */
    private JsonElement getQnaList(Call call) throws Failure {
        String viewer = signedInId(call);
        String query = call.text("searchVal") == null ? "" : call.text("searchVal").toLowerCase(java.util.Locale.ROOT);
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (JsonObject qna : qnas) {
            if ((qna.get("title").getAsString() + "\n" + qna.get("contents").getAsString()).toLowerCase(java.util.Locale.ROOT).contains(query)) {
                rows.add(qnaView(qna, viewer));
            }
        }
        int pageNo = pageNo(call);
        int pageSize = call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 15;
        return page(rows, pageNo, pageSize);
    }

    /** {seq} → {qnaDetail}. */
    private JsonElement getQnaDetail(Call call) throws Failure {
        String viewer = signedInId(call);
        JsonObject result = new JsonObject();
        result.add("qnaDetail", qnaView(findQna(call.text("seq")), viewer));
        return result;
    }

    /** {title, contents} → null: a new question of the signed-in member, first in the list. */
    private JsonElement addQna(Call call) throws Failure {
        String writer = signedInId(call);
        JsonObject qna = new JsonObject();
        qna.addProperty("seq", String.valueOf(++lastQnaSeq));
        qna.addProperty("userid", writer);
        qna.addProperty("indate", System.currentTimeMillis());
        qna.add("reply", JsonNull.INSTANCE);
        writeQna(qna, call);
        qnas.add(0, qna);
        return null;
    }

    /** {seq, title, contents} → null: only the writer may change a question. */
    private JsonElement setQna(Call call) throws Failure {
        writeQna(ownQna(call), call);
        return null;
    }

    /** {seq} → null: only the writer may delete a question. */
    private JsonElement removeQna(Call call) throws Failure {
        qnas.remove(ownQna(call));
        return null;
    }

    /** {acroPushYn, contentsPushYn, commentPushYn, qnaPushYn} → null: the signed-in member's push flags. */
    private JsonElement setNotification(Call call) throws Failure {
        JsonObject member = call.user.getAsJsonObject("member");
        for (String key : new String[]{"acroPushYn", "contentsPushYn", "commentPushYn", "qnaPushYn"}) {
            String flag = call.text(key);
            if (!"Y".equals(flag) && !"N".equals(flag)) {
                throw new Failure("400", "Each push flag must be Y or N.");
            }
            member.addProperty(key, flag);
        }
        return null;
    }

    private JsonObject findQna(String seq) throws Failure {
        for (JsonObject qna : qnas) {
            if (qna.get("seq").getAsString().equals(seq)) {
                return qna;
            }
        }
        throw new Failure("200023", "No such question.");
    }

    private JsonObject ownQna(Call call) throws Failure {
        String userid = signedInId(call);
        JsonObject qna = findQna(call.text("seq"));
        if (!qna.get("userid").getAsString().equals(userid)) {
            throw new Failure("100403", "Only the writer may change this question.");
        }
        return qna;
    }

    private static void writeQna(JsonObject qna, Call call) throws Failure {
        String title = call.text("title");
        String contents = call.text("contents");
        if (title == null || title.trim().isEmpty() || contents == null || contents.trim().isEmpty()) {
            throw new Failure("400", "A question needs a title and a text.");
        }
        qna.addProperty("title", title);
        qna.addProperty("contents", contents);
    }

    /** A question as the app reads it: the writer's profile, the answer, and whether the viewer wrote it. */
    private JsonObject qnaView(JsonObject qna, String viewer) {
        JsonObject member = usersById.get(qna.get("userid").getAsString()).getAsJsonObject("member");
        JsonObject view = new JsonObject();
        for (String key : new String[]{"seq", "title", "contents", "userid", "indate"}) {
            view.add(key, qna.get(key));
        }
        for (String key : new String[]{"userNickname", "compnm", "publicCompYn", "userLevel", "achievementName"}) {
            view.add(key, member.get(key));
        }
        JsonElement reply = qna.get("reply");
        boolean answered = reply != null && reply.isJsonObject();
        view.addProperty("replygubun", answered ? "Y" : "N");
        view.add("replycontents", answered ? reply.getAsJsonObject().get("contents") : JsonNull.INSTANCE);
        view.add("replydate", answered ? reply.getAsJsonObject().get("date") : JsonNull.INSTANCE);
        view.add("replyusernm", answered ? reply.getAsJsonObject().get("name") : JsonNull.INSTANCE);
        view.addProperty("isSelf", qna.get("userid").getAsString().equals(viewer));
        return view;
    }

    // ---- quiz: the knowledge quizzes and the live quiz, scored against the seeded answers

    /** One live quiz item lasts 15 s (10 to answer, 5 to show the answer), as the app times it. */
    private static final long LIVE_QUIZ_ITEM_MILLIS = 15000L;
    /** The live quiz round open now: its order number and start (epoch ms). */
    private int liveQuizOrder;
    private long liveQuizStart;
    /** The members who sent their answers to the round open now. */
    private final java.util.Set<String> liveQuizMembers = new java.util.LinkedHashSet<>();
    /** The answers sent to each knowledge's quiz, by contentId, then by member. */
    private final Map<String, Map<String, com.google.gson.JsonArray>> knowledgeQuizAnswers = new HashMap<>();

    /** The first live round is the seeded one, scheduled as getLiveInfo schedules it. */
    private void registerQuizRoutes() {
        liveQuizOrder = seed.getAsJsonObject("liveQuiz").get("orderNum").getAsInt();
        liveQuizStart = startedAt + liveStartMinutes("quiz") * 60000L;
        routes.put("/mb/v1/knowledge/getKnowledgeQuizResult", this::getKnowledgeQuizResult);
        routes.put("/mb/v1/knowledge/getKnowledgeQuiz", this::getKnowledgeQuiz);
        routes.put("/mb/v1/knowledge/addKnowledgeQuiz", this::addKnowledgeQuiz);
        routes.put("/mb/v1/quiz/getQuiz", this::getLiveQuiz);
        routes.put("/mb/v1/quiz/addQuizMember", this::addQuizMember);
    }

    /** Opens a new round of the live quiz (the next order number, nobody joined) starting at startTime. */
    public synchronized void startLiveQuizRound(long startTime) {
        liveQuizOrder++;
        liveQuizStart = startTime;
        liveQuizMembers.clear();
    }

    /** The answers a member sent to a knowledge's quiz, or null. */
    public synchronized com.google.gson.JsonArray knowledgeQuizAnswersOf(String contentId, String userid) {
        return knowledgeQuizAnswers.getOrDefault(contentId, new HashMap<>()).get(userid);
    }

    /** The quiz config {orderNum, startDatetime, endDatetime, indate, ldate, sysDatetime, quizMemo, contentId}. */
    private static JsonObject quizConfig(JsonObject quiz, int orderNum, Long start, Long end, String contentId) {
        JsonObject config = new JsonObject();
        config.addProperty("orderNum", orderNum);
        config.addProperty("startDatetime", start);
        config.addProperty("endDatetime", end);
        config.add("indate", quiz.get("indate"));
        config.add("ldate", quiz.get("indate"));
        config.addProperty("sysDatetime", System.currentTimeMillis());
        config.add("quizMemo", quiz.get("quizMemo"));
        config.addProperty("contentId", contentId);
        return config;
    }

    /** The seeded items with the quiz's order number and dates, each with the given answer (or null). */
    private static com.google.gson.JsonArray quizItems(JsonObject quiz, int orderNum, com.google.gson.JsonArray answers) {
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        com.google.gson.JsonArray seeded = quiz.getAsJsonArray("items");
        for (int i = 0; i < seeded.size(); i++) {
            JsonObject item = seeded.get(i).getAsJsonObject().deepCopy();
            item.addProperty("orderNum", orderNum);
            item.add("indate", quiz.get("indate"));
            item.add("ldate", quiz.get("indate"));
            item.add("userAnswer", answers == null || i >= answers.size() ? JsonNull.INSTANCE : answers.get(i));
            items.add(item);
        }
        return items;
    }

    private static String useridOf(JsonObject user) {
        return user.getAsJsonObject("member").get("userid").getAsString();
    }

    /** {contentId} → {quizResultList}: the items with the signed-in member's answers; empty before the member answered. */
    private JsonElement getKnowledgeQuizResult(Call call) throws Failure {
        String userid = useridOf(signedInUser(call.token));
        JsonElement quiz = seed.getAsJsonObject("knowledgeQuizzes").get(String.valueOf(call.text("contentId")));
        com.google.gson.JsonArray answers = knowledgeQuizAnswersOf(call.text("contentId"), userid);
        JsonObject result = new JsonObject();
        result.add("quizResultList", quiz == null || answers == null ? new com.google.gson.JsonArray()
            : quizItems(quiz.getAsJsonObject(), quiz.getAsJsonObject().get("orderNum").getAsInt(), answers));
        return result;
    }

    /** {contentId} → {quiz, quizDetailList}: the knowledge's quiz with its answers; a knowledge without one has no items. */
    private JsonElement getKnowledgeQuiz(Call call) {
        String contentId = call.text("contentId");
        JsonElement quiz = seed.getAsJsonObject("knowledgeQuizzes").get(String.valueOf(contentId));
        JsonObject result = new JsonObject();
        if (quiz == null) {
            result.add("quiz", JsonNull.INSTANCE);
            result.add("quizDetailList", new com.google.gson.JsonArray());
            return result;
        }
        int orderNum = quiz.getAsJsonObject().get("orderNum").getAsInt();
        result.add("quiz", quizConfig(quiz.getAsJsonObject(), orderNum, null, null, contentId));
        result.add("quizDetailList", quizItems(quiz.getAsJsonObject(), orderNum, null));
        return result;
    }

    /** {contentId, userAnswers} → null: stores the signed-in member's answers, once (200032 after that). */
    private JsonElement addKnowledgeQuiz(Call call) throws Failure {
        String userid = useridOf(signedInUser(call.token));
        String contentId = call.text("contentId");
        if (!seed.getAsJsonObject("knowledgeQuizzes").has(String.valueOf(contentId))) {
            throw new Failure("100403", "No such quiz.");
        }
        Map<String, com.google.gson.JsonArray> answers = knowledgeQuizAnswers.computeIfAbsent(contentId, id -> new HashMap<>());
        if (answers.containsKey(userid)) {
            throw new Failure("200032", "Already joined quiz.");
        }
        answers.put(userid, call.body.getAsJsonArray("userAnswers"));
        return null;
    }

    /**
     * {} → {quiz, quizDetailList}: the live round open now, its end 15 s an item after its start
     * and sysDatetime this server's clock; after the end it is closed (200031).
     */
    private JsonElement getLiveQuiz(Call call) throws Failure {
        JsonObject quiz = seed.getAsJsonObject("liveQuiz");
        long end = liveQuizStart + quiz.getAsJsonArray("items").size() * LIVE_QUIZ_ITEM_MILLIS;
        if (System.currentTimeMillis() > end) {
            throw new Failure("200031", "The live quiz is over.");
        }
        JsonObject result = new JsonObject();
        result.add("quiz", quizConfig(quiz, liveQuizOrder, liveQuizStart, end, null));
        result.add("quizDetailList", quizItems(quiz, liveQuizOrder, null));
        return result;
    }

    /**
     * {orderNum, userAnswers} → {memberCnt, correctCount, quizItemCount, isPass}: scores the
     * signed-in member's answers to the open round, once a member (200032 after that); another
     * round's answers are refused (200031).
     */
    private JsonElement addQuizMember(Call call) throws Failure {
        String userid = useridOf(signedInUser(call.token));
        if (!call.body.has("orderNum") || call.body.get("orderNum").getAsInt() != liveQuizOrder) {
            throw new Failure("200031", "Not the live quiz open now.");
        }
        if (!liveQuizMembers.add(userid)) {
            throw new Failure("200032", "Already joined quiz.");
        }
        com.google.gson.JsonArray items = seed.getAsJsonObject("liveQuiz").getAsJsonArray("items");
        com.google.gson.JsonArray answers = call.body.getAsJsonArray("userAnswers");
        int correct = 0;
        for (int i = 0; i < items.size(); i++) {
            if (answers != null && i < answers.size() && items.get(i).getAsJsonObject().get("answer").equals(answers.get(i))) {
                correct++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("memberCnt", liveQuizMembers.size());
        result.addProperty("correctCount", correct);
        result.addProperty("quizItemCount", items.size());
        result.addProperty("isPass", correct == items.size());
        return result;
    }

    // ---- ideas contests: one contest, its entries, and the signed-in member's own entries

    /** Entries to the contests, in the order written: {contentId, prtcId, userid, title, contentBody, ldate, openTarget, viewCnt, resource}. */
    private final java.util.List<JsonObject> ideasEntries = new java.util.ArrayList<>();
    private int nextEntryId = 100;
    private int nextFileId = 100;

    private void registerIdeasRoutes() {
        seed.getAsJsonArray("ideasEntries").forEach(entry -> ideasEntries.add(entry.getAsJsonObject().deepCopy()));
        routes.put("/mb/v1/black/blackDetail", this::ideasDetail);
        routes.put("/mb/v1/black/getBlackParticipationList", this::ideasEntryList);
        routes.put("/mb/v1/black/getBlackParticipationDetail", this::ideasEntryDetail);
        routes.put("/mb/v1/black/addBlackParticipation", this::addIdeasEntry);
        routes.put("/mb/v1/black/setBlackParticipation", this::setIdeasEntry);
        routes.put("/mb/v1/black/removeBlackParticipation", this::removeIdeasEntry);
    }

    /** A contest as a member sees it: its entry count and whether the member has entered. */
    private JsonObject contestView(JsonObject contest, String userid) {
        JsonObject view = contest.deepCopy();
        int count = 0;
        boolean joined = false;
        for (JsonObject entry : ideasEntries) {
            if (entry.get("contentId").equals(contest.get("contentId"))) {
                count++;
                joined |= entry.get("userid").getAsString().equals(userid);
            }
        }
        view.addProperty("prtcCnt", count);
        view.addProperty("prtcYn", joined ? "Y" : "N");
        return view;
    }

    private JsonObject findContest(String contentId) throws Failure {
        for (JsonElement contest : seed.getAsJsonArray("ideas")) {
            if (contest.getAsJsonObject().get("contentId").getAsString().equals(contentId)) {
                return contest.getAsJsonObject();
            }
        }
        throw new Failure("200021", "No such contest.");
    }

    private JsonObject findEntry(String prtcId) throws Failure {
        for (JsonObject entry : ideasEntries) {
            if (entry.get("prtcId").getAsString().equals(prtcId)) {
                return entry;
            }
        }
        throw new Failure("200021", "No such entry.");
    }

    /** Files named by a path on this host are given as full addresses, which the app opens as they are. */
    private com.google.gson.JsonArray fileList(JsonElement files, Call call) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonElement element : files.getAsJsonArray()) {
            JsonObject file = element.getAsJsonObject().deepCopy();
            file.addProperty("filePath", "http://" + call.exchange.getRequestHeaders().getFirst("Host") + file.get("filePath").getAsString());
            list.add(file);
        }
        return list;
    }

    /** An entry with its writer's profile; another member's private entry shows no title, text or file. */
    private JsonObject entryView(JsonObject entry, String viewer, Call call) {
        JsonObject view = entry.deepCopy();
        JsonObject member = usersById.get(entry.get("userid").getAsString()).getAsJsonObject("member");
        for (String key : new String[]{"userNickname", "profilePath", "honorYn", "compnm", "publicCompYn", "userLevel", "achievementCode", "achievementName"}) {
            view.add(key, member.get(key));
        }
        view.add("resource", fileList(entry.get("resource"), call));
        if ("P".equals(entry.get("openTarget").getAsString()) && !entry.get("userid").getAsString().equals(viewer)) {
            view.add("title", JsonNull.INSTANCE);
            view.add("contentBody", JsonNull.INSTANCE);
            view.add("resource", new com.google.gson.JsonArray());
        }
        return view;
    }

    /** {contentId} → the contest with its attachments, details and result files; the view is counted. */
    private JsonElement ideasDetail(Call call) throws Failure {
        String userid = signedInId(call);
        JsonObject contest = findContest(call.text("contentId"));
        contest.addProperty("viewCnt", contest.get("viewCnt").getAsInt() + 1);
        JsonObject files = seed.getAsJsonObject("ideasDetails").getAsJsonObject(call.text("contentId"));
        JsonObject result = new JsonObject();
        result.add("contestAttachFileList", fileList(files.get("contestAttachFileList"), call));
        result.add("contestDetail", contestView(contest, userid));
        result.add("contestDetailList", files.get("contestDetailList"));
        result.add("contestResultFileList", fileList(files.get("contestResultFileList"), call));
        return result;
    }

    /** {contentId, pageNo} → a page (ten a page) of the contest's entries, the newest first. */
    private JsonElement ideasEntryList(Call call) throws Failure {
        String userid = signedInId(call);
        findContest(call.text("contentId"));
        com.google.gson.JsonArray entries = new com.google.gson.JsonArray();
        for (int i = ideasEntries.size() - 1; i >= 0; i--) {
            if (ideasEntries.get(i).get("contentId").getAsString().equals(call.text("contentId"))) {
                entries.add(entryView(ideasEntries.get(i), userid, call));
            }
        }
        return page(entries, pageNo(call), 10);
    }

    /** {prtcId} → {contestParticipationDetail}; another member's private entry is refused, and another member's view is counted. */
    private JsonElement ideasEntryDetail(Call call) throws Failure {
        String userid = signedInId(call);
        JsonObject entry = findEntry(call.text("prtcId"));
        boolean own = entry.get("userid").getAsString().equals(userid);
        if (!own && "P".equals(entry.get("openTarget").getAsString())) {
            throw new Failure("100403", "This entry is private.");
        }
        if (!own) {
            entry.addProperty("viewCnt", entry.get("viewCnt").getAsInt() + 1);
        }
        JsonObject result = new JsonObject();
        result.add("contestParticipationDetail", entryView(entry, userid, call));
        return result;
    }

    /** Entries are written, changed and removed only while their contest is open (progress "2"). */
    private void requireOpen(String contentId) throws Failure {
        if (!"2".equals(findContest(contentId).get("progress").getAsString())) {
            throw new Failure("100403", "The contest is not open for entries.");
        }
    }

    private JsonObject ownEntry(Call call) throws Failure {
        String userid = signedInId(call);
        JsonObject entry = findEntry(call.text("prtcId"));
        if (!entry.get("userid").getAsString().equals(userid)) {
            throw new Failure("100403", "Only the writer may change an entry.");
        }
        requireOpen(entry.get("contentId").getAsString());
        return entry;
    }

    /** An uploaded imageFiles part becomes the entry's one file, named after the upload. */
    private void attachEntryFile(JsonObject entry, Call call) {
        JsonElement upload = call.body.get("imageFiles");
        if (upload != null) {
            String name = upload.getAsJsonObject().get("filename").getAsString();
            JsonObject file = new JsonObject();
            file.addProperty("fileId", "F" + nextFileId++);
            file.addProperty("fileName", name);
            file.addProperty("filePath", keep("/files/ideas/" + entry.get("prtcId").getAsString() + "/" + name, upload));
            com.google.gson.JsonArray files = new com.google.gson.JsonArray();
            files.add(file);
            entry.add("resource", files);
        }
    }

    /** Multipart {contentId, title, contentBody, deviceType, openTarget, imageFiles?} → null; one entry a member, while the contest is open. */
    private JsonElement addIdeasEntry(Call call) throws Failure {
        String userid = signedInId(call);
        requireOpen(call.text("contentId"));
        for (JsonObject entry : ideasEntries) {
            if (entry.get("contentId").getAsString().equals(call.text("contentId")) && entry.get("userid").getAsString().equals(userid)) {
                throw new Failure("100403", "You have entered this contest already.");
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("contentId", call.text("contentId"));
        entry.addProperty("prtcId", "P" + nextEntryId++);
        entry.addProperty("userid", userid);
        entry.addProperty("title", call.text("title"));
        entry.addProperty("contentBody", call.text("contentBody"));
        entry.addProperty("ldate", System.currentTimeMillis());
        entry.addProperty("openTarget", call.text("openTarget"));
        entry.addProperty("viewCnt", 0);
        entry.add("resource", new com.google.gson.JsonArray());
        attachEntryFile(entry, call);
        ideasEntries.add(entry);
        return null;
    }

    /** Multipart {prtcId, title, contentBody, deviceType, openTarget, imageDelYn, imageFiles?} → null; only the writer, while the contest is open. */
    private JsonElement setIdeasEntry(Call call) throws Failure {
        JsonObject entry = ownEntry(call);
        entry.addProperty("title", call.text("title"));
        entry.addProperty("contentBody", call.text("contentBody"));
        entry.addProperty("openTarget", call.text("openTarget"));
        entry.addProperty("ldate", System.currentTimeMillis());
        if ("Y".equals(call.text("imageDelYn"))) {
            entry.add("resource", new com.google.gson.JsonArray());
        }
        attachEntryFile(entry, call);
        return null;
    }

    /** {prtcId, deviceType} → null; only the writer, while the contest is open. */
    private JsonElement removeIdeasEntry(Call call) throws Failure {
        ideasEntries.remove(ownEntry(call));
        return null;
    }

    // ---- inbox: the member's notifications, the notices and the notes between members

    /** Notifications by user id, newest first, seeded from "notifications". */
    private final Map<String, java.util.List<JsonObject>> notifications = new HashMap<>();
    /** Every note sent, newest first, seeded from "notes"; each side deletes its own copy. */
    private final java.util.List<JsonObject> notes = new java.util.ArrayList<>();
    private int nextNoteId = 1000;

    private void registerInboxRoutes() {
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("notifications").entrySet()) {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                list.add(element.getAsJsonObject().deepCopy());
            }
            notifications.put(entry.getKey(), list);
        }
        for (JsonElement element : seed.getAsJsonArray("notes")) {
            notes.add(element.getAsJsonObject().deepCopy());
        }
        routes.put("/mb/v1/notification/getNotificationList", this::getNotificationList);
        routes.put("/mb/v1/notification/removeNotification", this::removeNotification);
        routes.put("/mb/v1/notification/removeNotificationAll", call -> {
            notifications.remove(signedInId(call));
            return null;
        });
        routes.put("/mb/v1/notice/getNoticeList", this::getNoticeList);
        routes.put("/mb/v1/notice/getNoticeDetail", this::getNoticeDetail);
        routes.put("/mb/v1/message/getMessageList", this::getMessageList);
        routes.put("/mb/v1/message/sendMessage", this::sendMessage);
        routes.put("/mb/v1/message/removeMessage", this::removeMessage);
        routes.put("/mb/v1/message/removeAllMessage", call -> {
            String userid = signedInId(call);
            for (JsonObject note : notes) {
                for (String side : new String[]{"send", "recv"}) {
                    if (userid.equals(note.get(side + "Userid").getAsString())) {
                        note.addProperty(side + "Deleted", true);
                    }
                }
            }
            return null;
        });
    }

    /** The texts of the notes in a member's received box, newest first (for tests). */
    public synchronized java.util.List<String> receivedNotes(String userid) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (JsonObject note : notes) {
            if (userid.equals(note.get("recvUserid").getAsString()) && !note.has("recvDeleted")) {
                texts.add(note.get("msgNote").getAsString());
            }
        }
        return texts;
    }

    /** {pageNo} → a page (fifteen a page) of the signed-in member's notifications, newest first. */
    private JsonElement getNotificationList(Call call) throws Failure {
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        notifications.getOrDefault(signedInId(call), java.util.Collections.emptyList()).forEach(items::add);
        return page(items, call.body.get("pageNo").getAsInt(), 15);
    }

    /** {seq} → null; only the member's own notification can go. */
    private JsonElement removeNotification(Call call) throws Failure {
        java.util.List<JsonObject> list = notifications.getOrDefault(signedInId(call), java.util.Collections.emptyList());
        if (!list.removeIf(item -> item.get("seq").getAsString().equals(call.text("seq")))) {
            throw new Failure("300001", "No such notification.");
        }
        return null;
    }

    /** A notice of the seed with its text, views and date ("noticeTexts"), numbered by rownum. */
    private JsonObject noticeView(JsonObject notice, int rownum, Call call) {
        JsonObject view = notice.deepCopy();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("noticeTexts").getAsJsonObject(notice.get("contentId").getAsString()).entrySet()) {
            view.add(entry.getKey(), entry.getValue());
        }
        view.add("ldate", view.get("indate"));
        view.addProperty("rownum", rownum);
        view.addProperty("detailUrl", "http://127.0.0.1:" + call.exchange.getLocalAddress().getPort() + "/notice/" + notice.get("contentId").getAsString());
        return view;
    }

    /**
     * {searchType: all, searchVal, pageNo, pageInqCnt} → a page of the notices whose title or text
     * holds searchVal (any case), newest first, the newest numbered highest.
     */
    private JsonElement getNoticeList(Call call) {
        String query = call.text("searchVal") == null ? "" : call.text("searchVal").toLowerCase(java.util.Locale.ROOT);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("notices")) {
            JsonObject view = noticeView(element.getAsJsonObject(), 0, call);
            if ((view.get("adtitle").getAsString() + " " + view.get("contentBody").getAsString()).toLowerCase(java.util.Locale.ROOT).contains(query)) {
                found.add(view);
            }
        }
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (int i = 0; i < found.size(); i++) {
            found.get(i).addProperty("rownum", found.size() - i);
            items.add(found.get(i));
        }
        return page(items, call.body.get("pageNo").getAsInt(), call.body.get("pageInqCnt").getAsInt());
    }

    /** {contentId} → {noticeDetail}; each read counts a view. */
    private JsonElement getNoticeDetail(Call call) throws Failure {
        for (JsonElement element : seed.getAsJsonArray("notices")) {
            if (element.getAsJsonObject().get("contentId").getAsString().equals(call.text("contentId"))) {
                JsonObject texts = seed.getAsJsonObject("noticeTexts").getAsJsonObject(call.text("contentId"));
                texts.addProperty("viewCnt", texts.get("viewCnt").getAsInt() + 1);
                JsonObject result = new JsonObject();
                result.add("noticeDetail", noticeView(element.getAsJsonObject(), 0, call));
                return result;
            }
        }
        throw new Failure("300001", "No such notice.");
    }

    /**
     * {msgType: ALL|RECV|SEND, pageNo, pageInqCnt} → a page of the member's notes, newest first,
     * each with the member's side (msgType) and the other member's profile; listing marks the
     * received ones read.
     */
    private JsonElement getMessageList(Call call) throws Failure {
        String userid = signedInId(call);
        String type = call.text("msgType");
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (JsonObject note : notes) {
            boolean sent = userid.equals(note.get("sendUserid").getAsString()) && !note.has("sendDeleted");
            boolean received = userid.equals(note.get("recvUserid").getAsString()) && !note.has("recvDeleted");
            for (String side : new String[]{"SEND", "RECV"}) {
                if (("SEND".equals(side) ? sent : received) && ("ALL".equals(type) || side.equals(type))) {
                    JsonObject view = note.deepCopy();
                    view.remove("sendDeleted");
                    view.remove("recvDeleted");
                    view.addProperty("msgType", side);
                    JsonObject other = usersById.get(note.get("SEND".equals(side) ? "recvUserid" : "sendUserid").getAsString()).getAsJsonObject("member");
                    for (String key : new String[]{"userNickname", "compnm", "profilePath", "honorYn", "publicCompYn", "userLevel", "achievementCode", "achievementName"}) {
                        view.add(key, other.get(key));
                    }
                    items.add(view);
                }
            }
        }
        for (JsonObject note : notes) {
            if (userid.equals(note.get("recvUserid").getAsString()) && note.get("dateRead").getAsString().isEmpty()) {
                note.addProperty("dateRead", String.valueOf(System.currentTimeMillis()));
            }
        }
        return page(items, call.body.get("pageNo").getAsInt(), call.body.get("pageInqCnt").getAsInt());
    }

    /** {recvUserid, title, msgNote} → null; the note needs a member to go to and some text. */
    private JsonElement sendMessage(Call call) throws Failure {
        if (!usersById.containsKey(call.text("recvUserid"))) {
            throw new Failure("200001", "No such member.");
        }
        if (call.text("msgNote") == null || call.text("msgNote").trim().isEmpty()) {
            throw new Failure("300003", "The note is empty.");
        }
        JsonObject note = new JsonObject();
        note.addProperty("msgId", "M" + nextNoteId++);
        note.addProperty("title", call.text("title"));
        note.addProperty("msgNote", call.text("msgNote"));
        note.addProperty("dateSent", System.currentTimeMillis());
        note.addProperty("dateRead", "");
        note.addProperty("sendUserid", signedInId(call));
        note.addProperty("recvUserid", call.text("recvUserid"));
        notes.add(0, note);
        return null;
    }

    /** {msgType: RECV|SEND, msgId} → null; the note leaves that side's box only. */
    private JsonElement removeMessage(Call call) throws Failure {
        String userid = signedInId(call);
        boolean sent = "SEND".equals(call.text("msgType"));
        for (JsonObject note : notes) {
            if (note.get("msgId").getAsString().equals(call.text("msgId"))
                    && userid.equals(note.get(sent ? "sendUserid" : "recvUserid").getAsString())) {
                note.addProperty(sent ? "sendDeleted" : "recvDeleted", true);
                return null;
            }
        }
        throw new Failure("300001", "No such note.");
    }

    // ---- the standalone reply list of a talk comment (member/getCommentList with classType "T")

    /** Knowledge and open class threads keep their refId lookup; a talk comment's list is its box. */
    private void registerReplyRoutes() {
        routes.put("/mb/v1/member/getCommentList",
            call -> "T".equals(call.text("classType")) ? talkBox(call) : replyList(call, call.text("classType")));
    }

    /** {classType "T", contentId, commentId, pageNo} → a page (ten a page) of the comment's box: its head, then its replies in the order written. */
    private JsonElement talkBox(Call call) throws Failure {
        String viewer = viewerId(call);
        String boxId = findComment("T", call.text("commentId")).get("boxId").getAsString();
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (JsonObject comment : talkComments(call.text("contentId"))) {
            if (comment.has("boxId") && boxId.equals(comment.get("boxId").getAsString())) {
                items.add(commentView("T", comment, viewer));
            }
        }
        return page(items, pageNo(call), 10);
    }

    // ---- knowledge detail, study state and the live show's viewers

    /** Each member's study state of each knowledge, by userid + ":" + contentId: {eduTime, lastEduTime, firstEndYn}. */
    private final Map<String, JsonObject> studyStates = new HashMap<>();
    /** The members who watched each live show, by contentId. */
    private final Map<String, java.util.Set<String>> liveViewers = new HashMap<>();

    private void registerKnowledgeRoutes() {
        routes.put("/mb/v1/knowledge/getKnowledgeDetail", this::getKnowledgeDetail);
        routes.put("/mb/v1/knowledge/setKnowledgeStudent", this::setKnowledgeStudent);
        routes.put("/mb/v1/live/setLiveMemberHistory", this::setLiveMemberHistory);
    }

    /** The members who watched a live show (live/setLiveMemberHistory). */
    public synchronized java.util.Set<String> liveViewersOf(String contentId) {
        return new java.util.LinkedHashSet<>(liveViewers.getOrDefault(contentId, java.util.Collections.emptySet()));
    }

    /** A member's study state of a knowledge, or null before the first save. */
    public synchronized JsonObject studyStateOf(String userid, String contentId) {
        JsonObject state = studyStates.get(userid + ":" + contentId);
        return state == null ? null : state.deepCopy();
    }

    private JsonObject knowledgeContent(String contentId) throws Failure {
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if ("K".equals(content.get("classType").getAsString()) && content.get("contentId").getAsString().equals(contentId)) {
                return content;
            }
        }
        throw new Failure("200004", "No such knowledge.");
    }

    /** {contentId} → {knowledgeDetail}: the knowledge with its files and the signed-in member's study state. */
    private JsonElement getKnowledgeDetail(Call call) throws Failure {
        JsonObject knowledge = contentView(knowledgeContent(String.valueOf(call.text("contentId"))), viewerId(call));
        JsonElement files = seed.getAsJsonObject("knowledgeFiles").get(knowledge.get("contentId").getAsString());
        if (files != null) {
            for (Map.Entry<String, JsonElement> file : files.getAsJsonObject().entrySet()) {
                knowledge.add(file.getKey(), file.getValue());
            }
        }
        JsonObject result = new JsonObject();
        result.add("knowledgeDetail", knowledge);
        return result;
    }

    /**
     * {contentId, fileType, eduTime, eduDevice, firstEndYn, lastEduTime?} → stores the signed-in member's
     * place (seconds of a video, cards seen, 0 for a PDF) and the furthest point; the knowledge is
     * completed once the furthest point reaches its completeRate (a PDF on its first save) and stays so.
     */
    private JsonElement setKnowledgeStudent(Call call) throws Failure {
        String userid = signedInId(call);
        JsonObject content = knowledgeContent(String.valueOf(call.text("contentId")));
        if (call.text("eduTime") == null) {
            throw new Failure("100400", "eduTime is required.");
        }
        float eduTime = Float.parseFloat(call.text("eduTime"));
        JsonObject state = studyStates.computeIfAbsent(userid + ":" + content.get("contentId").getAsString(), key -> new JsonObject());
        float last = Math.max(eduTime, Math.max(state.has("lastEduTime") ? state.get("lastEduTime").getAsFloat() : 0f,
            call.text("lastEduTime") == null ? 0f : Float.parseFloat(call.text("lastEduTime"))));
        String type = content.get("fileType").getAsString();
        JsonElement cards = seed.getAsJsonObject("knowledgeFiles").has(content.get("contentId").getAsString())
            ? seed.getAsJsonObject("knowledgeFiles").getAsJsonObject(content.get("contentId").getAsString()).get("cardFiles") : null;
        float whole = "cardnews".equals(type) ? (cards == null ? 1 : cards.getAsJsonArray().size()) : content.get("totalEduTime").getAsFloat();
        boolean completed = "Y".equals(state.has("firstEndYn") ? state.get("firstEndYn").getAsString() : "N")
            || "pdf".equals(type) || last / whole >= content.get("completeRate").getAsInt() / 100f;
        state.addProperty("eduTime", eduTime);
        state.addProperty("lastEduTime", last);
        state.addProperty("firstEndYn", completed ? "Y" : "N");
        return null;
    }

    /** {contentId} → records that the signed-in member watches the live show. */
    private JsonElement setLiveMemberHistory(Call call) throws Failure {
        String userid = signedInId(call);
        JsonElement tv = seed.getAsJsonObject("live").getAsJsonObject("tv").get("contentId");
        if (!tv.getAsString().equals(call.text("contentId"))) {
            throw new Failure("200004", "No such live show.");
        }
        liveViewers.computeIfAbsent(tv.getAsString(), key -> new java.util.LinkedHashSet<>()).add(userid);
        return null;
    }

    // ---- my page: a member's contents, watch history, bookmarks, talks, credit contents and
    // comments; respects (who respects whom); achievements; profile

    /** Respects: user id → the ids of the members that user respects, in the order added. */
    private final Map<String, java.util.List<String>> respects = new HashMap<>();
    /** The achievement codes each member has obtained. */
    private final Map<String, java.util.Set<String>> obtainedAchievements = new HashMap<>();

    private void registerMyPageRoutes() {
        JsonObject myPage = seed.getAsJsonObject("myPage");
        for (Map.Entry<String, JsonElement> entry : myPage.getAsJsonObject("respects").entrySet()) {
            java.util.List<String> ids = new java.util.ArrayList<>();
            entry.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            respects.put(entry.getKey(), ids);
        }
        for (Map.Entry<String, JsonElement> entry : myPage.getAsJsonObject("bookmarks").entrySet()) {
            java.util.Set<String> keys = bookmarks.computeIfAbsent(entry.getKey(), key -> new java.util.HashSet<>());
            entry.getValue().getAsJsonArray().forEach(key -> keys.add(key.getAsString()));
        }
        for (Map.Entry<String, JsonElement> entry : myPage.getAsJsonObject("obtainedAchievements").entrySet()) {
            java.util.Set<String> codes = new java.util.HashSet<>();
            entry.getValue().getAsJsonArray().forEach(code -> codes.add(code.getAsString()));
            obtainedAchievements.put(entry.getKey(), codes);
        }
        routes.put("/mb/v1/member/getMyContentsList", call -> contentPage(call, content ->
            content.has("userid") && content.get("userid").getAsString().equals(memberId(call))));
        routes.put("/mb/v1/member/getMyContentsHistoryList", call -> listedContentPage(call, "watched", memberId(call)));
        routes.put("/mb/v1/member/getCreditContentsList", call -> listedContentPage(call, "creditContents", memberId(call)));
        routes.put("/mb/v1/member/getBookmarkList", call -> contentPage(call, content ->
            bookmarks.getOrDefault(memberId(call), java.util.Collections.emptySet())
                .contains(content.get("classType").getAsString() + ":" + content.get("contentId").getAsString())));
        routes.put("/mb/v1/member/getMyContentsTalkList", call -> contentPage(call, content -> {
            JsonElement entry = seed.getAsJsonObject("talkEntries").get(content.get("contentId").getAsString());
            return "T".equals(content.get("classType").getAsString()) && (memberId(call).equals(content.get("userid").getAsString())
                || entry != null && entry.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(memberId(call))));
        }));
        routes.put("/mb/v1/member/getMyContentsCommentList", this::myComments);
        routes.put("/mb/v1/member/getFavoritList", call -> respectPage(call, memberId(call), false));
        routes.put("/mb/v1/member/getFavoritFollowerList", call -> respectPage(call, signedInId(call), true));
        routes.put("/mb/v1/member/getFavoritYn", call -> {
            JsonObject result = new JsonObject();
            result.addProperty("favoritYn", respects.getOrDefault(signedInId(call), java.util.Collections.emptyList())
                .contains(call.text("favoritUserid")));
            return result;
        });
        routes.put("/mb/v1/favorit/addFavorit", call -> setRespect(call, true));
        routes.put("/mb/v1/favorit/deleteFavorit", call -> setRespect(call, false));
        routes.put("/mb/v1/member/getMemberAchievementList", this::achievementList);
        routes.put("/mb/v1/member/setMemberAchievement", this::setMemberAchievement);
        routes.put("/mb/v1/member/setProfile", this::setProfile);
    }

    /** The member a list is asked for: {userid}, else the signed-in member. */
    private String memberId(Call call) throws Failure {
        String userid = call.text("userid");
        if (userid == null) {
            return signedInId(call);
        }
        if (!usersById.containsKey(userid)) {
            throw new Failure("200001", "No such user.");
        }
        return userid;
    }

    private interface ContentFilter {
        boolean test(JsonObject content) throws Failure;
    }

    /** {pageNo, pageInqCnt} → a page (ten unless asked) of the seeded contents that pass the filter. */
    private JsonElement contentPage(Call call, ContentFilter filter) throws Failure {
        java.util.List<JsonElement> items = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            if (filter.test(element.getAsJsonObject())) {
                items.add(element);
            }
        }
        return page(contentViews(items, call), pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 10);
    }

    /** The contents that the seed's myPage list (watched, creditContents) holds for the member, in its order. */
    private JsonElement listedContentPage(Call call, String list, String userid) throws Failure {
        JsonElement ids = seed.getAsJsonObject("myPage").getAsJsonObject(list).get(userid);
        java.util.List<String> wanted = new java.util.ArrayList<>();
        if (ids != null) {
            ids.getAsJsonArray().forEach(id -> wanted.add(id.getAsString()));
        }
        java.util.List<JsonElement> items = new java.util.ArrayList<>();
        for (String id : wanted) {
            for (JsonElement element : seed.getAsJsonArray("contents")) {
                if (element.getAsJsonObject().get("contentId").getAsString().equals(id)) {
                    items.add(element);
                }
            }
        }
        return page(contentViews(items, call), pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 10);
    }

    /** {userid, pageNo, pageInqCnt} → the member's comments and replies on any content, newest first. */
    private JsonElement myComments(Call call) throws Failure {
        String userid = memberId(call);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (Map.Entry<String, java.util.List<JsonObject>> entry : comments.entrySet()) {
            for (JsonObject comment : entry.getValue()) {
                if (!userid.equals(comment.get("userid").getAsString()) || "N".equals(comment.has("useYn") ? comment.get("useYn").getAsString() : "Y")) {
                    continue;
                }
                String refId = comment.has("refId") && !comment.get("refId").getAsString().isEmpty() ? comment.get("refId").getAsString()
                    : comment.has("pCommentId") ? comment.get("pCommentId").getAsString() : null;
                JsonObject row = new JsonObject();
                row.addProperty("classType", entry.getKey().substring(0, 1));
                row.addProperty("contentType", refId == null ? "C" : "R");
                row.addProperty("contentId", entry.getKey().substring(2));
                row.add("commentId", comment.get("commentId"));
                row.addProperty("refId", refId);
                row.add("comment", comment.get("comment"));
                row.add("fileType", comment.get("fileType"));
                row.add("filePath", comment.get("filePath"));
                row.add("indate", comment.get("indate"));
                row.add("ldate", comment.get("indate"));
                mine.add(row);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("indate").getAsLong(), a.get("indate").getAsLong()));
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        mine.forEach(items::add);
        return page(items, pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 10);
    }

    /**
     * {searchVal, pageNo, pageInqCnt} → a page of the members userid respects (followers: the
     * members who respect userid), as rows {userid: the respecting member, favoritUserid: the
     * respected one, favoritYn: whether the signed-in member respects the row's member, and the
     * row's member's profile}; searchVal filters by nickname.
     */
    private JsonElement respectPage(Call call, String userid, boolean followers) throws Failure {
        String viewer = signedInId(call);
        String search = call.text("searchVal") == null ? "" : call.text("searchVal").toLowerCase(java.util.Locale.ROOT);
        java.util.List<String[]> pairs = new java.util.ArrayList<>();
        if (followers) {
            for (Map.Entry<String, java.util.List<String>> entry : respects.entrySet()) {
                if (entry.getValue().contains(userid)) {
                    pairs.add(new String[]{entry.getKey(), userid, entry.getKey()});
                }
            }
        } else {
            for (String id : respects.getOrDefault(userid, java.util.Collections.emptyList())) {
                pairs.add(new String[]{userid, id, id});
            }
        }
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (String[] pair : pairs) {
            JsonObject member = usersById.get(pair[2]).getAsJsonObject("member");
            if (!member.get("userNickname").getAsString().toLowerCase(java.util.Locale.ROOT).contains(search)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"userNickname", "profilePath", "honorYn", "publicCompYn", "compnm", "userLevel", "achievementCode", "achievementName"}) {
                row.add(key, member.get(key));
            }
            row.addProperty("userid", pair[0]);
            row.addProperty("favoritUserid", pair[1]);
            row.addProperty("favoritYn", respects.getOrDefault(viewer, java.util.Collections.emptyList()).contains(pair[2]));
            items.add(row);
        }
        return page(items, pageNo(call), call.body.has("pageInqCnt") ? call.body.get("pageInqCnt").getAsInt() : 10);
    }

    /** {favoritUserid} → null: the signed-in member respects (or no longer respects) that member; never oneself. */
    private JsonElement setRespect(Call call, boolean add) throws Failure {
        String viewer = signedInId(call);
        String target = call.text("favoritUserid");
        if (target == null || !usersById.containsKey(target) || target.equals(viewer)) {
            throw new Failure("200001", "No such member to respect.");
        }
        java.util.List<String> mine = respects.computeIfAbsent(viewer, key -> new java.util.ArrayList<>());
        mine.remove(target);
        if (add) {
            mine.add(target);
        }
        return null;
    }

    /** {} → every achievement, each marked whether the signed-in member has obtained it. */
    private JsonElement achievementList(Call call) throws Failure {
        java.util.Set<String> obtained = obtainedAchievements.getOrDefault(signedInId(call), java.util.Collections.emptySet());
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (JsonElement element : seed.getAsJsonObject("myPage").getAsJsonArray("achievements")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.addProperty("achievementYn", obtained.contains(row.get("achievementCode").getAsString()));
            items.add(row);
        }
        return page(items, 1, Math.max(1, items.size()));
    }

    /** {achievementCode} → null: shows an obtained achievement with the member's nickname. */
    private JsonElement setMemberAchievement(Call call) throws Failure {
        String code = call.text("achievementCode");
        if (!obtainedAchievements.getOrDefault(signedInId(call), java.util.Collections.emptySet()).contains(code)) {
            throw new Failure("100403", "The achievement is not obtained.");
        }
        for (JsonElement element : seed.getAsJsonObject("myPage").getAsJsonArray("achievements")) {
            if (element.getAsJsonObject().get("achievementCode").getAsString().equals(code)) {
                call.user.getAsJsonObject("member").addProperty("achievementCode", code);
                call.user.getAsJsonObject("member").add("achievementName", element.getAsJsonObject().get("achievementName"));
            }
        }
        return null;
    }

    /** {userNickname, publicCompYn} → null: a nickname must be given and not be another member's (200012). */
    private JsonElement setProfile(Call call) throws Failure {
        String nickname = call.text("userNickname") == null ? "" : call.text("userNickname").trim();
        if (nickname.isEmpty()) {
            throw new Failure("200004", "The nickname is empty.");
        }
        JsonObject member = call.user.getAsJsonObject("member");
        for (JsonObject user : usersById.values()) {
            if (user != call.user && nickname.equalsIgnoreCase(user.getAsJsonObject("member").get("userNickname").getAsString())) {
                throw new Failure("200012", "The nickname is in use.");
            }
        }
        member.addProperty("userNickname", nickname);
        if (call.body.has("publicCompYn") && !call.body.get("publicCompYn").isJsonNull()) {
            String value = call.body.get("publicCompYn").getAsString();
            member.addProperty("publicCompYn", "Y".equals(value) || "true".equals(value) ? "Y" : "N");
        }
        return null;
    }

    // ---- open classes: the detail (header and pages), write, edit and delete, uploads, forbidden words, member search

    /** Open class pages by content id, seeded from "openClassBodies"; a class without any has one page made from its header. */
    private final Map<String, com.google.gson.JsonArray> openClassPages = new HashMap<>();
    /** Files uploaded for open classes by file id (their names and sizes, not their bytes). */
    private final Map<String, JsonObject> openClassFiles = new HashMap<>();
    private int nextOpenClassId = 100;
    private int nextOpenClassFileId = 1000;
    private int nextOpenClassNotificationSeq = 5000;

    private void registerOpenClassRoutes() {
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("openClassBodies").entrySet()) {
            openClassPages.put(entry.getKey(), entry.getValue().getAsJsonArray().deepCopy());
        }
        routes.put("/mb/v1/openclass/getOpenClass", this::getOpenClass);
        routes.put("/mb/v1/openclass/setNewOpenClass", call -> saveOpenClass(call, true));
        routes.put("/mb/v1/openclass/setOpenClass", call -> saveOpenClass(call, false));
        routes.put("/mb/v1/openclass/removeOpenClass", this::removeOpenClass);
        routes.put("/mb/v1/openclass/addResource", this::addOpenClassResource);
        routes.put("/mb/v1/openclass/addExternalResource", this::addOpenClassExternalResource);
        routes.put("/mb/v1/common/checkWord", this::checkWord);
        routes.put("/mb/v1/member/getMemberList", this::getMemberList);
    }

    private JsonObject openClassContent(String contentId) throws Failure {
        for (JsonElement element : seed.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if ("O".equals(content.get("classType").getAsString()) && content.get("contentId").getAsString().equals(contentId)) {
                return content;
            }
        }
        throw new Failure("300020", "No such open class.");
    }

    /** {contentId, splunk pairs?} → {header, body}: the class as the viewer sees it (likes, bookmark, comments counted now); a view is counted. Private classes only for their writer. */
    private JsonElement getOpenClass(Call call) throws Failure {
        String contentId = call.text("contentId");
        JsonObject content = openClassContent(contentId);
        String viewer = viewerId(call);
        if (content.has("openTarget") && "P".equals(content.get("openTarget").getAsString()) && !content.get("userid").getAsString().equals(viewer)) {
            throw new Failure("100403", "This open class is private.");
        }
        content.addProperty("viewCnt", content.get("viewCnt").getAsInt() + 1);
        JsonObject header = contentView(content, viewer);
        header.remove("sections");
        header.addProperty("appraisalYn", viewer != null && appraisals.getOrDefault("O:D:" + contentId, java.util.Collections.emptyList()).contains(viewer) ? "Y" : "N");
        header.addProperty("bookmarkYn", viewer != null && bookmarks.getOrDefault(viewer, java.util.Collections.emptySet()).contains("O:" + contentId) ? "Y" : "N");
        com.google.gson.JsonArray pages = openClassPages.get(contentId);
        if (pages == null) {
            JsonObject pageHeader = new JsonObject();
            pageHeader.addProperty("pageNum", 1);
            pageHeader.add("title", content.get("title"));
            pageHeader.addProperty("align", "LL");
            JsonObject text = new JsonObject();
            text.addProperty("type", "text");
            text.addProperty("sortNum", 1);
            text.add("desc", content.get("contentDesc"));
            com.google.gson.JsonArray pageBody = new com.google.gson.JsonArray();
            pageBody.add(text);
            JsonObject page = new JsonObject();
            page.add("pageHeader", pageHeader);
            page.add("pageBody", pageBody);
            pages = new com.google.gson.JsonArray();
            pages.add(page);
        }
        JsonObject result = new JsonObject();
        result.add("header", header);
        result.add("body", pages);
        return result;
    }

    /** The forbidden words of the seed that the text holds, ignoring case. */
    private java.util.List<String> forbiddenWordsIn(String text) {
        java.util.List<String> hits = new java.util.ArrayList<>();
        String lower = text == null ? "" : text.toLowerCase(java.util.Locale.ROOT);
        for (JsonElement word : seed.getAsJsonArray("forbiddenWords")) {
            if (lower.contains(word.getAsString().toLowerCase(java.util.Locale.ROOT))) {
                hits.add(word.getAsString());
            }
        }
        return hits;
    }

    /** {text} → {forbiddenYn, forbiddenWord}: the seeded forbidden words found in the text. */
    private JsonElement checkWord(Call call) {
        java.util.List<String> hits = forbiddenWordsIn(call.text("text"));
        JsonObject result = new JsonObject();
        result.addProperty("forbiddenYn", hits.isEmpty() ? "N" : "Y");
        com.google.gson.JsonArray words = new com.google.gson.JsonArray();
        hits.forEach(words::add);
        result.add("forbiddenWord", words);
        return result;
    }

    /**
     * OpenClassDetail {header, body} → null. New: a class of the signed-in member, listed first
     * under "openclass", whose notified members get a notification. Modify: only by its writer;
     * the files named in delFileId are dropped. A title, a tag and text free of forbidden words
     * are required.
     */
    private JsonElement saveOpenClass(Call call, boolean isNew) throws Failure {
        JsonObject member = signedInUser(call.token).getAsJsonObject("member");
        JsonObject header = call.body.getAsJsonObject("header");
        com.google.gson.JsonArray pages = call.body.getAsJsonArray("body");
        String title = header.has("title") ? header.get("title").getAsString().trim() : "";
        if (title.isEmpty() || pages == null || pages.size() == 0) {
            throw new Failure("300021", "A title and a page are required.");
        }
        if (!header.has("tags") || header.getAsJsonArray("tags").size() == 0) {
            throw new Failure("300022", "At least one tag is required.");
        }
        StringBuilder text = new StringBuilder(title);
        for (JsonElement page : pages) {
            for (JsonElement item : page.getAsJsonObject().getAsJsonArray("pageBody")) {
                for (String key : new String[]{"desc", "caption"}) {
                    if (item.getAsJsonObject().has(key)) {
                        text.append(' ').append(item.getAsJsonObject().get(key).getAsString());
                    }
                }
            }
        }
        if (!forbiddenWordsIn(text.toString()).isEmpty()) {
            throw new Failure("300023", "The text holds forbidden words.");
        }
        JsonObject content;
        if (isNew) {
            content = new JsonObject();
            content.addProperty("classType", "O");
            content.addProperty("contentId", String.format("O%04d", nextOpenClassId++));
            content.add("userid", member.get("userid"));
            content.addProperty("viewCnt", 0);
            content.addProperty("indate", System.currentTimeMillis());
            com.google.gson.JsonArray sections = new com.google.gson.JsonArray();
            sections.add("openclass");
            content.add("sections", sections);
            content.add("comp", member.get("comp"));
            com.google.gson.JsonArray contents = new com.google.gson.JsonArray();
            contents.add(content);
            contents.addAll(seed.getAsJsonArray("contents"));
            seed.add("contents", contents);
        } else {
            content = openClassContent(header.has("contentId") ? header.get("contentId").getAsString() : "");
            if (!content.get("userid").equals(member.get("userid"))) {
                throw new Failure("100403", "Only the writer may change this open class.");
            }
            if (header.has("delFileId")) {
                header.getAsJsonArray("delFileId").forEach(id -> openClassFiles.remove(id.getAsString()));
            }
        }
        content.addProperty("title", title);
        content.add("contentDesc", header.has("contentDesc") ? header.get("contentDesc") : new JsonPrimitive(""));
        content.add("showThumbnailPath", header.has("showThumbnailPath") ? header.get("showThumbnailPath") : new JsonPrimitive(""));
        content.add("openTarget", header.has("openTarget") ? header.get("openTarget") : new JsonPrimitive("A"));
        content.add("tags", header.get("tags"));
        String contentId = content.get("contentId").getAsString();
        openClassPages.put(contentId, pages.deepCopy());
        if (isNew && header.has("notiUserId")) {
            for (JsonElement id : header.getAsJsonArray("notiUserId")) {
                JsonObject notification = new JsonObject();
                notification.addProperty("seq", String.valueOf(nextOpenClassNotificationSeq++));
                notification.add("title", JsonNull.INSTANCE);
                notification.add("message", JsonNull.INSTANCE);
                notification.addProperty("indate", System.currentTimeMillis());
                notification.addProperty("readYn", "N");
                notification.addProperty("contentId", contentId);
                notification.addProperty("classType", "O");
                notification.addProperty("contentType", "D");
                notification.addProperty("notificationType", "CONTENT");
                notification.addProperty("titleLocKey", "push_title_new_content");
                notification.add("titleLocArgs", JsonNull.INSTANCE);
                notification.addProperty("locKey", "push_msg_new_content2");
                notification.addProperty("locArgs", member.get("userNickname").getAsString() + "|" + title);
                notifications.computeIfAbsent(id.getAsString(), key -> new java.util.ArrayList<>()).add(0, notification);
            }
        }
        return null;
    }

    /** {contentId, deviceType} → null; only its writer may delete a class, and its comments go with it. */
    private JsonElement removeOpenClass(Call call) throws Failure {
        JsonObject member = signedInUser(call.token).getAsJsonObject("member");
        JsonObject content = openClassContent(call.text("contentId"));
        if (!content.get("userid").equals(member.get("userid"))) {
            throw new Failure("100403", "Only the writer may delete this open class.");
        }
        seed.getAsJsonArray("contents").remove(content);
        openClassPages.remove(call.text("contentId"));
        comments.remove("O:" + call.text("contentId"));
        return null;
    }

    private JsonObject openClassFile(String fileType, String fileName, long size, String fileKey) {
        String fileId = "F" + nextOpenClassFileId++;
        JsonObject file = new JsonObject();
        file.addProperty("fileId", fileId);
        file.addProperty("fileName", fileName);
        file.addProperty("fileSize", size);
        file.addProperty("filePath", "/openclass/" + fileId + "/" + fileName);
        file.addProperty("fileType", fileType);
        file.addProperty("fileKey", fileKey);
        file.addProperty("imgWidth", 0);
        file.addProperty("imgHeight", 0);
        openClassFiles.put(fileId, file);
        return file;
    }

    /** Multipart {file, fileType: header|image|pdf|sound} → the stored file (a video goes through the CDN and addExternalResource). */
    private JsonElement addOpenClassResource(Call call) throws Failure {
        signedInUser(call.token);
        String fileType = String.valueOf(call.text("fileType"));
        JsonElement file = call.body.get("file");
        if (file == null || !java.util.Arrays.asList("header", "image", "pdf", "sound").contains(fileType)) {
            throw new Failure("300024", "A file of a known type is required.");
        }
        JsonObject upload = file.getAsJsonObject();
        JsonObject stored = openClassFile(fileType, upload.get("filename").getAsString(), upload.get("size").getAsLong(), "");
        keep(stored.get("filePath").getAsString(), upload);
        return stored;
    }

    /** {fileType vod, fileName, fileSaveName, fileExt, brdId, fileKey, videoTime} → the video as a file of the class, known by its CDN key. */
    private JsonElement addOpenClassExternalResource(Call call) throws Failure {
        signedInUser(call.token);
        String fileKey = call.text("fileKey");
        if (fileKey == null || fileKey.isEmpty()) {
            throw new Failure("300024", "The video's CDN key is required.");
        }
        JsonObject file = openClassFile("vod", String.valueOf(call.text("fileName")), 0L, fileKey);
        file.add("videoTime", call.body.get("videoTime"));
        return file;
    }

    /** {searchVal, pageNo} → a page (ten a page) of the other members whose nickname holds the text. */
    private JsonElement getMemberList(Call call) {
        String me = useridOf(call.user);
        String search = call.text("searchVal") == null ? "" : call.text("searchVal").toLowerCase(java.util.Locale.ROOT);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        for (JsonObject user : usersById.values()) {
            JsonObject member = user.getAsJsonObject("member");
            if (!member.get("userid").getAsString().equals(me) && member.get("userNickname").getAsString().toLowerCase(java.util.Locale.ROOT).contains(search)) {
                members.add(member);
            }
        }
        return page(members, pageNo(call), 10);
    }
    // ---- the notice popup's page (the portal host) and the member's profile image

    private void registerPopupRoutes() {
        routes.put("/mb/v1/member/addProfileImage", this::addProfileImage);
        routes.put("/mb/v1/member/removeProfileImage", call -> {
            call.user.getAsJsonObject("member").add("profilePath", JsonNull.INSTANCE);
            return null;
        });
    }

    /** The popup page of a notice of the seed: its title and text as an HTML page. */
    private void servePopupPage(HttpExchange exchange, String contentId) throws IOException {
        for (JsonElement element : seed.getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject();
            if (notice.get("contentId").getAsString().equals(contentId)) {
                String body = seed.getAsJsonObject("noticeTexts").getAsJsonObject(contentId).get("contentBody").getAsString();
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + notice.get("adtitle").getAsString() + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    /** Multipart {profile: image file} → null: the member's profile path names the uploaded file. */
    private JsonElement addProfileImage(Call call) throws Failure {
        JsonElement image = call.body.get("profile");
        if (image == null || !image.isJsonObject()) {
            throw new Failure("300003", "No image.");
        }
        JsonObject member = call.user.getAsJsonObject("member");
        member.addProperty("profilePath", keep("/profile/" + member.get("userid").getAsString() + "/" + image.getAsJsonObject().get("filename").getAsString(), image));
        return null;
    }
}
