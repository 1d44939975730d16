package unnamed;

import org.json.JSONObject;

/**
 * Base of the cloud config parsers.
 */
public abstract class ConfigParser {
    public abstract void parse(JSONObject json, boolean isDelta);

    public void log(String format, Object... args) {
        Analytics.getInstance().log(String.format(format, args), null);
    }
}
