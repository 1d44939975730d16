/*
 * Tests TinkerUpdateChecker three ways: against Backend serving a real patch file, against a
 * TestServer with scripted answers, and with no server at all to check the guards that refuse a
 * check. Shared state lives in the SharedPreferences file NativeTinkerUpdate, whose
 * SP_TINKER_UPDATE_INSTALLING flag is set and cleared around an install, and in system properties
 * that route the hosts and name the patch. The checker reaches its activity through activityRef,
 * which the tests clear, and getInstance is backed by the static field instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestUtil.await;
import static unnamed.TestUtil.logged;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class TinkerUpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final SharedPreferences store = app.getSharedPreferences("NativeTinkerUpdate", 0);

    @Test
    public void checkDownloadsAndInstallsTheBackendsPatch() throws Exception {
        Path files = Files.createTempDirectory("backend");
        // Backend offers patch-2.apk as version 2 and computes its MD5 from the file, so the
        // checksum matches what is downloaded.
        Files.writeString(files.resolve("patch-2.apk"), "patch v2");
        System.setProperty("backend.files", files.toString());
        System.setProperty("backend.patch", "patch-2.apk");
        System.setProperty("backend.patchVersion", "2");
        // start points serverkey.hostTravel, hostAosLog and hostH5 at the backend.
        Backend.start();
        // The singleton's first activity is gone, and so is this one before the answer comes.
        TinkerUpdateChecker.instance = null;
        TinkerUpdateChecker.getInstance(Robolectric.buildActivity(FragmentActivity.class).get()).activityRef.clear();
        TinkerUpdateChecker checker = TinkerUpdateChecker.getInstance(activity);
        checker.checkUpdate();
        checker.activityRef.clear();
        // Done once PatchManager reports version 2 and the installing flag is clear; a default of
        // true makes a missing flag count as still installing.
        await(() -> "2".equals(PatchManager.getCurrentVersion()) && !store.getBoolean("SP_TINKER_UPDATE_INSTALLING", true));
        // The served bytes end up both in files/patch/current.apk and under the activity's cache
        // at patch/2/patch_unsigned.apk.
        assertEquals("patch v2", Files.readString(new File(app.getFilesDir(), "patch/current.apk").toPath()));
        assertEquals("patch v2", Files.readString(new File(activity.getCacheDir(), "patch/2/patch_unsigned.apk").toPath()));
    }

    @Test
    public void refusedInsideTheHourWhileInstallingOrForOtherPackageTypes() {
        TinkerUpdateChecker checker = new TinkerUpdateChecker(activity);
        // With forceCheck off, the first call records lastCheckTime; moving it 3600001 ms back,
        // one past an hour, leaves only the installing flag and then package type 2 to refuse the
        // next two calls, and the final assert shows neither call updated the time.
        checker.forceCheck = false;
        checker.checkUpdate();
        long checkedAt = checker.lastCheckTime;
        checker.lastCheckTime -= 3600001L;
        store.edit().putBoolean("SP_TINKER_UPDATE_INSTALLING", true).commit();
        checker.checkUpdate();
        store.edit().putBoolean("SP_TINKER_UPDATE_INSTALLING", false).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("REMOTE_PACKAGE_TYPE", 2);
        checker.checkUpdate();
        assertEquals(checkedAt - 3600001L, (long) checker.lastCheckTime);

        // While a download is running, forwardContext hands the new activity to that task.
        DownloadTask running = new DownloadTask("http://localhost/p", "p");
        checker.downloader = running;
        checker.forwardContext(activity, "", "");
        assertSame(activity, running.context);
    }

    @Test
    public void mismatchInstallsNothingAndFailedDownloadIsReported() throws Exception {
        TestUtil.TestServer server = new TestUtil.TestServer("404 gone");
        System.setProperty("serverkey.hostAosLog", server.url);
        // The offer's md5 "00" cannot equal a 32-digit digest of "patch v3", so nothing is
        // installed and the current version stays empty.
        server.answers.add("200 {\"data\":{\"url\":\"" + server.url + "/p\",\"version\":\"3\",\"md5\":\"00\"}}");
        server.answers.add("200 patch v3");
        new TinkerUpdateChecker(activity).checkUpdate();
        await(() -> logged("downloadPatch:downloadFinished:"));
        // The first recorded body is the update request: base is the build's versionCode, current
        // is empty because no patch is installed, and forceOneApp and forceRemoveToken are both 1.
        Uri form = Uri.parse("?" + server.bodies.get(0));
        assertEquals(String.valueOf(AppBuild.Info.getInstance().versionCode), form.getQueryParameter("base"));
        assertEquals(CpuInfo.frameworkCpu, form.getQueryParameter("frameworkCpu"));
        assertEquals("", form.getQueryParameter("current"));
        assertEquals("1", form.getQueryParameter("forceOneApp"));
        assertEquals("1", form.getQueryParameter("forceRemoveToken"));
        assertEquals("", PatchManager.getCurrentVersion());

        // With downloadReportMode 1 the failed download is logged with its method, URL and status;
        // the empty queue leaves /gone with the 404 fallback.
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("downloadReportMode", 1).commit();
        server.answers.add("200 {\"data\":{\"url\":\"" + server.url + "/gone\",\"version\":\"4\",\"md5\":\"00\"}}");
        new TinkerUpdateChecker(activity).checkUpdate();
        await(() -> logged("GET " + server.url + "/gone status 404"));
        // This test creates its own server, so it stops the server itself.
        server.server.stop(0);
    }
}
