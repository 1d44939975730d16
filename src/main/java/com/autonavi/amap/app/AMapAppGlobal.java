/*
 * Keeps process-wide references to the Application and to the most recently resumed activity, for
 * code with no Context at hand. setApplication must run first: it stores the application and
 * registers lifecycle callbacks that keep the top activity current.
 */
package com.autonavi.amap.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application and the last resumed activity.
 */
public final class AMapAppGlobal {
    private static Application application;
    /**
     * Starts empty so getTopActivity returns null before any resume, and is held weakly so a
     * destroyed activity is not kept alive.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void setApplication(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is still the top one, so destroying an
                // older activity leaves a newer top in place.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }
}
