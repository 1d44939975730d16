/*
 * Runs a face-verification flow from a JSON parameter string and reports the outcome as JSON to a
 * script callback. startFaceScan builds the SDK input bundle, tracks an event, and starts the
 * basic or advanced login flow; the listener from createScanCallback then either reports a login
 * failure or, on login success, runs verification on the top activity and reports its result. Each
 * report has isSuccess, orderNo, code and domain, and each outcome is also tracked as an event.
 * orderNo and isAdvance are instance fields set while parsing the parameter and read later by the
 * callbacks, so a new scan overwrites what an earlier scan's callbacks report.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.server.aos.serverkey;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯认证SDK
 */

public class TencentFaceScan {
    public TencentFaceScan(Context context) {
        this.context = context;
    }

    public Context context;
    public String orderNo;
    public int isAdvance;

    public static TencentFaceScan instance;

    /**
     * Only the first call's context matters; its application context is stored and later arguments
     * are ignored.
     */
    public static TencentFaceScan getInstance(Context context){
        if(instance == null) {
            instance = new TencentFaceScan(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Missing fields default to empty strings, version to 1.0.0 and isAdvance to 0; on a JSON
     * error inputData stays null, orderNo and isAdvance keep their earlier values, and the bundle
     * is still returned.
     */
    public final Bundle buildInputBundle(String param) {
        TencentFaceSdk.FaceSdkInput inputData = null;
        Bundle bundle = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(param);
            String tencentID   = serverkey.getTencentFaceID();
            String license = serverkey.getTencentLicense();
            String faceID = jsonObject.optString("faceId", "");
            String userID = jsonObject.optString("userId");
            isAdvance = jsonObject.optInt("isAdvance");
            orderNo = jsonObject.optString("orderNo");
            String version = jsonObject.optString("version", "1.0.0");
            String sign = jsonObject.optString("sign");
            String nonce = jsonObject.optString("nonce");

            inputData = new TencentFaceSdk.FaceSdkInput(faceID, orderNo, tencentID, version, nonce, userID, sign, FaceSdkConfig.FaceLevelConfig.GRADE, license);

            Analytics.getInstance().log("tencentSDK inputData: " + inputData.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bundle.putSerializable("inputData", inputData);
        bundle.putBoolean("playVoice", true);


        return bundle;
    }

    public void startFaceScan(final String param, final JsFunctionCallback callback) {
        // A null context or parameter is answered at once with code -1; orderNo here comes from
        // the previous scan, and when it is null org.json leaves the key out.
        if(context == null || param == null) {
            JSONObject response = new JSONObject();
            try {
                response.put("isSuccess", false);
                response.put("orderNo", orderNo);
                response.put("code", "-1");
                response.put("domain", "");

                callback.callback(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Parsing has to come before the isAdvance check below, because buildInputBundle is what
        // sets isAdvance and orderNo.
        Bundle bundle = buildInputBundle(param);
        ClientListener clientListener = createScanCallback(callback);

        Map<String, String> pageProperties = new ArrayMap<>();
        pageProperties.put("action", "tencentFaceScan.init");
        pageProperties.put("param", param);

        // The whole parameter string is tracked, including its sign and nonce fields.
        Analytics.trackEvent("native", "tcsdk", pageProperties.toString());

        // An isAdvance of 0, including when the key is absent, selects the basic flow; any other
        // value selects the advanced one.
        if(isAdvance==0) {
            TencentFaceSdk.getInstance().startBasic(AMapAppGlobal.getApplication(), bundle, clientListener);
        }else {
            TencentFaceSdk.getInstance().startAdvance(AMapAppGlobal.getApplication(), bundle, clientListener);
        }
    }

    public final ClientListener createScanCallback(final JsFunctionCallback callback) {
        return new ClientListener() {
            @Override
            public void onLoginFailed(FaceError error) {
                // Without an error object the failure is reported as code -1 with an empty message
                // and domain; the SDK is released before the callback runs.
                String code = "-1";
                String message = "";
                String domain = "";
                TencentFaceSdk.getInstance().release();

                if (error != null) {
                    code = error.getCode();
                    message = error.getMessage();
                    domain = error.getDomain();
                    Analytics.getInstance().log("tencentSDK onLoginFailed" + error.toString(), null);
                }

                JSONObject response = new JSONObject();
                try {
                    response.put("isSuccess", false);
                    response.put("orderNo", orderNo);
                    response.put("code", code);
                    response.put("domain", domain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback runs even if building the JSON failed, receiving whatever keys were
                // already put.
                callback.callback(response.toString());

                Map<String, String> map = new ArrayMap<>();
                map.put("orderNo", orderNo);
                map.put("action", "tencentFaceScan.failure");
                map.put("code", code);
                map.put("domain", domain);
                map.put("message", message);
                Analytics.trackEvent("native", "tcsdk", map.toString());
            }

            @Override
            public void onLoginSuccess() {
                Analytics.getInstance().log("tencentSDK onLoginSuccess", null);

                TencentFaceSdk.getInstance().verify(AMapAppGlobal.getTopActivity(), new FaceResultListener() {
                    @Override
                    public void onFinish(FaceResult sdkResult) {
                        boolean success = false;
                        // Code stays 1 on success and when the result or its error is null; only a
                        // non-null error supplies code, message and domain.
                        String code = "1";
                        String message = "";
                        String domain = "";

                        try {
                            if (sdkResult == null) {
                                Analytics.getInstance().log("tencentSDK sdk返回结果为空！", null);
                            } else if (sdkResult.isSuccess()) {
                                success = true;
                                Analytics.getInstance().log("tencentSDK 刷脸成功!", null);
                            } else {
                                FaceError error = sdkResult.getError();
                                if (error == null) {
                                    Analytics.getInstance().log("tencentSDK sdk返回error为空！", null);
                                } else {
                                    code = error.getCode();
                                    message = error.getMessage();
                                    domain = error.getDomain();
                                    Analytics.getInstance().log("tencentSDK 刷脸失败！" + error.toString(), null);
                                }
                            }

                            JSONObject response = new JSONObject();
                            response.put("isSuccess", success);
                            response.put("orderNo", orderNo);
                            response.put("code", code);
                            response.put("domain", domain);

                            // Any exception in this block, including one from the callback, is
                            // swallowed and skips the release, but the event below is still
                            // tracked.
                            callback.callback(response.toString());
                            TencentFaceSdk.getInstance().release();
                        } catch (Exception e) {
                        }

                        Map<String, String> map = new ArrayMap<>();
                        map.put("orderNo", orderNo);
                        // This action is tracked for every verification outcome, successful or
                        // not.
                        map.put("action", "tencentFaceScan.success");
                        map.put("code", code);
                        map.put("domain", domain);
                        map.put("message", message);
                        Analytics.trackEvent("native", "tcsdk", map.toString());
                    }
                });
            }
        };
    }
}
