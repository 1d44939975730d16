/*
 * Calls onValueReceived on each value, which must be a ProgressListener.
 */
package unnamed;

import android.webkit.ValueCallback;

public final class ValueCallbackForwarder implements ValueCallback {

  @Override final public void onReceiveValue (Object value) {
    ((ProgressListener) value).onValueReceived();
  }

}
