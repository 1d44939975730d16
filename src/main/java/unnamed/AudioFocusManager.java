/*
 * Shares one audio-focus holding across callers identified by string tags, and passes focus and
 * phone-call changes on to registered listeners. requestFocus asks the system only when focus is
 * not already held or pending, and records the tag once it is; removeTag, once the last tag is
 * gone, posts a delayed abandon that a later requestFocus cancels. focusState and the focus
 * request are guarded by the instance monitor, while the listener set has its own lock. The
 * phone-state listener is created lazily and registered once, after the first listener is added.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioFocusManager {
    public AudioManager audioManager;
    public final int maxVolume;
    public final int currentVolume;
    public final CopyOnWriteArraySet<AudioStateListener> listeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<String> tags = new CopyOnWriteArraySet<>();
    /**
     * Holds the last requestAudioFocus result: 1 means granted and 2 delayed, and both count as
     * held; 0 means failed, and -1 means never requested, abandoned or lost.
     */
    public int focusState = -1;
    public PhoneStateListener phoneStateListener;
    /**
     * Set once the telephony listener is registered, so repeated posts from addListener do not
     * register it twice.
     */
    public AtomicBoolean phoneListenerRegistered = new AtomicBoolean(false);
    public Runnable abandonRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks the tags under the same lock because a tag can be added between posting and
            // running; only with no tags does it abandon focus and reset focusState, so the next
            // request asks the system again.
            synchronized (AudioFocusManager.this) {
                if (tags.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (focusRequest != null) {
                            audioManager.abandonAudioFocusRequest(focusRequest);
                        }
                    } else {
                        audioManager.abandonAudioFocus(focusChangeListener);
                    }
                    focusState = -1;
                }
            }
        }
    };

    /**
     * Built on the first O-or-later request and then reused, so its gain hint comes from that
     * first call's mayDuck value; the abandon uses the same object.
     */
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A permanent loss means focus is no longer held, so the next requestFocus asks again.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                synchronized (AudioFocusManager.this) {
                    focusState = -1;
                }
            }
            if (listeners.isEmpty()) {
                return;
            }
            // Listeners are called on a copy, so one added or removed during a callback does not
            // change this pass.
            Set<AudioStateListener> copy = new HashSet<>(listeners);
            for (AudioStateListener li : copy) {
                li.onAudioFocusChange2(focusChange);
            }
        }
    };

    public volatile static AudioFocusManager instance;

    public AudioFocusManager() {
        audioManager = (AudioManager) AMapAppGlobal.getApplication().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // currentVolume is the volume at construction only; getCurrentVolume reads the live value.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String debugInfo = "mMaxVolume:" + maxVolume + " mCurrentVolume:" + currentVolume;
    }

    /**
     * Double-checked lazy creation; the volatile field makes the finished instance visible to
     * other threads.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求焦点，带tag
     *
     * @param mayDuck 是否可以与其他音频混音
     */
    public synchronized int requestFocus(@NonNull String tag, boolean mayDuck) {
        // Cancels any pending delayed abandon first, so a request within 500 ms of the last
        // removeTag keeps the existing focus.
        HandlerScheduler.getInstance().remove(abandonRunnable);
        if (focusState > 0) {//已经获取焦点
            tags.add(tag);
            return focusState;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int duckHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            if (!mayDuck) {
                duckHint= AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            }
            if (this.focusRequest == null) {
                this.focusRequest = new AudioFocusRequest.Builder(duckHint)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();
            }
            focusState = audioManager.requestAudioFocus(focusRequest);
        } else {
            int duckHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            if (mayDuck) {
                duckHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            }
            focusState = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, duckHint);
        }
        if (focusState > 0) {
            tags.add(tag);
        }
        return focusState;
    }

    /**
     * Returns whether the tag was present; the abandon is posted whenever the set ends up empty,
     * even if the tag was absent.
     */
    public synchronized boolean removeTag(String tag) {
        boolean success = tags.remove(tag);
        if (!tags.isEmpty()) {
            return success;
        }
        HandlerScheduler.getInstance().postDelayed(abandonRunnable, 500);
        return success;
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @param ratio [0f,1f]
     */
    public void setVolumeRatio(float ratio) {
        // The volume is truncated toward zero: with maxVolume 15 and ratio 0.5 the stream is set
        // to 7.
        int volume = (int) (maxVolume * ratio);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void onVolumeChanged(int volume) {
    }

    /**
     * Creates the listener once and returns the same object on later calls; each call-state change
     * goes to every listener on a copy of the set.
     */
    public final synchronized PhoneStateListener ensurePhoneStateListener() {
        if (phoneStateListener != null) {
            return phoneStateListener;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (listeners.isEmpty()) {
                    return;
                }
                Set<AudioStateListener> copy = new HashSet<>(listeners);
                for (AudioStateListener l : copy) {
                    l.onCallStateChanged2(state, incomingNumber);
                }
            }
        };
        return phoneStateListener;
    }

    /**
     * A null listener is ignored and yields false; otherwise returns whether it was new, and each
     * call posts a registration attempt.
     */
    public boolean addListener(AudioStateListener listener) {
        if (null != listener) {
            synchronized (listeners) {
                boolean added = listeners.add(listener);
                registerPhoneListener();
                return added;
            }
        }
        return false;
    }

    public final void registerPhoneListener() {
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    // This runs on the scheduler's thread under the listener lock, so only the
                    // first post that sees listeners and no registration registers; if the
                    // telephony service is null the flag stays false and a later add tries again.
                    if (!listeners.isEmpty() && !phoneListenerRegistered.get()) {
                        TelephonyManager manager = (TelephonyManager) AMapAppGlobal.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != manager) {
                            manager.listen(ensurePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
                            phoneListenerRegistered.set(true);
                        }
                    }
                }
            }
        });
    }

    public static interface AudioStateListener {
        /**
         * AudioManager.AUDIOFOCUS_GAIN
         * AudioManager.AUDIOFOCUS_LOSS
         */
        void onAudioFocusChange2(int focusChange);

        /**
         * TelephonyManager.CALL_STATE_RINGING 0x1
         * TelephonyManager.CALL_STATE_OFFHOOK
         * TelephonyManager.CALL_STATE_IDLE
         */
        void onCallStateChanged2(int state, String incomingNumber);
    }
}
