package unnamed;

/**
 * Named switches of the cloud config store; a switch is on when it holds 1, off by default.
 */
public final class FeatureSwitch {
    private static final FeatureSwitch instance = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public boolean isEnabled(String key) {
        return new AppConfig(AppConfig.ConfigHolder.APP_Cloud_Config).getInt(key, 0) == 1;
    }
}
