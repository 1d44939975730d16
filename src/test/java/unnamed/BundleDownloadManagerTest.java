/*
 * Runs BundleDownloadManager's normal and CP update paths against a backend that serves two small
 * files from a temp directory, recording listener events and the shared installed list. Each test
 * builds a config whose single group holds the bundles, then idles the main looper until the
 * asynchronous work settles. It then checks installs, files on disk, cached groups and what a
 * fresh manager resumes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.autonavi.minimap.util.MD5Util;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BundleDownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BundleDownloadManager manager = new BundleDownloadManager(app);
    private final List<String> installed = DownloadManager.getInstance().installed;
    private final List<String> events = new ArrayList<>();
    private String backend;

    @Before
    public void setUp() throws Exception {
        Path files = Files.createTempDirectory("bundles");
        for (String name : new String[] {"a.js", "b.js"}) {
            Files.writeString(files.resolve(name), "content of " + name);
        }
        // Points the backend at the temp files before it starts; this is a JVM-wide property.
        System.setProperty("backend.files", files.toString());
        backend = Backend.start();
        // The singleton's list outlives one test, so it is emptied before each one.
        installed.clear();
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCpSwitch", 1).commit();
        manager.setListener(new BundleDownloadManager.DownloadListener() {
            public void onProgress(long size, long length) { events.add("progress"); }
            public void onCompleted() { events.add("completed"); }
            public void onAllFinished() { events.add("allFinished"); }
            public void onFailed() { events.add("failed"); }
            public void onInstalled(long size) { events.add("installed " + size); }
        });
    }

    /**
     * Describes one served file; its md5 and size match "content of " plus the name, which for
     * a.js or b.js is 15 characters.
     */
    private String bundle(String name, String scope) throws Exception {
        String content = "content of " + name;
        return new JSONObject().put("name", name).put("id", name).put("url", backend + "/files/" + name)
                .put("md5", MD5Util.getStringMD5(content)).put("size", content.length()).put("scope", scope).toString();
    }

    /**
     * Lists the bundles twice, under bundleInfo and as the one group, whose totalSize of 30 is the
     * two 15-character files.
     */
    private String config(String... bundles) throws Exception {
        JSONArray list = new JSONArray();
        for (String bundle : bundles) {
            list.put(new JSONObject(bundle));
        }
        return new JSONObject().put("publishOrderId", "p1").put("bundleInfo", new JSONObject().put("bundles", list))
                .put("groups", new JSONArray().put(new JSONObject().put("totalSize", 30).put("bundles", list))).toString();
    }

    /**
     * Idles the main looper on each poll so that callbacks posted there run before the check.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        TestUtil.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }

    @Test
    public void normalGroupsInstallAndHandOverOnce() throws Exception {
        String web = bundle("w.js", "web");
        String config = config(bundle("a.js", ""), bundle("b.js", "all"), web);
        // The web-scoped bundle is left out, so the call returns 2 and only a.js and b.js get
        // installed.
        assertEquals(2, manager.updateNormalGroups(config, false));
        idleUntil(() -> !manager.isNormalActive());
        assertEquals(List.of("a.js", "b.js"), installed);
        assertEquals("content of b.js", Files.readString(new File(DownloadManager.getInstance().getBundleDir(), "b.js").toPath()));
        // The hot-update event is logged exactly once for the publish order.
        assertEquals(1, TestUtil.logCount("native/ajxHotUpdate: {\"publishOrderId\":\"p1\"}"));
        // diff_version.json holds the group's bundles array; both sides are reparsed so that
        // formatting cannot differ.
        assertEquals(new JSONArray(new JSONObject(config).getJSONArray("groups").getJSONObject(0).getString("bundles")).toString(),
                new JSONArray(Files.readString(new File(DownloadManager.getInstance().getNormalDiffDir(), "diff_version.json").toPath())).toString());

        // Later configs, even one with the web bundle rescoped, and a literal "null" both give 0,
        // and the stored last config ends empty.
        assertEquals(0, manager.updateNormalGroups(config(new JSONObject(web).put("scope", "").toString()), false));
        assertEquals(0, manager.updateNormalGroups("null", false));
        assertEquals("", NormalCache.loadLastConfig(app));
    }

    @Test
    public void cancelledNormalUpdateResumesFromCache() throws Exception {
        String config = config(bundle("a.js", ""), bundle("b.js", ""));
        manager.updateNormalGroups(config, false);
        // Cancelling right after the update stops it before any progress, yet the pending groups
        // stay cached.
        manager.cancelNormalBundles();
        idleUntil(() -> !manager.isNormalActive());
        assertTrue(installed.isEmpty() && !events.contains("progress"));
        assertFalse(NormalCache.loadGroups(app).isEmpty());
        // The same config then returns 0 but still resumes from the cache and installs both
        // bundles.
        assertEquals(0, manager.updateNormalGroups(config, false));
        idleUntil(() -> installed.size() == 2);
        // A config with one bundle returns 1 once the earlier run has finished.
        assertEquals(1, manager.updateNormalGroups(config(bundle("b.js", "")), false));
        manager.clearNormalTasks();
        assertTrue(manager.normalBundleGroups.isEmpty());
    }

    @Test
    public void cpGroupsReportAndKeepRecords() throws Exception {
        String config = config(bundle("a.js", ""), bundle("b.js", ""));
        DownloadResult result = new DownloadResult();
        // The result gets the bundle count and the group's totalSize, and bundle_info.json is
        // written at once.
        assertEquals(2, manager.updateCpGroups(config, false, result));
        assertEquals(2, result.count);
        assertEquals(30, result.totalSize);
        assertTrue(new File(DownloadManager.getInstance().getBundleDir(), "bundle_info.json").exists());
        idleUntil(() -> events.contains("allFinished"));
        // Bundles run one at a time, each reporting progress, its 15 installed bytes and
        // completion.
        assertEquals(List.of("progress", "installed 15", "completed", "progress", "installed 15", "completed", "allFinished"), events);
        assertEquals(List.of("a.js", "b.js"), installed);
        JSONObject records = new JSONObject(CpCache.getFileMap(app, AppEnvUtils.getYyEid()));
        // The file map saved under the eid holds exactly two entries, a.js and b.js, each 2.
        assertEquals(List.of(2, 2, 2), List.of(records.getInt("a.js"), records.getInt("b.js"), records.length()));

        manager.clearCpTasks();
        assertTrue(manager.cpBundleGroups.isEmpty());
    }

    @Test
    public void newCpConfigCancelsTheRunningTask() throws Exception {
        manager.updateCpGroups(config(bundle("a.js", ""), bundle("b.js", "")), false, new DownloadResult());
        // Takes the task running for the first config before replacing that config.
        BundleTask old = manager.runningCpTasks.get(0);
        manager.updateCpGroups(config(bundle("b.js", "")), false, new DownloadResult());
        idleUntil(() -> old.state != BundleTask.STATE_RUNNING);
        // The new config cancels that task, and only b.js gets installed.
        assertEquals(BundleTask.STATE_CANCELLED, old.state);
        idleUntil(() -> events.contains("allFinished"));
        assertEquals(List.of("b.js"), installed);
    }

    @Test
    public void failedCpDownloadWaitsAtTheHeadAndInstalledOnesCount() throws Exception {
        // a.js now points at a file the backend lacks, and it is listed after b.js.
        String missing = new JSONObject(bundle("a.js", "")).put("url", backend + "/files/missing.js").toString();
        String config = config(bundle("b.js", ""), missing);
        manager.updateCpGroups(config, false, new DownloadResult());
        idleUntil(() -> events.contains("failed"));
        // The failed task returns to the head of the waiting list, and the CP path stays active.
        assertEquals("a.js", manager.waitingCpTasks.get(0).bundleName);
        assertTrue(manager.isCpActive() && manager.runningCpTasks.isEmpty());

        BundleDownloadManager restarted = new BundleDownloadManager(app);
        // A new manager on the same config skips the installed b.js and returns 1; the expected
        // progress starts at 15, the length of b.js's content.
        assertEquals(1, restarted.updateCpGroups(config, false, new DownloadResult()));
        assertArrayEquals(new long[] {15, 1}, restarted.getDownloadProgress());
    }

    @Test
    public void cancelledCpUpdateResumesFromCache() throws Exception {
        String config = config(bundle("a.js", ""), bundle("b.js", ""));
        manager.updateCpGroups(config, false, new DownloadResult());
        BundleTask running = manager.runningCpTasks.get(0);
        // Cancelling at once leaves the task cancelled with no progress, and the groups stay
        // cached.
        manager.cancelCpBundles();
        idleUntil(() -> running.state == BundleTask.STATE_CANCELLED);
        assertFalse(events.contains("progress"));
        assertFalse(CpCache.loadGroups(app).isEmpty());
        // clearAllCpBundles empties both the waiting tasks and the group list.
        manager.clearAllCpBundles();
        assertTrue(manager.waitingCpTasks.isEmpty() && manager.cpBundleGroups.isEmpty());

        BundleDownloadManager restarted = new BundleDownloadManager(app);
        // A fresh manager returns 0 for the same config yet still installs both bundles.
        assertEquals(0, restarted.updateCpGroups(config, false, new DownloadResult()));
        idleUntil(() -> installed.size() == 2);
    }
}
