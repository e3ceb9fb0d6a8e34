// A plain stand-in for the game's HTTP server, answering the calls the app makes, from its own state:
// accounts and store items are read once from data.json, then everything lives (and changes) in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Pattern IMAGE = Pattern.compile("/mobile/item-image/v2/(\\d{1,9})\\.png");
    private static final Set<String> ROUTES = Set.of("POST /mobile/login", "GET /mobile/profile",
            "POST /mobile/logout", "POST /mobile/game/start", "POST /mobile/game/score",
            "GET /mobile/store", "POST /mobile/store/buy");

    private static final class Account {
        String name, password;
        int gender, level, rangerLevel, pioneerPoints, seniority;
        long coins, gems;
        boolean premium;
        final Map<Integer, Long> best = new TreeMap<>();             // game id -> best score
        final Map<Integer, int[]> inventory = new LinkedHashMap<>(); // item id -> {category, quantity}
    }

    private record Item(int id, int category, int subcategory, long price, boolean forEveryone,
                        int level, String name, String description) {}

    private static final class Session {
        final Account account;
        final int gameId;
        boolean scored;
        Session(Account account, int gameId) { this.account = account; this.gameId = gameId; }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Long, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextSessionId = 1;
    private HttpServer http;
    private ExecutorService pool;

    public static GameServer start(int port) {
        try {
            GameServer s = new GameServer();
            s.load(Path.of(System.getProperty("server.data", "stubs/server/data.json")));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("game server could not start", e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void load(Path file) throws IOException, JSONException {
        JSONObject data = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.name = o.getString("name");
            a.password = o.getString("password");
            a.gender = o.getInt("gender");
            a.level = o.getInt("level");
            a.rangerLevel = o.optInt("rangerLevel");
            a.pioneerPoints = o.optInt("pioneerPoints");
            a.seniority = o.optInt("seniority");
            a.coins = o.getLong("coins");
            a.gems = o.getLong("gems");
            a.premium = o.getBoolean("premium");
            JSONObject best = o.getJSONObject("best");
            for (Iterator<String> k = best.keys(); k.hasNext(); ) {
                String game = k.next();
                a.best.put(Integer.parseInt(game), best.getLong(game));
            }
            JSONArray inv = o.getJSONArray("inventory");
            for (int j = 0; j < inv.length(); j++) {
                JSONObject e = inv.getJSONObject(j);
                a.inventory.put(e.getInt("item"), new int[] {e.getInt("category"), e.getInt("quantity")});
            }
            accounts.put(a.name, a);
        }
        list = data.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            items.put(o.getInt("id"), new Item(o.getInt("id"), o.getInt("category"), o.getInt("subcategory"),
                    o.getLong("price"), o.getBoolean("forEveryone"), o.getInt("level"),
                    o.getString("name"), o.getString("description")));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Matcher m = IMAGE.matcher(path);
            if (method.equals("GET") && path.startsWith("/mobile/item-image/v2/")) {
                image(ex, m.matches() ? Integer.parseInt(m.group(1)) : -1);
                return;
            }
            String route = method + " " + path;
            if (!ROUTES.contains(route)) {
                send(ex, 404, status(4));
                return;
            }
            Object reply;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                reply = answer(route, body, token);
            } catch (JSONException e) { // malformed body, or a field missing / of the wrong kind
                send(ex, 400, status(7));
                return;
            }
            send(ex, 200, reply);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            ex.close();
        }
    }

    private synchronized Object answer(String route, JSONObject body, String token) throws JSONException {
        if (route.equals("POST /mobile/login")) {
            Account a = accounts.get(body.getString("name"));
            if (a == null || !a.password.equals(body.getString("password"))) return status(1);
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String fresh = HexFormat.of().formatHex(bytes);
            tokens.put(fresh, a);
            return profile(a).put("17", fresh);
        }
        Account a = token == null ? null : tokens.get(token);
        if (a == null) return status(5);
        switch (route) {
            case "GET /mobile/profile":
                return profile(a);
            case "POST /mobile/logout":
                tokens.remove(token);
                return status(0);
            case "POST /mobile/game/start": {
                int gameId = body.getInt("gameId");
                long id = nextSessionId++;
                sessions.put(id, new Session(a, gameId));
                return status(0).put("1", id);
            }
            case "POST /mobile/game/score": {
                Session s = sessions.get(body.getLong("sessionId"));
                long score = body.getLong("score");
                if (s == null || s.account != a || s.scored || score < 0) return status(4);
                s.scored = true;
                long earned = score / 10;
                a.coins += earned;
                long best = a.best.merge(s.gameId, score, Math::max);
                return status(0).put("1", earned).put("2", score).put("3", best)
                        .put("12", a.coins).put("15", a.gems);
            }
            case "GET /mobile/store": {
                JSONArray list = new JSONArray();
                for (Item it : items.values()) {
                    list.put(new JSONObject().put("0", it.id())
                            .put("1", new JSONObject().put("2", it.category()).put("5", it.subcategory()))
                            .put("3", it.price()).put("4", it.forEveryone()).put("6", it.name())
                            .put("7", it.description()).put("9", it.level()));
                }
                return list;
            }
            default: { // POST /mobile/store/buy
                Item it = items.get(body.getInt("itemId"));
                if (it == null || a.level < it.level() || (!it.forEveryone() && !a.premium)
                        || a.coins < it.price()) return status(4);
                a.coins -= it.price();
                a.inventory.computeIfAbsent(it.id(), k -> new int[] {it.category(), 0})[1]++;
                return status(0).put("12", a.coins).put("15", a.gems);
            }
        }
    }

    private JSONObject profile(Account a) throws JSONException {
        JSONArray games = new JSONArray();
        for (Map.Entry<Integer, Long> e : a.best.entrySet()) {
            games.put(new JSONObject().put("0", e.getKey()).put("3", e.getValue()));
        }
        JSONArray inventory = new JSONArray();
        for (Map.Entry<Integer, int[]> e : a.inventory.entrySet()) {
            inventory.put(new JSONObject().put("0", e.getKey()).put("2", e.getValue()[0]).put("3", e.getValue()[1]));
        }
        return status(0).put("1", a.name).put("2", a.gender).put("3", new JSONObject()).put("5", new JSONObject())
                .put("6", a.rangerLevel).put("7", a.pioneerPoints).put("8", a.seniority).put("9", a.level)
                .put("10", games).put("11", new JSONArray()).put("12", a.coins).put("13", a.premium ? 1 : 0)
                .put("14", inventory).put("15", a.gems);
    }

    private void image(HttpExchange ex, int id) throws IOException {
        if (!items.containsKey(id)) { // unknown id or malformed name; items never change after loading
            ex.sendResponseHeaders(404, -1);
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (id * 0x9E3779B1) >>> 8; // a colour spread out from the id
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        write(ex, 200, png.toByteArray());
    }

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("0", code);
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
