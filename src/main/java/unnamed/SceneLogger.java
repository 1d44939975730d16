/*
 * Writes each scene event as one Android info log line, shaped type/level key=value extra flags.
 */
package unnamed;

import android.util.Log;

public final class SceneLogger {
    public static void log(int type, int level, String key, String value, String extra, int flags) {
        Log.i("SceneLogger", type + "/" + level + " " + key + "=" + value + " " + extra + " " + flags);
    }
}
