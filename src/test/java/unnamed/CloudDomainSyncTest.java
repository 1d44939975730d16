package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static unnamed.TestUtil.await;
import static unnamed.TestUtil.logCount;

import android.app.Application;
import android.net.Uri;

import com.autonavi.minimap.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudDomainSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestUtil.TestServer server;
    private List<String> bodies;
    private Queue<String> answers;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new TestUtil.TestServer("200 {\"code\":1,\"data\":\"{\\\"domainUrl\\\":\\\"http://sync\\\"}\"}");
        bodies = server.bodies;
        answers = server.answers;
        url = server.url;
        // commit writes synchronously, so the switch is already set before any test sends its
        // first request.
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCloudSwitch", 1).commit();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the listener at once instead of waiting for exchanges still in
        // flight.
        server.server.stop(0);
    }

    @Test
    public void failedAnswerLogsAndRetriesOnce() throws Exception {
        answers.add("500 down");
        answers.add("200 {\"code\":1,\"data\":\"{\\\"domainUrl\\\":\\\"http://retry\\\"}\"}");
        new CloudDomainSync(app).requestDomain(url);
        await(() -> "http://retry".equals(AppEnvUtils.getServerHost(1)));
        // The 500's body text "down" appears in the log exactly once.
        assertEquals(1, logCount("msg=down"));

        // Two code-0 answers, the first with data "busy" and the second with none; the server then
        // holds four bodies, two from each round.
        answers.add("200 {\"code\":0,\"data\":\"busy\"}");
        answers.add("200 {\"code\":0}");
        new CloudDomainSync(app).requestDomain(url);
        await(() -> bodies.size() == 4);
        assertEquals(1, logCount("msg=busy"));
        // The log holds two reqServerError lines in all, and since no code-0 answer carries a
        // domainUrl the stored host stays the one from the first round.
        assertEquals(2, logCount("reqServerError"));
        assertEquals("http://retry", AppEnvUtils.getServerHost(1));
    }

    @Test
    public void requestIsSignedAndNoAnswerGivesCodeZero() throws Exception {
        // The salt comes from a system property, so sign must be the MD5 of the eid, the request's
        // own _yy_ts value and "salt", joined in that order.
        System.setProperty("serverkey.requestSignSalt", "salt");
        new CloudDomainSync(app).requestDomain(url);
        await(() -> bodies.size() == 1);
        // Prefixing "?" lets Uri parse the form-encoded request body as a query string.
        Uri form = Uri.parse("?" + bodies.get(0));
        // The adcode parameter is still sent, with an empty value.
        assertEquals("", form.getQueryParameter("adcode"));
        assertEquals(MD5Util.getStringMD5(AppEnvUtils.getYyEid() + form.getQueryParameter("_yy_ts") + "salt"),
                form.getQueryParameter("sign"));

        int closedPort;
        // Binding port 0 and then closing the socket leaves a loopback port that was free a moment
        // ago and now has no listener, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<String> result = new AtomicReference<>();
        // The callback's values are joined into one string; with no HTTP answer at all, the
        // expected result is code 0, a null body and a non-null message.
        new HttpRequester(app).request("http://localhost:" + closedPort, new HashMap<>(), List.of(), true,
                (code, sCode, body, msg) -> result.set(code + " " + body + " " + (msg != null)));
        await(() -> result.get() != null);
        assertEquals("0 null true", result.get());
    }

    @Test
    public void scheduleFollowsRollbackSwitchAndInterval() throws Exception {
        // hostTravel points at the test server, so the scheduled sync sends its request there.
        System.setProperty("serverkey.hostTravel", url);
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCloudRollback", 30).commit();
        CloudDomainSync sync = new CloudDomainSync(app);
        // Marking a sync as just done delays the first request: nothing reaches the server within
        // 300 ms, yet one still arrives within await's five seconds.
        sync.lastSyncTime = System.currentTimeMillis();
        sync.syncMultiCloud();
        assertEquals(60, sync.lastRollbackInterval);
        Thread.sleep(300);
        assertEquals(0, bodies.size());
        await(() -> "http://sync".equals(AppEnvUtils.getServerHost(1)));

        // A second syncMultiCloud while the switch is on keeps the same scheduler object and sends
        // no extra request.
        ScheduledExecutorService scheduler = sync.scheduler;
        sync.syncMultiCloud();
        assertSame(scheduler, sync.scheduler);
        assertEquals(1, bodies.size());
        // With multiCloudSwitch turned off, the next syncMultiCloud drops the scheduler to null.
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCloudSwitch", 0).commit();
        sync.syncMultiCloud();
        assertNull(sync.scheduler);
    }
}
