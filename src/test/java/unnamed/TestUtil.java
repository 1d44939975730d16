/*
 * Shared helpers for the Robolectric tests: log queries over ShadowLog, a polling wait for work on
 * other threads, and a loopback HTTP server with scripted replies.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

final class TestUtil {
    static long logCount(String text) {
        // Counts every captured log entry whose message contains the text anywhere, whatever its
        // tag or level.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    static boolean logged(String text) {
        return logCount(text) > 0;
    }

    /** Waits up to five seconds for work on other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 checks 20 ms apart make the five-second limit; the final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A loopback server that records each request body and answers "status body" from its queue, else the fallback. */
    static final class TestServer {
        /**
         * Concurrent collections, because the handler adds to them on the server's threads while
         * the test adds and reads on its own.
         */
        final List<String> bodies = new CopyOnWriteArrayList<>();
        final Queue<String> answers = new ConcurrentLinkedQueue<>();
        final HttpServer server;
        final String url;

        TestServer(String fallback) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer = answers.poll();
                // Only the first space splits, so a reply such as "200 {..}" keeps any spaces
                // inside its body.
                String[] parts = (answer == null ? fallback : answer).split(" ", 2);
                byte[] bytes = parts[1].getBytes(StandardCharsets.UTF_8);
                // The content length is the exact byte count of the UTF-8 body.
                exchange.sendResponseHeaders(Integer.parseInt(parts[0]), bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            // The URL uses the port the server actually bound, since port 0 asked for any free
            // one.
            url = "http://localhost:" + server.getAddress().getPort();
        }
    }
}
