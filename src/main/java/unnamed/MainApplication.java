package unnamed;

import android.app.Application;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The application the manifest names: hands itself to AMapAppGlobal, then starts the app.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AMapAppGlobal.setApplication(this);
        new ContextRunnable(this).run();
    }
}
