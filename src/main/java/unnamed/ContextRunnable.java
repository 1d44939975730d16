/*
 * Defers StartupHelper.init for the context captured at construction until the runnable is run on
 * whatever thread executes it.
 */
package unnamed;

import android.content.Context;

public final class ContextRunnable implements Runnable {
    public final Context context;

    public ContextRunnable(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        StartupHelper.init(this.context);
    }
}
