package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.server.aos.serverkey;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Application environment utility class for known environment.
 */
public class AppEnvUtils {

  public static String defaultHost = "";

  public static AppConfig prefStore;

  static {
    // Preferences of the local host.
    prefStore = new AppConfig(AppConfig.ConfigHolder.LOCAL_HOST);
  }

  /**
   * Opens the given URI, passing optional ajx data along.
   */
  public static void openUri(@NonNull final String uri, @Nullable Object ajxData) {
    Intent intent = new Intent();
    intent.setData(Uri.parse(uri));
    intent.putExtra("owner", "from_owner");
    if (ajxData != null) {
      // The data is passed as its string form, so the receiver gets a String whatever type was
      // supplied.
      intent.putExtra("ajxData", String.valueOf(ajxData));
    }
    IntentRouter.start(intent);
  }

  /**
   * Set the local yy eid for local.
   *
   * @param eid Current eid.
   */
  public static void setYyEid(final String eid) {
    AppConfig cloudPrefStore = new AppConfig(AppConfig.ConfigHolder.save_yy_pid);
    cloudPrefStore.putString("yy_eid", eid);
  }

  /**
   * Set the local vip host.
   */
  public static void setVipHost(final String vipHost) {
    Map<String, String> map = new ArrayMap<>();
    map.put("action", "vipHost");
    map.put("value", vipHost);
    Analytics.trackEvent("sdk", "multiClouds", map.toString());
    if (prefStore != null) {
      String hostPart = vipHost;
      if (TextUtils.isEmpty(hostPart)) {
        // A null VIP host is stored as "" so the read in getServerHost sees an empty value rather
        // than null.
        hostPart = "";
      }
      prefStore.putString("localVIPHost", hostPart);
    }
  }

  /**
   * Set demotion state.
   */
  public static void setDemotion(boolean isDemotion) {
    Map<String, String> map = new ArrayMap<>();
    map.put("action", "upgrade");
    map.put("value", isDemotion + "");
    Analytics.trackEvent("sdk", "multiClouds", map.toString());
    if (prefStore != null) {
      prefStore.putBoolean("isDemotion", isDemotion);
    }
  }

  /**
   * Set the host for current server.
   */
  public static void setLocalServer(final String currentHost) {
    if (prefStore != null) {
      // Demotion is cleared first so that the server stored next is actually returned by
      // getServerHost.
      setDemotion(false);
      prefStore.putString("localServer", currentHost);
    }
  }

  /**
   * Clears the multi-cloud prefs.
   */
  public static void clearMultiCloudPrefs() {
    AppConfig appConfig = new AppConfig(AppConfig.ConfigHolder.save_mult_cp);
    // The clear only takes effect once commit runs.
    appConfig.clear();
    appConfig.commit();
  }

  /**
   * Clears the multi-cloud prefs and the yy pid prefs.
   */
  public static void clearAllPrefs() {
    AppConfig appConfig = new AppConfig(AppConfig.ConfigHolder.save_mult_cp);
    appConfig.clear();
    appConfig.commit();
    // A second store is cleared separately, with its own commit.
    appConfig = new AppConfig(AppConfig.ConfigHolder.save_yy_pid);
    appConfig.clear();
    appConfig.commit();
  }

  /**
   * Gets package name.
   *
   * @param context The context.
   * @return Package name.
   */
  public static String getPackageName(Context context) {
    try {
      PackageInfo packageInfo =
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.packageName;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String appName = null;

  /**
   * Gets app name.
   *
   * @return App name.
   */
  public static String getAppName() {
    if (TextUtils.isEmpty(appName)) {
      PackageManager packageManager =
              AMapAppGlobal.getApplication().getPackageManager();
      PackageInfo packageInfo = null;
      try {
        packageInfo = packageManager.getPackageInfo(
                AMapAppGlobal.getApplication().getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      if (packageInfo != null && packageInfo.applicationInfo != null) {
        // This is the application class name from the manifest, not the user-visible label. It can
        // be null, in which case the lookup repeats on every call.
        appName = packageInfo.applicationInfo.name;
      }
    }
    return appName;
  }

  /**
   * Gets playground app id.
   *
   * @return The playground app id.
   */
  public static String getPlaygroundAppId() {
    String id = "";
    try {
      Application application = AMapAppGlobal.getApplication();
      ApplicationInfo applicationInfo =
              application.getPackageManager().getApplicationInfo(
                      application.getPackageName(), PackageManager.GET_META_DATA);
      if (applicationInfo == null || applicationInfo.metaData == null) {
        return "";
      }
      // Gives null when the metadata has no such key.
      id = applicationInfo.metaData.getString("PLAYGROUND_APPLICATION_ID");
    } catch (PackageManager.NameNotFoundException e) {
      // ignore
    }
    return id;
  }

  public static String sha1Signature;

  /**
   * Get SHA1Signature
   *
   * @param ctx The current context-holder
   * @return The SHA1 hash of the app's signature.
   */
  public static String getSha1Signature(Context ctx) {
    // A null or empty hash is not cached, so a failed lookup is retried on every call.
    if (TextUtils.isEmpty(AppEnvUtils.sha1Signature)) {
      AppEnvUtils.sha1Signature = getSignatureHash(ctx, ctx.getPackageName(), "SHA1");
    }
    return AppEnvUtils.sha1Signature;
  }

  /**
   * Host type of the travel server.
   */
  public static final int HOST_TYPE_TRAVEL = 1;

  /**
   * Host type of the AOS log server.
   */
  public static final int HOST_TYPE_AOS_LOG = 2;

  /**
   * Host type of the H5 server.
   */
  public static final int HOST_TYPE_H5 = 3;

  /**
   * Get current multi-cloud's host.
   */
  public static String getServerHost(int hostType) {
    AppConfig cpConfig = new AppConfig(AppConfig.ConfigHolder.APP_Cloud_Config);
    // The switch lives in a separate cloud config store. Only a value of 1 enables the local
    // server path.
    int multiCloudSwitch = cpConfig.getInt("multiCloudSwitch", 0);
    boolean isDemotion = false;
    if (prefStore != null) {
      // Vip server for all.
      String localVipHost = prefStore.getString("localVIPHost", "");
      isDemotion = prefStore.getBoolean("isDemotion", false);
      if (!TextUtils.isEmpty(localVipHost)) {
        return localVipHost;
      }
    }
    // With multi-cloud on and no demotion, a stored local server wins.
    if (multiCloudSwitch == 1) {
      // Demotion bypasses the stored local server and sends the call to the fallback below.
      if (prefStore != null && !isDemotion) {
        String localServer;
        switch (hostType) {
          case HOST_TYPE_TRAVEL:
            localServer = prefStore.getString("localServer", "");
            return TextUtils.isEmpty(localServer) ? serverkey.getHostTravel() : localServer;
          case HOST_TYPE_AOS_LOG:
            localServer = prefStore.getString("localServer", "");
            return TextUtils.isEmpty(localServer) ? serverkey.getHostAosLog() : localServer;
          case HOST_TYPE_H5:
            localServer = prefStore.getString("localServer", "");
            return TextUtils.isEmpty(localServer) ? serverkey.getHostH5() : localServer;
          default:
            // Unknown types fall back to the travel host on this path but to the H5 host on the
            // fallback path below.
            return serverkey.getHostTravel();
        }
      }
    }
    switch (hostType) {
      case HOST_TYPE_TRAVEL:
        return serverkey.getHostTravel();
      case HOST_TYPE_AOS_LOG:
        return serverkey.getHostAosLog();
      default:
        return serverkey.getHostH5();
    }
  }

  public static String packageManagerClassName = null;

  /**
   * Gets package manager class name.
   *
   * @return The package manager class name.
   */
  public static String getPackageManagerClassName() {
    if (TextUtils.isEmpty(AppEnvUtils.packageManagerClassName)) {
      try {
        PackageManager pm = AMapAppGlobal.getApplication().getPackageManager();
        // The hidden field is read by reflection. On any failure the cached name stays null and
        // the lookup is retried on the next call.
        Field mpm = pm.getClass().getDeclaredField("mPM");
        mpm.setAccessible(true);
        // The value is the implementation class of the object behind PackageManager.
        AppEnvUtils.packageManagerClassName = mpm.get(pm).getClass().getName();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return AppEnvUtils.packageManagerClassName;
  }

  /**
   * Gets the uid of an installed package.
   *
   * @param context The context.
   * @param pkgName Installed package name.
   * @return The uid, or -1 if it cannot be found.
   */
  public static int getPackageUid(Context context, String pkgName) {
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
      if (applicationInfo != null) {
        return applicationInfo.uid;
      }
    } catch (Exception e) {
      // ignore
    }
    // -1 means the package is not installed or the lookup threw.
    return -1;
  }

  /**
   * Gets rsa public key.
   *
   * @return Rsa public key.
   */
  public static String getRsaPublicKey() {
    return serverkey.getRSAPublicKey();
  }

  /**
   * Gets request sign salt.
   *
   * @return Request sign salt.
   */
  public static String getRequestSignSalt() {
    return serverkey.getRequestSignSalt();
  }

  /**
   * Get signing information from package name.
   *
   * @param ctx Current context.
   * @param pkgName Installed package name.
   * @return Signature info.
   */
  public static Signature[] getSignatures(Context ctx, String pkgName) {
    Signature[] sigs = null;
    try {
      // API 28 and later read signers from SigningInfo. getApkContentsSigners returns the current
      // signing certificates.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        SigningInfo signingInfo = ctx.getPackageManager()
                .getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo;
        sigs = signingInfo.getApkContentsSigners();
      } else {
        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        sigs = packageInfo.signatures;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Stays null when the package is not installed, and callers check for that.
    return sigs;
  }

  /**
   * Digests a signature and returns it as lowercase hex.
   *
   * @param sig one of signatures
   * @param hashName digest algorithm name
   * @return hex digest, or "error!" if the algorithm is unavailable.
   */
  public static String digestSignature(Signature sig, String hashName) {
    byte[] digestBytes;
    try {
      digestBytes = MessageDigest.getInstance(hashName).digest(sig.toByteArray());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "error!";
    }
    StringBuilder digestStr = new StringBuilder();
    for (byte digestByte : digestBytes) {
      // Each byte becomes exactly two lowercase hex digits, keeping its leading zero. Adding 0x100
      // forces three digits and the first is dropped: 0x0A gives "10a" and then "0a", and -1 masks
      // to 0xFF, giving "1ff" and then "ff".
      digestStr.append(Integer.toHexString(0x0100 + (digestByte & 0x00FF)).substring(1, 3));
    }
    return digestStr.toString();
  }

  /**
   * Get correct signatureHash by selected hashName
   *
   * @param ctx the context
   * @param pkgName installed package name
   * @param hashName optional hash name
   * @return package signature
   */
  public static String getSignatureHash(Context ctx, String pkgName, String hashName) {
    String signatureHash = null;
    Signature[] signatures = AppEnvUtils.getSignatures(ctx, pkgName);
    if (signatures == null) {
      return null;
    }
    for (Signature sign : signatures) {
      // Only "SHA1" produces a value, and then only from the first signature. Any other name
      // returns null.
      if ("SHA1".equals(hashName)) {
        signatureHash = AppEnvUtils.digestSignature(sign, "SHA1");
        break;
      }
    }
    return signatureHash;
  }

  /**
   * Gets the travel server host.
   *
   * @return The travel server host.
   */
  public static String getDefaultServerHost() {
    return AppEnvUtils.getServerHost(HOST_TYPE_TRAVEL);
  }

  /**
   * Gets yy eid.
   *
   * @return The yy eid.
   */
  public static String getYyEid() {
    return serverkey.getYYEid();
  }

  /**
   * Gets yy eid secondary.
   *
   * @return The yy eid secondary.
   */
  public static String getYyEidSecondary() {
    // Returns the same value as getYyEid.
    return serverkey.getYYEid();
  }

  /**
   * Is app in foreground.
   *
   * @param context The context.
   * @param appPackageName The app package name.
   * @return Is app in foreground.
   */
  public static boolean isAppInForeground(Context context, String appPackageName) {
    ActivityManager mActivityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only the first 100 tasks are checked. Since API 21 this call returns only the caller's own
    // tasks, apart from a few cases.
    List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(100);
    if (taskList.size() > 0) {
      for (ActivityManager.RunningTaskInfo info : taskList) {
        // A match on either the top or the base activity counts as foreground.
        if (info.topActivity.getPackageName().equals(appPackageName)
                || info.baseActivity.getPackageName().equals(appPackageName)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Is service running.
   *
   * @param context The context.
   * @param uid The uid.
   * @return Is service running.
   */
  public static boolean isServiceRunning(Context context, int uid) {
    ActivityManager manager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only the first 200 running services are scanned. Any service under the given uid counts.
    List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(200);
    if (serviceList.size() <= 0) {
      return false;
    }
    for (ActivityManager.RunningServiceInfo info : serviceList) {
      if (uid == info.uid) {
        return true;
      }
    }
    return false;
  }

  // -1 - Not inited, 0 - not rooted, 1 - rooted
  public static int rootState = -1;

  /**
   * Is rooted.
   *
   * @return Is os rooted.
   */
  public static boolean isRooted() {
    // rootState caches the probe result. Once it is 0 or 1, the file system is not checked again.
    if (rootState == 1) {
      // Using rooted status in memory.
      return true;
    }
    if (rootState == 0) {
      // Cached: not rooted.
      return false;
    }
    // Directories that may hold the su binary.
    String[] xBinPaths =
            new String[] {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
    try {
      for (String xBinPath : xBinPaths) {
        File xBinFile = new File(xBinPath + "su");
        if (!xBinFile.exists()) {
          continue;
        }
        rootState = 1;
        return true;
      }
    } catch (Throwable e) {
      // catch all.
    }
    // A throw during the probe also lands here and caches "not rooted".
    rootState = 0;
    return false;
  }

  /**
   * Cached emulator check result; null until checked.
   */
  public static Boolean isEmulator;

  /**
   * Cached emulator score; -1 until computed. A score above 3 means emulator.
   */
  public static int emulatorScore = -1;

  /**
   * Scores build properties, the GL renderer and known emulator files.
   *
   * @return Is running in emulator with emulatorScore from profile.
   */
  public static boolean isEmulatorDevice() {
    int score = emulatorScore;
    if (score < 0) {
      score = 0;
      // Product name.
      if (Build.PRODUCT.contains("sdk") ||
              Build.PRODUCT.contains("Andy") ||
              Build.PRODUCT.contains("ttVM_Hdragon") ||
              Build.PRODUCT.contains("google_sdk") ||
              Build.PRODUCT.contains("Droid4X") ||
              Build.PRODUCT.contains("nox") ||
              Build.PRODUCT.contains("sdk_x86") ||
              Build.PRODUCT.contains("sdk_google") ||
              Build.PRODUCT.contains("vbox86p")) {
        score++;
      }
      // Manufacturer.
      String manufacturer = Build.MANUFACTURER;
      if ("unknown".equals(manufacturer) ||
              "Genymotion".equals(manufacturer) ||
              manufacturer.contains("Andy") ||
              manufacturer.contains("MIT") ||
              manufacturer.contains("nox") ||
              manufacturer.contains("TiantianVM")) {
        score++;
      }
      // Brand.
      String productBrand = Build.BRAND;
      if ("generic".equals(productBrand) ||
              "generic_x86".equals(productBrand) ||
              "TTVM".equals(productBrand) ||
              productBrand.contains("Andy")) {
        score++;
      }
      // Check the device.
      String productDevice = Build.DEVICE;
      if (productDevice.contains("generic") ||
              productDevice.contains("generic_x86") ||
              productDevice.contains("Andy") ||
              productDevice.contains("ttVM_Hdragon") ||
              productDevice.contains("Droid4X") ||
              productDevice.contains("nox") ||
              productDevice.contains("generic_x86_64") ||
              productDevice.contains("vbox86p")) {
        score++;
      }
      // Product model name.
      String productModel = Build.MODEL;
      if ("sdk".equals(productModel) ||
              "google_sdk".equals(productModel) ||
              productModel.contains("Droid4X") ||
              productModel.contains("TiantianVM") ||
              productModel.contains("Andy") ||
              "Android SDK built for x86_64".equals(productModel) ||
              "Android SDK built for x86".equals(productModel)) {
        score++;
      }
      // Hardware.
      String productHardware = Build.HARDWARE;
      if ("goldfish".equals(productHardware) ||
              "vbox86".equals(productHardware) ||
              productHardware.contains("nox") ||
              productHardware.contains("ttVM_x86")) {
        score++;
      }
      // Check fingerprint.
      String productFingerprint = Build.FINGERPRINT;
      if (productFingerprint.contains("generic/sdk/generic") ||
              productFingerprint.contains("generic_x86/sdk_x86/generic_x86") ||
              productFingerprint.contains("Andy") ||
              productFingerprint.contains("ttVM_Hdragon") ||
              productFingerprint.contains("generic_x86_64") ||
              productFingerprint.contains("generic/google_sdk/generic") ||
              productFingerprint.contains("vbox86p") ||
              productFingerprint.contains("generic/vbox86p/vbox86p")) {
        score++;
      }
      // GL renderer.
      try {
        // A renderer name only comes back when a GL context is current on the calling thread.
        // Otherwise the null check skips this probe.
        String key = GLES20.glGetString(GLES20.GL_RENDERER);
        if (key != null &&
                (key.contains("Bluestacks") ||
                        key.contains("Translator"))) {
          score += 10;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        // by Bluestacks
        File folder = new File(Environment.getExternalStorageDirectory().toString() +
                File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
        if (folder.exists()) {
          score += 10;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The score is computed once per process. Later calls reuse it even if the conditions
      // change.
      emulatorScore = score;
    }
    // Four of the seven build-property checks must match to pass 3. A renderer hit or the shared
    // folder alone adds 10, which is enough by itself.
    return emulatorScore > 3;
  }

  /**
   * Checks once whether the environment is an emulator and logs the result.
   *
   * @param context The context
   * @return Is emulator?
   */
  public static final boolean checkEnvironmentOnce(Context context) {
    if (isEmulator == null) {
      try {
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        // The dial resolution is only logged. It does not affect the returned value.
        boolean canResolve = intent.resolveActivity(context.getPackageManager()) != null;
        // The result is cached in isEmulator, so the scoring and the log below run at most once
        // while it is non-null.
        isEmulator = isEmulatorDevice();
        JSONObject ret = new JSONObject();
        try {
          ret.put("canResolveIntent", canResolve + "");
          ret.put("isEmulator", isEmulator + "");
        } catch (Exception e) {
          //ignore
        }
        Analytics.trackEvent("native", "enterForeground", ret.toString());
      } catch (Exception e) {
        e.printStackTrace();
        // On failure the check is cached as false, so it is not retried.
        isEmulator = false;
      }
    }
    return isEmulator;
  }
}
