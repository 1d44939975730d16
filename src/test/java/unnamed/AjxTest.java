/*
 * Runs under Robolectric at xhdpi density and checks two pieces through their public calls. The
 * first is the dispatcher that turns named messages into scene logs, engine state and
 * floating-ball window changes. The second is the sizer that gives each component's width and
 * height in density-independent units.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AjxTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dispatchLogsStartsEngineAndDrivesBlueBall() {
        AjxActionDispatcher dispatcher = new AjxActionDispatcher();
        // The expected entry matches SceneLogger's type/level key=value shape, so this message
        // should log with type 3 and level 2.
        dispatcher.dispatchMessage("AMapLog_sceneLog", "{\"key\":\"page\",\"value\":\"open\"}");
        assertTrue(TestUtil.logged("3/2 page=open"));
        // Reset first, since static state can carry over from other tests.
        EngineLifecycle.initialized = false;
        dispatcher.dispatchMessage("onEngineInitialized", "");
        assertTrue(EngineLifecycle.initialized);

        // With no ball yet, the first reshow must create one; null data is accepted.
        BlueBallManager.ball = null;
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        dispatcher.dispatchMessage("onReShowBlueBall", null);
        View first = BlueBallManager.ball;
        dispatcher.dispatchMessage("onReShowBlueBall", "{}");
        // A second reshow builds a new view but leaves exactly one view in the window manager.
        assertNotSame(first, BlueBallManager.ball);
        assertEquals(1, windows.getViews().size());
        dispatcher.dispatchMessage("onHandleCommand", "{\"command\":\"hide\"}");
        assertFalse(BlueBallManager.isVisible());
        dispatcher.dispatchMessage("onHandleCommand", "{\"command\":\"show\"}");
        assertTrue(BlueBallManager.isVisible());
        // reset must also take the view out of the window.
        BlueBallManager.reset();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void viewSizesInStandardUnits() {
        AjxNavigationViewSizer sizer = new AjxNavigationViewSizer(app);
        String[] types = {null, "", "a", "b", "c", "f", "c2", "d", "e", "zz"};
        // Each row pairs with the type at the same index: a missing or empty type sizes like c,
        // and an unknown type gives 0 by 0.
        float[][] sizes = {{36, 36}, {36, 36}, {72, 100}, {25, 25}, {36, 36}, {36, 36}, {36, 36}, {164, 56}, {16, 16}, {0, 0}};
        for (int i = 0; i < types.length; i++) {
            assertArrayEquals(sizes[i], sizer.requestViewSize("loading", types[i]), 0.01f);
        }
        assertArrayEquals(new float[] {51, 31}, sizer.requestViewSize("switchx", null), 0.01f);
        assertArrayEquals(new float[] {0, 0}, sizer.requestViewSize("other", "a"), 0.01f);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Width is the screen width in dp, and height is 48 plus the status bar in dp; at xhdpi's
        // density of 2, a 50 px bar adds 25.
        assertArrayEquals(new float[] {dm.widthPixels / dm.density, 48 + ImmersiveStatusBarUtil.getStatusBarHeight(app) / dm.density},
                sizer.requestViewSize("navbar", null), 0.01f);
    }
}
