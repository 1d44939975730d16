package unnamed;

import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's bundle folders, the bundles' configs, and the bundles handed over as installed.
 */
public final class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, BundleConfig> configs = new ConcurrentHashMap<>();
    /** Names of the bundles handed over as installed, in order: what the engine loads next. */
    public final List<String> installed = new CopyOnWriteArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public String getBundleDir() {
        return folder("ajx_bundles");
    }

    public String getNormalDiffDir() {
        return folder("ajx_diff");
    }

    private static String folder(String name) {
        File folder = new File(AMapAppGlobal.getApplication().getFilesDir(), name);
        folder.mkdirs();
        return folder.getPath();
    }

    /** Keeps the scope that a bundle names as the config of its bundle id. */
    public void registerNormal(BundleTask task) {
        register(task);
    }

    public void registerCp(BundleTask task) {
        register(task);
    }

    private void register(BundleTask task) {
        if (!TextUtils.isEmpty(task.scope)) {
            configs.put(task.bundleId, new BundleConfig(task.scope));
        }
    }

    public BundleConfig getConfig(String bundleId) {
        return configs.get(bundleId);
    }

    /** Hands the ready bundles over as installed; null ends an update with none. */
    public void enqueueNormal(List<BundleTask> tasks) {
        handOver(tasks);
    }

    public void enqueueCp(List<BundleTask> tasks) {
        handOver(tasks);
    }

    private void handOver(List<BundleTask> tasks) {
        if (tasks != null) {
            for (BundleTask task : tasks) {
                installed.add(task.bundleName);
            }
        }
    }
}
