/*
 * Boots the application that the manifest names, against a backend started once for the class.
 * Checks that startup registers the application and runs the startup helper. With a cloud switch
 * set and an adcode in the newest fix, a second start moves the server hosts onto the adcode's
 * path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as the manifest starts it, with the backend stand-in up; the README's start command runs
 * this and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Base URL returned by Backend.start, shared by the class's tests.
     */
    static String backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void startRunsTheMultiCloudSync() throws Exception {
        // Robolectric creates the manifest's application and runs its onCreate before the test
        // body.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AMapAppGlobal.getApplication());
        assertTrue(TestUtil.logged("StartupHelper init: com.lhy.jkscdriver"));
        // Without the switch, type 1 already points at the backend.
        assertEquals(backend, AppEnvUtils.getServerHost(1));

        // The cloud config turns multi-cloud on and the fix carries an adcode: the next start syncs.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Bundle extras = new Bundle();
        extras.putString("adcode", "110000");
        fix.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("multiCloudSwitch", 1).commit();
        // Running the start sequence again picks up the switch and the fix. The sync completes
        // asynchronously, so the test polls for the new host.
        new ContextRunnable(app).run();
        TestUtil.await(() -> (backend + "/110000").equals(AppEnvUtils.getServerHost(1)));
        // Types 2 and 3 follow the same host as type 1.
        assertEquals(backend + "/110000", AppEnvUtils.getServerHost(2));
        assertEquals(backend + "/110000", AppEnvUtils.getServerHost(3));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("server host: " + AppEnvUtils.getServerHost(1));
    }
}
