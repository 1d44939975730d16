package unnamed;

/**
 * Records that the AJX engine has started.
 */
public final class EngineLifecycle {
    public static volatile boolean initialized;

    public static void initialize() {
        initialized = true;
    }
}
