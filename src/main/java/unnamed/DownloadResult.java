package unnamed;

/**
 * What a cp update queues: the number of bundles and their total size.
 */
public class DownloadResult {
    public int count;
    public long totalSize;
}
