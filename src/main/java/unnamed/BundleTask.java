/*
 * Describes one bundle of a hot update and drives its download, MD5 check and install on behalf of
 * BundleDownloadManager. start skips the download when the task is cancelled or, unless forced,
 * when the installed file already matches. Otherwise it downloads into the given diff folder,
 * verifies the MD5 and renames the file over the installed copy. Results from the download thread
 * are posted to the main thread, where finish sets the final state and calls one manager method.
 * state and cancelled are volatile because the caller, the download thread and the main thread all
 * touch them.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.minimap.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One bundle of a hot update, from its JSON: name, id, url, md5, size, scope, type, diffVersion. It
 * is downloaded off the main thread into the diff folder, checked against its MD5 and installed
 * into DownloadManager's bundle folder; its callbacks run on the main thread.
 */
public class BundleTask {
    /**
     * Reports that only cp tasks make, always on the main thread.
     */
    public interface ProgressListener {
        void onTaskProgress(BundleTask task, long downloaded, long total);

        void onTaskInstalled(BundleTask task, long bytes);
    }

    public interface CompletionListener {
        void onTaskStopped(BundleTask task);

        void onTaskCancelled(BundleTask task);

        void onTaskCompleted(BundleTask task);

        void onTaskFailed(BundleTask task);
    }

    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    /** Set by BundleDownloadManager on a task that it does not queue. */
    public static final int STATE_NOT_QUEUED = 4;
    public static final int STATE_CANCELLED = 5;

    public final Context context;
    public final String json;
    /** Download even when the installed bundle already has this MD5. */
    public final boolean force;
    public final String bundleName;
    public final String bundleId;
    public final String url;
    public final String md5;
    public final String scope;
    public final String diffVersion;
    public final long size;
    public final int type;
    /**
     * Stays WAITING until a download begins, then RUNNING; finish sets DONE, FAILED or CANCELLED,
     * and a skipped download goes straight from WAITING to DONE or CANCELLED.
     */
    public volatile int state = STATE_WAITING;
    public volatile boolean cancelled;
    private volatile DownloadTask download;

    public BundleTask(Context context, String json, boolean force) {
        this.context = context;
        this.json = json;
        this.force = force;
        // Unreadable JSON leaves every field empty or 0, so isValid then returns false.
        JSONObject bundle = parse(json);
        if (bundle == null) {
            bundle = new JSONObject();
        }
        bundleName = bundle.optString("name");
        bundleId = bundle.optString("id");
        url = bundle.optString("url");
        md5 = bundle.optString("md5");
        scope = bundle.optString("scope");
        diffVersion = bundle.optString("diffVersion");
        size = bundle.optLong("size");
        type = bundle.optInt("type");
    }

    /**
     * @return the task of a cached bundle, or null when its JSON can't be read
     */
    public static BundleTask create(Context context, String json) {
        // Unlike the constructor, which falls back to empty fields, this rejects unreadable JSON
        // by returning null.
        return parse(json) == null ? null : new BundleTask(context, json, false);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5);
    }

    /** A cp bundle also needs its size, which the cp progress counts. */
    public boolean isCpValid() {
        return isValid() && size > 0;
    }

    /** Also stops the running download; progress posted before it is dropped. */
    public void cancel() {
        cancelled = true;
        DownloadTask running = download;
        if (running != null) {
            running.cancel();
        }
    }

    public void startNormal(BundleDownloadManager manager) {
        start(manager, manager.diffDir, false);
    }

    public void startCp(BundleDownloadManager manager) {
        start(manager, manager.cpDiffDir, true);
    }

    private void start(BundleDownloadManager manager, File diffDir, boolean cp) {
        File installed = new File(DownloadManager.getInstance().getBundleDir(), bundleName);
        // getFileMD5 returns null for a missing or unreadable file, and null never equals md5, so
        // only an intact matching copy is skipped. A skip still reports through finish as
        // installed.
        if (cancelled || (!force && md5.equals(MD5Util.getFileMD5(installed.getPath())))) {
            HandlerScheduler.getInstance().post(() -> finish(manager, cp, true));
            return;
        }
        state = STATE_RUNNING;
        File temp = new File(diffDir, bundleName);
        download = new DownloadTask(url, temp.getPath());
        download.start(new DownloadCallback() {
            @Override
            public void onStart(long fileSize, Map<String, List<String>> headers, int resume) {
            }

            @Override
            public void onProgressUpdate(long downSize, long totalSize) {
                // Only cp tasks report progress, and the posted check of cancelled drops updates
                // that reach the main thread after a cancel.
                if (cp) {
                    HandlerScheduler.getInstance().post(() -> {
                        if (!cancelled) {
                            manager.onTaskProgress(BundleTask.this, downSize, totalSize);
                        }
                    });
                }
            }

            @Override
            public void onFinish(HttpResponse response) {
                // Runs on the download thread: a cancel before this point, or a file whose MD5
                // differs, counts as not installed.
                boolean ok = !cancelled && md5.equals(MD5Util.getFileMD5(temp.getPath()));
                if (ok && cp) {
                    // Read before the rename moves the temporary file away.
                    long bytes = temp.length();
                    HandlerScheduler.getInstance().post(() -> manager.onTaskInstalled(BundleTask.this, bytes));
                }
                // The verified file replaces the installed one only if the rename succeeds;
                // otherwise the task ends as failed.
                boolean done = ok && temp.renameTo(installed);
                HandlerScheduler.getInstance().post(() -> finish(manager, cp, done));
            }

            @Override
            public void onError(int errorCode, int statusCode) {
                HandlerScheduler.getInstance().post(() -> finish(manager, cp, false));
            }
        });
    }

    private void finish(BundleDownloadManager manager, boolean cp, boolean installed) {
        // A cancelled task ends CANCELLED whatever the download did. Otherwise a normal task
        // reports onTaskStopped on success and failure alike, while a cp task gets onTaskCompleted
        // or onTaskFailed.
        if (cancelled) {
            state = STATE_CANCELLED;
            manager.onTaskCancelled(this);
            return;
        }
        state = installed ? STATE_DONE : STATE_FAILED;
        if (!cp) {
            manager.onTaskStopped(this);
        } else if (installed) {
            manager.onTaskCompleted(this);
        } else {
            manager.onTaskFailed(this);
        }
    }
}
