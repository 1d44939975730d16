package unnamed;

import android.content.Context;

/**
 * Sets the app going once the application is created.
 */
public final class StartupHelper {
    public static void init(Context context) {
        Analytics.getInstance().log("StartupHelper init: " + context.getPackageName(), null);
        CloudDomainSync.getInstance(context).syncMultiCloud();
    }
}
