package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * One preference file of the application. put* write at once; clear is staged until commit.
 */
public class AppConfig {

    /**
     * Names of the preference files. LOCAL_HOST and save_mult_cp are the same file.
     */
    public static final class ConfigHolder {
        public static final String LOCAL_HOST = "save_mult_cp";
        public static final String save_mult_cp = "save_mult_cp";
        public static final String save_yy_pid = "save_yy_pid";
        public static final String APP_Cloud_Config = "APP_Cloud_Config";
        public static final String NativeTinkerUpdate = "NativeTinkerUpdate";
    }

    public final String name;
    public SharedPreferences.Editor pending;

    public AppConfig(String name) {
        this.name = name;
    }

    /**
     * Looked up on each use, so a store made before the application is set still works.
     */
    public SharedPreferences prefs() {
        return AMapAppGlobal.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void clear() {
        pending = prefs().edit().clear();
    }

    public void commit() {
        if (pending != null) {
            pending.commit();
            pending = null;
        }
    }
}
