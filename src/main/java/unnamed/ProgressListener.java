/*
 * A single callback fired when a value has been received.
 */
package unnamed;

public interface ProgressListener {
    void onValueReceived();
}
