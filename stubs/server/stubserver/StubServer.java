package stubserver;

import cn.misatix.hookup.constant.Common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: POST form field "code" = hex AES/CBC of the request JSON (with
 * "token" and "user_id" of the session); answer {"code": hex AES of {status, msg, data, server_time}}.
 * Areas add their paths in their own {@code <Area>Api.register(StubServer)}, called from the list in start().
 */
public class StubServer {

    /** A call's work: the decoded request (with the caller's IP as "remote_addr") and its user (null on a public route without session). */
    public interface Handler {
        Object handle(JsonObject req, Store.User user) throws Exception;
    }

    /** Plain JSON in (body, or query parameters), JSON out; no crypto, no session. */
    public interface RawHandler {
        JsonElement handle(JsonObject body) throws Exception;
    }

    public static final String BUCKET = "hookup";
    public static final Gson GSON = new Gson();
    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> raws = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private HttpServer http;
    private WsApi ws;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.ws = new WsApi(s.store);
        s.store.ossUrl = s.baseUrl() + BUCKET + "/";
        s.http.createContext("/", s::api);
        s.http.createContext("/" + BUCKET + "/", s::object);
        s.http.createContext("/ws", ex -> {
            ex.getResponseHeaders().set("Location", s.wsUrl().replace("ws:", "http:") + "?" + ex.getRequestURI().getRawQuery());
            ex.sendResponseHeaders(307, -1);
            ex.close();
        });
        // the areas: one register call per <Area>Api
        AccountApi.register(s);
        HxApi.register(s);
        HomeApi.register(s);
        NotifyApi.register(s);
        PostApi.register(s);
        ProfileApi.register(s);
        PayApi.register(s);
        CmApi.register(s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl() + " (websocket " + s.wsUrl() + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The websocket's own address; GET {@code baseUrl() + "ws"} redirects here. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + ws.port() + "/ws";
    }

    public WsApi ws() {
        return ws;
    }

    public void stop() {
        http.stop(0);
        ws.stop();
    }

    /** A path that needs a session (else -10021, deleted -10022, suspended -11001). */
    public void route(String path, Handler h) {
        add(path, h, false);
    }

    /** A path that works without a session; the user is given when the session is valid. */
    public void publicRoute(String path, Handler h) {
        add(path, h, true);
    }

    public void rawRoute(String path, RawHandler h) {
        if (raws.putIfAbsent(path, h) != null) throw new IllegalStateException("twice: " + path);
    }

    /** A plain HTML page answered to any method (query parameters ignored). */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    private void add(String path, Handler h, boolean isOpen) {
        if (routes.putIfAbsent(path, h) != null) throw new IllegalStateException("twice: " + path);
        open.put(path, isOpen);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    /** A number that may come as a JSON number or string; def when missing or empty. */
    public static double num(JsonObject o, String key, double def) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? def : Double.parseDouble(s);
    }

    public static int integer(JsonObject o, String key, int def) {
        return (int) num(o, key, def);
    }

    /** Page number page (counted from 1) of size entries of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (pages.containsKey(path)) {
            reply(ex, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (raws.containsKey(path)) {
            raw(ex, raws.get(path), body);
            return;
        }
        Handler h = routes.get(path);
        if (h == null) {
            System.out.println("[stub] no route " + path);
            reply(ex, 404, "text/plain", "no route".getBytes());
            return;
        }
        JsonObject env = new JsonObject();
        try {
            JsonObject req = decode(new String(body, StandardCharsets.UTF_8));
            req.addProperty("remote_addr", ex.getRemoteAddress().getAddress().getHostAddress());
            Store.User u = store.session(str(req, "token"), (long) num(req, "user_id", 0));
            if (!open.get(path)) {
                if (u == null) throw new ApiError(-10021, "Your login has expired, please log in again");
                if (u.deleted) throw new ApiError(-10022, "This account no longer exists");
                if (u.suspended) throw new ApiError(-11001, "Your account has been suspended");
            }
            Object data = h.handle(req, u);
            env.addProperty("status", 1);
            env.addProperty("msg", "success");
            env.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
        } catch (ApiError e) {
            env.addProperty("status", e.status);
            env.addProperty("msg", e.getMessage());
            env.add("data", e.data == null ? new JsonObject() : GSON.toJsonTree(e.data));
        } catch (Exception e) {
            e.printStackTrace();
            env.addProperty("status", -1);
            env.addProperty("msg", "Server error");
            env.add("data", new JsonObject());
        }
        env.addProperty("server_time", store.now());
        System.out.println("[stub] " + path + " -> " + env.get("status"));
        JsonObject out = new JsonObject();
        out.addProperty("code", HexFormat.of().formatHex(aes(Cipher.ENCRYPT_MODE, env.toString().getBytes(StandardCharsets.UTF_8))));
        reply(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject decode(String form) {
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals("code")) {
                String hex = URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                byte[] json = aes(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(hex));
                return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static byte[] aes(int mode, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(Common.AES_KEY.getBytes(), "AES"), new IvParameterSpec(Common.AES_IV.getBytes()));
            return c.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void raw(HttpExchange ex, RawHandler h, byte[] body) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            JsonObject in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    in.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            out = h.handle(in);
        } catch (ApiError e) {
            code = 400;
            JsonObject o = new JsonObject();
            o.addProperty("status", e.status);
            o.addProperty("msg", e.getMessage());
            out = o;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = new JsonObject();
        }
        reply(ex, code, "application/json", (out == null ? "{}" : out.toString()).getBytes(StandardCharsets.UTF_8));
    }

    /** The photo store: the OSS SDK PUTs to http://127.0.0.1:PORT/hookup/KEY (path style for an IP endpoint). */
    private void object(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        if (ex.getRequestMethod().equals("PUT")) {
            // Alibaba Cloud OSS checks the signature of each PUT. This stub only checks that the
            // x-oss-security-token header is a token the store has issued. It answers a refusal
            // with plain text, not OSS's XML error document.
            if (!store.ossTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")))) {
                reply(ex, 403, "text/plain", "AccessDenied".getBytes());
                return;
            }
            byte[] data = ex.getRequestBody().readAllBytes();
            store.objects.put(key, data);
            // OSS gives a simple upload the MD5 of its content as the ETag. This stub gives the
            // hex of Arrays.hashCode of the bytes instead.
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(data)) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", Store.random(8));
            reply(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data = store.objects.get(key);
        if (data == null) {
            // A missing key gives 404 with the plain text NoSuchKey here, where OSS sends an XML
            // error document carrying that code.
            reply(ex, 404, "text/plain", "NoSuchKey".getBytes());
        } else {
            String type = java.net.URLConnection.guessContentTypeFromName(key);
            reply(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
