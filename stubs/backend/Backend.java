package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: one small HTTP server on this machine's loopback, on the port
 * that the setting backend.port names (0, the default, takes a free one). Starting it points the
 * key library's host settings (serverkey.host*) at it. It answers the domain lookup from its own
 * table of adcodes (setting backend.adcodes); each known adcode's domain is a path of this server.
 */
public final class Backend {
    private static HttpServer server;
    private static String base;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port", 0)), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
        }
        for (String host : new String[] {"hostTravel", "hostAosLog", "hostH5"}) {
            System.setProperty("serverkey." + host, base);
        }
        return base;
    }

    public static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] answer;
        try {
            if (path.endsWith("/api/v1/common/lookup/domain/getApiServiceDomain")) {
                answer = lookupDomain(form.get("adcode")).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static JSONObject lookupDomain(String adcode) throws JSONException {
        String[] known = System.getProperty("backend.adcodes", "110000").split(",");
        if (!Arrays.asList(known).contains(adcode)) {
            return new JSONObject().put("code", -1).put("message", "no domain for adcode " + adcode);
        }
        String data = new JSONObject().put("domainUrl", base + "/" + adcode).toString();
        return new JSONObject().put("code", 1).put("data", data);
    }
}
