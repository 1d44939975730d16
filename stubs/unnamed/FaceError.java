package unnamed;

/**
 * Stand-in for the face verification SDK's error.
 */
public final class FaceError {
    private final String code;
    private final String message;
    private final String domain;

    public FaceError(String code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
