package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Starts an intent from the top activity, or from the application in a new task.
 */
public final class IntentRouter {
    public static void start(Intent intent) {
        Activity top = AMapAppGlobal.getTopActivity();
        if (top != null) {
            top.startActivity(intent);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AMapAppGlobal.getApplication().startActivity(intent);
    }
}
