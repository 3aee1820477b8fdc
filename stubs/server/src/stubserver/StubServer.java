/*
 * Stand-in for the app's back end, which can't be had here. A small HTTP server on this machine
 * (the JDK's HttpServer) that keeps its state in memory, seeded from the data files in
 * stubs/server/data. Every API call is a POST with a JSON body; every reply is
 * {"code", "message", "data"}, business errors as HTTP 200 with another code; a test can give a
 * path's next call a raw body of its own (answerNext), such as a gateway's error page. Other
 * GET and HEAD paths are files under stubs/server/files. The websocket listens on the next port.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    public static final Gson GSON = new Gson();
    static final File HOME = new File(System.getProperty("stubserver.home", "stubs/server"));

    /** An API call's answer when a rule is broken. */
    public static class ApiException extends RuntimeException {
        final String code;

        public ApiException(String code, String message) {
            super(message);
            this.code = code;
        }

        public ApiException(String message) {
            this("400", message);
        }
    }

    /** One API call: its JSON body (a multipart upload: its raw bytes) and the caller's token. */
    public class Call {
        public final JsonObject body;
        public final String token;
        public final String contentType;
        public final byte[] bytes;

        Call(JsonObject body, String token, String contentType, byte[] bytes) {
            this.body = body;
            this.token = token;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** The phone of the logged-in caller; an unknown token breaks the call. */
        public String phone() {
            String phone = token == null ? null : tokens.get(token);
            if (phone == null) {
                throw new ApiException("401", "请先登录");
            }
            return phone;
        }

        public String string(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    public interface Api {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    /** token -> phone */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** False: GETs of files ignore Range and send the whole file, as servers without ranges do. */
    public volatile boolean ranges = true;
    /** path -> bytes of the files the server keeps (uploads), served by GET like stubs/server/files */
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();
    /** path -> the body the next call there gets as it is, in place of its API's reply */
    private final Map<String, String> nextBodies = new ConcurrentHashMap<>();
    public final Sockets sockets;
    public final Accounts accounts;
    public final Profiles profiles;
    public final Cameras cameras;
    public final Services services;
    public final V3 v3;
    public final Wristbands wristbands;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        sockets = new Sockets(this);
        accounts = new Accounts(this);
        profiles = new Profiles(this);
        cameras = new Cameras(this);
        services = new Services(this);
        v3 = new V3(this);
        wristbands = new Wristbands(this);
    }

    public void post(String path, Api api) {
        routes.put(path, api);
    }

    /** The next call to this path gets this body as it is, as from a proxy or a server in trouble. */
    public void answerNext(String path, String body) {
        nextBodies.put(path, body);
    }

    public String newToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** Keeps a file the server was sent, served back under this path. */
    void keep(String path, byte[] bytes) {
        kept.put(path, bytes);
    }

    public static JsonObject data(String name) {
        try (Reader reader = Files.newBufferedReader(new File(HOME, "data/" + name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public StubServer start() {
        http.start();
        sockets.start(port() + 1);
        return this;
    }

    public void stop() {
        sockets.stop();
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Api api = routes.get(path);
            String next = nextBodies.remove(path);
            if (next != null) {
                exchange.getRequestBody().readAllBytes();
                String type = next.startsWith("{") ? "application/json" : "text/html";
                send(exchange, 200, type + "; charset=utf-8", next.getBytes(StandardCharsets.UTF_8));
            } else if (api != null && "POST".equals(exchange.getRequestMethod())) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] bytes = exchange.getRequestBody().readAllBytes();
                String text = type != null && type.startsWith("multipart/")
                        ? "" : new String(bytes, StandardCharsets.UTF_8);
                JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                Call call = new Call(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
                        exchange.getRequestHeaders().getFirst("Access-Token"), type, bytes);
                reply(exchange, api, call);
            } else if (kept.containsKey(path) && "GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "application/octet-stream", kept.get(path));
            } else {
                StaticFiles.serve(exchange, path, ranges);
            }
        } finally {
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, Api api, Call call) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Object data = api.handle(call);
            reply.addProperty("code", "200");
            reply.addProperty("message", "成功");
            reply.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        } catch (ApiException e) {
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply.addProperty("code", "500");
            reply.addProperty("message", String.valueOf(e));
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stub server at " + server.url());
    }
}
