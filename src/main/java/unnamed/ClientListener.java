package unnamed;

/**
 * Receives the outcome: onResult with a FaceError, or onError with no details.
 */
public interface ClientListener {
    void onResult(FaceError faceError);

    void onError();
}
