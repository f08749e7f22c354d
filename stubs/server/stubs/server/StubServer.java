package stubs.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * STUB SERVER (test code, not part of the app): one small program that stands in for every server the app
 * talks to — the shop back-end ({@link ShopApi}: /articulo/*, /Scem/*; its return orders {@link ReturnApi}; its
 * sales orders {@link SalesApi}: /sales/*), the catalogue sync streams
 * ({@link SyncApi}), the cloud price API ({@link CloudApi}), the remote print services ({@link PrintApi})
 * and the Verifactu invoice API ({@link VerifactuApi}). JDK HttpServer + Gson; the data is held in memory,
 * seeded from seed.json beside this file, and really stored and searched.
 * <p>
 * Alone: {@code mvn -q test-compile exec:java -Dexec.mainClass=stubs.server.StubServer -Dexec.args=8080}.
 * In-process (tests, the start): {@link #startForApp(Context)} starts it on a free port and points the app's
 * settings at it.
 * <p>
 * A new endpoint: add {@code s.route("GET", "/path/{id}", r -> ...)} to the register method of its area (or
 * a new area class listed in {@link #AREAS}); {@code {name}} segments come back as {@code r.param("name")},
 * as do query parameters. Data lives in {@link #db} (the parsed seed: add a section there) and all requests
 * run one at a time, so handlers need no locking.
 */
public class StubServer {

    /** A handler of one route. */
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    /** The areas whose routes are served: each has a static register(StubServer). */
    private static final List<Consumer<StubServer>> AREAS = List.of(
            ShopApi::register, SyncApi::register, CloudApi::register, PrintApi::register, VerifactuApi::register,
            ReturnApi::register, SalesApi::register);

    static final Gson GSON = new Gson();
    private static StubServer running;

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    /** The data: seed.json as read, changed by the requests (also "printJobs" kept and "invoices" recorded). */
    public JsonObject db;
    /** When each article (by ArticuloID) was last added or changed, for the since-sync. */
    final Map<String, Long> changed = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        reset();
        AREAS.forEach(area -> area.accept(this));
        http.start();
    }

    /** Starts it alone; the argument is the port (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    /** The server of this process, started on a free port on first use, with fresh seed data. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(0);
        } else {
            running.reset();
        }
        return running;
    }

    /**
     * Starts the server (fresh data) and points every server setting of the app at it: the ONE place that
     * knows these keys. Keys read through SettingsManager are named here as it reads them.
     */
    public static StubServer startForApp(Context context) throws IOException {
        StubServer s = start();
        String host = "127.0.0.1";
        String port = String.valueOf(s.port());
        String base = "http://" + host + ":" + port;
        context.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE).edit()
                .putString("Ip", host).putString("port", port)            // shop back-end
                .putString("syncPort", port)                              // SettingsManager.getSyncPort(): sync streams
                .putString("cloud_api_url", base)                         // MainActivity's cloud price API
                .putString("new_cloud_api_url", base)                     // NewCloudQueryActivity's cloud (CloudEndpointDialog)
                .putString("printAddress", base)                          // label service of Zbm / Kslr (PrintBarCode2)
                .putString("remotePrinterIp", host)                       // SettingsManager.getRemotePrinterIp(): /Print/P1
                .putString("remotePrinterPort", port)                     // SettingsManager.getRemotePrinterPort()
                .putString("verifactu_url", base + "/")                   // SettingsManager.getVerifactuUrl(): Verifactu API
                .commit();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Puts the seed data back. */
    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        changed.clear();
        long now = System.currentTimeMillis();
        db.getAsJsonArray("articles").forEach(a -> ShopApi.complete(a.getAsJsonObject()));
        db.getAsJsonArray("articles").forEach(a -> changed.put(ShopApi.id(a.getAsJsonObject()), now));
    }

    /** Adds a route; a path segment {name} matches any one segment. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Object[]{method, path.split("/"), handler});
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, error(String.valueOf(e)));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply dispatch(HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().split("/");
        boolean pathMatched = false;
        for (Object[] route : routes) {
            Map<String, String> params = match((String[]) route[1], parts);
            if (params == null) {
                continue;
            }
            pathMatched = true;
            if (route[0].equals(ex.getRequestMethod())) {
                query(ex.getRequestURI().getRawQuery(), params);
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                return ((Handler) route[2]).handle(new Request(ex, params, body));
            }
        }
        return Reply.status(pathMatched ? 405 : 404, error("no route " + ex.getRequestMethod() + " " + ex.getRequestURI()));
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    private static void query(String raw, Map<String, String> params) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** One request: path and query parameters, the body as text and as JSON. */
    public static class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params;
        public final String body;

        Request(HttpExchange exchange, Map<String, String> params, String body) {
            this.exchange = exchange;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The body as a JSON object; an empty object when it is none. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** What a handler answers: an HTTP status, a content type and a body. */
    public static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** HTTP 200 with the JSON of the given object or tree. */
        public static Reply json(Object o) {
            return status(200, o);
        }

        public static Reply status(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8",
                    o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o));
        }

        public static Reply text(int status, String type, String body) {
            return new Reply(status, type, body);
        }
    }
}
