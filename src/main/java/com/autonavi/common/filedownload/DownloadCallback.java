/*
 * Callbacks by which a file download reports its start, byte progress, final response or error
 * codes.
 */
package com.autonavi.common.filedownload;

import com.autonavi.core.network.inter.response.HttpResponse;

import java.util.List;
import java.util.Map;

public interface DownloadCallback {
    void onStart(long fileSize, Map<String, List<String>> headers, int resume);

    void onProgressUpdate(long downSize, long totalSize);

    void onFinish(HttpResponse response);

    void onError(int errorCode, int statusCode);
}
