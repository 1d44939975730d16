/*
 * Checks AppEnvUtils under Robolectric on several fronts: the server host each request type gets
 * as the local server, demotion flag and VIP host change; how intents for URIs are started;
 * package and signature facts; keys read through system properties; and the root, emulator,
 * foreground and service checks. System properties set here stay visible to later tests in the
 * same JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestUtil.logged;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEnvUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Test
    public void serverHostFollowsVipDemotionAndLocalServer() {
        // The serverkey.* properties feed the hosts the assertions below expect.
        System.setProperty("serverkey.hostTravel", "http://travel");
        System.setProperty("serverkey.hostAosLog", "http://log");
        System.setProperty("serverkey.hostH5", "http://h5");
        SharedPreferences store = app.getSharedPreferences("save_mult_cp", 0);
        // By default, type 2 maps to the log host and type 9 to the H5 host.
        assertEquals("http://log", AppEnvUtils.getServerHost(2));
        assertEquals("http://h5", AppEnvUtils.getServerHost(9));

        // Turning multi-cloud on by itself leaves type 3 on the H5 host until a local server is
        // set.
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCloudSwitch", 1).commit();
        assertEquals("http://h5", AppEnvUtils.getServerHost(3));
        // Once set, the local server wins for the default host and for types 2 and 3.
        AppEnvUtils.setLocalServer("http://local");
        assertEquals("http://local", AppEnvUtils.getDefaultServerHost());
        assertEquals("http://local", AppEnvUtils.getServerHost(2));
        assertEquals("http://local", AppEnvUtils.getServerHost(3));
        // Demotion sends type 2 back to its own host, and turning it off restores the local server
        // for type 3.
        AppEnvUtils.setDemotion(true);
        assertEquals("http://log", AppEnvUtils.getServerHost(2));
        AppEnvUtils.setDemotion(false);
        assertEquals("http://local", AppEnvUtils.getServerHost(3));
        AppEnvUtils.setDemotion(true);
        // With demotion on, a VIP host takes type 3, and setting it logs a multiClouds event.
        AppEnvUtils.setVipHost("http://vip");
        assertEquals("http://vip", AppEnvUtils.getServerHost(3));
        assertTrue(logged("sdk/multiClouds: {action=vipHost, value=http://vip}"));

        // Clearing the multi-cloud preferences drops the local server for type 2.
        AppEnvUtils.clearMultiCloudPrefs();
        assertEquals("http://log", AppEnvUtils.getServerHost(2));
        AppEnvUtils.setYyEid("eid-1");
        assertEquals("eid-1", app.getSharedPreferences("save_yy_pid", 0).getString("yy_eid", null));
        // clearAllPrefs empties save_yy_pid and also the save_mult_cp file opened at the start.
        AppEnvUtils.clearAllPrefs();
        assertTrue(app.getSharedPreferences("save_yy_pid", 0).getAll().isEmpty());
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void openUriStartsFromTopActivityElseFromApplication() {
        // No activity exists yet, so the intent starts from the application with
        // FLAG_ACTIVITY_NEW_TASK, and the number 42 arrives as the string extra ajxData.
        AppEnvUtils.openUri("app://route?x=1", 42);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app://route?x=1", started.getDataString());
        assertEquals("from_owner", started.getStringExtra("owner"));
        assertEquals("42", started.getStringExtra("ajxData"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Once an activity has been set up, the intent is expected to start from it, and null data
        // adds no ajxData extra.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnvUtils.openUri("app://home", null);
        Intent fromTop = shadowOf(top).getNextStartedActivity();
        assertEquals("app://home", fromTop.getDataString());
        assertFalse(fromTop.hasExtra("ajxData"));
    }

    @Test
    public void packageFacts() {
        assertEquals("com.lhy.jkscdriver", AppEnvUtils.getPackageName(app));
        assertEquals(MainApplication.class.getName(), AppEnvUtils.getAppName());
        assertEquals("jkscdriver", AppEnvUtils.getPlaygroundAppId());
        assertEquals(app.getApplicationInfo().uid, AppEnvUtils.getPackageUid(app, pkg));
        // An unknown package gives a uid of -1 rather than throwing.
        assertEquals(-1, AppEnvUtils.getPackageUid(app, "no.such.pkg"));
        assertNotNull(AppEnvUtils.getPackageManagerClassName());
        // Without metadata, the playground id falls back to an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = null;
        assertEquals("", AppEnvUtils.getPlaygroundAppId());
    }

    @Test
    public void signatureHashIsSha1OfFirstSigner() {
        Signature sig = new Signature(new byte[] {1, 2, 3});
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] {sig});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signingInfo = signingInfo;
        // The expected value is the lowercase hex SHA-1 of the three signature bytes set above.
        String sha1 = "7037807198c22a7d2b0807371d763779a84fdfcf";
        assertEquals(sha1, AppEnvUtils.getSha1Signature(app));
        assertEquals(sha1, AppEnvUtils.getSignatureHash(app, pkg, "SHA1"));
        // An MD5 request and an unknown package both yield null, while an unknown algorithm yields
        // the string error!.
        assertNull(AppEnvUtils.getSignatureHash(app, pkg, "MD5"));
        assertNull(AppEnvUtils.getSignatureHash(app, "no.such.pkg", "SHA1"));
        assertEquals("error!", AppEnvUtils.digestSignature(sig, "NO-SUCH-HASH"));
    }

    @Test
    public void keysComeFromKeyLibrary() {
        System.setProperty("serverkey.rsaPublicKey", "rsa");
        System.setProperty("serverkey.requestSignSalt", "salt");
        System.setProperty("serverkey.yyEid", "eid");
        assertEquals("rsa", AppEnvUtils.getRsaPublicKey());
        assertEquals("salt", AppEnvUtils.getRequestSignSalt());
        assertEquals("eid", AppEnvUtils.getYyEid());
        assertEquals("eid", AppEnvUtils.getYyEidSecondary());
    }

    @Test
    public void environmentChecks() {
        // -1 forces a fresh check; the Robolectric device is not reported rooted, and rootState
        // then caches 0.
        AppEnvUtils.rootState = -1;
        assertFalse(AppEnvUtils.isRooted());
        assertEquals(0, AppEnvUtils.rootState);

        // Clearing the cached verdict and score, then giving Build emulator-like values, makes the
        // one-time check report an emulator.
        AppEnvUtils.isEmulator = null;
        AppEnvUtils.emulatorScore = -1;
        ShadowBuild.setProduct("sdk_x86");
        ShadowBuild.setDevice("generic_x86");
        ShadowBuild.setModel("sdk");
        ShadowBuild.setHardware("goldfish");
        assertTrue(AppEnvUtils.checkEnvironmentOnce(app));
        // The check also logs an enterForeground event carrying both results as strings.
        assertTrue(logged("native/enterForeground: {\"canResolveIntent\":\"false\",\"isEmulator\":\"true\"}"));

        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("other.pkg", "A");
        task.baseActivity = new ComponentName(pkg, "B");
        // A task counts as the app's when its base activity is in the package, even with another
        // package's activity on top.
        shadowOf(am).setTasks(List.of(task));
        assertTrue(AppEnvUtils.isAppInForeground(app, pkg));
        assertFalse(AppEnvUtils.isAppInForeground(app, "third.pkg"));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.uid = 7;
        // Running services are matched by uid alone.
        shadowOf(am).setServices(List.of(service));
        assertTrue(AppEnvUtils.isServiceRunning(app, 7));
        assertFalse(AppEnvUtils.isServiceRunning(app, 8));
    }
}
