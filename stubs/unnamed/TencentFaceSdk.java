package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

/**
 * Stand-in for the face verification SDK (a camera and a verification service, not rebuilt). Login
 * fails when the bundle's "inputData" is missing or has an empty field, else succeeds; verify then
 * answers success for the logged-in input, and failure when none is logged in.
 */
public final class TencentFaceSdk {
    private static final TencentFaceSdk instance = new TencentFaceSdk();
    private FaceSdkInput input;

    public static TencentFaceSdk getInstance() {
        return instance;
    }

    public static final class FaceSdkInput implements Serializable {
        public final String[] values;

        public FaceSdkInput(String faceId, String orderNo, String appId, String version, String nonce,
                String userId, String sign, String grade, String license) {
            values = new String[] {faceId, orderNo, appId, version, nonce, userId, sign, grade, license};
        }
    }

    public void startBasic(Context context, Bundle bundle, ClientListener listener) {
        login("basic", bundle, listener);
    }

    public void startAdvance(Context context, Bundle bundle, ClientListener listener) {
        login("advance", bundle, listener);
    }

    private synchronized void login(String flow, Bundle bundle, ClientListener listener) {
        FaceSdkInput given = (FaceSdkInput) bundle.getSerializable("inputData");
        Log.i("TencentFaceSdk", flow + " login");
        if (given == null) {
            listener.onLoginFailed(new FaceError("11", "no input data", "login"));
            return;
        }
        for (String value : given.values) {
            if (TextUtils.isEmpty(value)) {
                listener.onLoginFailed(new FaceError("12", "input has an empty field", "login"));
                return;
            }
        }
        input = given;
        listener.onLoginSuccess();
    }

    public synchronized void verify(Activity activity, FaceResultListener listener) {
        listener.onFinish(input != null ? new FaceResult(null) : new FaceResult(new FaceError("21", "not logged in", "verify")));
    }

    public synchronized void release() {
        input = null;
    }
}
