/*
 * Builds a form from the caller's params plus an environment id and a millisecond timestamp, adds
 * an MD5 sign over chosen values and a salt, and sends it as a GET query or a POST body on a
 * shared pool. request builds everything on the caller's thread. send runs on a pool thread, makes
 * one connection, and reports to HttpCallback on that same thread.
 */
package unnamed;

import android.content.Context;

import com.autonavi.minimap.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a signed form to the app's servers off the main thread.
 */
public class HttpRequester {

    /**
     * send passes the same value as both httpCode and sCode.
     */
    public interface HttpCallback {
        void onResponse(int httpCode, int sCode, String body, String msg);
    }

    /**
     * Static, so every instance shares one cached pool of threads.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpRequester(Context context) {
    }

    /**
     * Adds _yy_eid and _yy_ts to the params and signs the values of signKeys, in order, with the
     * request salt into "sign". The callback runs once: with the HTTP code and body, or with code 0
     * and the error's message when no answer comes.
     */
    public void request(String url, Map<String, Object> params, List<String> signKeys, boolean post,
            HttpCallback callback) {
        // A copy, so the caller's map is left untouched; insertion order sets the query order.
        Map<String, Object> form = new LinkedHashMap<>(params);
        form.put("_yy_eid", AppEnvUtils.getYyEid());
        form.put("_yy_ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder signed = new StringBuilder();
        // A missing key adds nothing: keys [a, b] over {a=1, b=x y} sign "1x y" followed by the
        // salt.
        for (String key : signKeys) {
            signed.append(Objects.toString(form.get(key), ""));
        }
        form.put("sign", MD5Util.getStringMD5(signed.append(AppEnvUtils.getRequestSignSalt()).toString()));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            // URLEncoder writes spaces as '+', so that example starts the query with a=1&b=x+y.
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(Objects.toString(entry.getValue(), ""), StandardCharsets.UTF_8));
        }
        // GET appends the query after '?'; POST sends it as the body instead.
        executor.execute(() -> send(post ? url : url + "?" + query, post ? query.toString() : null, callback));
    }

    public static void send(String url, String body, HttpCallback callback) {
        HttpURLConnection connection = null;
        int code;
        String text;
        String message;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Closing the stream here sends the body before getResponseCode waits for the
                // reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Codes of 400 and up carry their body in the error stream, which may be null and then
            // reads as an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            message = connection.getResponseMessage();
        } catch (IOException e) {
            // Code 0 with a null body marks that no answer came; connect and read timeouts end up
            // here too.
            code = 0;
            text = null;
            message = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onResponse(code, code, text, message);
    }
}
