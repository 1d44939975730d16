package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the normal bundle update: the pending groups and the last config.
 */
public class NormalCache {
    public static final String FILE = "ajx_normal_cache";

    /** Stores the pending groups, which loadGroups returns. */
    public static void saveGroups(Context context, String groups) {
        put(context, FILE, "groups", groups);
    }

    public static String loadGroups(Context context) {
        return get(context, FILE, "groups");
    }

    /** Stores the last config, which loadLastConfig returns. */
    public static void saveLastConfig(Context context, String config) {
        put(context, FILE, "lastConfig", config);
    }

    public static String loadLastConfig(Context context) {
        return get(context, FILE, "lastConfig");
    }

    static void put(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    static String get(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
