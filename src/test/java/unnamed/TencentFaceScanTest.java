/*
 * Checks how TencentFaceScan reads its JSON input and what JSON it sends back to a script
 * callback. INPUT is a format template filled with faceId, orderNo and isAdvance, while the face
 * id and license keys come from system properties set before each test. Each reply is appended to
 * answers, so answers.get(n) is the reply to the n-th startFaceScan call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TestUtil.logged;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TencentFaceScanTest {
    private static final String INPUT = "{\"faceId\":\"%s\",\"userId\":\"u\",\"orderNo\":\"%s\",\"sign\":\"s\",\"nonce\":\"n\",\"isAdvance\":%d}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private final JsFunctionCallback callback = args -> answers.add(args[0]);

    @Before
    public void keys() {
        System.setProperty("serverkey.tencentFaceId", "tid");
        System.setProperty("serverkey.tencentLicense", "lic");
    }

    @Test
    public void fullInputLogsInAndVerifies() {
        // A resumed activity exists for the success path; the failure test creates none.
        Robolectric.buildActivity(Activity.class).setup();
        TencentFaceScan scan = new TencentFaceScan(app);
        Bundle bundle = scan.buildInputBundle(String.format(INPUT, "f", "o1", 0));
        // inputData holds nine values in a fixed order: faceId, orderNo, the tid key, version
        // "1.0.0", nonce, userId, sign, "grade" and the license key.
        assertArrayEquals(new String[] {"f", "o1", "tid", "1.0.0", "n", "u", "s", "grade", "lic"},
                ((TencentFaceSdk.FaceSdkInput) bundle.getSerializable("inputData")).values);
        assertTrue(bundle.getBoolean("playVoice"));

        // isAdvance 0 leads to "basic login" and 1 to "advance login"; a success answers code "1"
        // with an empty domain.
        scan.startFaceScan(String.format(INPUT, "f", "o1", 0), callback);
        assertEquals("{\"isSuccess\":true,\"orderNo\":\"o1\",\"code\":\"1\",\"domain\":\"\"}", answers.get(0));
        assertTrue(logged("basic login"));
        assertTrue(logged("action=tencentFaceScan.init"));
        assertTrue(logged("action=tencentFaceScan.success"));
        scan.startFaceScan(String.format(INPUT, "f", "o2", 1), callback);
        assertTrue(logged("advance login"));
        assertEquals(2, answers.size());
    }

    @Test
    public void failuresAnswerWithCodeAndDomain() {
        TencentFaceScan scan = new TencentFaceScan(app);
        // A null input answers code -1 with no orderNo.
        scan.startFaceScan(null, callback);
        assertEquals("{\"isSuccess\":false,\"code\":\"-1\",\"domain\":\"\"}", answers.get(0));

        // An empty faceId fails with code 12 in domain login and keeps orderNo o3.
        scan.startFaceScan(String.format(INPUT, "", "o3", 1), callback);
        assertEquals("{\"isSuccess\":false,\"orderNo\":\"o3\",\"code\":\"12\",\"domain\":\"login\"}", answers.get(1));
        assertTrue(logged("action=tencentFaceScan.failure"));

        // For unparseable JSON the test expects code 11 and a reply that still carries orderNo o3
        // from the previous call.
        scan.startFaceScan("not json", callback);
        assertEquals("{\"isSuccess\":false,\"orderNo\":\"o3\",\"code\":\"11\",\"domain\":\"login\"}", answers.get(2));
        assertTrue(logged("advance login"));
    }
}
