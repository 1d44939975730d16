/*
 * Process-wide wrapper around one Handler on the main looper, so tasks posted from any thread run
 * on the main thread; remove cancels any not yet run.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public final class HandlerScheduler {
    private static final HandlerScheduler instance = new HandlerScheduler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerScheduler getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }
}
