// Stand-in for the app's backend (https://www.auction-shop.example/), which does not exist here:
// a small HTTP server on the JDK's com.sun.net.httpserver with state held in memory (see State).
// "/api/" is the backend of catalogue/api.md, "/img/" serves generated placeholder images and the
// uploaded ones, "/im/" is the IM stand-in (ImServer), anything else is the site root (share pages).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AuctionServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One backend call: the handler returns data (a Map or a List) or throws Fail. */
    public interface Api {
        Object call(Req r) throws Exception;
    }

    /** A failure answered as {code, msg}. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The request as handlers see it: query and JSON body merged for reading, the caller's user row. */
    public static class Req {
        public final String method;
        public final String path;
        public final List<String> seg = new ArrayList<>();
        public final Map<String, String> q;
        public final Map<String, Object> body;
        public final byte[] raw;
        public final State st;
        public Map<String, Object> me;

        Req(String method, String path, Map<String, String> q, Map<String, Object> body, byte[] raw, State st) {
            this.method = method;
            this.path = path;
            this.q = q;
            this.body = body;
            this.raw = raw;
            this.st = st;
        }

        public Object o(String k) {
            return body.containsKey(k) ? body.get(k) : q.get(k);
        }

        public boolean has(String k) {
            Object v = o(k);
            return v != null && !str(v).isEmpty() && !(v instanceof List && ((List<?>) v).isEmpty());
        }

        public String s(String k) {
            Object v = o(k);
            return v == null ? "" : str(v);
        }

        public long l(String k) {
            return has(k) ? (long) Double.parseDouble(s(k)) : 0;
        }

        public int i(String k) {
            return (int) l(k);
        }

        public double d(String k) {
            return has(k) ? Double.parseDouble(s(k)) : 0;
        }

        @SuppressWarnings("unchecked")
        public List<Object> list(String k) {
            Object v = o(k);
            return v instanceof List ? (List<Object>) v : new ArrayList<>();
        }

        public String uid() {
            return (String) me.get("accid");
        }
    }

    private static final Map<String, Api> ROUTES = new LinkedHashMap<>();

    static {
        Account.register();
        Friends.register();
        Groups.register();
        Auctions.register();
        Orders.register();
        Wallet.register();
        Discover.register();
    }

    /** Adds a handler for "METHOD path"; a path segment "*" matches any one segment. */
    public static void route(String key, Api api) {
        ROUTES.put(key, api);
    }

    private final HttpServer http;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(AuctionServer::daemon);
    private final ExecutorService pool = Executors.newCachedThreadPool(AuctionServer::daemon);
    private final State state;
    private final String url;

    private AuctionServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        state = new State(url);
        http.createContext("/api/", this::api);
        http.createContext("/img/", this::img);
        http.createContext("/im/", new ImServer(state));
        http.createContext("/", this::site);
        http.setExecutor(pool);
        http.start();
        clock.scheduleAtFixedRate(() -> {
            try {
                synchronized (state) {
                    Live.tick(state);
                    Orders.overdue(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public static AuctionServer start(int port) {
        try {
            return new AuctionServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        AuctionServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("auction server at " + s.url());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return url;
    }

    public State state() {
        return state;
    }

    /** Back to the seed, same port: State reloaded from data.json, the IM part's sessions and messages dropped. */
    public void reset() {
        synchronized (state) {
            state.reset();
        }
        http.removeContext("/im/");
        http.createContext("/im/", new ImServer(state));
    }

    public void stop() {
        clock.shutdownNow();
        http.stop(0);
        pool.shutdownNow();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "auction-server");
        t.setDaemon(true);
        return t;
    }

    // ---------------------------------------------------------------- helpers for handlers

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Numbers as the app writes them: integral values without ".0". */
    public static String str(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    /** The page (0-based) of a list. */
    public static <T> List<T> page(List<T> all, Req r, int defLimit) {
        int limit = r.has("limit") ? r.i("limit") : defLimit;
        long from = (long) r.i("page") * limit;
        return new ArrayList<>(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + limit, all.size())));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int e = p.indexOf('=');
                if (e > 0) {
                    q.put(dec(p.substring(0, e)), dec(p.substring(e + 1)));
                }
            }
        }
        return q;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static void json(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> env = map("code", code, "msg", msg);
        if (data != null) {
            env.put("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- contexts

    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, Object> body = new LinkedHashMap<>();
            if (raw.length > 0 && raw[0] == '{') {
                body = GSON.fromJson(new String(raw, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {
                }.getType());
            }
            Req r = new Req(method, path, q, body, raw, state);
            Api api = find(method + " " + path, r);
            if (api == null) {
                json(ex, 404, "接口不存在", null);
                return;
            }
            Object data;
            synchronized (state) {
                if (!path.equals("login") && !path.equals("login.wechat") && !path.startsWith("register/")) {
                    if (!state.tokenOk(q.get("accid"), q.get("token"))) {
                        throw new Fail(400, "登录已失效，请重新登录");
                    }
                }
                r.me = state.user(q.get("accid"));
                data = api.call(r);
            }
            json(ex, 200, "成功", data == null ? map() : data);
        } catch (Fail f) {
            json(ex, f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, "服务器异常，请稍后再试", null);
        }
    }

    private static Api find(String key, Req r) {
        Api api = ROUTES.get(key);
        if (api != null) {
            return api;
        }
        String[] want = key.split("[ /]");
        for (Map.Entry<String, Api> e : ROUTES.entrySet()) {
            String[] have = e.getKey().split("[ /]");
            if (have.length != want.length) {
                continue;
            }
            List<String> seg = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < have.length && ok; i++) {
                if (have[i].equals("*")) {
                    seg.add(want[i]);
                } else {
                    ok = have[i].equals(want[i]);
                }
            }
            if (ok) {
                r.seg.addAll(seg);
                return e.getValue();
            }
        }
        return null;
    }

    /** /img/up/NAME is an uploaded image; any other /img/NAME is a solid placeholder coloured by its name. */
    private void img(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] b = name.startsWith("up/") ? state.image(name.substring(3)) : null;
        if (b != null) {
            send(ex, 200, "image/jpeg", b);
            return;
        }
        int size = name.contains("banner") || name.contains("cover") ? 240 : 96;
        BufferedImage im = new BufferedImage(size, size * (name.contains("banner") ? 1 : 2) / 2 + size / 2, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                im.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** Site root: the share/*.html pages the app opens or shares, made from their query. */
    private void site(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/share/")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String title;
        synchronized (state) {
            title = state.pageTitle(path.substring("/share/".length()), q);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + (q.isEmpty() ? "" : "<p>" + q + "</p>") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
