package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app talks to: the forum API (*.aspx pages), sign-in and user info,
 * share record, error-log upload, update check, images, private messages, attachment upload and
 * files to download. State is in memory, seeded from stubs/seed.json; writes change it. A test
 * starts it with {@code new ForumServer().start()}, which binds a free 127.0.0.1 port and points the
 * app at it (system property sjbj.server), and ends it with {@link #stop}.
 */
public class ForumServer {
    public final HttpServer server;
    public final JsonObject state;
    /** Stored image bytes by path ("/img/..."); any other /img/ path gets a solid PNG. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Api api;
    private String base;

    public ForumServer() {
        try {
            state = JsonParser.parseString(readSeed()).getAsJsonObject();
            server = HttpServer.create();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        api = new Api(this);
        server.createContext("/", api);
        server.createContext("/img/", ex -> {
            byte[] b = images.get(ex.getRequestURI().getPath());
            send(ex, 200, "image/png", b != null ? b : Api.png(ex.getRequestURI().getPath()));
        });
        server.createContext("/msg/", new MessageHandler(this));
        server.createContext("/upload/", new UploadHandler(this));
        server.createContext("/files/", new FileHandler(this));
    }

    private static String readSeed() throws Exception {
        File f = new File("stubs/seed.json");
        if (!f.exists()) f = new File(System.getProperty("basedir", "."), "stubs/seed.json");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public String start() {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("sjbj.server", base);
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        System.clearProperty("sjbj.server");
    }

    public String base() {
        return base;
    }

    /** The seed array of that name (created empty if missing). */
    public JsonArray list(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** The first object in array name whose field key has value v (compared as text), or null. */
    public JsonObject find(String name, String key, Object v) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(v))) return o;
        }
        return null;
    }

    /** The signed-in user a request carrying this lxt acts for, or null. */
    public JsonObject userByLxt(String lxt) {
        return lxt == null || lxt.isEmpty() ? null : find("users", "lxt", lxt);
    }

    public int nextId() {
        synchronized (state) {
            int id = state.has("nextid") ? state.get("nextid").getAsInt() : 900000;
            state.addProperty("nextid", id + 1);
            return id;
        }
    }

    /** Query parameters plus an urlencoded form body, decoded as UTF-8 (the body can be read once). */
    public static Map<String, String> params(HttpExchange ex) throws java.io.IOException {
        Map<String, String> m = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("urlencoded"))
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void parse(String q, Map<String, String> m) throws java.io.IOException {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    public static void json(HttpExchange ex, Object o) throws java.io.IOException {
        String s = o instanceof JsonElement ? o.toString() : new Gson().toJson(o);
        send(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
