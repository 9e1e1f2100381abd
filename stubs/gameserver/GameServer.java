// Stands in for the game's server (the HTTP API behind com.cysalor.sssq.webservice), together with the two outside
// paths the app reaches through the same settings: the Facebook Graph under /graph/ and Parse's REST API under /parse/.
// A JDK HttpServer on 127.0.0.1, in memory. It serves the catalogue in seed.json (teams, leagues, countries, nations,
// cups, question packs, shop, XP levels, banners, tickers, poll, more apps, seeded players and Facebook users) and
// keeps what the requests send: accounts and session tokens, purchases, coins, poll votes, cups played and head to head
// matches. Image URLs in the data point back here: /img/<name> answers a PNG filled with one colour (64x64, a flag 48x32,
// a banner 320x50), and the question pictures /assets/live/small/<key>.jpg a 64x32 JPEG holding one square off its
// centre, so that its two halves differ; the colour follows the name, so that the pictures tell apart.
package gameserver;

import com.cysalor.sssq.webservice.Path;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GameServer {

    private static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    private static final long DAY_MS = 86400000L;
    private static final String[] PRIVATE_KEYS = {"password", "reset_password", "settings", "cups", "played"};

    private final int port;
    private final String base;
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    private JsonObject seed;
    private final Map<String, JsonObject> questions = new HashMap<>();
    private final Map<String, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, JsonObject> facebookUsers = new LinkedHashMap<>();
    private final Map<String, JsonObject> matches = new LinkedHashMap<>();
    // per match: which halves each side has played (bit 0 = p1 half 1, 1 = p2 half 1, 2 = p1 half 2, 3 = p2 half 2)
    private final Map<String, Integer> halves = new HashMap<>();
    private final Map<String, Long> nudges = new HashMap<>();
    private final Map<String, JsonObject> parseObjects = new HashMap<>();
    private final Set<String> pollVoters = new HashSet<>();
    private JsonObject poll;
    private long ids;

    public GameServer(int port) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
    }

    public void start() {
        try {
            loadSeed();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", this::handle);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("game server could not start on port " + port, e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ------------------------------------------------------------------------------------------------ seed

    private void loadSeed() throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> pack : seed.getAsJsonObject("questions").entrySet()) {
            for (JsonElement q : pack.getValue().getAsJsonArray()) {
                questions.put(str(q.getAsJsonObject(), "question_id"), q.getAsJsonObject());
            }
        }
        for (JsonElement fb : seed.getAsJsonArray("facebook_users")) {
            facebookUsers.put(str(fb.getAsJsonObject(), "id"), fb.getAsJsonObject());
        }
        poll = seed.getAsJsonObject("poll").deepCopy();
        poll.addProperty("end_date", String.valueOf(System.currentTimeMillis() / 1000 + poll.remove("days").getAsLong() * 86400));
        for (JsonElement p : seed.getAsJsonArray("players")) {
            JsonObject s = p.getAsJsonObject();
            JsonObject acc = newAccount(str(s, "email"), str(s, "password"), str(s, "firstname"), str(s, "lastname"),
                    s.has("facebook_id") ? "facebook" : "email");
            for (String key : new String[]{"lastname", "avatar", "team_id", "nation_id", "facebook_id", "xp", "coins"}) {
                if (s.has(key))
                    acc.add(key, s.get(key));
            }
        }
    }

    // ------------------------------------------------------------------------------------------------ HTTP

    private static class Reply {
        final int status;
        final String type;
        final byte[] data;
        final String location;

        Reply(int status, String type, byte[] data, String location) {
            this.status = status;
            this.type = type;
            this.data = data;
            this.location = location;
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply json(JsonElement body) {
        return json(200, body);
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** {"error":{code,reason,message,next}}, sent with the given HTTP status (200 for errors the callers read from the body). */
    private static Reply error(int status, int code, String reason, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("reason", reason);
        e.addProperty("message", message);
        e.addProperty("next", "");
        JsonObject o = new JsonObject();
        o.add("error", e);
        return json(status, o);
    }

    private static Reply noSession() {
        return error(200, 401, "INVALID_SESSION", "Your session has expired, please log in again");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query, ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            reply = error(500, 500, "SERVER_ERROR", String.valueOf(e));
        }
        if (reply.location != null)
            ex.getResponseHeaders().set("Location", reply.location);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.data.length == 0 ? -1 : reply.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.data);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    /** The placeholder picture for an image name: one solid shape in a colour taken from the name. */
    private static byte[] picture(String name, String format) {
        boolean question = format.equals("jpg");
        int w = 64, h = question ? 32 : 64;
        if (name.startsWith("flag")) {
            w = 48;
            h = 32;
        } else if (name.startsWith("banner")) {
            w = 320;
            h = 50;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.7f, 0.75f));
        if (question)
            g.fillRect(4, 4, 24, 24);
        else
            g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The rest of {@code path} after {@code prefix + "/"}, or null. */
    private static String under(String path, String prefix) {
        return path.startsWith(prefix + "/") && path.length() > prefix.length() + 1 ? decode(path.substring(prefix.length() + 1)) : null;
    }

    private Reply route(String method, String path, Map<String, String> query, Headers h, String body) {
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        if (path.startsWith("/img/"))
            return new Reply(200, "image/png", picture(path.substring("/img/".length()), "png"), null);
        if (path.startsWith("/assets/live/small/"))
            return new Reply(200, "image/jpeg", picture(path.substring("/assets/live/small/".length()), "jpg"), null);
        if (path.startsWith("/graph/"))
            return graph(path.substring("/graph/".length()), query);
        if (path.startsWith("/parse/"))
            return parse(method, path.substring("/parse/".length()), body);

        // accounts
        if (post && path.equals(Path.LOGIN)) return login(h, parseObject(body));
        if (post && path.equals(Path.LOGOUT)) return logout(h);
        if (post && path.equals(Path.SIGNUP)) return signup(h, parseObject(body));
        if (post && path.equals(Path.SIGNUP_GUEST)) return signupGuest(h);
        if (get && path.equals(Path.FACEBOOK_LOGIN)) return facebookLogin(h);
        if (get && path.equals(Path.FACEBOOK_UPGRADE)) return facebookUpgrade(h);
        if (get && path.equals(Path.PLAYER_PRIVATE)) return playerPrivate(h);
        if (post && path.equals(Path.PLAYER_RESET_PASSWORD)) return resetPassword(parseObject(body));
        if (post && path.equals(Path.CHANGE_PASSWORD)) return changePassword(h, parseObject(body));
        if (put && path.equals(Path.PLAYER)) return updatePlayer(h, parseObject(body));
        if (get && under(path, Path.PLAYER) != null) return playerPublic(under(path, Path.PLAYER));

        // catalogue
        if (get && path.equals(Path.HOME)) return home(h);
        if (get && path.equals(Path.BANNER)) return json(section("banners", "updated"));
        if (get && path.equals(Path.POLLS)) return json(pollSection());
        if (put && under(path, Path.POLLS) != null) return vote(h, under(path, Path.POLLS));
        if (get && path.equals(Path.CUPS)) return json(cupsSection());
        if (get && path.equals(Path.SHOP)) return json(seed.get("shop").deepCopy());
        if (get && path.equals(Path.NATIONS)) return json(section("nations", "updated", "nationalities"));
        if (get && path.equals(Path.TEAMS)) return json(section("teams", "teams_last_modified"));

        // cups played and purchases
        if (get && path.equals(Path.CUPS_PLAYED)) return cupsPlayed(h);
        if (post && path.equals(Path.CUPS_PLAYED)) return clearCups(h);
        if (post && under(path, Path.CUPS_PLAYED) != null) return postCup(h, under(path, Path.CUPS_PLAYED), parseObject(body));
        if (post && path.equals(Path.PURCHASE)) return purchase(h, parseObject(body));

        // head to head
        if (get && path.equals(Path.GET_MATCHES)) return listMatches(h);
        if (post && path.equals(Path.NEW_GAME)) return newGame(h, parseObject(body));
        if ((put || post) && under(path, Path.GAME) != null) return updateGame(h, under(path, Path.GAME), parseObject(body));
        if (post && under(path, Path.NUDGE) != null) return nudge(h, under(path, Path.NUDGE), parseObject(body));
        if (post && path.equals(Path.MATCH_CONTACTS)) return matchPlayers(parseArray(body), "email");
        if (post && path.equals(Path.MATCH_FACEBOOK)) return matchPlayers(parseArray(body), "facebook_id");

        // questions
        if (post && path.equals(Path.QUESTION_PLAYED)) return questionsPlayed(h, parseArray(body));
        if (post && path.equals(Path.QUESTION)) return questionsByIds(parseArray(body));
        if (get && under(path, Path.QUESTION) != null) return packContents(h, under(path, Path.QUESTION), query);

        // leaderboards
        if (get && path.equals(Path.LEADERBOARD_GLOBAL)) return leaderboardGlobal(h);
        if (post && path.equals(Path.LEADERBOARD_FRIENDS)) return leaderboardFriends(h, body);
        if (get && path.equals(Path.LEADERBOARD_FANS)) return leaderboardFans(h);
        if (get && path.equals(Path.LEADERBOARD_STUDIO)) return leaderboardStudio(h);

        return error(404, 404, "NOT_FOUND", method + " " + path + " is not a path of this server");
    }

    private static JsonObject parseObject(String body) {
        JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray parseArray(String body) {
        JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private synchronized String newId() {
        ids++;
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ids);
    }

    // ------------------------------------------------------------------------------------------------ accounts

    private JsonObject newAccount(String email, String password, String firstname, String lastname, String userType) {
        JsonObject np = seed.getAsJsonObject("new_player");
        JsonObject acc = new JsonObject();
        String id = newId();
        acc.addProperty("player_id", id);
        acc.addProperty("email", email);
        acc.addProperty("password", password);
        acc.addProperty("firstname", blank(firstname) ? "Player" : firstname);
        acc.addProperty("lastname", blank(lastname) ? "Player" : lastname);
        acc.addProperty("avatar", userType.equals("facebook") ? "facebook" : "unisex");
        acc.addProperty("status", "active");
        acc.addProperty("userType", userType);
        acc.addProperty("type", userType);
        acc.addProperty("xp", num(np, "xp"));
        acc.addProperty("coins", num(np, "coins"));
        for (String l : new String[]{"lifelines_50", "lifelines_studio", "lifelines_experts"})
            acc.addProperty(l, num(np, l));
        acc.add("question_packs", new JsonArray());
        JsonObject stats = new JsonObject();
        stats.addProperty("wins", 0);
        stats.addProperty("loses", 0);
        acc.add("stats", stats);
        JsonObject ball = new JsonObject();
        ball.addProperty("max", num(np, "matchball_max"));
        ball.addProperty("amount", num(np, "matchball_max"));
        ball.addProperty("generated", System.currentTimeMillis());
        ball.addProperty("next", 0);
        ball.addProperty("unlimited", 0);
        acc.add("matchball", ball);
        JsonObject settings = new JsonObject();
        settings.addProperty("notifications", true);
        settings.addProperty("randomMatches", true);
        acc.add("settings", settings);
        acc.add("cups", new JsonObject());
        acc.add("played", new JsonArray());
        players.put(id, acc);
        return acc;
    }

    private JsonObject byKey(String key, String value) {
        if (blank(value))
            return null;
        for (JsonObject acc : players.values()) {
            if (value.equalsIgnoreCase(str(acc, key)))
                return acc;
        }
        return null;
    }

    /** The caller's account from its session token (the nudge request swaps the two headers, so both are tried). */
    private JsonObject session(Headers h) {
        for (String name : new String[]{"X-Session-ID", "X-Att-Deviceid"}) {
            String t = h.getFirst(name);
            if (t != null && tokens.containsKey(t))
                return players.get(tokens.get(t));
        }
        return null;
    }

    private String openSession(JsonObject acc, Headers h) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(acc, "player_id"));
        acc.addProperty("currentToken", token);
        String device = h.getFirst("X-Att-Deviceid");
        if (device != null)
            devices.put(device, str(acc, "player_id"));
        return token;
    }

    private void refreshUsername(JsonObject acc) {
        String last = str(acc, "lastname");
        acc.addProperty("username", str(acc, "firstname") + (blank(last) ? "" : " " + last.charAt(0) + "."));
    }

    private JsonArray trophies(JsonObject acc) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> cup : acc.getAsJsonObject("cups").entrySet()) {
            int won = cup.getValue().isJsonObject() ? num(cup.getValue().getAsJsonObject(), "trophy") : 0;
            for (int i = 0; i < won; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("cup_id", cup.getKey());
                list.add(t);
            }
        }
        return list;
    }

    /** Match balls come back one at a time, every matchball_minutes, up to max; an unlimited period ends. */
    private void refreshMatchball(JsonObject acc) {
        JsonObject ball = acc.getAsJsonObject("matchball");
        long now = System.currentTimeMillis();
        long period = num(seed.getAsJsonObject("new_player"), "matchball_minutes") * 60000L;
        if (ball.get("unlimited").getAsLong() != 0 && ball.get("unlimited").getAsLong() < now)
            ball.addProperty("unlimited", 0);
        int amount = num(ball, "amount"), max = num(ball, "max");
        long next = ball.get("next").getAsLong();
        if (amount < max && next == 0)
            next = now + period;
        while (amount < max && next != 0 && now >= next) {
            amount++;
            ball.addProperty("generated", next);
            next = amount < max ? next + period : 0;
        }
        if (amount >= max)
            next = 0;
        ball.addProperty("amount", amount);
        ball.addProperty("next", next);
    }

    /** WSUser of the account's owner (no password, settings, cups or played questions). */
    private JsonObject secret(JsonObject acc) {
        refreshUsername(acc);
        refreshMatchball(acc);
        JsonObject u = acc.deepCopy();
        for (String key : PRIVATE_KEYS)
            u.remove(key);
        u.add("trophies", trophies(acc));
        return u;
    }

    /** WSUser as other players see it. */
    private JsonObject shared(JsonObject acc) {
        refreshUsername(acc);
        JsonObject u = new JsonObject();
        for (String key : new String[]{"player_id", "username", "firstname", "lastname", "avatar", "xp", "team_id", "nation_id",
                "country_id", "stats", "facebook_id", "userType"}) {
            if (acc.has(key))
                u.add(key, acc.get(key).deepCopy());
        }
        u.add("trophies", trophies(acc));
        return u;
    }

    private Reply withToken(JsonObject acc, String token) {
        JsonObject u = secret(acc);
        u.addProperty("token", token);
        return json(u);
    }

    private Reply login(Headers h, JsonObject body) {
        String username = str(body, "username"), password = str(body, "password");
        if (blank(username) || blank(password))
            return error(200, 400, "MISSING_FIELDS", "Please enter your email and password");
        JsonObject acc = byKey("email", username.trim());
        if (acc == null)
            return error(401, 401, "USER_NOT_FOUND", "Incorrect email or password");
        if (password.equals(str(acc, "reset_password"))) {
            acc.addProperty("password", password);
            acc.remove("reset_password");
        }
        if (!password.equals(str(acc, "password")))
            return error(401, 401, "WRONG_PASSWORD", "Incorrect email or password");
        if (!"active".equals(str(acc, "status")))
            return error(200, 403, "ACCOUNT_LOCKED", "This account is locked");
        return withToken(acc, openSession(acc, h));
    }

    private Reply logout(Headers h) {
        String token = h.getFirst("X-Session-ID");
        String id = token == null ? null : tokens.remove(token);
        return text(id == null ? "{\"status\":\"not logged in\"}" : "{\"status\":\"logged out\"}");
    }

    private Reply signup(Headers h, JsonObject body) {
        String email = str(body, "email");
        if (blank(email) || !EMAIL.matcher(email.trim()).find())
            return error(400, 400, "INVALID_EMAIL", "You must enter a valid email address");
        if (byKey("email", email.trim()) != null)
            return error(409, 409, "EMAIL_IN_USE", "E11000 duplicate key error index: players.email - this email is already registered");
        JsonObject acc = newAccount(email.trim().toLowerCase(), str(body, "password"), str(body, "firstname"), str(body, "lastname"),
                !blank(str(body, "facebook_id")) ? "facebook" : "email");
        applyPlayerFields(acc, body);
        return withToken(acc, openSession(acc, h));
    }

    private Reply signupGuest(Headers h) {
        String password = UUID.randomUUID().toString().substring(0, 8);
        JsonObject acc = newAccount(null, password, "Guest", "Player", "guest");
        acc.addProperty("email", "guest-" + str(acc, "player_id") + "@guest.local");
        String token = openSession(acc, h);
        JsonObject model = secret(acc);
        model.addProperty("token", token);
        JsonObject o = new JsonObject();
        o.addProperty("temp_password", password);
        o.add("model", model);
        return json(o);
    }

    /** The Facebook user behind an access token ("local-fb-<id>" from the Facebook stand-in). */
    private JsonObject facebookUser(String token) {
        if (blank(token))
            return null;
        String id = token.startsWith("local-fb-") ? token.substring("local-fb-".length())
                : String.valueOf(100000000000000L + Math.abs((long) token.hashCode()));
        JsonObject fb = facebookUsers.get(id);
        if (fb == null) {
            fb = new JsonObject();
            fb.addProperty("id", id);
            fb.addProperty("name", "Facebook User " + id.substring(Math.max(0, id.length() - 4)));
            facebookUsers.put(id, fb);
        }
        return fb;
    }

    private static JsonObject fbLogin(String token, boolean isNew) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("isNew", isNew);
        return o;
    }

    private Reply facebookLogin(Headers h) {
        JsonObject fb = facebookUser(h.getFirst("X-Facebook-Token"));
        if (fb == null)
            return error(401, 401, "NO_FACEBOOK_TOKEN", "No Facebook token");
        JsonObject acc = byKey("facebook_id", str(fb, "id"));
        if (acc != null)
            return json(fbLogin(openSession(acc, h), false));
        String email = str(fb, "email");
        if (byKey("email", email) != null)
            return error(409, 409, "EMAIL_IN_USE", "E11000 duplicate key error index: players.email - the Facebook email is registered");
        String name = str(fb, "name");
        int space = name.indexOf(' ');
        acc = newAccount(email, null, space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1), "facebook");
        acc.addProperty("facebook_id", str(fb, "id"));
        return json(fbLogin(openSession(acc, h), true));
    }

    private Reply facebookUpgrade(Headers h) {
        JsonObject acc = session(h);
        if (acc == null)
            return error(401, 401, "INVALID_SESSION", "Your session has expired, please log in again");
        JsonObject fb = facebookUser(h.getFirst("X-Facebook-Token"));
        if (fb == null)
            return error(401, 401, "NO_FACEBOOK_TOKEN", "No Facebook token");
        JsonObject other = byKey("facebook_id", str(fb, "id"));
        if (other != null && other != acc)
            return error(409, 409, "FACEBOOK_IN_USE", "E11000 duplicate key error index: players.facebook_id");
        if ("guest".equals(str(acc, "userType")) && !blank(str(fb, "email"))) {
            JsonObject owner = byKey("email", str(fb, "email"));
            if (owner != null && owner != acc)
                return error(409, 409, "EMAIL_IN_USE", "The Facebook account's email is registered to another player");
            acc.addProperty("email", str(fb, "email"));
        }
        acc.addProperty("facebook_id", str(fb, "id"));
        if ("guest".equals(str(acc, "userType"))) {
            acc.addProperty("userType", "facebook");
            acc.addProperty("type", "facebook");
        }
        return json(fbLogin(openSession(acc, h), false));
    }

    private Reply playerPrivate(Headers h) {
        JsonObject acc = session(h);
        if (acc == null && h.getFirst("X-Att-Deviceid") != null)
            acc = players.get(devices.get(h.getFirst("X-Att-Deviceid")));
        if (acc == null)
            return error(404, 404, "USER_NOT_FOUND", "No player is logged in on this device");
        JsonObject o = new JsonObject();
        o.add("open", shared(acc));
        o.add("secret", secret(acc));
        o.addProperty("player_id", str(acc, "player_id"));
        return json(o);
    }

    private Reply playerPublic(String id) {
        JsonObject acc = players.get(id);
        if (acc == null)
            return error(404, 404, "USER_NOT_FOUND", "No such player");
        JsonObject o = new JsonObject();
        o.add("open", shared(acc));
        o.addProperty("player_id", id);
        return json(o);
    }

    private Reply resetPassword(JsonObject body) {
        String email = str(body, "email");
        if (blank(email) || !EMAIL.matcher(email.trim()).find())
            return error(400, 400, "INVALID_EMAIL", "You must enter a valid email address");
        JsonObject acc = byKey("email", email.trim());
        if (acc == null)
            return error(404, 404, "USER_EMAIL_NOT_FOUND_ERROR", "USER_EMAIL_NOT_FOUND_ERROR");
        // the new password would go out by email; the old one keeps working until the new one is used
        acc.addProperty("reset_password", UUID.randomUUID().toString().substring(0, 8));
        JsonObject o = new JsonObject();
        o.addProperty("player_id", str(acc, "player_id"));
        o.addProperty("email", str(acc, "email"));
        o.addProperty("status", "password_reset_sent");
        return json(o);
    }

    private Reply changePassword(Headers h, JsonObject body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        String old = str(body, "password"), next = str(body, "new"), confirm = str(body, "confirm");
        if (old == null || !old.equals(str(acc, "password")))
            return error(401, 401, "WRONG_PASSWORD", "The current password is wrong");
        if (blank(next) || !next.equals(confirm))
            return error(200, 400, "PASSWORD_MISMATCH", "The new passwords do not match");
        acc.addProperty("password", next);
        return text("{\"status\":\"password changed\"}");
    }

    /** The keys a player JSON (partial, or PostUser's) may change. */
    private Reply applyPlayerFields(JsonObject acc, JsonObject body) {
        String email = str(body, "email");
        if (!blank(email) && !email.equalsIgnoreCase(str(acc, "email"))) {
            if (byKey("email", email.trim()) != null)
                return error(200, 409, "EMAIL_IN_USE", "This email is already registered");
            acc.addProperty("email", email.trim().toLowerCase());
        }
        for (String key : new String[]{"firstname", "lastname", "avatar", "team_id", "nation_id", "country_id", "password", "facebook_id"}) {
            String value = str(body, key);
            if (!blank(value))
                acc.addProperty(key, value);
        }
        if (body.has("settings") && body.get("settings").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("settings").entrySet())
                acc.getAsJsonObject("settings").add(e.getKey(), e.getValue());
        }
        refreshUsername(acc);
        return null;
    }

    private Reply updatePlayer(Headers h, JsonObject body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        Reply error = applyPlayerFields(acc, body);
        return error != null ? error : json(secret(acc));
    }

    // ------------------------------------------------------------------------------------------------ catalogue

    /** A wrapper {updatedKey: seed.updated, listKey: seed[name]}. */
    private JsonObject section(String name, String updatedKey, String listKey) {
        JsonObject o = new JsonObject();
        o.add(updatedKey, seed.get("updated"));
        o.add(listKey, seed.get(name).deepCopy());
        return o;
    }

    private JsonObject section(String name, String updatedKey) {
        return section(name, updatedKey, name);
    }

    private JsonObject pollSection() {
        JsonObject o = new JsonObject();
        o.add("updated", seed.get("updated"));
        o.add("poll", poll.deepCopy());
        return o;
    }

    private JsonObject cupsSection() {
        JsonObject o = new JsonObject();
        o.add("cups", seed.get("cups").deepCopy());
        return o;
    }

    /** Leagues and countries as FragmentChooseTeam builds them: each league holds its teams, each country its leagues. */
    private JsonArray leagues() {
        Map<String, JsonObject> leagues = new LinkedHashMap<>();
        for (JsonElement t : seed.getAsJsonArray("teams")) {
            JsonObject team = t.getAsJsonObject();
            JsonObject league = leagues.get(str(team, "league_name"));
            if (league == null) {
                league = new JsonObject();
                league.add("league_name", team.get("league_name"));
                league.add("country_name", team.get("country_name"));
                league.add("teams", new JsonArray());
                leagues.put(str(team, "league_name"), league);
            }
            league.getAsJsonArray("teams").add(team.deepCopy());
        }
        JsonArray list = new JsonArray();
        leagues.values().forEach(list::add);
        return list;
    }

    private JsonArray countries(JsonArray leagues) {
        Map<String, JsonObject> countries = new LinkedHashMap<>();
        for (JsonElement l : leagues) {
            String name = str(l.getAsJsonObject(), "country_name");
            JsonObject country = countries.get(name);
            if (country == null) {
                country = new JsonObject();
                country.addProperty("country_name", name);
                country.add("leagues", new JsonArray());
                countries.put(name, country);
            }
            country.getAsJsonArray("leagues").add(l.deepCopy());
        }
        JsonArray list = new JsonArray();
        countries.values().forEach(list::add);
        return list;
    }

    private Reply home(Headers h) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject control = new JsonObject();
        JsonArray leagues = leagues();
        JsonObject countries = new JsonObject();
        countries.add("countries_last_modified", seed.get("updated"));
        countries.add("countries", countries(leagues));
        control.add("countries", countries);
        control.add("polls", pollSection());
        JsonObject leagueSection = new JsonObject();
        leagueSection.add("league_last_modified", seed.get("updated"));
        leagueSection.add("leagues", leagues);
        control.add("leagues", leagueSection);
        control.add("teams", section("teams", "teams_last_modified"));
        control.add("cups", cupsSection());
        control.add("shop", seed.get("shop").deepCopy());
        control.add("apps_android", section("more_apps", "last_updated"));
        control.add("ticker", section("tickers", "updated"));
        control.add("configuration", seed.get("configuration").deepCopy());
        control.add("banner", section("banners", "updated"));
        control.add("nationalities", section("nations", "updated", "nationalities"));
        control.add("xp", section("xp_levels", "updated"));
        JsonObject player = new JsonObject();
        player.add("cups", acc.getAsJsonObject("cups").deepCopy());
        player.add("shared", shared(acc));
        player.add("secret", secret(acc));
        player.add("matches", matchesOf(acc));
        player.add("matchball", acc.getAsJsonObject("matchball").deepCopy());
        JsonObject o = new JsonObject();
        o.add("control", control);
        o.add("player", player);
        return json(o);
    }

    /** PUT POLLS/{poll_id}/{choice}: choice is result_N, choice_N or N. One vote per device. */
    private Reply vote(Headers h, String rest) {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[0].equals(str(poll, "poll_id")))
            return error(404, 404, "POLL_NOT_FOUND", "No such poll");
        String n = parts[1].replaceAll("^(result_|choice_)", "");
        if (!n.matches("[1-4]"))
            return error(400, 400, "BAD_CHOICE", "No such choice");
        if (Long.parseLong(str(poll, "end_date")) * 1000 < System.currentTimeMillis())
            return error(403, 403, "POLL_CLOSED", "The poll is closed");
        String voter = h.getFirst("X-Att-Deviceid");
        if (voter == null || pollVoters.add(voter))
            poll.addProperty("result_" + n, num(poll, "result_" + n) + 1);
        return json(pollSection());
    }

    // ------------------------------------------------------------------------------------------------ cups and shop

    private Reply cupsPlayed(Headers h) {
        JsonObject acc = session(h);
        return acc == null ? noSession() : json(acc.getAsJsonObject("cups").deepCopy());
    }

    private Reply clearCups(Headers h) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        int n = acc.getAsJsonObject("cups").size();
        acc.add("cups", new JsonObject());
        return text("{\"status\":\"cleared\",\"cups\":" + n + "}");
    }

    /** A tournament to keep for the cup, or {} to reset that cup. */
    private Reply postCup(Headers h, String cupId, JsonObject tournament) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        boolean known = false;
        for (JsonElement c : seed.getAsJsonArray("cups"))
            known |= cupId.equals(str(c.getAsJsonObject(), "cup_id"));
        if (!known)
            return error(404, 404, "CUP_NOT_FOUND", "No such cup");
        if (tournament.size() == 0) {
            acc.getAsJsonObject("cups").remove(cupId);
            return text("{\"status\":\"reset\",\"cup_id\":\"" + cupId + "\"}");
        }
        tournament.addProperty("cup_id", cupId);
        tournament.remove("cup");
        acc.getAsJsonObject("cups").add(cupId, tournament);
        return text("{\"status\":\"saved\",\"cup_id\":\"" + cupId + "\",\"currentRound\":" + num(tournament, "currentRound") + "}");
    }

    private JsonObject shopItem(String id) {
        for (Map.Entry<String, JsonElement> list : seed.getAsJsonObject("shop").entrySet()) {
            for (JsonElement item : list.getValue().getAsJsonArray()) {
                if (id != null && id.equals(str(item.getAsJsonObject(), "id")))
                    return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * {id, coin_value, amount?}: coin items cost |coin_value| (the app's price, else the item's), "iap" items were paid
     * in the store. The player gets the item's amount, or the signed amount the body gives (game-play updates).
     */
    private Reply purchase(Headers h, JsonObject body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject item = shopItem(str(body, "id"));
        if (item == null)
            return error(200, 404, "ITEM_NOT_FOUND", "No such shop item");
        String id = str(item, "id"), type = str(item, "type");
        JsonArray packs = acc.getAsJsonArray("question_packs");
        if (type.equals("question_pack") && packs.contains(new JsonPrimitive(id)))
            return error(200, 409, "ALREADY_OWNED", "You already own this question pack");
        int amount = body.has("amount") ? num(body, "amount") : num(item, "amount");
        if (str(item, "purchase_method").equals("coin")) {
            int price = Math.abs(body.has("coin_value") ? num(body, "coin_value") : num(item, "coin_value"));
            if (num(acc, "coins") < price)
                return error(200, 402, "NOT_ENOUGH_COINS", "You do not have enough coins");
            acc.addProperty("coins", num(acc, "coins") - price);
        }
        refreshMatchball(acc);
        JsonObject ball = acc.getAsJsonObject("matchball");
        switch (type) {
            case "coins":
                acc.addProperty("coins", Math.max(0, num(acc, "coins") + amount));
                break;
            case "xp":
                acc.addProperty("xp", Math.max(0, acc.get("xp").getAsLong() + amount));
                break;
            case "lifeline_50":
            case "lifeline_studio":
            case "lifeline_experts":
                String key = "lifelines_" + type.substring("lifeline_".length());
                acc.addProperty(key, Math.max(0, num(acc, key) + amount));
                break;
            case "question_pack":
                packs.add(id);
                break;
            case "matchballs":
                if (id.endsWith("reset_20"))
                    ball.addProperty("max", Math.max(20, num(ball, "max")));
                if (str(item, "purchase_method").equals("iap"))
                    ball.addProperty("amount", num(ball, "max"));
                else
                    ball.addProperty("amount", Math.max(0, Math.min(num(ball, "max"), num(ball, "amount") + amount)));
                break;
            default:
                break;
        }
        return json(secret(acc));
    }

    // ------------------------------------------------------------------------------------------------ head to head

    private JsonObject matchUser(JsonObject acc) {
        refreshUsername(acc);
        JsonObject u = new JsonObject();
        u.add("_id", acc.get("player_id"));
        for (String key : new String[]{"username", "firstname", "lastname", "avatar", "team_id", "nation_id", "xp"}) {
            if (acc.has(key))
                u.add(key, acc.get(key));
        }
        return u;
    }

    private static JsonObject rewardSet() {
        JsonObject r = new JsonObject();
        r.addProperty("coin", 0);
        r.addProperty("xp", 0);
        return r;
    }

    private JsonObject matchPlayer(JsonObject acc) {
        JsonObject p = new JsonObject();
        p.add("user", matchUser(acc));
        p.addProperty("score", 0);
        JsonObject rewards = new JsonObject();
        rewards.addProperty("rewarded", false);
        rewards.add("firstHalf", rewardSet());
        rewards.add("secondHalf", rewardSet());
        rewards.add("bonus", rewardSet());
        p.add("matchRewards", rewards);
        return p;
    }

    private static String side(JsonObject match, JsonObject acc) {
        String id = str(acc, "player_id");
        if (id.equals(str(match.getAsJsonObject("player_1").getAsJsonObject("user"), "_id")))
            return "player_1";
        if (id.equals(str(match.getAsJsonObject("player_2").getAsJsonObject("user"), "_id")))
            return "player_2";
        return null;
    }

    /** The match as sent: the players' user parts are refreshed from their accounts. */
    private JsonObject matchView(JsonObject match) {
        JsonObject m = match.deepCopy();
        for (String side : new String[]{"player_1", "player_2"}) {
            JsonObject acc = players.get(str(m.getAsJsonObject(side).getAsJsonObject("user"), "_id"));
            if (acc != null)
                m.getAsJsonObject(side).add("user", matchUser(acc));
        }
        return m;
    }

    private JsonArray matchesOf(JsonObject acc) {
        JsonArray list = new JsonArray();
        for (JsonObject m : matches.values()) {
            if (side(m, acc) != null)
                list.add(matchView(m));
        }
        return list;
    }

    private Reply listMatches(Headers h) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        o.add("matches", matchesOf(acc));
        return json(o);
    }

    /** {} for a random opponent, or {player_2:{email|facebook_id|_id: value}}. (The app reports the match ball it spends itself.) */
    private Reply newGame(Headers h, JsonObject body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject opponent;
        boolean isRandom = !body.has("player_2");
        if (isRandom) {
            List<JsonObject> candidates = new ArrayList<>();
            for (JsonObject p : players.values()) {
                JsonElement wants = p.getAsJsonObject("settings").get("randomMatches");
                if (p != acc && !"guest".equals(str(p, "userType")) && (wants == null || wants.getAsBoolean()))
                    candidates.add(p);
            }
            if (candidates.isEmpty())
                return error(404, 404, "NO_OPPONENT", "No player is free for a random match");
            opponent = candidates.get(random.nextInt(candidates.size()));
        } else {
            JsonObject who = body.getAsJsonObject("player_2");
            opponent = who.has("_id") ? players.get(str(who, "_id"))
                    : who.has("facebook_id") ? byKey("facebook_id", str(who, "facebook_id")) : byKey("email", str(who, "email"));
            if (opponent == null)
                return error(404, 404, "PLAYER_NOT_FOUND", "No player found to play against");
            if (opponent == acc)
                return error(400, 400, "SAME_PLAYER", "You can't play against yourself");
        }
        JsonObject m = new JsonObject();
        String id = newId();
        m.addProperty("_id", id);
        m.addProperty("state", "NEW");
        m.add("player_1", matchPlayer(acc));
        m.add("player_2", matchPlayer(opponent));
        m.addProperty("last_updated", System.currentTimeMillis());
        m.addProperty("ended", false);
        m.addProperty("isRandom", isRandom);
        matches.put(id, m);
        halves.put(id, 0);
        return json(matchView(m));
    }

    /**
     * The full match from one of its players. Their side (score, rewards) and the turns they filled are taken; the
     * state is merged: a half ends (T1_P1_P2, END) once both sides have played it, whatever order the client wrote.
     */
    private Reply updateGame(Headers h, String id, JsonObject incoming) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject m = matches.get(id);
        if (m == null)
            return error(200, 404, "MATCH_NOT_FOUND", "No such match");
        String me = side(m, acc);
        if (me == null)
            return error(200, 403, "NOT_YOUR_MATCH", "You are not playing in this match");
        int mine = me.equals("player_1") ? 0 : 1;
        if (incoming.has(me) && incoming.get(me).isJsonObject()) {
            JsonObject from = incoming.getAsJsonObject(me), to = m.getAsJsonObject(me);
            if (from.has("score"))
                to.addProperty("score", num(from, "score"));
            if (from.has("matchRewards") && from.get("matchRewards").isJsonObject())
                to.add("matchRewards", from.get("matchRewards"));
        }
        for (String turn : new String[]{"turn_1", "turn_2"}) {
            if (incoming.has(turn) && incoming.get(turn).isJsonObject())
                m.add(turn, incoming.get(turn));
        }
        String state = str(incoming, "state");
        String stored = str(m, "state");
        int done = halves.get(id);
        if (state != null && !stored.equals("END")) {
            if (state.equals("T1_PACK") && (stored.equals("NEW") || stored.equals("T1_PACK"))) {
                m.addProperty("state", "T1_PACK");
            } else if (state.equals("T1_P1") || state.equals("T1_P2")) {
                done |= 1 << mine;
                m.addProperty("state", (done & 3) == 3 ? "T1_P1_P2" : mine == 0 ? "T1_P1" : "T1_P2");
            } else if (state.equals("T2_PACK") && (done & 3) == 3) {
                m.addProperty("state", "T2_PACK");
            } else if ((state.equals("T2_P1") || state.equals("T2_P2")) && (done & 3) == 3) {
                done |= 4 << mine;
                m.addProperty("state", (done & 12) == 12 ? "END" : mine == 0 ? "T2_P1" : "T2_P2");
            }
            halves.put(id, done);
            if (str(m, "state").equals("END"))
                endMatch(m);
        }
        m.addProperty("last_updated", System.currentTimeMillis());
        return json(matchView(m));
    }

    private void endMatch(JsonObject m) {
        m.addProperty("ended", true);
        int s1 = num(m.getAsJsonObject("player_1"), "score"), s2 = num(m.getAsJsonObject("player_2"), "score");
        if (s1 == s2)
            return;
        JsonObject winner = players.get(str(m.getAsJsonObject(s1 > s2 ? "player_1" : "player_2").getAsJsonObject("user"), "_id"));
        JsonObject loser = players.get(str(m.getAsJsonObject(s1 > s2 ? "player_2" : "player_1").getAsJsonObject("user"), "_id"));
        if (winner != null)
            winner.getAsJsonObject("stats").addProperty("wins", num(winner.getAsJsonObject("stats"), "wins") + 1);
        if (loser != null)
            loser.getAsJsonObject("stats").addProperty("loses", num(loser.getAsJsonObject("stats"), "loses") + 1);
    }

    /** {player: "player_1"|"player_2"}, the side to remind; once a day per match. */
    private Reply nudge(Headers h, String id, JsonObject body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonObject m = matches.get(id);
        if (m == null || side(m, acc) == null)
            return error(200, 404, "MATCH_NOT_FOUND", "No such match");
        if (str(m, "state").equals("END"))
            return error(200, 400, "MATCH_OVER", "The match is over");
        String target = str(body, "player");
        if (target == null || target.equals(side(m, acc)) || !m.has(target))
            return error(200, 400, "BAD_PLAYER", "Nudge your opponent");
        Long last = nudges.get(id);
        if (last != null && System.currentTimeMillis() - last < DAY_MS)
            return error(200, 429, "NUDGED", "Your opponent was nudged less than a day ago");
        nudges.put(id, System.currentTimeMillis());
        return json(matchView(m));
    }

    /** The registered players among the given emails or Facebook ids: [{email, _id, facebook_id}]. */
    private Reply matchPlayers(JsonArray values, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement v : values) {
            JsonObject acc = v.isJsonPrimitive() ? byKey(key, v.getAsString()) : null;
            if (acc != null) {
                JsonObject c = new JsonObject();
                c.add("email", acc.get("email"));
                c.add("_id", acc.get("player_id"));
                c.add("facebook_id", acc.has("facebook_id") ? acc.get("facebook_id") : JsonNull.INSTANCE);
                list.add(c);
            }
        }
        return json(list);
    }

    // ------------------------------------------------------------------------------------------------ questions

    /** GET QUESTION/{pack}?amount=n: n question ids of the pack in random order, the ones the player has not played first. */
    private Reply packContents(Headers h, String pack, Map<String, String> query) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonArray all = seed.getAsJsonObject("questions").getAsJsonArray(pack);
        if (all == null)
            return error(404, 404, "PACK_NOT_FOUND", "No such question pack");
        JsonArray played = acc.getAsJsonArray("played");
        List<String> fresh = new ArrayList<>(), seen = new ArrayList<>();
        for (JsonElement q : all) {
            JsonElement id = q.getAsJsonObject().get("question_id");
            (played.contains(id) ? seen : fresh).add(id.getAsString());
        }
        Collections.shuffle(fresh, random);
        Collections.shuffle(seen, random);
        fresh.addAll(seen);
        int amount = query.containsKey("amount") ? Integer.parseInt(query.get("amount")) : fresh.size();
        JsonArray ids = new JsonArray();
        for (String id : fresh.subList(0, Math.min(amount, fresh.size())))
            ids.add(id);
        return json(ids);
    }

    private Reply questionsByIds(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject q = id.isJsonPrimitive() ? questions.get(id.getAsString()) : null;
            if (q != null)
                list.add(q.deepCopy());
        }
        return json(list);
    }

    private Reply questionsPlayed(Headers h, JsonArray ids) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        JsonArray played = acc.getAsJsonArray("played");
        for (JsonElement id : ids) {
            if (id.isJsonPrimitive() && questions.containsKey(id.getAsString()) && !played.contains(id))
                played.add(id);
        }
        return json(new JsonArray());
    }

    // ------------------------------------------------------------------------------------------------ leaderboards

    private JsonObject entry(JsonObject acc, int pos) {
        JsonObject e = new JsonObject();
        e.add("_id", acc.get("player_id"));
        for (String key : new String[]{"firstname", "lastname", "avatar", "team_id", "nation_id", "xp"}) {
            if (acc.has(key))
                e.add(key, acc.get(key));
        }
        e.addProperty("pos", pos);
        e.addProperty("cups", trophies(acc).size());
        return e;
    }

    /** {top: the first 50 by XP, current: the caller and the two either side}. */
    private JsonObject ranking(List<JsonObject> list, JsonObject acc) {
        list.sort(Comparator.comparingLong((JsonObject p) -> p.get("xp").getAsLong()).reversed());
        JsonArray top = new JsonArray(), current = new JsonArray();
        int at = list.indexOf(acc);
        for (int i = 0; i < list.size(); i++) {
            if (i < 50)
                top.add(entry(list.get(i), i + 1));
            if (at >= 0 && Math.abs(i - at) <= 2)
                current.add(entry(list.get(i), i + 1));
        }
        JsonObject o = new JsonObject();
        o.add("top", top);
        o.add("current", current);
        return o;
    }

    private Reply leaderboardGlobal(Headers h) {
        JsonObject acc = session(h);
        return acc == null ? noSession() : json(ranking(new ArrayList<>(players.values()), acc));
    }

    /** The caller, the players named in the body (ids, emails or Facebook ids, any keys) and their match opponents. */
    private Reply leaderboardFriends(Headers h, String body) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        Set<String> named = new HashSet<>();
        collectStrings(body.isEmpty() ? new JsonObject() : JsonParser.parseString(body), named);
        for (JsonObject m : matches.values()) {
            if (side(m, acc) != null) {
                named.add(str(m.getAsJsonObject("player_1").getAsJsonObject("user"), "_id"));
                named.add(str(m.getAsJsonObject("player_2").getAsJsonObject("user"), "_id"));
            }
        }
        List<JsonObject> friends = new ArrayList<>();
        for (JsonObject p : players.values()) {
            if (p == acc || named.contains(str(p, "player_id")) || named.contains(str(p, "facebook_id")) || named.contains(str(p, "email")))
                friends.add(p);
        }
        return json(ranking(friends, acc));
    }

    private static void collectStrings(JsonElement e, Set<String> into) {
        if (e.isJsonPrimitive())
            into.add(e.getAsString());
        else if (e.isJsonArray())
            e.getAsJsonArray().forEach(x -> collectStrings(x, into));
        else if (e.isJsonObject())
            e.getAsJsonObject().entrySet().forEach(x -> collectStrings(x.getValue(), into));
    }

    /** {fans: one entry per team: players supporting it, their share in percent, their XP}, most fans first. */
    private Reply leaderboardFans(Headers h) {
        if (session(h) == null)
            return noSession();
        Map<String, JsonObject> teams = new LinkedHashMap<>();
        int total = 0;
        for (JsonObject p : players.values()) {
            String team = str(p, "team_id");
            if (team == null)
                continue;
            total++;
            JsonObject e = teams.computeIfAbsent(team, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("team_id", k);
                o.addProperty("players", 0);
                o.addProperty("xp", 0L);
                return o;
            });
            e.addProperty("players", num(e, "players") + 1);
            e.addProperty("xp", e.get("xp").getAsLong() + p.get("xp").getAsLong());
        }
        List<JsonObject> list = new ArrayList<>(teams.values());
        list.sort(Comparator.comparingInt((JsonObject e) -> num(e, "players")).thenComparingLong(e -> e.get("xp").getAsLong()).reversed());
        JsonArray fans = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject e = list.get(i);
            e.addProperty("pos", i + 1);
            e.addProperty("percentage", num(e, "players") * 100f / total);
            fans.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("fans", fans);
        return json(o);
    }

    /** The players supporting the caller's team, by XP: {studio:{top,current}, top, current}. */
    private Reply leaderboardStudio(Headers h) {
        JsonObject acc = session(h);
        if (acc == null)
            return noSession();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : players.values()) {
            if (p == acc || (str(acc, "team_id") != null && str(acc, "team_id").equals(str(p, "team_id"))))
                list.add(p);
        }
        JsonObject o = ranking(list, acc);
        o.add("studio", o.deepCopy());
        return json(o);
    }

    // ------------------------------------------------------------------------------------------------ Facebook Graph

    private JsonObject graphFriend(JsonObject fb) {
        // The picture is always included here; the Graph API adds it only when the fields
        // parameter asks for it.
        JsonObject f = new JsonObject();
        f.add("id", fb.get("id"));
        f.add("name", fb.get("name"));
        JsonObject data = new JsonObject();
        data.addProperty("url", base + "/img/fb_" + str(fb, "id") + ".png");
        JsonObject picture = new JsonObject();
        picture.add("data", data);
        f.add("picture", picture);
        return f;
    }

    /** me, me/friends (Facebook users who play here), me/invitable_friends (who don't), {id}/picture. */
    private Reply graph(String graphPath, Map<String, String> query) {
        // Any non-blank token is accepted here, and an unknown one becomes a new local Facebook
        // user. The Graph API rejects tokens it did not issue with an OAuthException.
        JsonObject me = facebookUser(query.get("access_token"));
        String[] parts = graphPath.split("/");
        if (parts.length == 2 && parts[1].equals("picture"))
            return new Reply(302, "text/plain", new byte[0], base + "/img/fb_" + parts[0] + ".png");
        if (me == null)
            return json(400, JsonParser.parseString("{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\",\"code\":2500}}"));
        if (graphPath.equals("me"))
            return json(me.deepCopy());
        boolean friends = graphPath.equals("me/friends");
        // Friendship is not modelled. Every other local Facebook user with a game account counts
        // as a friend, and every one without an account counts as invitable, whereas the Graph API
        // lists only the caller's own friends.
        if (friends || graphPath.equals("me/invitable_friends")) {
            JsonArray data = new JsonArray();
            for (JsonObject fb : facebookUsers.values()) {
                if (fb != me && (byKey("facebook_id", str(fb, "id")) != null) == friends)
                    data.add(graphFriend(fb));
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return json(o);
        }
        return json(404, JsonParser.parseString("{\"error\":{\"message\":\"Unknown path components: /" + graphPath
                + "\",\"type\":\"OAuthException\",\"code\":2500}}"));
    }

    // ------------------------------------------------------------------------------------------------ Parse REST

    private static String isoNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** classes/{class}[/{objectId}] kept in memory (installation save at start); other calls answer an empty object. */
    private Reply parse(String method, String parsePath, String body) {
        JsonObject data = parseObject(body);
        if (data.has("_method"))
            method = data.remove("_method").getAsString();
        String[] parts = parsePath.split("/");
        if (parts.length >= 2 && parts[0].equals("classes")) {
            String key = parts[1] + "/" + (parts.length > 2 ? parts[2] : "");
            if (method.equals("POST") && parts.length == 2) {
                String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                data.addProperty("objectId", objectId);
                data.addProperty("createdAt", isoNow());
                parseObjects.put(parts[1] + "/" + objectId, data);
                JsonObject o = new JsonObject();
                o.add("objectId", data.get("objectId"));
                o.add("createdAt", data.get("createdAt"));
                // Parse also sends a Location header with the new object's URL; this reply has
                // none.
                return json(201, o);
            }
            JsonObject stored = parseObjects.get(key);
            // The query string never reaches this method, so a class query returns every stored
            // object of the class. Parse would apply where, order and limit, with a limit of 100
            // by default.
            if (method.equals("GET") && parts.length == 2) {
                JsonArray results = new JsonArray();
                parseObjects.forEach((k, v) -> {
                    if (k.startsWith(parts[1] + "/"))
                        results.add(v);
                });
                JsonObject o = new JsonObject();
                o.add("results", results);
                return json(o);
            }
            if (stored == null)
                return json(404, JsonParser.parseString("{\"code\":101,\"error\":\"object not found for " + parsePath + "\"}"));
            if (method.equals("GET"))
                return json(stored);
            if (method.equals("DELETE")) {
                parseObjects.remove(key);
                return json(new JsonObject());
            }
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                JsonElement v = e.getValue();
                // {"__op":"AddUnique"/"Add"/"Remove", "objects":[...]} on arrays such as channels
                if (v.isJsonObject() && v.getAsJsonObject().has("__op") && v.getAsJsonObject().has("objects")) {
                    JsonArray now = stored.has(e.getKey()) && stored.get(e.getKey()).isJsonArray() ? stored.getAsJsonArray(e.getKey()) : new JsonArray();
                    for (JsonElement x : v.getAsJsonObject().getAsJsonArray("objects")) {
                        if (str(v.getAsJsonObject(), "__op").equals("Remove"))
                            now.remove(x);
                        else if (!now.contains(x) || str(v.getAsJsonObject(), "__op").equals("Add"))
                            now.add(x);
                    }
                    stored.add(e.getKey(), now);
                } else if (v.isJsonObject() && v.getAsJsonObject().has("__op")) {
                    stored.remove(e.getKey());
                } else {
                    stored.add(e.getKey(), v);
                }
            }
            stored.addProperty("updatedAt", isoNow());
            JsonObject o = new JsonObject();
            o.add("updatedAt", stored.get("updatedAt"));
            return json(o);
        }
        // Parse answers with the app's configured parameters; here params is always empty.
        if (parsePath.equals("config"))
            return json(JsonParser.parseString("{\"params\":{}}"));
        // Every other path, such as a cloud function call, answers an empty object with status
        // 200. Parse would run the function and answer with its result.
        return json(new JsonObject());
    }
}
