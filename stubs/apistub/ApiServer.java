/*
 * API server stand-in: a small local replacement for the Sweek app's own backend (the server
 * behind ApiInterface.kt), not the real server and not derived from it. It was written from the
 * app's callers (ApiInterface.kt, the request classes in datasource/network/request, the
 * listeners and the datamodels) so that Retrofit + Gson in the app can talk to it unchanged.
 * Plain JDK HTTP server (com.sun.net.httpserver) + Gson, bound to 127.0.0.1, data held in memory
 * (Store.java); list parameters are applied by Query.java.
 *
 * Served: v2/register, /oauth2/token (password and refresh_token grants), /oauth2/fb,
 * v2/user (GET, POST, PUT), v2/user/fb, v2/user/deletecami, v2/user/updatepersonalmessaging,
 * v2/passwordreset, v2/version, v2/fullysupportedlanguages, v2/stories[/{id},{device}],
 * v2/storymetadatas[/{id},{device}], v2/chapters/{id},{device}, v2/storycomments/{id},{device},
 * v2/storyinteractions, v2/library, v2/profiles/{id},{device}, v2/profile/follow|unfollow|
 * getfollowers|getfollowing, v2/sendmessage, v2/usermessages[/conversation], v2/unseenmessage,
 * v2/file (POST multipart), v2/file/meta/{id},{device}, v2/file/{id},{device}[,{size}] (GET,
 * DELETE), v2/share/{op}/{timestamp} and v2/share/anonymous/{op}/{timestamp}.
 * Tokens: "Authorization: Bearer <access_token>" (a bare token is accepted too); unknown or
 * expired tokens get 401, which the app's listeners treat as "token expired".
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** An HTTP error answer: the status and a {"message": ...} body (the app's BadRequestResponse). */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String SERVER_BUILD_LABEL = "apistub";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final long startTime = System.currentTimeMillis();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "apistub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the API stand-in on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Lifetime of newly issued access tokens (default 3600 s); 0 makes new tokens expire at once. */
    public void setAccessTokenLifetimeSeconds(long seconds) {
        store.setAccessTokenLifetimeSeconds(seconds);
    }

    /** Replaces the language list served by v2/fullysupportedlanguages (ISO 639-2 codes). */
    public void setLanguages(List<String> codes) {
        store.setLanguages(codes);
    }

    /** Usage events received through share operation 6, in arrival order. */
    public List<JsonObject> getEvents() {
        return store.events();
    }

    /** E-mail addresses for which a password reset was requested. */
    public List<String> getPasswordResetRequests() {
        return store.passwordResetRequests();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port);
        System.out.println(s.getBaseUrl());
    }

    // ------------------------------------------------------------------ request handling

    private static final class Request {
        String method;
        String[] path;
        Map<String, List<String>> query = new LinkedHashMap<>();
        HttpExchange exchange;
        byte[] body;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            return query.get(name);
        }

        Integer intParam(String name) {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, name + " must be a number");
            }
        }

        String contentType() {
            String ct = header("Content-Type");
            return ct == null ? "" : ct;
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return null;
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new HttpError(400, "Malformed JSON body");
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request();
            r.exchange = exchange;
            r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String rawPath = exchange.getRequestURI().getRawPath();
            List<String> segments = new ArrayList<>();
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                }
            }
            r.path = segments.toArray(new String[0]);
            parseQuery(exchange.getRequestURI().getRawQuery(), r.query);
            r.body = readAll(exchange.getRequestBody());
            Object result = route(r);
            if (result instanceof Store.StoredFile) {
                Store.StoredFile f = (Store.StoredFile) result;
                send(exchange, 200, f.mime == null ? "application/octet-stream" : f.mime, f.content);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            JsonObject o = new JsonObject();
            o.addProperty("message", e.getMessage());
            o.addProperty("status", e.status);
            send(exchange, e.status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("message", "Internal error: " + e);
            send(exchange, 500, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void parseQuery(String raw, Map<String, List<String>> out) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private Store.Session auth(Request r) {
        return store.authenticate(r.header("Authorization"));
    }

    /** The session when an Authorization header is sent, null for anonymous calls. */
    private Store.Session optionalAuth(Request r) {
        String h = r.header("Authorization");
        return h == null || h.trim().isEmpty() ? null : store.authenticate(h);
    }

    private static long[] compositeKey(String segment) {
        String[] parts = segment.split(",");
        if (parts.length < 2) {
            throw new HttpError(400, "Expected {id},{device}: " + segment);
        }
        try {
            long[] k = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                k[i] = Long.parseLong(parts[i].trim());
            }
            return k;
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Expected numbers in " + segment);
        }
    }

    private boolean is(Request r, String method, String... path) {
        if (!r.method.equals(method) || r.path.length != path.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!path[i].equals("*") && !path[i].equals(r.path[i])) {
                return false;
            }
        }
        return true;
    }

    private Object route(Request r) throws IOException {
        String[] p = r.path;
        // OAuth2 endpoints (absolute paths in ApiInterface)
        if (is(r, "POST", "oauth2", "token")) {
            return store.token(r.json());
        }
        if (is(r, "POST", "oauth2", "fb")) {
            return store.facebookLogin(r.json());
        }
        if (p.length == 0 || !p[0].equals("v2")) {
            throw new HttpError(404, "No such endpoint: " + r.method + " /" + String.join("/", p));
        }
        // devices, accounts
        if (is(r, "POST", "v2", "register")) {
            String register = formField(r, "register");
            return store.registerDevice(register);
        }
        if (is(r, "POST", "v2", "user")) {
            return store.postUser(r.json());
        }
        if (is(r, "POST", "v2", "user", "fb")) {
            return store.postFacebookUser(r.json());
        }
        if (is(r, "GET", "v2", "user")) {
            return store.getUser(auth(r));
        }
        if (is(r, "PUT", "v2", "user")) {
            return store.updateUser(auth(r), r.json());
        }
        if (is(r, "GET", "v2", "user", "deletecami")) {
            return store.deleteUser(auth(r));
        }
        if (is(r, "POST", "v2", "user", "updatepersonalmessaging")) {
            return store.updatePersonalTopic(auth(r), r.param("old"), r.param("new"));
        }
        if (is(r, "POST", "v2", "passwordreset")) {
            return new com.google.gson.JsonPrimitive(store.resetPassword(r.json()));
        }
        if (is(r, "GET", "v2", "version")) {
            JsonObject o = new JsonObject();
            o.addProperty("build", 1);
            o.addProperty("label", SERVER_BUILD_LABEL);
            o.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(startTime)));
            o.addProperty("appversion", "v2");
            return o;
        }
        if (is(r, "GET", "v2", "fullysupportedlanguages")) {
            return store.languages();
        }
        // stories, chapters, comments, interactions, library
        if (is(r, "GET", "v2", "stories")) {
            return store.getStories(auth(r), r.param("filter"), r.param("search"), r.params("sort"),
                    r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "GET", "v2", "stories", "*")) {
            long[] k = compositeKey(p[2]);
            return store.getStory(optionalAuth(r), k[0], k[1]);
        }
        if (is(r, "GET", "v2", "storymetadatas")) {
            return store.getStoryMetadatas(optionalAuth(r), r.param("filter"), r.param("search"), r.params("sort"),
                    r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "GET", "v2", "storymetadatas", "*")) {
            long[] k = compositeKey(p[2]);
            return store.getStoryMetadata(optionalAuth(r), k[0], k[1]);
        }
        if (is(r, "GET", "v2", "chapters", "*")) {
            long[] k = compositeKey(p[2]);
            return store.getChapter(optionalAuth(r), k[0], k[1]);
        }
        if (is(r, "GET", "v2", "storycomments", "*")) {
            optionalAuth(r);
            long[] k = compositeKey(p[2]);
            return store.getStoryComments(k[0], k[1]);
        }
        if (is(r, "GET", "v2", "storyinteractions")) {
            return store.getStoryInteractions(optionalAuth(r), r.param("filter"), r.params("sort"),
                    r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "GET", "v2", "library")) {
            return store.getLibrary(auth(r), r.params("sort"), r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "POST", "v2", "share", "anonymous", "*", "*")) {
            return store.share(null, intSegment(p[3]), longSegment(p[4]), r.json());
        }
        if (is(r, "POST", "v2", "share", "*", "*")) {
            Store.Session s = auth(r);
            return store.share(s, intSegment(p[2]), longSegment(p[3]), r.json());
        }
        // profiles
        if (is(r, "GET", "v2", "profiles", "*")) {
            long[] k = compositeKey(p[2]);
            return store.getProfile(optionalAuth(r), k[0], k[1]);
        }
        if (is(r, "POST", "v2", "profile", "follow")) {
            return store.follow(auth(r), r.json(), true);
        }
        if (is(r, "POST", "v2", "profile", "unfollow")) {
            return store.follow(auth(r), r.json(), false);
        }
        if (is(r, "POST", "v2", "profile", "getfollowers")) {
            return store.followList(auth(r), r.json(), true, r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "POST", "v2", "profile", "getfollowing")) {
            return store.followList(auth(r), r.json(), false, r.intParam("limit"), r.intParam("offset"));
        }
        // messages and notifications
        if (is(r, "POST", "v2", "sendmessage")) {
            return store.sendMessage(auth(r), r.json());
        }
        if (is(r, "GET", "v2", "usermessages")) {
            return store.getAllMessages(auth(r), r.params("sort"), r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "GET", "v2", "usermessages", "conversation")) {
            String party = r.param("party");
            if (party == null) {
                throw new HttpError(400, "party missing");
            }
            return store.getConversation(auth(r), party, r.params("sort"), r.intParam("limit"), r.intParam("offset"));
        }
        if (is(r, "GET", "v2", "unseenmessage")) {
            return store.getNotifications(auth(r), r.param("filter"), r.params("sort"));
        }
        // files
        if (is(r, "POST", "v2", "file")) {
            return upload(r);
        }
        if (is(r, "GET", "v2", "file", "meta", "*")) {
            auth(r);
            long[] k = compositeKey(p[3]);
            return store.fileMeta(k[0], k[1]);
        }
        if (is(r, "GET", "v2", "file", "*")) {
            // image URLs carry an optional third number, the requested size; the stored image is served as is
            long[] k = compositeKey(p[2]);
            return store.file(k[0], k[1]);
        }
        if (is(r, "DELETE", "v2", "file", "*")) {
            long[] k = compositeKey(p[2]);
            return store.deleteFile(auth(r), k[0], k[1]);
        }
        throw new HttpError(404, "No such endpoint: " + r.method + " /" + String.join("/", p));
    }

    private static int intSegment(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Expected a number: " + s);
        }
    }

    private static long longSegment(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Expected a number: " + s);
        }
    }

    private static String formField(Request r, String name) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseQuery(new String(r.body, StandardCharsets.UTF_8), form);
        List<String> v = form.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    // ------------------------------------------------------------------ multipart upload

    private Object upload(Request r) {
        Store.Session s = auth(r);
        String ct = r.contentType();
        int b = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || b < 0) {
            throw new HttpError(400, "multipart/form-data body expected");
        }
        String boundary = ct.substring(b + 9).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        JsonObject meta = null;
        byte[] content = null;
        String fileName = null, mime = null;
        for (Part part : parseMultipart(r.body, boundary)) {
            if ("metadata".equals(part.name)) {
                String text = new String(part.data, StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (e.isJsonObject()) {
                            meta = e.getAsJsonObject();
                        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                            // metadata sent as a JSON-encoded string holding the JSON object
                            JsonElement inner = JsonParser.parseString(e.getAsString());
                            meta = inner.isJsonObject() ? inner.getAsJsonObject() : null;
                        }
                    } catch (RuntimeException ex) {
                        throw new HttpError(400, "Malformed metadata part");
                    }
                }
            } else if (part.fileName != null || "content".equals(part.name)) {
                content = part.data;
                fileName = part.fileName;
                mime = part.contentType == null || part.contentType.startsWith("multipart/")
                        || part.contentType.equals("application/octet-stream") ? null : part.contentType;
            }
        }
        return store.uploadFile(s, meta, content, fileName, mime);
    }

    private static final class Part {
        String name, fileName, contentType;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int h = indexOf(body, headerEnd, start);
            int dataStart = h + 4;
            if (h < 0 || h > end) {
                h = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = h + 2;
            }
            if (h >= 0 && h <= end) {
                Part part = new Part();
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r?\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = headerParam(line, "name");
                        part.fileName = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(line.indexOf(':') + 1).trim().split(";")[0].trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, Math.min(dataStart, end), end);
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String name) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                String v = t.substring(name.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
