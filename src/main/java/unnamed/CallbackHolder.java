/*
 * Pairs a key fixed at construction with a listener that can be set, replaced or cleared later;
 * getListener returns null until one is set.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CallbackHolder {
    public String key;
    /**
     * 具体的监听
     */
    public CallbackListener    listener;

    public CallbackHolder(@NonNull String key) {
        this.key = key;
    }


    public String getKey() {
        return key;
    }


    @Nullable
    public CallbackListener getListener() {
        return listener;
    }

    public void setListener(@Nullable CallbackListener listener) {
        this.listener = listener;
    }
}
