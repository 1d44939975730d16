/*
 * Logs at error level; a null message prints as null.
 */
package unnamed;

import android.util.Log;

public final class ErrorLogger {
    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
