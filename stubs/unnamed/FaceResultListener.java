package unnamed;

/**
 * Stand-in for the face verification SDK's result listener.
 */
public interface FaceResultListener {
    void onFinish(FaceResult result);
}
