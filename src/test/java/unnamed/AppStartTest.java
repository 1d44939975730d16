package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.autonavi.amap.app.AMapAppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as the manifest starts it; the README's start command runs this and prints its log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationStartsTheApp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AMapAppGlobal.getApplication());
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        System.out.print(out);
        assertTrue(out.toString().contains("StartupHelper init: com.lhy.jkscdriver"));
    }
}
