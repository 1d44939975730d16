/*
 * Downloads one URL to a file path on HttpRequester's executor and calls the DownloadCallback on
 * that worker thread. start records the start time and queues download, which sends onStart, one
 * onProgressUpdate per chunk, then onError or onFinish. The task is itself the Request inside the
 * final HttpResponse.
 */
package unnamed;

import android.content.Context;

import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.core.network.inter.response.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file off the main thread.
 */
public class DownloadTask implements HttpResponse.Request {
    /** onError's code when the server answered with an error status. */
    public static final int ERROR_STATUS = 1;
    /** onError's code when the connection or the file failed. */
    public static final int ERROR_IO = 2;

    public final String url;
    public final String path;
    public long startTime;
    public Context context;
    public volatile boolean cancelled;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public void start(DownloadCallback callback) {
        // Set on the calling thread before the download is queued, so getStartTime includes time
        // spent waiting in the queue.
        startTime = System.currentTimeMillis();
        HttpRequester.executor.execute(() -> download(callback));
    }

    public void download(DownloadCallback callback) {
        HttpURLConnection connection = null;
        // Stays 0 if the connection fails before any response, so onError then reports status 0.
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            status = connection.getResponseCode();
            // Any status but 200 ends with ERROR_STATUS and that status, before any file is
            // opened.
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onError(ERROR_STATUS, status);
                return;
            }
            // This is -1 when the server sends no length, and that -1 is passed on as the total in
            // every progress update.
            long total = connection.getContentLengthLong();
            callback.onStart(total, connection.getHeaderFields(), 0);
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // Checked after each read, so a cancel takes effect at the next chunk. The
                    // exception reaches the IOException handler as ERROR_IO and leaves a partial
                    // file.
                    if (cancelled) {
                        throw new InterruptedIOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgressUpdate(done, total);
                }
            }
        } catch (IOException e) {
            callback.onError(ERROR_IO, status);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when nothing returned early, after finally has disconnected.
        callback.onFinish(new HttpResponse(this, status));
    }

    /** Ends the download at its next read, with onError. */
    public void cancel() {
        cancelled = true;
    }

    public String getFilePath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    public void bindContext(Context context) {
        this.context = context;
    }
}
