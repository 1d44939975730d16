package unnamed;

import java.io.File;

/**
 * Reports downloads to the event log.
 */
public final class Reporter {
    private static final Reporter instance = new Reporter();

    public static Reporter getInstance() {
        return instance;
    }

    /**
     * 1 reports each download; read from the cloud config store, 0 by default.
     */
    public int getReportMode() {
        return new AppConfig(AppConfig.ConfigHolder.APP_Cloud_Config).getInt("downloadReportMode", 0);
    }

    public long getFileSize(File file) {
        return file.length();
    }

    public void reportDownload(String tag, String url, String method, long startTime, long endTime, int statusCode,
            long size) {
        Analytics.trackEvent("native", "download", tag + " " + method + " " + url + " status " + statusCode + " "
                + size + " bytes in " + (endTime - startTime) + " ms");
    }
}
