package unnamed;

/**
 * Progress and outcome of an UploadTask. result is the reply body on success; imagePath is the
 * uploaded file's path.
 */
public interface UploadCallback {
    /**
     * UploadTask calls this once, only on success, with both values equal to the summed file
     * sizes.
     */
    void onProgress(long uploadedBytes, long fileLength);

    void onResult(boolean isSuccess, String result, String imagePath);
}
