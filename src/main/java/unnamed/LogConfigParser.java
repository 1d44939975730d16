/*
 * On each parse, reads a watchdog status and then a local-log value from the config JSON, logging
 * each through log.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class LogConfigParser extends ConfigParser {

    @Override
    public void parse(JSONObject json, boolean isDelta) {
        parseWatchdog(json);
        parseLogLocal(json);
    }

    public final void parseWatchdog(JSONObject json) {
        // The null fallback makes a missing key give null, which the isEmpty check treats like an
        // empty value.
        String status = json.optString("shenma_sdk_close_watchdog_android", null);
        log("parserWatchdog-->%s", status);
        if (!TextUtils.isEmpty(status)) {
            boolean enable = !"0".equals(status);
        }
    }

    public final void parseLogLocal(JSONObject json) {
        String logLocal = json.optString("log_local");
        log("parserLogLocal-->%s", logLocal);
        TextUtils.isEmpty(logLocal);
    }
}
