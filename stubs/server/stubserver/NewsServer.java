/*
 * The stand-in news server: the app's content server (the /appnews XML tree, served from files in
 * stubs/server/data) and its JSON API (/TrsAppServerHJB/...), with real state in memory. Plain JDK HTTP; the app reaches
 * it as an HTTP proxy (http.proxyHost/http.proxyPort), so requests arrive in proxy form and are routed by path alone.
 * Run alone: java stubserver.NewsServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsServer {

    /** One endpoint: answers a request with the body to send (a String or byte[] as is, anything else as JSON). */
    public interface Api {
        Object handle(Map<String, String> params) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    public final File dataDir;
    /** What the server logged, codes sent "by SMS or mail" among it. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final Accounts accounts = new Accounts(this);
    public Ads ads;
    public Articles articles;
    public Columns columns;
    public Versions versions;
    public Push push;
    public Mine mine;
    public Vote vote;

    private NewsServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Ads.register(this);
        Articles.register(this);
        Columns.register(this);
        Versions.register(this);
        Push.register(this);
        Mine.register(this);
        Vote.register(this);
        accounts.register();
        http.start();
    }

    /** Starts a server on the port (0: a free one) with the data files of stubs/server/data (system property stub.data). */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    public void log(String line) {
        System.out.println("[stub server] " + line);
        log.add(line);
    }

    /** The success envelope {code:"success", msg, data}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "success");
        body.put("msg", "成功");
        body.put("data", data);
        return body;
    }

    /** The failure envelope {code:"fail", msg}. */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "fail");
        body.put("msg", msg);
        return body;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Api api = routes.get(path);
            if (api != null) {
                Map<String, String> params = params(exchange);
                log(exchange.getRequestMethod() + " " + path + " " + params);
                Object answer = api.handle(params);
                if (answer instanceof byte[]) {
                    send(exchange, 200, contentType(path), (byte[]) answer);
                    return;
                }
                String body = answer instanceof String ? (String) answer : GSON.toJson(answer);
                send(exchange, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path);
            if (!path.contains("..") && file.isFile()) {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                log("404 " + path);
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("500 " + path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=UTF-8";
        return "text/plain; charset=UTF-8";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and url-encoded form fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                decode(body.toString(StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in news server on port " + server.port() + ", data " + server.dataDir.getAbsolutePath());
    }
}
