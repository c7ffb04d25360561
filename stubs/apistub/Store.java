/*
 * Part of the API server stand-in (see ApiServer.java): a local replacement for the app's own
 * backend, not the real server. This class is its in-memory store and does the work behind each
 * endpoint: accounts, devices and tokens, stories, chapters, comments, library, interactions,
 * profiles and follows, messages, notifications, files, usage events and the language list.
 * JSON field names are the ones the app's datamodels read and write (@SerializedName or field
 * names). Objects the app creates carry its own composite key (id, device); the store keeps them
 * under that key and only assigns an id when none was sent.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    // operation ids of v2/share/{op}/{timestamp} (the app's ShareAPIType)
    static final int CREATE_STORY = 1, CREATE_PROFILE = 2, CREATE_CHAPTER = 3, UPDATE_CHAPTER = 4, UPDATE_STORY = 5,
            POST_EVENT = 6, ADD_STORY_TO_LIBRARY = 7, REMOVE_STORY_FROM_LIBRARY = 8, UPDATE_LIBRARY_ITEM = 9,
            DELETE_CHAPTER = 10, DELETE_STORY = 11, UPDATE_PROFILE = 12, STORY_INTERACTION = 13, ADD_COMMENT = 14,
            DELETE_COMMENT = 15, LIKE_COMMENT = 16, DELETE_CONVERSATION = 17;

    // interaction types (StoryInteractionType) and notification types (NotificationMessageParameters)
    static final int READ = 1, LIKE = 2, FOLLOW = 3;
    static final int N_NEW_FOLLOWER = 0, N_NEW_LIKE = 1, N_NEW_STORY = 2, N_NEW_CHAPTER = 3, N_NEW_COMMENT = 4,
            N_NEW_REPLY = 5, N_NEW_PROFILE_FOLLOWER = 6;

    private static final long SPAM_WINDOW_MS = 30_000L;
    /** The device of what the server makes itself (the profile of a new account); phones get 1001 and up. */
    private static final long SERVER_DEVICE = 1000L;
    private static final int WORDS_PER_MINUTE = 200;

    static final class User {
        long id;
        String email, username, password, dob, homeAddress, readLanguage, fbToken, serial;
        Integer gender;
        long createTime, updateTime;
        final List<String> topics = new ArrayList<>();
    }

    static final class Device {
        long id;
        String serverName, serverPass, registration;
    }

    static final class Session {
        String accessToken, refreshToken;
        long userId;
        Long deviceId;
        long expiresAt;
    }

    static final class StoredFile {
        JsonObject meta;
        byte[] content;
        String mime;
    }

    private final SecureRandom random = new SecureRandom();
    private long accessTokenLifetimeSeconds = 3600;

    private long nextUserId = 1;
    private long nextDeviceId = 1001;
    private long nextMessageId = 1;
    private long nextConversation = 1;
    private long nextNotificationId = 1;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final List<String> passwordResetRequests = new ArrayList<>();

    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Set<String> profileFollows = new LinkedHashSet<>();         // "follower>target"
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    private final Map<String, JsonObject> chapters = new LinkedHashMap<>();
    private final Set<String> publishedChapters = new HashSet<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, Set<Long>> commentLikes = new HashMap<>();
    private final Map<String, JsonObject> library = new LinkedHashMap<>();    // "user|story"
    private final Map<String, Map<Long, Long>> likes = new HashMap<>();        // story -> user -> time
    private final Map<String, Map<Long, Long>> readers = new HashMap<>();      // story -> user -> time
    private final Map<String, Integer> readCounts = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, String> conversations = new HashMap<>();         // "lowUser|highUser" -> id
    private final Map<String, Long> hiddenUpTo = new HashMap<>();              // "user|conversation" -> message id
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, Long> recentPosts = new HashMap<>();
    private final List<String> languages = new ArrayList<>();

    Store() {
        // the languages the server offers content in, ISO 639-2 codes as the app's Language uses
        Collections.addAll(languages, "eng", "nld", "deu", "fra", "spa", "ita", "por", "pol", "swe", "nor", "dan", "fin",
                "tur", "rus", "ron", "ind");
    }

    // ------------------------------------------------------------------ settings

    synchronized void setAccessTokenLifetimeSeconds(long seconds) {
        this.accessTokenLifetimeSeconds = seconds;
    }

    synchronized void setLanguages(List<String> codes) {
        languages.clear();
        languages.addAll(codes);
    }

    // ------------------------------------------------------------------ helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String key(Number id, Number device) {
        return id.longValue() + "," + (device == null ? 0L : device.longValue());
    }

    static Long longOf(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1L : 0L) : (long) e.getAsDouble();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static String stringOf(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean isSet(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static ApiServer.HttpError error(int status, String text) {
        return new ApiServer.HttpError(status, text);
    }

    private static JsonObject requireObject(JsonElement body) {
        if (body == null || !body.isJsonObject()) {
            throw error(400, "A JSON object body is required");
        }
        return body.getAsJsonObject();
    }

    /** Key of an object the app sends; assigns the next free id for its device when it has none. */
    private String keyOrAssign(JsonObject o, Map<String, ?> existing, Session session) {
        Long device = longOf(o, "device");
        if (device == null || device == 0L) {
            device = session != null && session.deviceId != null ? session.deviceId : 0L;
            o.addProperty("device", device);
        }
        Long id = longOf(o, "id");
        if (id == null || id <= 0) {
            long max = 0;
            for (String k : existing.keySet()) {
                String[] parts = k.split(",");
                if (Long.parseLong(parts[1]) == device) {
                    max = Math.max(max, Long.parseLong(parts[0]));
                }
            }
            id = max + 1;
            o.addProperty("id", id);
        }
        return key(id, device);
    }

    private static String refKey(JsonObject o, String idField, String deviceField) {
        Long id = longOf(o, idField);
        if (id == null) {
            return null;
        }
        return key(id, longOf(o, deviceField));
    }

    private static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    private void checkSpam(long userId, String target, String text) {
        String k = userId + "|" + target + "|" + (text == null ? "" : text.trim());
        Long last = recentPosts.get(k);
        long t = now();
        recentPosts.put(k, t);
        if (last != null && t - last < SPAM_WINDOW_MS) {
            throw error(406, "The same text was just posted (rejected as spam)");
        }
    }

    // ------------------------------------------------------------------ devices and tokens

    synchronized JsonObject registerDevice(String registration) {
        if (!isSet(registration)) {
            throw error(400, "register field missing");
        }
        Device d = new Device();
        d.id = nextDeviceId++;
        d.serverName = "device" + d.id + "-" + randomToken().substring(0, 8);
        d.serverPass = randomToken();
        d.registration = registration;
        devices.put(d.id, d);
        JsonObject o = new JsonObject();
        o.addProperty("device", d.id);
        o.addProperty("servername", d.serverName);
        o.addProperty("serverpass", d.serverPass);
        return o;
    }

    private Device deviceByCredentials(String name, String pass) {
        if (name == null || pass == null) {
            return null;
        }
        for (Device d : devices.values()) {
            if (d.serverName.equals(name) && d.serverPass.equals(pass)) {
                return d;
            }
        }
        return null;
    }

    private User userByLogin(String login) {
        if (!isSet(login)) {
            return null;
        }
        for (User u : users.values()) {
            if ((u.email != null && u.email.equalsIgnoreCase(login.trim()))
                    || (u.username != null && u.username.equalsIgnoreCase(login.trim()))) {
                return u;
            }
        }
        return null;
    }

    private Session issue(long userId, Long deviceId) {
        Session s = new Session();
        s.userId = userId;
        s.deviceId = deviceId;
        s.accessToken = randomToken();
        s.refreshToken = randomToken();
        s.expiresAt = now() + accessTokenLifetimeSeconds * 1000L;
        accessTokens.put(s.accessToken, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    private JsonObject tokenJson(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.accessToken);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", Math.max(0, (s.expiresAt - now()) / 1000L));
        o.addProperty("refresh_token", s.refreshToken);
        return o;
    }

    /** POST /oauth2/token: grant_type "password" (device and user credentials) or "refresh_token". */
    synchronized JsonObject token(JsonElement body) {
        JsonObject o = requireObject(body);
        String grant = stringOf(o, "grant_type");
        if ("password".equals(grant)) {
            Device device = deviceByCredentials(stringOf(o, "username"), stringOf(o, "password"));
            if (device == null) {
                throw error(401, "Unknown device credentials");
            }
            Long deviceId = longOf(o, "deviceid");
            if (deviceId != null && deviceId != device.id) {
                throw error(401, "Device id does not match its credentials");
            }
            User user = userByLogin(stringOf(o, "client_id"));
            String secret = stringOf(o, "client_secret");
            if (user == null || user.password == null || !user.password.equals(secret)) {
                throw error(401, "Invalid credentials");
            }
            return tokenJson(issue(user.id, device.id));
        }
        if ("refresh_token".equals(grant)) {
            Session old = refreshTokens.get(stringOf(o, "refresh_token"));
            if (old == null || !users.containsKey(old.userId)) {
                throw error(401, "Unknown refresh token");
            }
            String clientId = stringOf(o, "client_id");
            if (clientId != null) {
                String secret = stringOf(o, "client_secret");
                User user = users.get(old.userId);
                Device device = old.deviceId == null ? null : devices.get(old.deviceId);
                boolean userOk = userByLogin(clientId) == user && user.password != null && user.password.equals(secret);
                boolean deviceOk = device != null && device.serverName.equals(clientId) && device.serverPass.equals(secret);
                if (!userOk && !deviceOk) {
                    throw error(401, "Invalid client credentials");
                }
            }
            refreshTokens.remove(old.refreshToken);
            accessTokens.remove(old.accessToken);
            return tokenJson(issue(old.userId, old.deviceId));
        }
        throw error(400, "Unsupported grant_type: " + grant);
    }

    /** POST /oauth2/fb: a token for the account registered with this Facebook token. */
    synchronized JsonObject facebookLogin(JsonElement body) {
        String fbToken = stringOf(requireObject(body), "fbtoken");
        User user = userByFacebookToken(fbToken);
        if (user == null) {
            throw error(401, "No account for this Facebook token");
        }
        return tokenJson(issue(user.id, null));
    }

    private User userByFacebookToken(String fbToken) {
        if (!isSet(fbToken)) {
            return null;
        }
        for (User u : users.values()) {
            if (fbToken.equals(u.fbToken)) {
                return u;
            }
        }
        return null;
    }

    /** The session of an Authorization header ("Bearer <token>" or the bare token); 401 if unknown or expired. */
    synchronized Session authenticate(String header) {
        if (!isSet(header)) {
            throw error(401, "Authorization required");
        }
        String token = header.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        Session s = accessTokens.get(token);
        if (s == null || !users.containsKey(s.userId)) {
            throw error(401, "Unknown access token");
        }
        if (s.expiresAt <= now()) {
            throw error(401, "Access token expired");
        }
        return s;
    }

    // ------------------------------------------------------------------ users

    private JsonObject userJson(User u, Session viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("client_id", u.username);
        o.addProperty("dob", u.dob);
        o.addProperty("gender", u.gender);
        o.addProperty("ha", u.homeAddress);
        o.addProperty("readlang", u.readLanguage);
        o.addProperty("created_at", u.createTime);
        o.addProperty("updated_at", u.updateTime);
        JsonArray ps = new JsonArray();
        for (JsonObject p : profilesOf(u.id)) {
            ps.add(profileView(p, viewer));
        }
        o.add("profiles", ps);
        JsonArray subs = new JsonArray();
        for (String topic : u.topics) {
            JsonObject s = new JsonObject();
            s.addProperty("topic_name", topic);
            subs.add(s);
        }
        o.add("subscriptions", subs);
        return o;
    }

    private JsonObject userPostResult(boolean isError, Integer unique, String description, User u, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("error", isError);
        if (unique != null) {
            o.addProperty("unique", unique);
        }
        if (description != null) {
            o.addProperty("description", description);
        }
        if (u != null) {
            o.addProperty("userid", u.id);
            o.add("user", userJson(u, s));
        }
        if (s != null) {
            o.add("token", tokenJson(s));
        }
        return o;
    }

    /** 1: e-mail taken, 2: username taken, 3: both, null: free. */
    private Integer uniqueConflict(String email, String username, User self) {
        boolean emailTaken = false, nameTaken = false;
        for (User u : users.values()) {
            if (u == self) {
                continue;
            }
            if (isSet(email) && u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                emailTaken = true;
            }
            if (isSet(username) && u.username != null && u.username.equalsIgnoreCase(username.trim())) {
                nameTaken = true;
            }
        }
        return emailTaken && nameTaken ? Integer.valueOf(3) : emailTaken ? Integer.valueOf(1) : nameTaken ? Integer.valueOf(2) : null;
    }

    /** POST v2/user: e-mail sign-up (PostUserRequestBody); answers a UserPostResult with token and user. */
    synchronized JsonObject postUser(JsonElement body) {
        JsonObject o = requireObject(body);
        String email = stringOf(o, "email");
        String username = stringOf(o, "client_id");
        String password = stringOf(o, "password");
        if (!isSet(email) || !email.contains("@")) {
            return userPostResult(true, null, "A valid e-mail address is required", null, null);
        }
        if (!isSet(password)) {
            return userPostResult(true, null, "A password is required", null, null);
        }
        Integer conflict = uniqueConflict(email, username, null);
        if (conflict != null) {
            return userPostResult(true, conflict, conflict == 1 ? "E-mail address already in use"
                    : conflict == 2 ? "Username already in use" : "E-mail address and username already in use", null, null);
        }
        User u = newUser();
        u.email = email.trim();
        u.username = isSet(username) ? username.trim() : null;
        u.password = password;
        u.readLanguage = stringOf(o, "readlang");
        u.serial = stringOf(o, "serial");
        newProfile(u);
        return userPostResult(false, null, null, u, issue(u.id, null));
    }

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.createTime = now();
        u.updateTime = u.createTime;
        users.put(u.id, u);
        return u;
    }

    /** The profile a new account gets: an id no other profile on the server has, the account's username. */
    private void newProfile(User u) {
        long id = 0;
        for (JsonObject p : profiles.values()) {
            id = Math.max(id, longOf(p, "id"));
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", ++id);
        p.addProperty("device", SERVER_DEVICE);
        p.addProperty("username", u.username);
        p.addProperty("about", "");
        p.addProperty("user_ref", u.id);
        p.addProperty("create_time", u.createTime);
        p.addProperty("modified_time", u.createTime);
        profiles.put(key(id, SERVER_DEVICE), p);
    }

    /** POST v2/user/fb: Facebook sign-up; a new account has no e-mail yet (unique 4, with a usable token). */
    synchronized JsonObject postFacebookUser(JsonElement body) {
        JsonObject o = requireObject(body);
        String fbToken = stringOf(o, "fbtoken");
        if (!isSet(fbToken)) {
            return userPostResult(true, null, "Facebook token missing", null, null);
        }
        User u = userByFacebookToken(fbToken);
        if (u == null) {
            u = newUser();
            u.fbToken = fbToken;
            u.readLanguage = stringOf(o, "readlang");
            newProfile(u);
        }
        Session s = issue(u.id, null);
        if (!isSet(u.email)) {
            return userPostResult(true, 4, "E-mail address missing", u, s);
        }
        return userPostResult(false, null, null, u, s);
    }

    synchronized JsonObject getUser(Session s) {
        return userJson(users.get(s.userId), s);
    }

    /** PUT v2/user: changes the fields that are present (the app sends one or a few at a time). */
    synchronized JsonObject updateUser(Session s, JsonElement body) {
        JsonObject o = requireObject(body);
        User u = users.get(s.userId);
        String email = stringOf(o, "email");
        String username = stringOf(o, "client_id");
        if (email != null && !email.contains("@")) {
            return userPostResult(true, null, "A valid e-mail address is required", null, null);
        }
        Integer conflict = uniqueConflict(email, username, u);
        if (conflict != null) {
            return userPostResult(true, conflict, conflict == 1 ? "E-mail address already in use"
                    : conflict == 2 ? "Username already in use" : "E-mail address and username already in use", null, null);
        }
        if (email != null) {
            u.email = email.trim();
        }
        if (username != null) {
            u.username = username.trim();
        }
        if (isSet(stringOf(o, "password"))) {
            u.password = stringOf(o, "password");
        }
        if (o.has("dob") && !o.get("dob").isJsonNull()) {
            u.dob = stringOf(o, "dob");
        }
        if (o.has("gender") && !o.get("gender").isJsonNull()) {
            u.gender = longOf(o, "gender").intValue();
        }
        if (o.has("ha") && !o.get("ha").isJsonNull()) {
            u.homeAddress = stringOf(o, "ha");
        }
        if (o.has("readlang") && !o.get("readlang").isJsonNull()) {
            u.readLanguage = stringOf(o, "readlang");
        }
        u.updateTime = now();
        return userPostResult(false, null, null, u, null);
    }

    /** GET v2/user/deletecami: removes the account of the session and everything it owns. */
    synchronized JsonObject deleteUser(Session s) {
        User u = users.remove(s.userId);
        for (Iterator<Session> it = accessTokens.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == s.userId) {
                it.remove();
            }
        }
        refreshTokens.values().removeIf(x -> x.userId == s.userId);
        for (String storyKey : new ArrayList<>(stories.keySet())) {
            if (ownerOf(stories.get(storyKey)) == s.userId) {
                removeStory(storyKey);
            }
        }
        for (JsonObject p : profilesOf(s.userId)) {
            String pk = key(longOf(p, "id"), longOf(p, "device"));
            profiles.remove(pk);
            profileFollows.removeIf(f -> f.startsWith(pk + ">") || f.endsWith(">" + pk));
        }
        library.keySet().removeIf(k -> k.startsWith(s.userId + "|"));
        for (Map<Long, Long> m : likes.values()) {
            m.remove(s.userId);
        }
        for (Map<Long, Long> m : readers.values()) {
            m.remove(s.userId);
        }
        comments.values().removeIf(c -> Long.valueOf(s.userId).equals(longOf(c, "user_ref")));
        notifications.removeIf(n -> Long.valueOf(s.userId).equals(longOf(n, "user_ref")));
        return message("Account " + u.id + " deleted");
    }

    /** POST v2/user/updatepersonalmessaging?old=&new=: replaces the user's personal topic. */
    synchronized JsonObject updatePersonalTopic(Session s, String oldTopic, String newTopic) {
        User u = users.get(s.userId);
        if (oldTopic != null) {
            u.topics.remove(oldTopic);
        }
        if (isSet(newTopic) && !u.topics.contains(newTopic)) {
            u.topics.add(newTopic);
        }
        return message("Personal topic updated");
    }

    /** POST v2/passwordreset: records the request for a known e-mail address (no mail is sent here). */
    synchronized String resetPassword(JsonElement body) {
        String email = stringOf(requireObject(body), "email");
        User u = userByLogin(email);
        if (u == null || u.email == null || !u.email.equalsIgnoreCase(email.trim())) {
            throw error(404, "No account with this e-mail address");
        }
        passwordResetRequests.add(u.email);
        return "Password reset requested for " + u.email;
    }

    synchronized List<String> passwordResetRequests() {
        return new ArrayList<>(passwordResetRequests);
    }

    // ------------------------------------------------------------------ profiles and follows

    private List<JsonObject> profilesOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : profiles.values()) {
            Long ref = longOf(p, "user_ref");
            if (ref != null && ref == userId) {
                list.add(p);
            }
        }
        return list;
    }

    private String mainProfileKey(long userId) {
        List<JsonObject> ps = profilesOf(userId);
        return ps.isEmpty() ? null : key(longOf(ps.get(0), "id"), longOf(ps.get(0), "device"));
    }

    private JsonObject profileView(JsonObject p, Session viewer) {
        if (p == null) {
            return null;
        }
        JsonObject v = copy(p);
        String pk = key(longOf(p, "id"), longOf(p, "device"));
        int followers = 0, following = 0;
        for (String f : profileFollows) {
            if (f.endsWith(">" + pk)) {
                followers++;
            }
            if (f.startsWith(pk + ">")) {
                following++;
            }
        }
        v.addProperty("nrfollowers", followers);
        v.addProperty("nrfollowing", following);
        String mine = viewer == null ? null : mainProfileKey(viewer.userId);
        v.addProperty("doifollow", mine != null && profileFollows.contains(mine + ">" + pk) ? 1 : 0);
        for (String flag : new String[]{"verified", "famous", "keeper"}) {
            if (!v.has(flag)) {
                v.addProperty(flag, 0);
            }
        }
        return v;
    }

    synchronized JsonObject getProfile(Session viewer, long id, long device) {
        JsonObject p = profiles.get(key(id, device));
        if (p == null) {
            throw error(404, "Profile not found");
        }
        return profileView(p, viewer);
    }

    private JsonObject saveProfile(Session s, JsonObject body, boolean create) {
        String pk = keyOrAssign(body, profiles, s);
        JsonObject existing = profiles.get(pk);
        if (existing != null && ownerOf(existing) != s.userId) {
            throw error(400, "Profile belongs to another user");
        }
        if (!create && existing == null) {
            throw error(404, "Profile not found");
        }
        JsonObject stored = existing == null ? new JsonObject() : existing;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("nrfollowers") && !e.getKey().equals("nrfollowing") && !e.getKey().equals("doifollow")
                    && !e.getKey().equals("_id")) {
                stored.add(e.getKey(), e.getValue());
            }
        }
        stored.addProperty("user_ref", s.userId);
        if (!stored.has("create_time")) {
            stored.addProperty("create_time", now());
        }
        stored.addProperty("modified_time", now());
        profiles.put(pk, stored);
        JsonObject r = message((create ? "Profile created " : "Profile updated ") + pk);
        r.add("id", stored.get("id"));
        r.add("device", stored.get("device"));
        return r;
    }

    private JsonObject compositeProfile(JsonElement body) {
        JsonObject o = requireObject(body);
        Long id = longOf(o, "id");
        if (id == null) {
            throw error(400, "id and device required");
        }
        JsonObject p = profiles.get(key(id, longOf(o, "device")));
        if (p == null) {
            throw error(404, "Profile not found");
        }
        return p;
    }

    synchronized JsonObject follow(Session s, JsonElement body, boolean follow) {
        JsonObject target = compositeProfile(body);
        String mine = mainProfileKey(s.userId);
        if (mine == null) {
            throw error(400, "The user has no profile yet");
        }
        String tk = key(longOf(target, "id"), longOf(target, "device"));
        if (tk.equals(mine)) {
            throw error(400, "A profile cannot follow itself");
        }
        if (follow) {
            if (profileFollows.add(mine + ">" + tk)) {
                notifyUser(ownerOf(target), N_NEW_PROFILE_FOLLOWER, s.userId, null, null);
            }
            return message("Following " + tk);
        }
        profileFollows.remove(mine + ">" + tk);
        return message("Not following " + tk);
    }

    synchronized JsonArray followList(Session s, JsonElement body, boolean followers, Integer limit, Integer offset) {
        JsonObject target = compositeProfile(body);
        String tk = key(longOf(target, "id"), longOf(target, "device"));
        List<JsonObject> list = new ArrayList<>();
        for (String f : profileFollows) {
            String[] parts = f.split(">");
            String other = followers ? (parts[1].equals(tk) ? parts[0] : null) : (parts[0].equals(tk) ? parts[1] : null);
            if (other != null && profiles.containsKey(other)) {
                list.add(profileView(profiles.get(other), s));
            }
        }
        return Query.toArray(Query.page(list, limit, offset));
    }

    private static long ownerOf(JsonObject o) {
        Long ref = longOf(o, "user_ref");
        return ref == null ? -1 : ref;
    }

    // ------------------------------------------------------------------ stories and chapters

    private static final String[] DERIVED_STORY_FIELDS = {"statistic", "chapter", "chapterList", "storyMetadata", "categories",
            "copyright", "addedToLib", "profile", "_id", "isSynced", "coverImageId", "tagList", "first_published_time"};

    private JsonObject saveStory(Session s, JsonObject body, boolean create) {
        String sk = keyOrAssign(body, stories, s);
        JsonObject existing = stories.get(sk);
        if (existing != null && ownerOf(existing) != s.userId) {
            throw error(400, "Story belongs to another user");
        }
        if (!create && existing == null) {
            throw error(404, "Story not found");
        }
        JsonObject stored = existing == null ? new JsonObject() : existing;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        for (String derived : DERIVED_STORY_FIELDS) {
            if (!derived.equals("first_published_time")) {
                stored.remove(derived);
            }
        }
        stored.addProperty("user_ref", s.userId);
        if (!stored.has("profile_idref")) {
            String pk = mainProfileKey(s.userId);
            if (pk != null) {
                String[] parts = pk.split(",");
                stored.addProperty("profile_idref", Long.parseLong(parts[0]));
                stored.addProperty("profile_deviceref", Long.parseLong(parts[1]));
            }
        }
        if (!stored.has("create_time")) {
            stored.addProperty("create_time", now());
        }
        stored.addProperty("last_changed", now());
        stories.put(sk, stored);
        Long published = longOf(stored, "is_published");
        if (published != null && published == 1 && !stored.has("first_published_time")) {
            stored.addProperty("first_published_time", now());
            String authorProfile = refKey(stored, "profile_idref", "profile_deviceref");
            for (String f : profileFollows) {
                if (authorProfile != null && f.endsWith(">" + authorProfile)) {
                    JsonObject follower = profiles.get(f.split(">")[0]);
                    if (follower != null) {
                        notifyUser(ownerOf(follower), N_NEW_STORY, s.userId, sk, null);
                    }
                }
            }
        }
        JsonObject r = message((create ? "Story created " : "Story updated ") + sk);
        r.add("id", stored.get("id"));
        r.add("device", stored.get("device"));
        return r;
    }

    private JsonObject saveChapter(Session s, JsonObject body, boolean create) {
        String storyKey = refKey(body, "story_idref", "story_deviceref");
        if (storyKey == null) { // a chapter already stored: its story is known
            storyKey = refKey(chapters.get(refKey(body, "id", "device")), "story_idref", "story_deviceref");
        }
        JsonObject story = storyKey == null ? null : stories.get(storyKey);
        if (story == null) {
            throw error(404, "Story of the chapter not found");
        }
        if (ownerOf(story) != s.userId) {
            throw error(400, "Story belongs to another user");
        }
        String ck = keyOrAssign(body, chapters, s);
        JsonObject existing = chapters.get(ck);
        if (!create && existing == null) {
            throw error(404, "Chapter not found");
        }
        JsonObject stored = existing == null ? new JsonObject() : existing;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("story") && !e.getKey().equals("orderNo") && !e.getKey().equals("_id")) {
                stored.add(e.getKey(), e.getValue());
            }
        }
        stored.addProperty("user_ref", s.userId);
        if (!stored.has("create_time")) {
            stored.addProperty("create_time", now());
        }
        chapters.put(ck, stored);
        story.addProperty("last_changed", now());
        Long published = longOf(stored, "is_published");
        if (published != null && published == 1 && publishedChapters.add(ck)) {
            for (Map.Entry<String, JsonObject> item : library.entrySet()) {
                if (item.getKey().endsWith("|" + storyKey)) {
                    notifyUser(Long.parseLong(item.getKey().split("\\|")[0]), N_NEW_CHAPTER, s.userId, storyKey, null);
                }
            }
        }
        JsonObject r = message((create ? "Chapter created " : "Chapter updated ") + ck);
        r.add("id", stored.get("id"));
        r.add("device", stored.get("device"));
        return r;
    }

    private List<JsonObject> chaptersOf(String storyKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : chapters.values()) {
            if (storyKey.equals(refKey(c, "story_idref", "story_deviceref"))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> {
            Long t = longOf(c, "create_time");
            return t == null ? 0 : t;
        }));
        // follow the previous/next links from the chapter that has no previous one
        Map<String, JsonObject> byKey = new LinkedHashMap<>();
        for (JsonObject c : list) {
            byKey.put(key(longOf(c, "id"), longOf(c, "device")), c);
        }
        List<JsonObject> ordered = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject start : list) {
            String prev = refKey(start, "previous_chapter_idref", "previous_chapter_deviceref");
            if (prev != null && byKey.containsKey(prev)) {
                continue;
            }
            JsonObject c = start;
            while (c != null && seen.add(key(longOf(c, "id"), longOf(c, "device")))) {
                ordered.add(c);
                String next = refKey(c, "next_chapter_idref", "next_chapter_deviceref");
                c = next == null ? null : byKey.get(next);
            }
        }
        for (JsonObject c : list) {
            if (seen.add(key(longOf(c, "id"), longOf(c, "device")))) {
                ordered.add(c);
            }
        }
        return ordered;
    }

    private static boolean isPublished(JsonObject o) {
        Long p = longOf(o, "is_published");
        return p != null && p == 1;
    }

    private List<JsonObject> visibleChapters(String storyKey, JsonObject story, Session viewer) {
        boolean owner = viewer != null && ownerOf(story) == viewer.userId;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : chaptersOf(storyKey)) {
            if (owner || isPublished(c)) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject statistic(String storyKey, JsonObject story) {
        JsonObject st = new JsonObject();
        st.addProperty("nr_of_reads", readCounts.getOrDefault(storyKey, 0));
        int nrComments = 0;
        for (JsonObject c : comments.values()) {
            if (storyKey.equals(refKey(c, "story_idref", "story_deviceref"))) {
                nrComments++;
            }
        }
        st.addProperty("nr_of_comments", nrComments);
        int followers = 0;
        for (String k : library.keySet()) {
            if (k.endsWith("|" + storyKey)) {
                followers++;
            }
        }
        st.addProperty("nr_of_followers", followers);
        st.addProperty("nr_of_tu", likes.getOrDefault(storyKey, Collections.emptyMap()).size());
        st.addProperty("is_inappropriate", 0);
        int words = 0;
        for (JsonObject c : visibleChapters(storyKey, story, null)) {
            String text = stringOf(c, "text_content");
            if (text != null) {
                String plain = text.replaceAll("<[^>]*>", " ").trim();
                words += plain.isEmpty() ? 0 : plain.split("\\s+").length;
            }
        }
        st.addProperty("reading_time", (words + WORDS_PER_MINUTE - 1) / WORDS_PER_MINUTE);
        return st;
    }

    /** A story as lists and metadata show it: stored fields plus statistic, author profile and chapter count. */
    private JsonObject storyView(String storyKey, Session viewer) {
        JsonObject story = stories.get(storyKey);
        JsonObject v = copy(story);
        v.add("statistic", statistic(storyKey, story));
        List<JsonObject> visible = visibleChapters(storyKey, story, viewer);
        v.addProperty("nr_of_chapters", visible.size());
        if (!visible.isEmpty()) {
            v.add("first_chapter_idref", visible.get(0).get("id"));
            v.add("first_chapter_deviceref", visible.get(0).get("device"));
        }
        String pk = refKey(story, "profile_idref", "profile_deviceref");
        if (pk != null && profiles.containsKey(pk)) {
            JsonObject author = profileView(profiles.get(pk), viewer);
            v.add("profile", author);
            JsonObject limited = new JsonObject();
            for (String f : new String[]{"id", "device", "fullname", "username", "profileimage_idref", "profileimage_deviceref",
                    "user_ref", "verified", "famous", "keeper"}) {
                if (author.has(f)) {
                    limited.add(f, author.get(f));
                }
            }
            v.add("limitedprofile", limited);
        }
        return v;
    }

    private String storyKeyOrThrow(long id, long device) {
        String sk = key(id, device);
        if (!stories.containsKey(sk)) {
            throw error(404, "Story not found");
        }
        return sk;
    }

    /** GET v2/stories/{id},{device}: the story with its chapters (published ones unless the viewer owns it). */
    synchronized JsonObject getStory(Session viewer, long id, long device) {
        return storyWithChapters(storyKeyOrThrow(id, device), viewer);
    }

    /** A story as GET v2/stories answers it, alone or in a list: with its chapters the viewer may see. */
    private JsonObject storyWithChapters(String sk, Session viewer) {
        JsonObject v = storyView(sk, viewer);
        JsonArray list = new JsonArray();
        for (JsonObject c : visibleChapters(sk, stories.get(sk), viewer)) {
            list.add(copy(c));
        }
        v.add("chapter", list);
        return v;
    }

    /** GET v2/stories: the caller's own stories (My works), with the list parameters. */
    synchronized JsonArray getStories(Session s, String filter, String search, List<String> sort, Integer limit, Integer offset) {
        List<JsonObject> list = new ArrayList<>();
        for (String sk : stories.keySet()) {
            if (ownerOf(stories.get(sk)) == s.userId) {
                list.add(storyWithChapters(sk, s));
            }
        }
        return Query.toArray(Query.apply(list, filter, search, sort, limit, offset));
    }

    /** GET v2/storymetadatas: all stories visible to the caller (published, or own), with the list parameters. */
    synchronized JsonArray getStoryMetadatas(Session viewer, String filter, String search, List<String> sort,
                                             Integer limit, Integer offset) {
        List<JsonObject> list = new ArrayList<>();
        for (String sk : stories.keySet()) {
            JsonObject story = stories.get(sk);
            if (isPublished(story) || (viewer != null && ownerOf(story) == viewer.userId)) {
                list.add(storyView(sk, viewer));
            }
        }
        return Query.toArray(Query.apply(list, filter, search, sort, limit, offset));
    }

    synchronized JsonObject getStoryMetadata(Session viewer, long id, long device) {
        String sk = storyKeyOrThrow(id, device);
        JsonObject story = stories.get(sk);
        if (!isPublished(story) && (viewer == null || ownerOf(story) != viewer.userId)) {
            throw error(404, "Story not found");
        }
        return storyView(sk, viewer);
    }

    synchronized JsonObject getChapter(Session viewer, long id, long device) {
        JsonObject c = chapters.get(key(id, device));
        if (c == null) {
            throw error(404, "Chapter not found");
        }
        JsonObject story = stories.get(refKey(c, "story_idref", "story_deviceref"));
        boolean owner = viewer != null && story != null && ownerOf(story) == viewer.userId;
        if (!owner && !isPublished(c)) {
            throw error(404, "Chapter not found");
        }
        return copy(c);
    }

    private JsonObject compositeKey(JsonElement body) {
        JsonObject o = requireObject(body);
        if (longOf(o, "id") == null) {
            throw error(400, "id and device required");
        }
        return o;
    }

    private void removeStory(String sk) {
        stories.remove(sk);
        chapters.values().removeIf(c -> sk.equals(refKey(c, "story_idref", "story_deviceref")));
        comments.values().removeIf(c -> sk.equals(refKey(c, "story_idref", "story_deviceref")));
        library.keySet().removeIf(k -> k.endsWith("|" + sk));
        likes.remove(sk);
        readers.remove(sk);
        readCounts.remove(sk);
    }

    // ------------------------------------------------------------------ share operations

    /** POST v2/share/{op}/{timestamp} (and v2/share/anonymous/..., where session is null). */
    synchronized JsonElement share(Session s, int op, long timestamp, JsonElement body) {
        if (s == null && op != STORY_INTERACTION) {
            throw error(401, "Authorization required");
        }
        switch (op) {
            case CREATE_STORY:
                return saveStory(s, requireObject(body), true);
            case UPDATE_STORY:
                return saveStory(s, requireObject(body), false);
            case DELETE_STORY: {
                JsonObject k = compositeKey(body);
                String sk = storyKeyOrThrow(longOf(k, "id"), longOf(k, "device") == null ? 0 : longOf(k, "device"));
                if (ownerOf(stories.get(sk)) != s.userId) {
                    throw error(400, "Story belongs to another user");
                }
                removeStory(sk);
                return message("Story deleted " + sk);
            }
            case CREATE_CHAPTER:
                return saveChapter(s, requireObject(body), true);
            case UPDATE_CHAPTER:
                return saveChapter(s, requireObject(body), false);
            case DELETE_CHAPTER: {
                JsonObject k = compositeKey(body);
                String ck = key(longOf(k, "id"), longOf(k, "device"));
                JsonObject c = chapters.get(ck);
                if (c == null) {
                    throw error(404, "Chapter not found");
                }
                if (ownerOf(c) != s.userId) {
                    throw error(400, "Chapter belongs to another user");
                }
                chapters.remove(ck);
                publishedChapters.remove(ck);
                relinkAfterDelete(c);
                JsonObject story = stories.get(refKey(c, "story_idref", "story_deviceref"));
                if (story != null) {
                    story.addProperty("last_changed", now());
                }
                return message("Chapter deleted " + ck);
            }
            case CREATE_PROFILE:
                return saveProfile(s, requireObject(body), true);
            case UPDATE_PROFILE:
                return saveProfile(s, requireObject(body), false);
            case POST_EVENT: {
                JsonObject e = copy(requireObject(body));
                e.addProperty("user_ref", s.userId);
                e.addProperty("server_event_time", now());
                e.addProperty("share_timestamp", timestamp);
                events.add(e);
                return message("Event stored (" + events.size() + ")");
            }
            case ADD_STORY_TO_LIBRARY:
            case UPDATE_LIBRARY_ITEM:
                return saveLibraryItem(s, requireObject(body), op == ADD_STORY_TO_LIBRARY);
            case REMOVE_STORY_FROM_LIBRARY: {
                String sk = refKey(requireObject(body), "story_idref", "story_deviceref");
                if (sk == null || library.remove(s.userId + "|" + sk) == null) {
                    throw error(404, "Story is not in the library");
                }
                return message("Removed from library " + sk);
            }
            case STORY_INTERACTION:
                return storyInteraction(s, requireObject(body));
            case ADD_COMMENT:
                return addComment(s, requireObject(body));
            case DELETE_COMMENT: {
                JsonObject k = compositeKey(body);
                String ck = key(longOf(k, "id"), longOf(k, "device"));
                JsonObject c = comments.get(ck);
                if (c == null) {
                    throw error(404, "Comment not found");
                }
                JsonObject story = stories.get(refKey(c, "story_idref", "story_deviceref"));
                if (ownerOf(c) != s.userId && (story == null || ownerOf(story) != s.userId)) {
                    throw error(400, "Comment belongs to another user");
                }
                comments.remove(ck);
                comments.values().removeIf(r -> ck.equals(refKey(r, "story_comment_idref", "story_comment_deviceref")));
                commentLikes.remove(ck);
                return message("Comment deleted " + ck);
            }
            case LIKE_COMMENT: {
                JsonObject k = compositeKey(body);
                String ck = key(longOf(k, "id"), longOf(k, "device"));
                if (!comments.containsKey(ck)) {
                    throw error(404, "Comment not found");
                }
                Set<Long> set = commentLikes.computeIfAbsent(ck, x -> new HashSet<>());
                boolean liked = set.add(s.userId);
                if (!liked) {
                    set.remove(s.userId);
                }
                return message((liked ? "Comment liked " : "Comment unliked ") + ck + ", likes: " + set.size());
            }
            case DELETE_CONVERSATION: {
                String conversation = stringOf(requireObject(body), "id");
                long last = 0;
                boolean member = false;
                for (JsonObject m : messages) {
                    if (m.get("conversation").getAsString().equals(conversation) && isParty(m, s.userId)) {
                        member = true;
                        last = Math.max(last, longOf(m, "id"));
                    }
                }
                if (!member) {
                    throw error(404, "Conversation not found");
                }
                hiddenUpTo.put(s.userId + "|" + conversation, last);
                return message("Conversation deleted " + conversation);
            }
            default:
                throw error(400, "Unknown share operation " + op);
        }
    }

    private void relinkAfterDelete(JsonObject removed) {
        String prev = refKey(removed, "previous_chapter_idref", "previous_chapter_deviceref");
        String next = refKey(removed, "next_chapter_idref", "next_chapter_deviceref");
        if (prev != null && chapters.containsKey(prev)) {
            JsonObject p = chapters.get(prev);
            p.add("next_chapter_idref", removed.get("next_chapter_idref"));
            p.add("next_chapter_deviceref", removed.get("next_chapter_deviceref"));
        }
        if (next != null && chapters.containsKey(next)) {
            JsonObject n = chapters.get(next);
            n.add("previous_chapter_idref", removed.get("previous_chapter_idref"));
            n.add("previous_chapter_deviceref", removed.get("previous_chapter_deviceref"));
        }
    }

    // ------------------------------------------------------------------ library and interactions

    private JsonObject saveLibraryItem(Session s, JsonObject body, boolean add) {
        String sk = refKey(body, "story_idref", "story_deviceref");
        if (sk == null || !stories.containsKey(sk)) {
            throw error(404, "Story not found");
        }
        String lk = s.userId + "|" + sk;
        JsonObject item = library.get(lk);
        if (item == null) {
            if (!add) {
                throw error(404, "Story is not in the library");
            }
            item = new JsonObject();
            item.add("story_idref", body.get("story_idref"));
            item.add("story_deviceref", body.get("story_deviceref"));
            library.put(lk, item);
            notifyUser(ownerOf(stories.get(sk)), N_NEW_FOLLOWER, s.userId, sk, null);
        }
        for (String f : new String[]{"rp_chapter_id", "rp_chapter_device", "rp_chapter_position"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) {
                item.add(f, body.get(f));
            }
        }
        item.addProperty("user_ref", s.userId);
        item.addProperty("modified_time", now());
        return message((add ? "Added to library " : "Library item updated ") + sk);
    }

    synchronized JsonArray getLibrary(Session s, List<String> sort, Integer limit, Integer offset) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : library.entrySet()) {
            if (!e.getKey().startsWith(s.userId + "|")) {
                continue;
            }
            String sk = e.getKey().substring(e.getKey().indexOf('|') + 1);
            if (!stories.containsKey(sk)) {
                continue;
            }
            JsonObject v = copy(e.getValue());
            JsonObject story = storyWithChapters(sk, s);
            v.add("profile", story.get("profile"));
            story.remove("profile");
            v.add("story", story);
            list.add(v);
        }
        Query.sort(list, sort);
        return Query.toArray(Query.page(list, limit, offset));
    }

    private JsonObject storyInteraction(Session s, JsonObject body) {
        String sk = refKey(body, "story_idref", "story_deviceref");
        if (sk == null || !stories.containsKey(sk)) {
            throw error(404, "Story not found");
        }
        Long type = longOf(body, "interaction_type");
        if (type == null) {
            throw error(400, "interaction_type missing");
        }
        if (type == READ) {
            readCounts.merge(sk, 1, Integer::sum);
            if (s != null) {
                readers.computeIfAbsent(sk, x -> new LinkedHashMap<>()).put(s.userId, now());
            }
            return message("Read counted for " + sk + ": " + readCounts.get(sk));
        }
        if (s == null) {
            throw error(401, "Authorization required");
        }
        if (type == LIKE) {
            Map<Long, Long> m = likes.computeIfAbsent(sk, x -> new LinkedHashMap<>());
            if (m.remove(s.userId) != null) {
                return message("Story unliked " + sk + ", likes: " + m.size());
            }
            m.put(s.userId, now());
            notifyUser(ownerOf(stories.get(sk)), N_NEW_LIKE, s.userId, sk, null);
            return message("Story liked " + sk + ", likes: " + m.size());
        }
        if (type == FOLLOW) {
            JsonObject item = new JsonObject();
            item.add("story_idref", body.get("story_idref"));
            item.add("story_deviceref", body.get("story_deviceref"));
            if (library.containsKey(s.userId + "|" + sk)) {
                return message("Story already followed " + sk);
            }
            return saveLibraryItem(s, item, true);
        }
        throw error(400, "Unknown interaction_type " + type);
    }

    /**
     * GET v2/storyinteractions: one entry per interaction, i.e. per story, type and user who did it, holding that
     * user's profile and the interaction's time (the likers and followers lists show one profile per entry).
     */
    synchronized JsonArray getStoryInteractions(Session viewer, String filter, List<String> sort, Integer limit, Integer offset) {
        List<JsonObject> list = new ArrayList<>();
        for (String sk : stories.keySet()) {
            Map<Long, Long> followers = new LinkedHashMap<>();
            for (Map.Entry<String, JsonObject> e : library.entrySet()) {
                if (e.getKey().endsWith("|" + sk)) {
                    Long t = longOf(e.getValue(), "modified_time");
                    followers.put(Long.parseLong(e.getKey().split("\\|")[0]), t == null ? 0 : t);
                }
            }
            addInteractions(list, sk, READ, readers.get(sk), viewer);
            addInteractions(list, sk, LIKE, likes.get(sk), viewer);
            addInteractions(list, sk, FOLLOW, followers, viewer);
        }
        return Query.toArray(Query.apply(list, filter, null, sort, limit, offset));
    }

    private void addInteractions(List<JsonObject> out, String sk, int type, Map<Long, Long> byUser, Session viewer) {
        if (byUser == null) {
            return;
        }
        String[] parts = sk.split(",");
        for (Map.Entry<Long, Long> e : byUser.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("interaction_type", type);
            g.addProperty("story_idref", Long.parseLong(parts[0]));
            g.addProperty("story_deviceref", Long.parseLong(parts[1]));
            g.addProperty("count", 1);
            JsonArray ps = new JsonArray();
            String pk = mainProfileKey(e.getKey());
            if (pk != null) {
                ps.add(profileView(profiles.get(pk), viewer));
            }
            g.add("profiles", ps);
            g.addProperty("server_event_time", e.getValue());
            out.add(g);
        }
    }

    // ------------------------------------------------------------------ comments

    private JsonObject addComment(Session s, JsonObject body) {
        String sk = refKey(body, "story_idref", "story_deviceref");
        if (sk == null || !stories.containsKey(sk)) {
            throw error(404, "Story not found");
        }
        String text = stringOf(body, "comment");
        if (!isSet(text)) {
            throw error(400, "Empty comment");
        }
        String parent = refKey(body, "story_comment_idref", "story_comment_deviceref");
        if (parent != null && !comments.containsKey(parent)) {
            throw error(404, "Comment to reply to not found");
        }
        checkSpam(s.userId, parent != null ? "comment:" + parent : "story:" + sk, text);
        JsonObject c = new JsonObject();
        c.add("id", body.get("id"));
        c.add("device", body.get("device"));
        String ck = keyOrAssign(c, comments, s);
        if (comments.containsKey(ck)) {
            // an id already in use (e.g. a resent comment) gets the next free one
            c.remove("id");
            ck = keyOrAssign(c, comments, s);
        }
        long t = now();
        c.addProperty("create_time", t);
        c.addProperty("modified_time", t);
        c.addProperty("user_ref", s.userId);
        c.add("story_idref", body.get("story_idref"));
        c.add("story_deviceref", body.get("story_deviceref"));
        if (parent != null) {
            c.add("story_comment_idref", body.get("story_comment_idref"));
            c.add("story_comment_deviceref", body.get("story_comment_deviceref"));
        }
        c.addProperty("comment", text);
        User u = users.get(s.userId);
        c.addProperty("client_idref", u.username);
        String pk = mainProfileKey(s.userId);
        if (pk != null) {
            JsonObject p = profiles.get(pk);
            c.add("profile_idref", p.get("id"));
            c.add("profile_deviceref", p.get("device"));
            c.add("fullname", p.has("fullname") ? p.get("fullname") : p.get("username"));
        }
        comments.put(ck, c);
        if (parent != null) {
            notifyUser(ownerOf(comments.get(parent)), N_NEW_REPLY, s.userId, sk, ck);
        } else {
            notifyUser(ownerOf(stories.get(sk)), N_NEW_COMMENT, s.userId, sk, ck);
        }
        return commentView(ck, true);
    }

    private JsonObject commentView(String ck, boolean withReplies) {
        JsonObject v = copy(comments.get(ck));
        v.addProperty("nrlikes", commentLikes.getOrDefault(ck, Collections.emptySet()).size());
        JsonArray replies = new JsonArray();
        for (Map.Entry<String, JsonObject> e : comments.entrySet()) {
            if (ck.equals(refKey(e.getValue(), "story_comment_idref", "story_comment_deviceref"))) {
                replies.add(commentView(e.getKey(), false));
            }
        }
        v.addProperty("nrremarks", replies.size());
        if (withReplies) {
            v.add("remarks", replies);
        }
        return v;
    }

    /** GET v2/storycomments/{id},{device}: top-level comments, newest first, each with its replies. */
    synchronized JsonObject getStoryComments(long id, long device) {
        String sk = storyKeyOrThrow(id, device);
        List<String> top = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : comments.entrySet()) {
            if (sk.equals(refKey(e.getValue(), "story_idref", "story_deviceref"))
                    && refKey(e.getValue(), "story_comment_idref", "story_comment_deviceref") == null) {
                top.add(e.getKey());
            }
        }
        Collections.reverse(top);
        JsonArray list = new JsonArray();
        for (String ck : top) {
            list.add(commentView(ck, true));
        }
        JsonObject o = new JsonObject();
        o.addProperty("nrcomments", list.size());
        o.add("comments", list);
        return o;
    }

    // ------------------------------------------------------------------ messages

    private static boolean isParty(JsonObject m, long userId) {
        return longOf(m, "user_ref_sender") == userId || longOf(m, "user_ref_destination") == userId;
    }

    private boolean visibleTo(JsonObject m, long userId) {
        Long hidden = hiddenUpTo.get(userId + "|" + m.get("conversation").getAsString());
        return isParty(m, userId) && (hidden == null || longOf(m, "id") > hidden);
    }

    private JsonObject messageView(JsonObject m, Session viewer) {
        JsonObject v = copy(m);
        String pk = mainProfileKey(longOf(m, "user_ref_sender"));
        if (pk != null) {
            v.add("senderprofile", profileView(profiles.get(pk), viewer));
        }
        return v;
    }

    /** POST v2/sendmessage: {message, clientid}, clientid being the recipient's user id. */
    synchronized JsonObject sendMessage(Session s, JsonElement body) {
        JsonObject o = requireObject(body);
        String text = stringOf(o, "message");
        Long to = longOf(o, "clientid");
        if (!isSet(text)) {
            throw error(400, "Empty message");
        }
        if (to == null || !users.containsKey(to)) {
            throw error(404, "Recipient not found");
        }
        checkSpam(s.userId, "user:" + to, text);
        long low = Math.min(s.userId, to), high = Math.max(s.userId, to);
        String conversation = conversations.computeIfAbsent(low + "|" + high, x -> "conv" + (nextConversation++));
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessageId++);
        m.addProperty("conversation", conversation);
        m.addProperty("create_time", now() / 1000L);
        m.addProperty("user_ref_destination", to);
        m.addProperty("user_ref_sender", s.userId);
        m.addProperty("message", text);
        messages.add(m);
        JsonObject r = new JsonObject();
        r.addProperty("message from", String.valueOf(s.userId));
        r.addProperty("conversation", conversation);
        return r;
    }

    /** GET v2/usermessages: the latest message of each conversation of the caller. */
    synchronized JsonArray getAllMessages(Session s, List<String> sort, Integer limit, Integer offset) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject m : messages) {
            if (visibleTo(m, s.userId)) {
                latest.put(m.get("conversation").getAsString(), m);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : latest.values()) {
            list.add(messageView(m, s));
        }
        list.sort((a, b) -> Long.compare(longOf(b, "id"), longOf(a, "id")));
        Query.sort(list, sort);
        return Query.toArray(Query.page(list, limit, offset));
    }

    /** GET v2/usermessages/conversation?party={userId}: the messages between the caller and that user. */
    synchronized JsonArray getConversation(Session s, String party, List<String> sort, Integer limit, Integer offset) {
        long other;
        try {
            other = Long.parseLong(party.trim());
        } catch (RuntimeException e) {
            throw error(400, "party must be a user id");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (visibleTo(m, s.userId) && isParty(m, other) && (other != s.userId
                    || longOf(m, "user_ref_sender").equals(longOf(m, "user_ref_destination")))) {
                list.add(messageView(m, s));
            }
        }
        Query.sort(list, sort);
        return Query.toArray(Query.page(list, limit, offset));
    }

    // ------------------------------------------------------------------ notifications

    private void notifyUser(long recipient, int type, long actor, String storyKey, String commentKey) {
        if (recipient < 0 || recipient == actor || !users.containsKey(recipient)) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextNotificationId++);
        n.addProperty("user_ref", recipient);
        n.addProperty("actor_user_ref", actor);
        n.addProperty("create_time", now() / 1000L);
        n.addProperty("notification_type", type);
        if (storyKey != null) {
            n.addProperty("story_key", storyKey);
        }
        if (commentKey != null) {
            n.addProperty("comment_key", commentKey);
        }
        notifications.add(n);
    }

    /** GET v2/unseenmessage: the caller's notifications as NotificationMessage {create_time, parameters}. */
    synchronized JsonArray getNotifications(Session s, String filter, List<String> sort) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (longOf(n, "user_ref") != s.userId) {
                continue;
            }
            JsonObject p = new JsonObject();
            p.add("id", n.get("id"));
            p.add("notification_type", n.get("notification_type"));
            long actor = longOf(n, "actor_user_ref");
            User actorUser = users.get(actor);
            if (actorUser != null) {
                p.addProperty("username", actorUser.username);
            }
            // a new profile follower names the followed profile, the user's own (as the app's push handler keeps it)
            String pk = mainProfileKey(longOf(n, "notification_type") == N_NEW_PROFILE_FOLLOWER ? s.userId : actor);
            if (pk != null) {
                JsonObject profile = profileView(profiles.get(pk), s);
                p.add("profile", profile);
                p.add("profileId", profile.get("id"));
                p.add("profileDevice", profile.get("device"));
            }
            String sk = stringOf(n, "story_key");
            if (sk != null && stories.containsKey(sk)) {
                String[] parts = sk.split(",");
                p.addProperty("story_idref", Long.parseLong(parts[0]));
                p.addProperty("story_deviceref", Long.parseLong(parts[1]));
                p.addProperty("story_id", Long.parseLong(parts[0]));
                p.addProperty("story_device", Long.parseLong(parts[1]));
                p.add("story_metadata", storyView(sk, s));
            }
            String ck = stringOf(n, "comment_key");
            if (ck != null) {
                String[] parts = ck.split(",");
                p.addProperty("story_comment_idref", Long.parseLong(parts[0]));
                p.addProperty("story_comment_deviceref", Long.parseLong(parts[1]));
            }
            JsonObject m = new JsonObject();
            m.add("create_time", n.get("create_time"));
            m.add("user_ref", n.get("user_ref"));
            m.add("notification_type", n.get("notification_type"));
            // every stored notification is one that was (or would be) pushed to the user
            m.addProperty("has_notification", 1);
            m.add("parameters", p);
            list.add(m);
        }
        Collections.reverse(list);
        return Query.toArray(Query.apply(list, filter, null, sort, null, null));
    }

    // ------------------------------------------------------------------ files

    /** POST v2/file (multipart "metadata" = UserFileItem JSON, "content" = the file). */
    synchronized JsonObject uploadFile(Session s, JsonObject meta, byte[] content, String fileName, String mime) {
        if (content == null || content.length == 0) {
            throw error(400, "File content missing");
        }
        JsonObject m = meta == null ? new JsonObject() : copy(meta);
        String fk = keyOrAssign(m, files, s);
        StoredFile existing = files.get(fk);
        if (existing != null && ownerOf(existing.meta) != s.userId) {
            throw error(400, "File belongs to another user");
        }
        long t = now();
        m.addProperty("user_ref", s.userId);
        m.addProperty("bytesize", (long) content.length);
        if (stringOf(m, "original_filename") == null && fileName != null) {
            m.addProperty("original_filename", fileName);
        }
        if (stringOf(m, "mime") == null) {
            m.addProperty("mime", mime == null ? guessMime(fileName) : mime);
        }
        if (longOf(m, "create_time") == null || longOf(m, "create_time") == 0) {
            m.addProperty("create_time", t);
        }
        m.addProperty("modified_time", t);
        StoredFile f = new StoredFile();
        f.meta = m;
        f.content = content;
        f.mime = stringOf(m, "mime");
        files.put(fk, f);
        return copy(m);
    }

    private static String guessMime(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    synchronized JsonObject fileMeta(long id, long device) {
        StoredFile f = files.get(key(id, device));
        if (f == null) {
            throw error(404, "File not found");
        }
        return copy(f.meta);
    }

    synchronized StoredFile file(long id, long device) {
        StoredFile f = files.get(key(id, device));
        if (f == null) {
            throw error(404, "File not found");
        }
        return f;
    }

    synchronized JsonObject deleteFile(Session s, long id, long device) {
        StoredFile f = files.get(key(id, device));
        if (f == null) {
            throw error(404, "File not found");
        }
        if (ownerOf(f.meta) != s.userId) {
            throw error(400, "File belongs to another user");
        }
        files.remove(key(id, device));
        return message("File deleted " + key(id, device));
    }

    // ------------------------------------------------------------------ languages, version, events

    synchronized JsonArray languages() {
        JsonArray a = new JsonArray();
        for (String code : languages) {
            JsonObject o = new JsonObject();
            o.addProperty("lang", code);
            a.add(o);
        }
        return a;
    }

    synchronized List<JsonObject> events() {
        List<JsonObject> copyList = new ArrayList<>();
        for (JsonObject e : events) {
            copyList.add(copy(e));
        }
        return copyList;
    }
}
