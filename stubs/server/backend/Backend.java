/*
 * Stand-in for the app's backend server, which can't be had. A small working server on the JDK's
 * com.sun.net.httpserver: it answers the method names the app posts to <server_url>api with state it
 * keeps in memory (users and sessions here, the rest in each area's *Methods file), stores what is
 * uploaded and serves it back by URL, and serves simple pages. The tests and the start command run
 * it on this machine; it is no part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Backend {
    /** The app's string resource server_url points here. */
    public static final int PORT = 18086;
    public static final String BASE = "http://localhost:" + PORT + "/";

    /** Result codes the app knows: 1000/1001 succeed, 1002 means no valid session. */
    public static final int OK = 1000, NOTHING = 1001, NO_SESSION = 1002;

    /** How times travel to the app. */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public interface Method {
        Object call(Call call) throws Failure;
    }

    public interface Route {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    /** A refused call: its code and description go back to the app. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public static class User {
        public String phone, password, nickname, gender, birthday, avatar = "";
        public String provinceId, cityId, districtId;
    }

    /** One request: its JSON body and the user its session belongs to (null without one). */
    public static class Call {
        public final JsonObject body;
        public final User user;

        Call(JsonObject body, User user) {
            this.body = body;
            this.user = user;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key) {
            String s = str(key);
            return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        }

        public JsonElement get(String key) {
            return body.get(key);
        }

        /** The sync watermark lastUpdatedTime in milliseconds; -1 without one. */
        public long sinceMillis() {
            String last = str("lastUpdatedTime");
            return last == null || !last.matches("\\d+") ? -1 : Long.parseLong(last);
        }
    }

    private static Backend instance;

    public final Gson gson = new GsonBuilder().setDateFormat(TIME_FORMAT).create();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
    private final Set<String> needsLogin = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    private final AtomicInteger seq = new AtomicInteger();
    private HttpServer server;

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            // The method files draw their placeholder pictures with AWT, which needs no display here.
            System.setProperty("java.awt.headless", "true");
            Backend b = new Backend();
            try {
                b.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (BindException e) {
                throw new IOException("port " + PORT + " is taken: is another backend running?", e);
            }
            b.server.setExecutor(Executors.newCachedThreadPool());
            b.route("/api", new Route() {
                public void handle(HttpExchange ex, byte[] body) throws IOException {
                    instance.api(ex, body);
                }
            });
            b.route("/files/", new Route() {
                public void handle(HttpExchange ex, byte[] body) throws IOException {
                    instance.file(ex);
                }
            });
            b.route("/page/", new Route() {
                public void handle(HttpExchange ex, byte[] body) throws IOException {
                    String html = instance.pages.get(ex.getRequestURI().getPath().substring(6));
                    instance.send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                            (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                }
            });
            instance = b;
            AccountMethods.register(b);
            ShareMethods.register(b);
            CardMethods.register(b);
            EditingMethods.register(b);
            ContentMethods.register(b);
            ShopMethods.register(b);
            ToolMethods.register(b);
            b.server.start();
        }
        return instance;
    }

    public static Backend get() {
        return instance;
    }

    /** Registers a method name; a login method refuses calls without a valid session. */
    public void method(String name, boolean login, Method m) {
        methods.put(name, m);
        if (login) {
            needsLogin.add(name);
        }
    }

    public void route(String path, final Route route) {
        server.createContext(path, ex -> {
            try {
                route.handle(ex, readAll(ex.getRequestBody()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public String newSession(User user) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user.phone);
        return id;
    }

    /** Keeps the bytes and answers the absolute URL that serves them. */
    public String store(byte[] data, String ext) {
        String name = seq.incrementAndGet() + "." + ext;
        files.put(name, data);
        return BASE + "files/" + name;
    }

    /** Keeps a picture as PNG and answers the URL that serves it. */
    public String storePng(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return store(out.toByteArray(), "png");
    }

    /** The bytes behind a URL that store() answered, or null. */
    public byte[] stored(String url) {
        return url == null || !url.startsWith(BASE + "files/") ? null
                : files.get(url.substring((BASE + "files/").length()));
    }

    /** Keeps a page and answers its URL. */
    public String page(String title, String bodyHtml) {
        String id = String.valueOf(seq.incrementAndGet());
        pages.put(id, doc(title, bodyHtml));
        return BASE + "page/" + id;
    }

    /** Updates the page behind a URL that page() answered. */
    public void repage(String url, String title, String bodyHtml) {
        pages.put(url.substring((BASE + "page/").length()), doc(title, bodyHtml));
    }

    private static String doc(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>";
    }

    /** A time as the app shows it. */
    public static String date(long time) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(time));
    }

    /** The time now as the app shows it. */
    public static String now() {
        return date(System.currentTimeMillis());
    }

    /** A user's list in a per-user map (by phone), made empty on first use. */
    public static <T> List<T> listOf(Map<String, List<T>> map, User user) {
        List<T> list = map.get(user.phone);
        if (list == null) {
            map.put(user.phone, list = new ArrayList<T>());
        }
        return list;
    }

    /** The page currentPage (from 1) of pageSize rows; no page size means all. */
    public static <T> List<T> pageOf(List<T> all, Call c) {
        int size = c.num("pageSize");
        int page = Math.max(1, c.num("currentPage"));
        if (size <= 0) {
            return all;
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** A JSON object built from key, value pairs, in order. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    public static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void api(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement name = json.get("methodName");
            Method m = name == null ? null : methods.get(name.getAsString());
            if (m == null) {
                throw new Failure(1004, "未知的接口: " + name);
            }
            JsonElement sid = json.get("sessionId");
            String phone = sid == null || sid.isJsonNull() ? null : sessions.get(sid.getAsString());
            User user = phone == null ? null : users.get(phone);
            if (user == null && needsLogin.contains(name.getAsString())) {
                throw new Failure(NO_SESSION, "请先登录");
            }
            Object result = m.call(new Call(json, user));
            reply.put("resultCode", OK);
            reply.put("resultDesc", "成功");
            if (result != null) {
                reply.put("result", result);
            }
        } catch (Failure f) {
            reply.put("resultCode", f.code);
            reply.put("resultDesc", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("resultCode", 1005);
            reply.put("resultDesc", "请求有误");
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a stored file, whole or the byte range asked for, on GET and on POST. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ab[0]);
            int to = ab[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1]), data.length - 1);
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(data, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, data);
        }
    }

    public void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
