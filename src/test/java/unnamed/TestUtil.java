package unnamed;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

final class TestUtil {
    static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    static boolean logged(String text) {
        return logCount(text) > 0;
    }

    /** Waits up to five seconds for work on other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
