package unnamed;

/**
 * Stand-in for the face verification SDK's result: a success, or a failure with its error.
 */
public final class FaceResult {
    private final FaceError error;

    public FaceResult(FaceError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public FaceError getError() {
        return error;
    }
}
