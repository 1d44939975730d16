package unnamed;

import android.app.Activity;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's installed patch: its file and its version in the NativeTinkerUpdate store. Loading
 * patched code into the running app is the patch framework's, not done here.
 */
public final class PatchManager {
    public static final String CURRENT_VERSION = "SP_TINKER_CURRENT_VERSION";

    private static AppConfig store() {
        return new AppConfig(AppConfig.ConfigHolder.NativeTinkerUpdate);
    }

    private static File patchFile() {
        return new File(AMapAppGlobal.getApplication().getFilesDir(), "patch/current.apk");
    }

    /**
     * Forgets the current version when its patch file is gone, so that it is fetched again.
     */
    public static void checkPatchState() {
        if (!patchFile().exists()) {
            store().putString(CURRENT_VERSION, "");
        }
    }

    public static String getCurrentVersion() {
        return store().getString(CURRENT_VERSION, "");
    }

    /**
     * Installs the verified patch file as the current patch, with the version stored as
     * SP_TINKER_TEMP_VERSION, and clears the installing flag.
     */
    public static void installPatch(Activity activity, String path) {
        AppConfig store = store();
        File target = patchFile();
        target.getParentFile().mkdirs();
        try {
            Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            store.putString(CURRENT_VERSION, store.getString("SP_TINKER_TEMP_VERSION", ""));
        } catch (IOException e) {
            Analytics.getInstance().log("installPatch failed: " + e.getMessage(), null);
        }
        store.putBoolean("SP_TINKER_UPDATE_INSTALLING", false);
    }
}
