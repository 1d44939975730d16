package unnamed;

import android.content.Context;

/**
 * Preferences of the cp bundle update: as NormalCache, plus the file records of each eid and the
 * update's states.
 */
public class CpCache extends NormalCache {
    public static final String FILE = "ajx_cp_cache";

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

    public static void putFileMap(Context context, String eid, String records) {
        put(context, FILE, "fileMap_" + eid, records);
    }

    public static String getFileMap(Context context, String eid) {
        return get(context, FILE, "fileMap_" + eid);
    }

    /** Drops what the cache stores under the bundle's own name. */
    public static void removeFile(Context context, String name) {
        prefs(context, FILE).edit().remove(name).apply();
    }

    /** Stores value in the numbered state: 1 holds the last finish, 2 the last failure. */
    public static void updateState(int which, Context context, int value) {
        prefs(context, FILE).edit().putInt("state" + which, value).apply();
    }
}
