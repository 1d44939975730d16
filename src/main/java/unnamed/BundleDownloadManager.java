/*
 * Coordinates two download tracks for bundle groups, a normal track and a cp track. Each track has
 * its own waiting and running queues, group list, active flag and persisted cache. An update call
 * parses a groups JSON config and builds BundleTask objects into groups and queues.
 * startNormalDownloads or startCpDownloads then runs the tasks one at a time, and the task
 * callbacks below remove each finished task and call the start method again. When both queues of a
 * track are empty, the finish method hands the ready groups' tasks to DownloadManager, persists or
 * clears the remaining groups and marks the track inactive, while the cp track also keeps a
 * per-file status map in CpCache so that a repeated config can resume and report progress.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every task it starts gets this object as its listener, through startNormal(this) or
 * startCp(this), so each BundleTask reports back through the callbacks below.
 */
public class BundleDownloadManager implements BundleTask.ProgressListener,
        BundleTask.CompletionListener {
    public Context context;
    /**
     * Tasks not yet started; the start loop takes from the front, so the order here is the
     * download order.
     */
    public List<BundleTask> waitingNormalTasks = new ArrayList<>();
    /**
     * Holds at most one task, because the start loop only moves a task in while this list is
     * empty.
     */
    public List<BundleTask> runningNormalTasks = new ArrayList<>();
    public List<BundleTask> waitingCpTasks = new ArrayList<>();
    public List<BundleTask> runningCpTasks = new ArrayList<>();
    /**
     * Groups still tracked for the normal track; finishNormalBundles drops those that are ready or
     * empty, and saveNormalCache persists the rest.
     */
    public List<BundleGroup> normalBundleGroups = new ArrayList<>();
    public List<BundleGroup> cpBundleGroups = new ArrayList<>();
    /**
     * Only named here, not created; clearDiffDir empties diffDir before each fresh normal config,
     * and needsCpDownload looks in cpDiffDir for a partly installed cp file.
     */
    public File diffDir;
    public File cpDiffDir;
    /**
     * Set by a load or update and cleared by the finish method; while it is set, the loaders
     * return true without reloading, and the finish method only does work when it is set.
     */
    public boolean normalActive = false;
    public boolean cpActive = false;
    public DownloadListener listener;
    /**
     * Static handler on the main looper; every listener callback in this class is posted through
     * it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to each new normal BundleTask, and also makes isBundleAllowed accept any scope;
     * loadNormalCache resets it to false.
     */
    public boolean forceDownload;
    /**
     * Passed to each new cp BundleTask as its force flag; set by updateCpGroups and reset by
     * loadCpCache.
     */
    public boolean isCpMode;
    /**
     * Progress counters returned by getDownloadProgress; updateFileMap zeroes them when the file
     * list changes, and needsCpDownload adds already downloaded bundles to them.
     */
    public long downloadedCount;
    public long downloadedBytes;
    /**
     * Taken from the last cp group parsed and returned through result.totalSize.
     */
    public long totalSize;
    /**
     * Bundle count of the last cp group parsed; needsCpDownload decrements it when a completed
     * bundle has to be fetched again.
     */
    public long bundleCount;
    public String bundleDir;
    /**
     * Per-file records looked up by task.bundleName, with fileNames holding their names in parse
     * order; both are read from and written to CpCache under the id from AppEnvUtils.getYyEid.
     */
    public HashMap<String, FileRecord> fileInfoMap = new HashMap<>();
    public List<String> fileNames = new ArrayList<>();
    /**
     * Shared by both tracks: the start method of whichever track empties first sends it in an
     * analytics event and clears it.
     */
    public String publishOrderId;

    public BundleDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        totalSize = 0;
        // clearDiffDir returns early while this directory does not exist.
        diffDir = new File(context.getCacheDir(), "ajx_diff_tmp");
        cpDiffDir = new File(context.getCacheDir(), "ajx_cp_diff_tmp");
    }

    public void setCpActive(boolean active) {
        cpActive = active;
    }

    /**
     * Stores the groups as a JSON array of each group's toString text, which is the format
     * parseBundleGroup reads back. An empty group list, or groups that all print as empty, store
     * an empty string, and loadNormalCache treats that as nothing to restore.
     */
    public final void saveNormalCache() {
        String value = "";
        int count = normalBundleGroups.size();
        if (count <= 0) {
            NormalCache.saveGroups(context, value);
            return;
        }
        JSONArray array = new JSONArray();

        for (BundleGroup item : normalBundleGroups) {
            String str = item.toString();
            if (!TextUtils.isEmpty(str)) {
                array.put(str);
            }
        }
        if (array.length() > 0) {
            value = array.toString();
        }

        NormalCache.saveGroups(context, value);
    }

    /**
     * Same format as saveNormalCache, written to CpCache instead.
     */
    public final void saveCpCache() {
        String value = "";
        int count = cpBundleGroups.size();
        if (count <= 0) {
            CpCache.saveGroups(context, value);
            return;
        }

        JSONArray array = new JSONArray();
        for (BundleGroup item : cpBundleGroups) {
            String str = item.toString();
            if (!TextUtils.isEmpty(str)) {
                array.put(str);
            }
        }
        if (array.length() > 0) {
            value = array.toString();
        }

        CpCache.saveGroups(context, value);
    }

    // 累加一个已下载的bundle及其大小
    public final void addDownloadedBundle(long size) {
        downloadedCount += 1L;
        downloadedBytes += size;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the status on the task's file record and rewrites the whole serialized map into
     * CpCache, so the status survives a restart. The callbacks pass 1 after install, 2 after
     * completion and -1 after failure; a task without a record changes nothing.
     */
    public final void updateTaskState(BundleTask task, int state) {
        FileRecord record = fileInfoMap.get(task.bundleName);
        if (record == null) {
            return;
        }
        record.status = state;

        String fileRecords = record.serialize(fileInfoMap);
        CpCache.putFileMap(context, AppEnvUtils.getYyEid(), fileRecords);

    }

    /**
     * Both update paths call this; nothing is written unless multi-CP is enabled and the text is
     * non-empty, and each call overwrites the previous file.
     */
    public final void saveDiffVersion(String bundlesInfo) {

        if (BundleUtils.isMultiCpEnabled() && !TextUtils.isEmpty(bundlesInfo)) {

            String filePath = DownloadManager.getInstance().getNormalDiffDir() + "/diff_version.json";

            BundleUtils.writeFile(bundlesInfo, filePath);
        }
    }


    @Override
    public void onTaskCancelled(BundleTask task) {
        // Only a task still counted as running is removed; the start call then launches the next
        // waiting task or, if none remain, finishes the track.
        if (runningNormalTasks.contains(task)) {
            runningNormalTasks.remove(task);
            startNormalDownloads();
        }
    }


    @Override
    public void onTaskProgress(BundleTask task, final long downloaded, final long total) {
        // Progress reaches the listener only for the running cp task; normal tasks report nothing
        // here.
        if (runningCpTasks.contains(task) && listener != null) {
            // 在主线程进行进度通知
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(downloaded, total);
                }
            });
        }
    }

    @Override
    public void onTaskStopped(BundleTask task) {
        // Handled like a cancel: the slot is freed and the normal queue moves on.
        if (runningNormalTasks.contains(task)) {
            runningNormalTasks.remove(task);
            startNormalDownloads();
        }
    }

    // 这个时候需要更新当前的记录对应的状态
    @Override
    public void onTaskInstalled(BundleTask task, final long bytes) {
        // Status 1 marks the file as installed but not complete; on a later run, needsCpDownload
        // counts its temp file in cpDiffDir toward progress and queues it again.
        if (runningCpTasks.contains(task)) {

            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInstalled(bytes);
                    }
                });
            }

            updateTaskState(task, 1);
        }
    }

    @Override
    public void onTaskCompleted(BundleTask task) {
        // Only cp tasks are handled here. The record is set to 2, which needsCpDownload treats as
        // done, and the freed slot lets startCpDownloads launch the next task or finish the track.
        if (runningCpTasks.contains(task)) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted();
                    }
                });
            }


            updateTaskState(task, 2);
            runningCpTasks.remove(task);
            startCpDownloads();
        }
    }


    @Override
    public void onTaskFailed(BundleTask task) {
        // This state update comes before the membership check, so it runs for any failed task, cp
        // or not.
        CpCache.updateState(2, context, -1);
        if (runningCpTasks.contains(task)) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            }
            updateTaskState(task, -1);

            // Removing the task frees the running slot, but startCpDownloads is not called here,
            // so the requeued task below waits until the next call starts the cp queue.
            runningCpTasks.remove(task);

            waitingCpTasks.add(0, task); // 失败的任务放回等待队列队首
        }
    }

    /**
     * Works only while the normal track is active and clears the flag at the end, so a second call
     * does nothing until a new load or update.
     */
    public final void finishNormalBundles() {
        if (!normalActive) {
            return;
        }

        // A group that is not fully downloaded makes the track unfinished; the second loop also
        // marks the track unfinished for any non-empty group that is not ready.
        boolean allBundlesFinished = true;
        for (BundleGroup group : normalBundleGroups) {
            if (!group.isDownloaded()) {
                allBundlesFinished = false;
            }
        }

        // 看是否下载好了，下载好了，就进入readyTasks，
        List<BundleTask> readyTasks = new ArrayList<>();
        List<BundleGroup> removedGroups = new ArrayList<>();
        for (BundleGroup group : normalBundleGroups) {

            // 如果这个group没有任务
            if (group.tasks.size() <= 0) {
                // 这个group移除
                removedGroups.add(group);
                continue;
            }

            if (group.isReady()) {
                readyTasks.addAll(group.tasks);
                removedGroups.add(group);
            } else {
                allBundlesFinished = false;
            }
        }
        // Groups are removed after the loop so the list is not changed while it is being iterated.
        for (BundleGroup group : removedGroups) {
            normalBundleGroups.remove(group);
        }

        // With every group finished, the last config is cleared, so the same config sent again is
        // downloaded fresh instead of restored; otherwise the leftover groups are saved for
        // loadNormalCache.
        if (allBundlesFinished) {
            NormalCache.saveLastConfig(context, "");
            NormalCache.saveGroups(context, "");
        } else {
            saveNormalCache();
        }

        // Only tasks from ready groups are handed on, and the call is made even when that list is
        // empty.
        DownloadManager.getInstance().enqueueNormal(readyTasks);

        normalActive = false;
    }

    /**
     * Same steps as finishNormalBundles, applied to the cp track, plus a CpCache state update and
     * an onAllFinished call on the main thread.
     */
    public final void finishCpBundles() {
        if (!cpActive) {
            return;
        }

        // 遍历所有的group，检查是否都已下载好
        boolean allBundlesFinished = true;
        for (BundleGroup group : cpBundleGroups) {
            if (!group.isDownloaded()) {
                allBundlesFinished = false;
            }
        }


        List<BundleTask> readyTasks = new ArrayList<>();
        List<BundleGroup> removedGroups = new ArrayList<>();
        for (BundleGroup group : cpBundleGroups) {
            if (group.tasks.size() <= 0) {
                // 这个group移除
                removedGroups.add(group);
                continue;
            }

            if (group.isReady()) {
                //执行到这一行的时候 所有bundle下载完成
                readyTasks.addAll(group.tasks);
                removedGroups.add(group);
            } else {
                //执行到这一行的时候 群组下存在部分bundle下载完成
                allBundlesFinished = false;
            }
        }


        for (BundleGroup group : removedGroups) {
            //从待下载任务组中删除已完成的任务组
            cpBundleGroups.remove(group);
        }

        Analytics.getInstance().debug("AJx3BundleDownLoadManager onDownloadFinishedCP 文件全部下载结束后 isAllFinished： "
                + allBundlesFinished + "\t 更新list： " + readyTasks, null);

        if (allBundlesFinished) {
            //如果下载完成，清除缓存退出
            CpCache.saveLastConfig(context, "");
            CpCache.saveGroups(context, "");
        } else {
            saveCpCache();
        }
        // This state update runs whether or not every group finished.
        CpCache.updateState(1, context, 1);

        //所有群组内的下载完成的内容进行最后的通知
        DownloadManager.getInstance().enqueueCp(readyTasks);

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAllFinished();
                }
            });
        }

        Analytics.getInstance().debug("AJx3BundleDownLoadManager onDownloadFinishedCP list : " + readyTasks, null);
        cpActive = false;
    }

    public boolean isNormalActive() {
        return normalActive;
    }

    public boolean isCpActive() {
        return cpActive;
    }

    // 恢复normal
    public boolean loadNormalCache() {
        // Restores the groups saved by saveNormalCache, with forcing turned off. It returns true
        // when the track is already active or the restore started, and false only when the cache
        // is empty; the groups and queues are cleared before that check, so a false return leaves
        // them empty.
        forceDownload = false;

        if (isNormalActive()) {
            return true;
        }

        normalBundleGroups.clear();

        runningNormalTasks.clear();
        waitingNormalTasks.clear();

        String cache = NormalCache.loadGroups(context);
        if (TextUtils.isEmpty(cache)) {
            return false;
        }

        // A JSON error stops parsing but keeps the groups already read, and the restore still goes
        // ahead with them.
        try {
            JSONArray array = new JSONArray(cache);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                BundleGroup group = parseBundleGroup(array.getString(i));
                if (group != null) {
                    normalBundleGroups.add(group);
                }
            }
        } catch (JSONException e) {
        }

        for (BundleGroup group : normalBundleGroups) {
            waitingNormalTasks.addAll(group.tasks);
        }

        normalActive = true;
        // The stored groups are cleared once they are in memory; saveNormalCache writes them again
        // if the track is cancelled or left unfinished.
        NormalCache.saveGroups(context, "");
        startNormalDownloads();
        return true;
    }

    // 恢复cp
    public boolean loadCpCache() {
        // Same restore for the cp track; isCpMode, the force flag given to cp tasks, is reset
        // first.
        isCpMode = false;
        if (isCpActive()) {
            return true;
        }

        cpBundleGroups.clear();

        waitingCpTasks.clear();
        runningCpTasks.clear();

        String cache = CpCache.loadGroups(context);
        if (TextUtils.isEmpty(cache)) {
            return false;
        }

        try {
            JSONArray array = new JSONArray(cache);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                BundleGroup group = parseBundleGroup(array.getString(i));
                if (group != null) {
                    cpBundleGroups.add(group);
                }
            }
        } catch (JSONException e) {
        }

        for (BundleGroup group : cpBundleGroups) {
            waitingCpTasks.addAll(group.tasks);
        }

        this.cpActive = true;

        CpCache.saveGroups(context, "");
        startCpDownloads();
        return true;
    }

    // 返回等待下载的BundleTask数量
    public int updateNormalGroups(String groups, boolean forceDownload) {
        // Expects a JSON object whose groups value is an array of objects, each holding a bundles
        // array. An unchanged config with a saved cache is restored and returns 0. A new config
        // with two groups of three valid, allowed bundles returns 6.
        this.forceDownload = forceDownload;
        int bundleCount;
        JSONArray bundlesArray;
        //如果当前参数不存在和为空，认为需要结束任务
        if (TextUtils.isEmpty(groups) || "null".equals(groups)) {
            NormalCache.saveLastConfig(context, "");
            DownloadManager.getInstance().enqueueNormal(null);
            return 0;
        }

        // Without forcing, the same config as last time resumes from the cache, and a different
        // one discards the cached groups; forced updates always rebuild from the config.
        if (!forceDownload) {

            //与上次的配置不同则清除原有任务，相同则从缓存恢复
            String oldGroups = NormalCache.loadLastConfig(context);

            if (!groups.equals(oldGroups)) {

                NormalCache.saveGroups(context, "");
                clearNormalTasks();
            } else {

                // An empty cache makes loadNormalCache return false, and the code falls through to
                // rebuild from the config.
                if (loadNormalCache()) {
                    return 0;
                }
            }
        }

        normalActive = true;
        clearNormalTasks();

        // Temp diff files left from the old config are deleted before the new one starts.
        clearDiffDir();

        NormalCache.saveGroups(context, "");

        try {
            JSONObject obj = new JSONObject(groups);

            // 当前准备更新的发布的id
            if (obj.has("publishOrderId")) {
                publishOrderId = obj.optString("publishOrderId");
            }

            // 没有groups字段
            if (!obj.has("groups")) {
                // Each early exit here clears the active flag and still calls enqueueNormal(null),
                // so the finish path is not reached.
                normalActive = false;
                DownloadManager.getInstance().enqueueNormal(null);
                return 0;
            }

            String groupsVal = obj.getString("groups");

            if (TextUtils.isEmpty(groupsVal)) {
                normalActive = false;
                DownloadManager.getInstance().enqueueNormal(null);
                return 0;
            }

            JSONArray groupsArray = new JSONArray(groupsVal);
            int groupCount = groupsArray.length();

            // 没有需要进行下载的组,退出
            if (groupCount <= 0) {
                normalActive = false;
                DownloadManager.getInstance().enqueueNormal(null);
                return 0;
            }

            // 遍历下载列表
            for (int i = 0; i < groupCount; i++) {
                String bundlesVal = groupsArray.getString(i);
                // Empty entries, entries without bundles and empty bundle lists are skipped
                // without creating a group.
                if (TextUtils.isEmpty(bundlesVal)) {
                    continue;
                }

                obj = new JSONObject(bundlesVal);

                if (!obj.has("bundles")) {
                    continue;
                }

                bundlesVal = obj.getString("bundles");
                if (TextUtils.isEmpty(bundlesVal)) {
                    continue;
                }

                bundlesArray = new JSONArray(bundlesVal);
                bundleCount = bundlesArray.length();
                if (bundleCount > 0) {
                    // With multi-CP enabled, each non-empty group overwrites diff_version.json, so
                    // the last such group's list is what stays on disk.
                    saveDiffVersion(bundlesVal);
                }

                // A group is created even when none of its bundles pass addNormalBundle;
                // finishNormalBundles later drops such an empty group.
                BundleGroup group = new BundleGroup();
                normalBundleGroups.add(group);

                for (int j = 0; j < bundleCount; j++) {
                    String bundle = bundlesArray.getString(j);
                    addNormalBundle(bundle, group);
                }
            }
        } catch (JSONException e) {
            // A parse error marks the track inactive and returns 0 without saving the config as
            // the last config; groups and tasks already built stay in the lists.
            normalActive = false;
            return 0;
        }

        // Saved only after a full parse, so the same config sent next time is recognised and
        // restored from the cache.
        NormalCache.saveLastConfig(context, groups);

        //等待下载的BundleTask数量
        final int runningCount = waitingNormalTasks.size();
        startNormalDownloads();
        return runningCount;
    }

    /**
     * Cp counterpart of updateNormalGroups. It also saves bundleInfo, builds the per-file status
     * map for each group, and fills result with the last group's bundle count and totalSize.
     */
    public int updateCpGroups(String groups, boolean forceDownload, DownloadResult result) {

        this.isCpMode = forceDownload;
        JSONArray bundlesArray;
        int bundleCount;

        if (TextUtils.isEmpty(groups) || "null".equals(groups)) {
            CpCache.saveLastConfig(context, "");
            DownloadManager.getInstance().enqueueCp(null);
            return 0;
        }

        if (!forceDownload) {
            String oldGroups = CpCache.loadLastConfig(context);
            if (!groups.equals(oldGroups)) {

                CpCache.saveGroups(context, "");
                clearCpTasks();
            } else {
                if (loadCpCache()) {
                    return 0;
                }
            }
        }

        this.cpActive = true;

        clearCpTasks();

        CpCache.saveGroups(context, "");
        try {
            JSONObject obj = new JSONObject(groups);

            if (obj.has("publishOrderId")) {
                publishOrderId = obj.optString("publishOrderId");
            }

            if (!obj.has("groups")) {
                cpActive = false;
                DownloadManager.getInstance().enqueueCp(null);
                return 0;
            }

            String groupsVal = obj.getString("groups");


            // With multi-CP enabled, a non-empty bundleInfo is written to bundle_info.json in the
            // bundle directory, but only when its bundles array has entries and the groups value
            // is non-empty.
            if (BundleUtils.isMultiCpEnabled() && obj.has("bundleInfo") && !TextUtils.isEmpty(obj.getString("bundleInfo")) && !TextUtils.isEmpty(groupsVal)) {

                Analytics.getInstance().debug("AJx3BundleDownLoadManager Multi_CP Bundle_Info：" + obj.getString("bundleInfo"), null);
                String bundleInfo = obj.getString("bundleInfo");
                // bundleInfo中有bundle时，保存到DownloadManager的getBundleDir路径下
                String bundles = new JSONObject(bundleInfo).getString("bundles");
                if (!TextUtils.isEmpty(bundles) && new JSONArray(bundles).length() > 0) {
                    String filePath = DownloadManager.getInstance().getBundleDir() + "/bundle_info.json";
                    BundleUtils.writeFile(obj.getString("bundleInfo"), filePath);
                }
            }

            if (TextUtils.isEmpty(groupsVal)) {
                cpActive = false;
                DownloadManager.getInstance().enqueueCp(null);
                return 0;
            }

            JSONArray groupsArray = new JSONArray(groupsVal);
            int groupCount = groupsArray.length();

            // 没有需要进行下载的组，退出
            if (groupCount <= 0) {
                cpActive = false;
                DownloadManager.getInstance().enqueueCp(null);
                return 0;
            }

            for (int i = 0; i < groupCount; i++) {

                String bundlesVal = groupsArray.getString(i);

                if (TextUtils.isEmpty(bundlesVal)) {
                    continue;
                }

                obj = new JSONObject(bundlesVal);

                if (!obj.has("bundles")) {
                    continue;
                }

                bundlesVal = obj.getString("bundles");

                if (TextUtils.isEmpty(bundlesVal)) {
                    continue;
                }

                // Overwritten by each group, so with several groups the last one's totalSize is
                // what gets returned.
                totalSize = obj.optLong("totalSize");

                bundlesArray = new JSONArray(bundlesVal);
                bundleCount = bundlesArray.length();

                // 记录diffVersion
                if (bundleCount > 0) {
                    // This task is built only to read the first bundle's type and diffVersion and
                    // is never queued; diff_version.json is written only when that bundle has type
                    // 1 and a diffVersion.
                    BundleTask task = new BundleTask(context, bundlesArray.getString(0), isCpMode);
                    if (1 == task.type && !TextUtils.isEmpty(task.diffVersion)) {
                        // 写入diffVersion
                        saveDiffVersion(bundlesVal);
                    }
                }

                // 新建group，添加这一组的bundle
                BundleGroup group = new BundleGroup();

                cpBundleGroups.add(group);

                bundleCount = bundlesArray.length();

                bundleDir = DownloadManager.getInstance().getBundleDir();
                this.bundleCount = bundleCount;
                // Must run before addCpBundle, because needsCpDownload decides from the records in
                // fileInfoMap and from the bundleDir and bundleCount set just above.
                updateFileMap(bundlesArray);

                // 遍历所有的bundle
                for (int j = 0; j < bundleCount; j++) {

                    String bundle = bundlesArray.getString(j);
                    addCpBundle(bundle, group);
                }

                // Overwritten for each group, so only the last group's count reaches the caller.
                result.count = bundleCount;
            }
        } catch (JSONException e) {
            cpActive = false;
            return 0;
        }

        // 返回总大小
        result.totalSize = totalSize;

        CpCache.saveLastConfig(context, groups);
        // Counted before startCpDownloads moves the first task into the running list.
        final int runningCount = waitingCpTasks.size();

        startCpDownloads();
        return runningCount;
    }

    // 进行取消normal的下载
    public void cancelNormalBundles() {
        // 所有的正式的任务释放
        if (isNormalActive()) {
            // Releases every group and saves what is left for loadNormalCache; the queues and the
            // active flag are left as they are.
            for (BundleGroup group : normalBundleGroups) {
                group.release();
            }
            saveNormalCache();
        }
    }


    public void cancelCpBundles() {
        // Same as cancelNormalBundles, for the cp groups and CpCache.
        if (isCpActive()) {
            for (BundleGroup group : cpBundleGroups) {
                group.release();
            }
            saveCpCache();
        }
    }

    /**
     * Cancels every group, then empties the queues and the group list; nothing is saved to the
     * cache.
     */
    public void clearNormalTasks() {
        for (BundleGroup group : normalBundleGroups) {
            group.cancel();
        }

        runningNormalTasks.clear();
        waitingNormalTasks.clear();
        normalBundleGroups.clear();
    }

    public void clearCpTasks() {
        // Cp groups are cancelled too, so old tasks stop before a new config is queued.
        for (BundleGroup group : cpBundleGroups) {
            group.cancel();
        }

        runningCpTasks.clear();
        waitingCpTasks.clear();

        cpBundleGroups.clear();
    }

    /**
     * Releases the groups instead of cancelling them, then empties the cp lists; no cache is
     * written and cpActive is left unchanged.
     */
    public void clearAllCpBundles() {
        for (BundleGroup group : cpBundleGroups) {
            group.release();
        }

        runningCpTasks.clear();
        waitingCpTasks.clear();

        cpBundleGroups.clear();
    }

    /**
     * Deletes only plain files directly inside diffDir; subdirectories and their contents stay.
     */
    public final void clearDiffDir() {

        // 先看是不是diff目录存在
        // 当前的diffDir是context.getCacheDir() + "/ajx_diff_tmp"
        if (!diffDir.exists() || !diffDir.isDirectory()) {
            return;
        }

        // 删除临时文件
        File[] tmpFiles = diffDir.listFiles();
        int count = tmpFiles.length;
        if (count <= 0) {
            return;
        }
        for (File file : tmpFiles) {
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            file.delete();
        }
    }

    /**
     * Synchronized, so two callbacks cannot run this loop at the same time. The loop keeps one
     * task running; once both lists are empty, including right after an update with nothing
     * queued, the publish id is reported and finishNormalBundles runs.
     */
    public final synchronized void startNormalDownloads() {
        while (waitingNormalTasks.size() > 0 && runningNormalTasks.size() < 1) {
            BundleTask task = waitingNormalTasks.remove(0);
            runningNormalTasks.add(task);
            task.startNormal(this);
        }

        if (waitingNormalTasks.size() <= 0 && runningNormalTasks.size() <= 0) {
            if (!TextUtils.isEmpty(publishOrderId)) {

                JSONObject properties = new JSONObject();
                try {
                    properties.put("publishOrderId", publishOrderId);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Cleared so the event is sent once per publish id.
                publishOrderId = "";

                Analytics.trackEvent("native", "ajxHotUpdate", properties.toString());

            }
            finishNormalBundles();
        }
    }

    // 开始下载的地方
    public synchronized void startCpDownloads() {

        // Same single-slot loop as startNormalDownloads; the event is sent under native_cp
        // instead.
        while (waitingCpTasks.size() > 0 && runningCpTasks.size() < 1) {
            BundleTask task = waitingCpTasks.remove(0);
            runningCpTasks.add(task);
            task.startCp(this);
        }

        if (waitingCpTasks.size() <= 0 && runningCpTasks.size() <= 0) {
            if (!TextUtils.isEmpty(publishOrderId)) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("publishOrderId", publishOrderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                publishOrderId = "";
                Analytics.trackEvent("native_cp", "ajxHotUpdate", properties.toString());

            }
            // 如果等待和运行中的下载都结束了，进行收尾处理
            finishCpBundles();
        }
    }

    // 解析本地缓存的一个group
    public final BundleGroup parseBundleGroup(String bundles) {
        // Reads one saved group, a JSON array of bundle strings, through BundleTask.create and
        // drops invalid entries. Empty input, bad JSON or no valid task gives null, and the
        // loaders skip it.
        if (TextUtils.isEmpty(bundles)) {
            return null;
        }

        try {
            JSONArray array = new JSONArray(bundles);
            int count = array.length();
            List<BundleTask> tasks = new ArrayList<>();

            // 加载bundle的信息
            for (int i = 0; i < count; i++) {
                String bundle = array.getString(i);
                BundleTask task = BundleTask.create(context, bundle);
                if (task != null && task.isValid()) {
                    tasks.add(task);
                }
            }

            if (tasks.size() <= 0) {
                return null;
            }

            BundleGroup group = new BundleGroup();
            group.tasks = tasks;
            return group;
        } catch (JSONException e) {
        }

        return null;
    }

    public final BundleTask addNormalBundle(String bundleVal, BundleGroup group) {
        if (TextUtils.isEmpty(bundleVal)) {
            return null;
        }

        // The task is registered with DownloadManager before the validity and scope checks, so
        // rejected tasks are registered too but never grouped or queued.
        BundleTask task = new BundleTask(context, bundleVal, forceDownload);
        DownloadManager.getInstance().registerNormal(task);

        if (!task.isValid() || !isBundleAllowed(task)) {
            return null;
        }

        waitingNormalTasks.add(task);
        group.addTask(task);

        return task;
    }

    // 添加cp bundle
    public final BundleTask addCpBundle(String bundleVal, BundleGroup group) {
        if (TextUtils.isEmpty(bundleVal)) {
            return null;
        }

        //根据我们传输的参数将包的数据组织到Task里面
        BundleTask task = new BundleTask(context, bundleVal, isCpMode);

        // The bundle's CpCache file entry is removed and the task registered before any check,
        // whatever the outcome.
        CpCache.removeFile(context, task.bundleName);

        DownloadManager.getInstance().registerCp(task);

        // 是否允许运行在web或者all
        if (task.isCpValid() && isBundleAllowed(task)) {
            // A valid, allowed bundle joins the group even when it needs no download; only bundles
            // that need downloading are queued.
            group.addTask(task);
        }

        if (task.isCpValid() && isBundleAllowed(task) && needsCpDownload(task)) {
            waitingCpTasks.add(task);

            return task;
        } else {
            // State 4 is set on every task that is not queued, including valid ones already
            // downloaded.
            task.state = 4;
            return null;
        }
    }


    // 返回参数1：下载量 ；参数2：下载的包的数量
    public long[] getDownloadProgress() {
        // For example, after addDownloadedBundle counts bundles of 300 and 500 bytes, this returns
        // {800, 2}.
        return new long[]{downloadedBytes, downloadedCount};
    }

    /**
     * The task's own scope wins, and the scope from DownloadManager's config for its bundleId is
     * the fallback. With no scope, or with forceDownload set, any bundle passes; otherwise only a
     * scope of "web", in any letter case, is rejected.
     */
    public final boolean isBundleAllowed(BundleTask task) {
        String scope = "";
        if (!TextUtils.isEmpty(task.scope)) {
            scope = task.scope;
        } else {
            // BundleConfig的配置尝试
            BundleConfig config = DownloadManager.getInstance().getConfig(task.bundleId);
            if (config != null) {
                scope = config.scope;
            }
        }

        if (TextUtils.isEmpty(scope) || forceDownload) {
            return true;
        }

        return "all".equalsIgnoreCase(scope) || !"web".equalsIgnoreCase(scope);
    }

    // 判断是否有本地记录中没有的文件
    public final boolean hasChangedFiles(JSONArray array) {
        // Returns true at the first entry whose fileName is not in fileNames; a JSON error stops
        // the check and gives false.
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String bundleVal = array.getString(i);
                FileRecord itemRecord = new FileRecord(bundleVal);
                if (!fileNames.contains(itemRecord.fileName)) {
                    return true;
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return false;
    }

    /*
     * 这个函数是实现，所有此次的bundle记录进行本地保存
     */
    public final void updateFileMap(JSONArray array) throws JSONException {
        // Saved records are loaded only while fileNames is empty, so later calls work from memory.
        // The map is rebuilt and progress is zeroed when there is no snapshot, the count differs
        // or any name is new. For example, saved a, b, c against a new array of a, b, d rebuilds
        // it, while a, b, c again keeps the saved statuses for resuming.
        String yyeid = AppEnvUtils.getYyEid();
        FileRecord newRecord = new FileRecord();
        String snapshot = CpCache.getFileMap(context, yyeid);
        if (!TextUtils.isEmpty(snapshot) && fileNames.isEmpty()) {
            // 解析本地已经存储的下载信息
            newRecord.loadRecords(snapshot, fileInfoMap, fileNames);
        }

        int count = array.length();
        if (count > 0 && (TextUtils.isEmpty(snapshot)
                || fileNames.size() != count
                || hasChangedFiles(array))) {
            downloadedBytes = 0;
            downloadedCount = 0;
            fileNames.clear();
            fileInfoMap.clear();

            // If parsing throws partway through the loop, CpCache holds an empty map rather than
            // the old one.
            CpCache.putFileMap(context, yyeid, "");

            for (int i = 0; i < count; i++) {
                String bundleVal = array.getString(i);
                // 对当前的json进行解析，加入fileInfoMap
                newRecord.addRecord(bundleVal, fileInfoMap, fileNames);
            }

            String fileRecords = newRecord.serialize(fileInfoMap);

            // 更新记录
            CpCache.putFileMap(context, yyeid, fileRecords);
        }

    }

    /**
     * Every recorded file must have status 2; with no records this returns true.
     */
    public final boolean allBundlesReady() {

        for (int i = 0; i < fileNames.size(); i++) {

            if (fileInfoMap.get(fileNames.get(i)).status != 2) {

                return false;
            }
        }

        return true;
    }

    // 获取当前是否需要下载cp的内容
    public final boolean needsCpDownload(BundleTask task) {

        // Decides whether a cp task must be queued and adds skipped work to the progress counters.
        // A missing record, or any status other than 2, means download, and status 1 also counts
        // its temp file in cpDiffDir toward downloadedBytes.
        FileRecord record = fileInfoMap.get(task.bundleName);

        if (record != null) {

            if (record.status == 2) {//已经下载过该bundle

                //校验记录的bundle是否存在

                if(BundleUtils.isBlank(bundleDir)){//可能为空,如果为空就按照使用缓存处理

                    addDownloadedBundle(task.size);

                }else {

                    // When every file is recorded as complete, a bundle missing from bundleDir is
                    // fetched again, and progress is set to cover the other bundles. With
                    // totalSize 1000, bundleCount 5 and a missing 200-byte bundle, downloadedCount
                    // becomes 4 and downloadedBytes becomes 800. A bundle found there is skipped
                    // without adding to progress.
                    if(allBundlesReady()){
                        //已经成功安装完成，判断是否存在该bundle
                        if(!BundleUtils.readFileNames(bundleDir).contains(task.bundleName)){//没有就下载

                            //更新起飞进度
                            downloadedCount=--bundleCount;
                            downloadedBytes=totalSize-task.size;//修正起飞进度
                            return true;//仍然加入任务列表执行下载
                        }
                    }else{
                        addDownloadedBundle(task.size);
                    }

                }

            } else if (record.status == 1) {
                //在解压状态还没装上，已有的临时包大小计入下载进度

                File diffed = new File(cpDiffDir, record.fileName);

                if (diffed.exists()) {

                    // 临时包的大小
                    long length = diffed.length();
                    downloadedBytes += length;
                }
            }

            return record.status != 2;
        }

        return true;
    }


    // 外部进度监听器
    public interface DownloadListener {

        /**
         * Each method is called on the main thread through mainHandler, and only for cp tasks or
         * the cp finish.
         */
        void onProgress(long size, long length);

        void onCompleted();

        void onAllFinished();

        void onFailed();

        void onInstalled(long size);
    }
}
