package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: one small HTTP server on this machine's loopback, on the port
 * that the setting backend.port names (0, the default, takes a free one). Starting it points the
 * key library's host settings (serverkey.host*) at it. It answers the domain lookup from its own
 * table of adcodes (setting backend.adcodes); each known adcode's domain is a path of this server.
 * It serves the files of the folder that the setting backend.files names under /files/, and offers
 * the patch update whose file in that folder the setting backend.patch names, at the version that
 * backend.patchVersion gives.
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
            } else if (path.endsWith("/api/v1/common/apk/update/init")) {
                answer = patchUpdate(form.get("current")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && Files.isRegularFile(filesDir().resolve(path.substring(7)))) {
                answer = Files.readAllBytes(filesDir().resolve(path.substring(7)));
            } else {
                status = 404;
                answer = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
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

    public static Path filesDir() {
        return Paths.get(System.getProperty("backend.files", "backend-files"));
    }

    /**
     * Offers the patch when the app's current version differs from the patch's.
     */
    public static JSONObject patchUpdate(String current) throws JSONException, IOException, NoSuchAlgorithmException {
        String name = System.getProperty("backend.patch");
        String version = System.getProperty("backend.patchVersion", "1");
        JSONObject answer = new JSONObject().put("code", 1);
        if (name == null || version.equals(current)) {
            return answer;
        }
        byte[] patch = Files.readAllBytes(filesDir().resolve(name));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
        return answer.put("data", new JSONObject().put("url", base + "/files/" + name).put("version", version).put("md5", md5));
    }
}
