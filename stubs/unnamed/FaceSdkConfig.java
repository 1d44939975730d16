package unnamed;

/**
 * Stand-in for the face verification SDK's settings.
 */
public final class FaceSdkConfig {
    public static final class FaceLevelConfig {
        public static final String GRADE = "grade";
    }
}
