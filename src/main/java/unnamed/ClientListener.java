package unnamed;

/**
 * Receives the login outcome: onLoginFailed with a FaceError, or onLoginSuccess with no details.
 */
public interface ClientListener {
    void onLoginFailed(FaceError faceError);

    void onLoginSuccess();
}
