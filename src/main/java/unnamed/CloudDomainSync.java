/*
 * Keeps the API domain refreshed from the default server while a remote config switch is on.
 * syncMultiCloud sends a throttled one-off request and keeps a repeating scheduler whose period
 * follows the configured rollback interval. requestDomain runs each lookup as an ApiServiceTask on
 * a five-thread pool. The last sync time and the current rollback period are instance state shared
 * across these calls.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CloudDomainSync {
    public static volatile CloudDomainSync instance;
    public ExecutorService executor;
    public ScheduledExecutorService scheduler;
    public long lastSyncTime;
    public long lastRollbackInterval;
    public static final Object instanceLock = new Object();


    public CloudDomainSync(Context context) {
        this.executor = Executors.newFixedThreadPool(5); // 创建线程池
        this.scheduler = null;
    }

    public static synchronized CloudDomainSync getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if(instance == null) {
                    instance = new CloudDomainSync(context);
                }
            }
        }

        return instance;
    }

    public void syncMultiCloud() {
        AppConfig config = new AppConfig(AppConfig.ConfigHolder.APP_Cloud_Config);
        int _multi_cloud_switch = config.getInt("multiCloudSwitch", 0);
        // Config values are in seconds; the interval is turned into milliseconds so it can be
        // compared with the clock difference, so the default of 60 becomes 60000.
        long _req_interval = config.getInt("multiCloudInterval", 60) * 1000L;
        long _req_rolling = config.getInt("multiCloudRollback", 600);
        // The rollback period never drops below 60 seconds, so a configured value of 30 becomes
        // 60.
        if (_req_rolling < 60) {
            _req_rolling = 60;
        }

        long rollIntervalDiff = _req_rolling - lastRollbackInterval;
        long diffTime = System.currentTimeMillis() - lastSyncTime;

        if (_multi_cloud_switch == 1  ) {
            if (diffTime > _req_interval) {
                lastSyncTime = System.currentTimeMillis();
                requestDomain(AppEnvUtils.getDefaultServerHost());
            }
            // lastRollbackInterval starts at 0, so the first call with the switch on always goes
            // to the else branch and starts a scheduler; later calls with an unchanged period
            // start one only if none is running.
            if (rollIntervalDiff == 0) {
                if (scheduler == null) {
                    startScheduler(_req_rolling);
                }
            } else {
                stopScheduler();
                lastRollbackInterval = _req_rolling;
                startScheduler(lastRollbackInterval);
            }
        } else {
            stopScheduler();
        }
    }

    public void requestDomain(String server) {
        executor.execute(new ApiServiceTask(this, server));
    }


    public final void startScheduler(long _req_rolling) {
        scheduler = Executors.newScheduledThreadPool(1);
        // The first tick fires one second after start and then every period in seconds; each tick
        // only queues a lookup on the pool.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                requestDomain(AppEnvUtils.getDefaultServerHost());
            }
        }, 1, _req_rolling, TimeUnit.SECONDS);
    }

    public final void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

}
