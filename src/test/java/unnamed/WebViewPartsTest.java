/*
 * Small checks of web-view helpers: which view WebViewLongClickListener passes on, UcDexTask's
 * dependence on a registered UcDexService, BridgeMethodMap's fixed entries and CallbackHolder's
 * accessors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.uc.webview.export.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebViewPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void longClickGoesToListenerWithViewOrWebView() {
        WebView web = new WebView(app);
        View clicked = new View(app);
        AtomicReference<View> got = new AtomicReference<>();
        // The callback returns true only when got was empty before, so the test sees both which
        // view arrived and that onLongClick passes the callback's result back.
        WebViewLongClickListener listener = new WebViewLongClickListener(web, v -> got.getAndSet(v) == null);
        assertTrue(listener.onLongClick(clicked));
        assertSame(clicked, got.getAndSet(null));
        // With enable_webview_listener_standardization at 1, the listener passes the WebView
        // instead of the clicked view.
        app.getSharedPreferences("APP_Cloud_Config", 0).edit().putInt("enable_webview_listener_standardization", 1).commit();
        listener.onLongClick(clicked);
        assertSame(web, got.get());
        // With no callback, the long click is not consumed.
        assertFalse(new WebViewLongClickListener(web, null).onLongClick(clicked));
    }

    @Test
    public void ucDexTaskRunsRegisteredService() {
        // With no service registered, the task throws ServiceException with code 2019; once one is
        // registered, run calls it.
        assertEquals(2019, assertThrows(ServiceException.class, () -> new UcDexTask().run()).code);
        boolean[] ran = {false};
        ServiceRegistry.register(UcDexService.class, () -> ran[0] = true);
        new UcDexTask().run();
        assertTrue(ran[0]);
    }

    @Test
    public void bridgeMapAndCallbackHolder() {
        // Built from null, the map holds exactly these two entries, each bridge event mapped to a
        // short name.
        assertEquals(Map.of("be_init_success", "success", "die_delegate", "die"), new BridgeMethodMap(null));
        CallbackHolder holder = new CallbackHolder("key");
        // An anonymous listener with no overrides is enough, since the holder only stores it and
        // hands it back.
        CallbackListener listener = new CallbackListener() { };
        holder.setListener(listener);
        assertEquals("key", holder.getKey());
        assertSame(listener, holder.getListener());
    }
}
