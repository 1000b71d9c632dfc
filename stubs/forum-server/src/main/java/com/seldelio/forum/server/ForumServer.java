// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The frame: one context "/", parameters merged from the query string and the form body (urlencoded or
 * multipart), the {header, body} envelope, the _forum_session cookie and routing by path.
 * Endpoints live in area classes ({@link Area}), each registering its routes at start.
 */
public class ForumServer {

    public static final String COOKIE = "_forum_session";

    /** One endpoint. Returns the body (null = {}); throws ApiError for a failure answer. */
    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** One area of endpoints (PostsApi, ChatApi, ...). */
    public interface Area {
        void register(ForumServer server);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService executor;

    private ForumServer(Store store) {
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh store built from the seed. */
    public static ForumServer start(int port) {
        ForumServer s = new ForumServer(Store.fromSeed());
        for (Area a : new Area[]{new TopicsApi(), new SystemApi(), new UploadsApi(), new SessionsApi(), new OauthApi(),
                new PostsApi(), new RepliesApi(), new EvaluationsApi(), new ComplaintsApi(), new FollowsApi(), new CollectApi(),
                new BlocksApi(), new SearchApi(), new ProfileApi(), new SettingsApi(), new ScoresApi(), new NoticesApi(), new ChatApi()}) {
            a.register(s);
        }
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "forum-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        ForumServer s = start(Integer.parseInt(System.getProperty("forum.port", "8090")));
        System.out.println("Forum server (stand-in) at " + s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The in-memory store (tests may read or change it; lock on it while doing so). */
    public Store store() {
        return store;
    }

    /** Registers an exact path such as "topic/records/trees.json" (no leading slash). */
    public void route(String path, Handler h) {
        if (routes.put(path, h) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** Registers every path starting with the prefix, e.g. "uploads/". */
    public void prefix(String prefix, Handler h) {
        if (prefixes.put(prefix, h) != null) {
            throw new IllegalStateException("prefix registered twice: " + prefix);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = null;
        JsonObject body = null;
        int status = 200;
        String message = "";
        try {
            r = parse(ex);
            synchronized (store) {
                r.account = store.sessionAccount(r.cookie);
                Handler h = routes.get(r.path);
                if (h == null) {
                    for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                        if (r.path.startsWith(e.getKey())) {
                            h = e.getValue();
                            break;
                        }
                    }
                }
                if (h == null) {
                    throw new ApiError(404, "接口不存在");
                }
                body = h.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            message = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            message = "服务器错误";
        }
        byte[] out;
        if (status == 200 && r.raw != null) {
            ex.getResponseHeaders().set("Content-Type", r.rawType);
            out = r.raw;
        } else {
            JsonObject header = new JsonObject();
            header.addProperty("status", status == 200 ? "ok" : "error");
            header.addProperty("code", status == 200 ? 0 : status);
            header.addProperty("message", message);
            JsonElement current = JsonNull.INSTANCE;
            if (r != null && r.account != null) {
                JsonObject a = new JsonObject();
                a.addProperty("uuid", r.account.uuid);
                a.addProperty("nick_name", r.account.nick_name);
                current = a;
            }
            header.add("current_account", current);
            JsonObject envelope = new JsonObject();
            envelope.add("header", header);
            envelope.add("body", status == 200 && body != null ? body : new JsonObject());
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (r != null && r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.setCookie + "; Path=/");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(store);
        URI uri = ex.getRequestURI();
        // "//topic/x.json" parses as authority "topic" + path "/x.json": put the authority back into the path
        String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
        r.path = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        if (r.path.startsWith("/")) {
            r.path = r.path.substring(1);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host != null ? "http://" + host + "/" : baseUrl();
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : c.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) {
                    r.cookie = p.substring(COOKIE.length() + 1);
                }
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] data = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) {
                throw new ApiError(400, "请求格式错误");
            }
            multipart(data, m.group(1), r);
        } else if (data.length > 0) {
            form(new String(data, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body: plain parts go to params, file parts to files (and their file names to params). */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(b, delim, start);
            int he = indexOf(b, headEnd, start);
            if (next < 0 || he < 0 || he > next) {
                throw new ApiError(400, "请求格式错误");
            }
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                Matcher file = FILE_NAME.matcher(head);
                if (file.find()) {
                    r.files.put(name.group(1), new Req.FilePart(file.group(1), data));
                    r.params.put(name.group(1), file.group(1));
                } else {
                    r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
