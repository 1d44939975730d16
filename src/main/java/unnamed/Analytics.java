package unnamed;

import android.util.Log;

import java.util.Map;

/**
 * The app's event and message log. Each entry goes to android.util.Log under the tag "Analytics".
 */
public class Analytics {
    public static final String TAG = "Analytics";

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Logs an event of the given type and name with its value.
     */
    public static void trackEvent(String type, String name, String value) {
        Log.i(TAG, type + "/" + name + ": " + value);
    }

    public static void logEvent(String type, String name, Map<String, String> values) {
        trackEvent(type, name, String.valueOf(values));
    }

    public void log(String message, Object extra) {
        Log.i(TAG, entry(message, extra));
    }

    public void trace(String message, Object extra) {
        Log.v(TAG, entry(message, extra));
    }

    public void debug(String message, Object extra) {
        Log.d(TAG, entry(message, extra));
    }

    private static String entry(String message, Object extra) {
        return extra == null ? message : message + " " + extra;
    }
}
