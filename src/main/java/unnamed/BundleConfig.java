package unnamed;

/**
 * What the app knows of a bundle: where it may run ("web", "all", ...).
 */
public class BundleConfig {
    public final String scope;

    public BundleConfig(String scope) {
        this.scope = scope;
    }
}
