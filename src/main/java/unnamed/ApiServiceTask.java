/*
 * Runs one lookup of the API service domain: it reads the current area code, posts it to a fixed
 * lookup path on the given server, and hands the reply to DomainResponseCallback, which stores any
 * domain returned.
 */
package unnamed;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.ArrayList;

public class ApiServiceTask implements Runnable {


    public final String server;
    public ApiServiceTask(CloudDomainSync cloudDomainSync, String server) {
        this.server = server;
    }

    @Override
    public void run() {

        String _adCode = LocationProvider.getInstance().getAdCode();
        ArrayMap<String, Object> params = new ArrayMap<>();
        // A null or empty area code is sent as an empty string, so the parameter is always
        // present.
        params.put("adcode", TextUtils.isEmpty(_adCode) ? "" : _adCode);
        HttpRequester _request = new HttpRequester(AMapAppGlobal.getApplication());
        // 请求指定服务器的 相关接口域名
        String _url = this.server + "/api/v1/common/lookup/domain/getApiServiceDomain";
        ArrayList<String> encrypt = new ArrayList<>();
        encrypt.add("_yy_eid");
        encrypt.add("_yy_ts");
        _request.request(_url, params, encrypt, true,
                new DomainResponseCallback(this, _request, _url, params, encrypt));
    }


}
