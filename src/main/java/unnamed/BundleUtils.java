/*
 * Static helpers for the bundle update that read a cloud switch, test text, and write or list
 * files, logging or returning empty results instead of throwing on file errors.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BundleUtils {
    /** Multi-CP is on when the cloud config's multiCpSwitch holds 1. */
    public static boolean isMultiCpEnabled() {
        return FeatureSwitch.getInstance().isEnabled("multiCpSwitch");
    }

    public static void writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Analytics.getInstance().log("writeFile " + path + " failed: " + e.getMessage(), null);
        }
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The names in the folder; none when it is missing. */
    public static List<String> readFileNames(String dir) {
        String[] names = new File(dir).list();
        // File.list gives null for a missing or unreadable folder; the empty fallback list is
        // mutable, while the Arrays.asList result has a fixed size.
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }
}
