/*
 * Drives AudioFocusManager against Robolectric's shadow AudioManager and TelephonyManager,
 * advancing the main looper's clock by hand. Checks that focus is kept while any tag holds it and
 * released after the last one goes. Also checks that volume and listener callbacks follow system
 * events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusManagerTest {
    private final AudioFocusManager manager = new AudioFocusManager();
    private final AudioManager audio = manager.audioManager;

    /**
     * Runs main-looper tasks that fall due within the given time, advancing its clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void focusIsHeldWhileAnyTagIsAndReleasedLater() {
        // 1 is AUDIOFOCUS_REQUEST_GRANTED.
        assertEquals(1, manager.requestFocus("nav", true));
        assertEquals(1, manager.requestFocus("music", false));
        manager.removeTag("nav");
        manager.removeTag("music");
        idle(400);
        // A new tag 400 ms after the last removal is still granted, and focus stays held through
        // another 1000 ms.
        assertEquals(1, manager.requestFocus("voice", true));
        idle(1000);
        assertEquals(1, manager.focusState);
        manager.removeTag("voice");
        // With no tags left, release comes within 600 ms and abandons the same request that was
        // made.
        idle(600);
        assertEquals(-1, manager.focusState);
        assertSame(manager.focusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());

        manager.requestFocus("nav", true);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a loss, the next request returns the system's answer, here REQUEST_FAILED, which
        // is 0.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(0, manager.requestFocus("music", true));
    }

    @Test
    public void volumeAndListeners() {
        manager.setVolumeRatio(0.5f);
        // The ratio scales the max volume and truncates: a max of 15 gives 7.
        assertEquals((int) (manager.getMaxVolume() * 0.5f), manager.getCurrentVolume());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), manager.getMaxVolume());

        List<String> heard = new ArrayList<>();
        manager.addListener(new AudioFocusManager.AudioStateListener() {
            @Override
            public void onAudioFocusChange2(int change) {
                heard.add("focus " + change);
            }

            @Override
            public void onCallStateChanged2(int state, String number) {
                heard.add("call " + state);
            }
        });
        // Runs posted tasks; the first event heard is call state 0, CALL_STATE_IDLE.
        idle(0);
        manager.requestFocus("nav", true);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // -1 is AUDIOFOCUS_LOSS and 1 is CALL_STATE_RINGING, heard in the order they happened.
        assertEquals(List.of("call 0", "focus -1", "call 1"), heard);
    }
}
