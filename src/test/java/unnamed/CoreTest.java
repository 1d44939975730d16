/*
 * Independent checks of several small helpers: StringWrapCodec's wrap and unwrap round trips and
 * its server-key encryption, DebugLog's caller prefix, IMException's code, message and JSON forms,
 * LogConfigParser's logging, and two web callback adapters. The Robolectric runner supplies
 * Android classes such as JsPromptResult and the ShadowLog that TestUtil.logged reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.JsPromptResult;

import com.alibaba.android.ark.AIMError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Test
    public void stringWrapCodecRoundTrips() {
        String wrapped = StringWrapCodec.wrap("abc");
        assertTrue(StringWrapCodec.isWrapped(wrapped));
        assertEquals("abc", StringWrapCodec.unwrap(wrapped));
        // unwrap returns a string that was never wrapped unchanged, and an empty key encrypts to
        // an empty string rather than to cipher text.
        assertEquals("plain", StringWrapCodec.unwrap("plain"));
        String secret = StringWrapCodec.encryptServerKey("key");
        assertNotEquals("key", secret);
        assertEquals("key", StringWrapCodec.decryptServerKey(secret));
        assertEquals("", StringWrapCodec.encryptServerKey(""));
    }

    @Test
    public void debugLogFormatsCaller() {
        // String.format would throw on a trailing lone percent sign, so format given no arguments
        // must return the text without running it as a pattern.
        assertEquals("100%", DebugLog.format("100%"));
        StackTraceElement[] frames = {
            new StackTraceElement("A", "x", "A.java", 1), new StackTraceElement("B", "run", "Foo.java", 42)};
        // The caller info comes from the second frame, so frames A.x:1 and B.run:42 give
        // "[run():42]", and "n=%d" with 1 becomes "n=1"; a null frame gives "[null():0]".
        assertEquals("[run():42]n=1", DebugLog.formatMessage(DebugLog.buildCallerInfo(frames), "n=%d", 1));
        assertEquals("[null():0]m", DebugLog.formatMessage(DebugLog.buildCallerInfo(new StackTraceElement[1]), "m"));
    }

    @Test
    public void imExceptionCodesAndMessages() throws Exception {
        IMException plain = new IMException(5, "bad");
        // Both the JSON form and toString carry the code and the message.
        assertEquals("{\"code\":5,\"msg\":\"bad\"}", plain.toJsonString());
        assertEquals("errorCode: 5, errorMsg: bad", plain.toString());
        IMException fromError = new IMException(new AIMError(7, "timeout"));
        assertEquals(7, fromError.getErrorCode());
        assertEquals(new AIMError(7, "timeout").toString(), fromError.getMessage());
        // A null AIMError maps to code -1 and a fixed message.
        IMException fromNull = new IMException((AIMError) null);
        assertEquals(-1, fromNull.getErrorCode());
        assertEquals("aimError is null.", fromNull.getMessage());
        // With an empty message, getMessage falls back to the cause's message, "root".
        IMException caused = new IMException(1, "");
        caused.initCause(new RuntimeException("root"));
        assertEquals("root", caused.getMessage());
        // A null message is left out of the JSON entirely instead of being written as null.
        assertFalse(new JSONObject(new IMException(2, null).toJsonString()).has("msg"));
    }

    @Test
    public void logConfigParserLogsBothKeys() throws Exception {
        // Every parse logs both keys: the watchdog value when present ("0") or "null" when
        // missing, plus a parserLogLocal line.
        new LogConfigParser().parse(new JSONObject("{\"shenma_sdk_close_watchdog_android\":\"0\"}"), false);
        assertTrue(TestUtil.logged("parserWatchdog-->0"));
        assertTrue(TestUtil.logged("parserLogLocal-->"));
        new LogConfigParser().parse(new JSONObject(), true);
        assertTrue(TestUtil.logged("parserWatchdog-->null"));
    }

    @Test
    public void webCallbacksForward() {
        AtomicBoolean done = new AtomicBoolean();
        // The receiver sets done, which shows that confirm on the wrapper reaches the wrapped
        // result together with its string.
        JsPromptResult result = new JsPromptResult(r -> done.set(true));
        new JsPromptResultWrapper(result).confirm("v");
        assertTrue(done.get());
        assertEquals("v", result.getStringResult());
        AtomicBoolean received = new AtomicBoolean();
        // The forwarder invokes the ProgressListener it receives, and that listener sets received.
        new ValueCallbackForwarder().onReceiveValue((ProgressListener) () -> received.set(true));
        assertTrue(received.get());
    }
}
