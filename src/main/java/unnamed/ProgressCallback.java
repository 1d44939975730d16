/*
 * Reports loading progress as total and current counts, then success or the failure's Throwable.
 */
package unnamed;

public interface ProgressCallback {
    void onLoading(long total, long current);

    void onSuccess();

    void onError(Throwable throwable);
}
