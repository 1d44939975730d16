/*
 * Handles the reply to a domain lookup. On HTTP 200, with a body whose code is 1 and whose data
 * holds a non-empty domainUrl, it stores that domain through AppEnvUtils.setLocalServer. Any other
 * HTTP status, or a 200 whose code is not 1 or whose data is empty, is reported as a
 * reqServerError analytics event naming the server of the owning ApiServiceTask. The same request
 * is then resent once with the saved url, parameters and encrypted keys. The retry's reply is
 * parsed the same way but is never reported or retried again, so each lookup makes at most two
 * requests.
 */
package unnamed;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainResponseCallback implements HttpRequester.HttpCallback {

    /**
     * These fields hold everything needed to repeat the original request, so a failure can resend
     * it unchanged.
     */
    public final HttpRequester requester;
    public final String url;
    public final ArrayMap params;
    public final ArrayList encryptKeys;
    public final ApiServiceTask task;

    public DomainResponseCallback(ApiServiceTask apiServiceTask, HttpRequester _request, String _url, ArrayMap params, ArrayList encrypt) {
        this.task = apiServiceTask;
        this.requester = _request;
        this.url = _url;
        this.params = params;
        this.encryptKeys = encrypt;
    }

    @Override
    public void onResponse(int code, int sCode, String response, String msg) {
        // Every first reply is logged with its HTTP code and raw body before any parsing, failures
        // included.
        Analytics.getInstance().log("getServiceApi response :  httpCode: " + code + "\t "
                + "msg: "
                + response, null);
        try {
            if (code == 200) {

                // A 200 whose body is not valid JSON throws JSONException, which is caught at the
                // bottom, so it is only printed, with no event and no retry.
                JSONObject jsonObject = new JSONObject(response);
                int respCode = jsonObject.optInt("code");
                String respData = jsonObject.optString("data");
                // The data field is itself JSON text, so it is parsed a second time. For example,
                // code 1 with data holding an object with a non-empty domainUrl sets the local
                // server, while code 1 with empty data takes the error branch.
                if (respCode == 1 && !TextUtils.isEmpty(respData)) {
                    JSONObject jsonData = new JSONObject(respData);
                    String _domain = jsonData.optString("domainUrl");
                    // A reply with code 1 but an empty domainUrl changes nothing, and it triggers
                    // neither an event nor a retry.
                    if (!TextUtils.isEmpty(_domain)) {
                        AppEnvUtils.setLocalServer(_domain);
                    }
                } else {
                    Map<String, String> eventInfo = new ArrayMap<>();
                    eventInfo.put("action", "reqServerError");
                    eventInfo.put("code", "" + respCode);
                    eventInfo.put("server", this.task.server);
                    eventInfo.put("msg", respData);
                    Analytics.trackEvent("sdk", "multiClouds", eventInfo.toString());
                    
                    // Resend the identical request once; its callback repeats the success path
                    // only.
                    this.requester.request(this.url, this.params, this.encryptKeys, true,
                            new HttpRequester.HttpCallback() {

                                @Override
                                public void onResponse(int retryHttpCode, int retrySCode, String retryResponse, String retryMsg) {
                                    // A retry that does not return 200, or that returns malformed
                                    // JSON, is dropped silently.
                                    if( retryHttpCode == 200 ) {
                                        try {
                                            JSONObject _jsonObject = new JSONObject(retryResponse);
                                            int _code = _jsonObject.optInt("code");
                                            String _data = _jsonObject.optString("data");
                                            if (_code == 1 && !TextUtils.isEmpty(_data)) {

                                                JSONObject _jsonData = new JSONObject(_data);
                                                String _domain = _jsonData.optString("domainUrl");
                                                if (!TextUtils.isEmpty(_domain)) {
                                                    AppEnvUtils.setLocalServer(_domain);
                                                }

                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            });
                }
            } else {
                Map<String, String> eventInfo = new ArrayMap<>();
                eventInfo.put("action", "reqServerError");
                eventInfo.put("code", "" + code);
                eventInfo.put("server", this.task.server);
                eventInfo.put("msg", response);
                Analytics.trackEvent("sdk", "multiClouds", eventInfo.toString());
                
                // A non-200 status takes the same event-and-retry path, but the event records the
                // HTTP code and raw body instead of the body's code and data.
                requester.request(url, params, encryptKeys, true,
                        new HttpRequester.HttpCallback() {

                            @Override
                            public void onResponse(int retryHttpCode, int retrySCode, String retryResponse, String retryMsg) {
                                if( retryHttpCode == 200 ) {
                                    try {
                                        JSONObject _jsonObject = new JSONObject(retryResponse);
                                        int _code = _jsonObject.optInt("code");
                                        String _data = _jsonObject.optString("data");
                                        if (_code == 1 && !TextUtils.isEmpty(_data)) {

                                            JSONObject _jsonData = new JSONObject(_data);
                                            String _domain = _jsonData.optString("domainUrl");
                                            if (!TextUtils.isEmpty(_domain)) {
                                                AppEnvUtils.setLocalServer(_domain);
                                            }

                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        });
            }
            
        } catch (JSONException e) {
            // Only parse failures from the first reply reach this point; the retry callbacks
            // swallow their own.
            e.printStackTrace();
        }


    }
}
