package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles that are handed over together once all of them are installed.
 */
public class BundleGroup {
    public List<BundleTask> tasks = new ArrayList<>();

    public void addTask(BundleTask task) {
        tasks.add(task);
    }

    /** No task is still waiting or running. */
    public boolean isDownloaded() {
        for (BundleTask task : tasks) {
            if (task.state == BundleTask.STATE_WAITING || task.state == BundleTask.STATE_RUNNING) {
                return false;
            }
        }
        return true;
    }

    /** Every task is installed, or was already there and so not queued. */
    public boolean isReady() {
        for (BundleTask task : tasks) {
            if (task.state != BundleTask.STATE_DONE && task.state != BundleTask.STATE_NOT_QUEUED) {
                return false;
            }
        }
        return true;
    }

    /** Stops the tasks; the group keeps them for a later resume. */
    public void release() {
        for (BundleTask task : tasks) {
            task.cancel();
        }
    }

    /** Stops the tasks and drops them. */
    public void cancel() {
        release();
        tasks.clear();
    }

    /** The JSON array of the bundles, as BundleDownloadManager.parseBundleGroup reads it. */
    @Override
    public String toString() {
        JSONArray bundles = new JSONArray();
        for (BundleTask task : tasks) {
            bundles.put(task.json);
        }
        return bundles.toString();
    }
}
