/*
 * Lazily reads the application's version code once and caches it for the process; the first
 * getInstance call needs AMapAppGlobal.setApplication to have run.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;

import com.autonavi.amap.app.AMapAppGlobal;

public final class AppBuild {
    /**
     * The application's build facts.
     */
    public static final class Info {
        private static Info instance;
        public final int versionCode;

        private Info(int versionCode) {
            this.versionCode = versionCode;
        }

        public static synchronized Info getInstance() {
            if (instance == null) {
                Application app = AMapAppGlobal.getApplication();
                int versionCode = 0;
                try {
                    // On a failed lookup the version stays 0, and that 0 is cached too; the method
                    // is synchronized so only one Info is built.
                    versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not installed: no version.
                }
                instance = new Info(versionCode);
            }
            return instance;
        }
    }
}
