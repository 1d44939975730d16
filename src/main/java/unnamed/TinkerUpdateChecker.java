/*
 * Asks a server for a patch, downloads it into the cache directory, checks its MD5 and hands the
 * file to PatchManager for install. checkUpdate is gated by canCheckUpdate: more than an hour
 * since the last check or a first check, no install already flagged, and remote package type 1. It
 * sends version data, and a 200 reply carrying a URL and version starts downloadPatch through
 * startDownloadTask. On an MD5 match the download callback sets an installing flag in the
 * preferences, and that flag blocks later checks. Analytics events record each stage.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.minimap.util.MD5Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取服务器的补丁更新信息的类
 */
public class TinkerUpdateChecker {
  /**
   * The word is kept as characters and built into a string when used: "patch" names the download
   * folder and file, and "apk" is the file extension and a URL segment.
   */
  public static char[] patchChars = {'p', 'a', 't', 'c', 'h'};

  public static char[] apkChars = {'a', 'p', 'k'};

  public static char[] getApkChars() {
    return apkChars;
  }

  public static char[] getPatchChars() {
    return patchChars;
  }

  /**
   * Static map shared by all instances; recordTestStatus writes the same entry on every check that
   * passes the gates.
   */
  public static HashMap<String, String> statusMap = new HashMap<>();

  public AppConfig tinkerPrefs;
  //上次检测更新时间
  public Long lastCheckTime;

  //当前的Activity
  public WeakReference<FragmentActivity> activityRef;
  public static TinkerUpdateChecker instance = null;

  /**
   * An existing instance keeps its timing and download state; only its activity reference can be
   * replaced.
   */
  public static TinkerUpdateChecker getInstance(FragmentActivity context) {
    if (instance == null) {
      instance = new TinkerUpdateChecker(context);
    } else if (instance.activityRef.get() == null) {
      // The first activity is gone: later checks run with the current one.
      instance.activityRef = new WeakReference<>(context);
    }
    return instance;
  }

  /**
   * Static entry point the response callback uses to start a download on the given instance.
   */
  public static void startDownloadTask(TinkerUpdateChecker tinkerUpdateChecker,
      String patchUrl, String patchVersion, String patchMd5, String patchName, String extension) {
    tinkerUpdateChecker.downloadPatch(patchUrl, patchVersion, patchMd5, patchName, extension);
  }

  public final void recordTestStatus() {
    statusMap.put("test", "int_4");
  }

  public DownloadTask downloader;

  public static DownloadTask getDownloader(TinkerUpdateChecker tinkerUpdateChecker) {
    return tinkerUpdateChecker.downloader;
  }

  /**
   * Returns the value it stores, so callers can assign and use it in one expression.
   */
  public static DownloadTask setDownloader(TinkerUpdateChecker tinkerUpdateChecker, DownloadTask downloader) {
    tinkerUpdateChecker.downloader = downloader;
    return downloader;
  }

  public static WeakReference getActivityRef(TinkerUpdateChecker tinkerUpdateChecker) {
    return tinkerUpdateChecker.activityRef;
  }

  public final void downloadPatch(String patchUrl, String patchVersion, String patchMd5,
      String patchName, String extension) {
    // 下载patch；
    Map<String, String> params = new HashMap<>();
    // Free space on the data partition is logged in MiB (bytes / 1024 / 1024, truncated). Below 20
    // MiB the download is skipped after the error is logged; e.g. 15728640 free bytes is 15 MiB,
    // so nothing is fetched.
    params.put("action",
        "downloadPatch:" + "startDownload:" + (Environment.getDataDirectory().getFreeSpace() / 1024 / 1024));
    if ((Environment.getDataDirectory().getFreeSpace() / 1024 / 1024) < 20) {
      params.put("error", "no space:" + (Environment.getDataDirectory().getFreeSpace() / 1024 / 1024));
      Analytics.logEvent("native", "tinker", params);
      // no space
      return;
    } else {
      Analytics.logEvent("native", "tinker", params);
    }
    // Layout is cacheDir/patch/<version>/patch_unsigned.apk for the names checkUpdate passes, so
    // each version gets its own folder.
    final String path =
        AMapAppGlobal.getApplication().getCacheDir() + "/" + patchName + "/" + patchVersion + "/"
            + patchName + "_unsigned." + extension;
    // The field holds the running task so forwardContext and the callbacks can reach it.
    downloader =
        new DownloadTask(
            patchUrl,
            path);
    downloader.start(new DownloadCallback() {

      @Override
      public void onStart(long fsize, Map<String, List<String>> map, int resume) {
        Analytics.getInstance().trace("TinkerUpdateChecker:DownloadStart", null);
      }

      @Override
      public void onProgressUpdate(long downSize, long totalSize) {
      }

      @Override
      public void onFinish(HttpResponse response) {
        // Report mode 1 turns on download reporting. If the file size lookup throws, 0 is
        // reported.
        int type = Reporter.getInstance().getReportMode();
        if (1 == type) {
          File file = new File(getDownloader(TinkerUpdateChecker.this).getFilePath());
          long fileSize = 0;
          try {
            fileSize = Reporter.getInstance().getFileSize(file);
          } catch (Exception e) {
          }
          Reporter.getInstance().reportDownload("", response.getRequest().getUrl(),
              response.getRequest().getMethod(),
              getDownloader(TinkerUpdateChecker.this).getStartTime(),
              System.currentTimeMillis(), response.getStatusCode(), fileSize);
        }

        // The report above must read the task before this line. Afterwards forwardContext does
        // nothing until the next download starts.
        setDownloader(TinkerUpdateChecker.this, null);
        Map<String, String> params = new HashMap<>();
        params.put("action", "downloadPatch:" + "downloadFinished:");
        Analytics.logEvent("native", "tinker", params);
        String fileMd5 = MD5Util.getFileMD5(path);
        // Install only on an exact MD5 match. A null digest or a mismatch leaves the preferences
        // untouched and installs nothing.
        if (fileMd5 != null && patchMd5.contentEquals(fileMd5)) {
          // The installing flag makes canCheckUpdate return false for as long as it stays set; the
          // temp version records which patch is being installed.
          tinkerPrefs.putBoolean(SP_TINKER_UPDATE_INSTALLING, true);
          tinkerPrefs.putString(SP_TINKER_TEMP_VERSION, patchVersion);
          Map<String, String> hashMap = new HashMap<>();
          hashMap.put("action", "installPatch:" + "startInstall >>>>>>>>>");
          Analytics.logEvent("native", "tinker", hashMap);
          // The activity may have been collected by now, in which case get() returns null.
          PatchManager.installPatch(activityRef.get(), path);
        }
      }

      @Override
      public void onError(int errorCode, int statusCode) {
        // On error the downloader field is not cleared, so it keeps this task.
        if (Reporter.getInstance().getReportMode() == 1) {
          Reporter.getInstance().reportDownload("", getDownloader(TinkerUpdateChecker.this).getUrl(),
              getDownloader(TinkerUpdateChecker.this).getMethod(),
              getDownloader(TinkerUpdateChecker.this).getStartTime(),
              System.currentTimeMillis(), statusCode, 0);
        }
      }
    });
  }

  /**
   * Preference keys in the tinker config; the installing flag is read by canCheckUpdate and set
   * after a verified download.
   */
  private final String SP_TINKER_UPDATE_INSTALLING = "SP_TINKER_UPDATE_INSTALLING";

  private final String SP_TINKER_TEMP_VERSION = "SP_TINKER_TEMP_VERSION";

  /**
   * 构造函数
   *
   * @param context 当前Activity
   */
  public TinkerUpdateChecker(FragmentActivity context) {
    // lastCheckTime starts at construction, so the hour rule alone would block the first check;
    // forceCheck lets that one through.
    activityRef = new WeakReference<>(context);
    lastCheckTime = System.currentTimeMillis();
    tinkerPrefs = new AppConfig(AppConfig.ConfigHolder.NativeTinkerUpdate);
    forceCheck = true;
  }

  /**
   * 首次检查不受时间间隔限制
   */
  public boolean forceCheck;

  /**
   * 是否可以检查更新 :上次检测时间和现在检测时间超过一小时（或首次检查） 且 当前没有在安装的更新 且 remote package 类型为 1
   */
  public final boolean canCheckUpdate() {
    // Example: last check 1000 ms ago with forceCheck false gives 1000 < 3600000, so the result is
    // false whatever the other terms are.
    return (((System.currentTimeMillis() - lastCheckTime) > 3600000L
        || forceCheck)
        && (!tinkerPrefs.getBoolean(SP_TINKER_UPDATE_INSTALLING, false))
        && RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1);
  }

  /**
   * Rebinds a running download to the given context. The two strings are not read, and nothing
   * happens when no download is active.
   */
  public void forwardContext(Context context, String s, String s1) {
    if (null != downloader) {
      downloader.bindContext(context);
    }
  }

  /**
   * 获取服务器补丁信息
   */
  public void checkUpdate() {
    // 判断是否可以检查更新，如果不可以，就return
    if (!canCheckUpdate()) {
      return;
    }

    // The timestamp and forceCheck are updated before the activity test, so a check that stops for
    // lack of an activity still starts the one-hour wait.
    PatchManager.checkPatchState();
    lastCheckTime = System.currentTimeMillis();
    forceCheck = false;
    if (activityRef.get() == null) {
      return;
    }
    recordTestStatus();
    int versionCode = AppBuild.Info.getInstance().versionCode;

    String version = PatchManager.getCurrentVersion();
    HttpRequester requester = new HttpRequester(activityRef.get());
    // Server host plus /api/v1/common/apk/update/init; the middle segment is built from apkChars.
    String url =
        AppEnvUtils.getServerHost(AppEnvUtils.HOST_TYPE_AOS_LOG) + "/api/v1/common/" + new String(
            apkChars) + "/update/init";
    Map<String, Object> params = new HashMap<>();
    params.put("base", String.valueOf(versionCode));
    params.put("frameworkCpu", CpuInfo.frameworkCpu);
    params.put("current", version);
    params.put("forceOneApp", "1");
    params.put("forceRemoveToken", "1");
    // Names handed to the requester for signing; _yy_eid and _yy_ts are not among the params set
    // here.
    ArrayList<String> signKeys = new ArrayList<>();
    signKeys.add("_yy_eid");
    signKeys.add("_yy_ts");
    signKeys.add("base");
    signKeys.add("current");
    requester.request(url, params, signKeys, true, new HttpRequester.HttpCallback() {
      @Override
      public void onResponse(int httpCode, int statusCode, String response, String msg) {
        Map<String, String> params = new HashMap<>();
        // The full response text is logged before the status or body is checked.
        params.put("action", "requestPatch:" + "responseText:" + response);
        Analytics.logEvent("native", "tinker", params);

        if (httpCode == 200 && !TextUtils.isEmpty(response)) {
          try {
            JSONObject json = new JSONObject(response);

            JSONObject data = json.optJSONObject("data");

            if (data != null) {
              String patchUrl = data.optString("url");
              String patchVersion = data.optString("version");
              String patchMd5 = data.optString("md5");

              // optString returns "" for a missing key and "null" for a JSON null, so both are
              // rejected. md5 is not checked here and is only compared after the download.
              if (!TextUtils.isEmpty(patchUrl) && !"null".equals(patchUrl)) {
                if (!TextUtils.isEmpty(patchVersion) && !"null".equals(patchVersion)) {
                  String extension = new String(TinkerUpdateChecker.getApkChars());
                  String patchName = new String(TinkerUpdateChecker.getPatchChars());
                  startDownloadTask(TinkerUpdateChecker.this, patchUrl, patchVersion, patchMd5,
                      patchName,
                      extension);
                }
              }
            }
          } catch (JSONException e) {
            // Malformed JSON only prints a stack trace, and no download starts.
            e.printStackTrace();
          }
        }
      }
    });
  }
}
