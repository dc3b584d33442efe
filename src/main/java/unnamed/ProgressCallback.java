package unnamed;

/**
 * Download progress of HttpClient.openStream: bytes read so far, the total length, and whether
 * the body has been read to its end.
 */
public interface ProgressCallback {
    void onProgress(long value, long len, boolean done);
}
