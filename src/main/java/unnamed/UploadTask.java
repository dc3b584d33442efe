/*
 * run blocks on the network while it sends an UploadRequest as a multipart POST, so it belongs on
 * a worker thread. Form params go first, then each file as a part named fileKey, carrying its own
 * name or else the file's name. When done it calls onResult once with the success flag, the reply
 * body and the first file's path. Progress is reported only once, as total of total, and only
 * after a successful reply.
 */
package unnamed;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends an UploadRequest as a multipart POST (params as form parts, each file under fileKey)
 * through the shared client with the cookie interceptor, then reports to its callback.
 */
public class UploadTask implements Runnable {
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private final UploadRequest request;

    public UploadTask(UploadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // Only the first file's path reaches onResult; it is null when there are no files.
        String path = request.files != null && !request.files.isEmpty() ? request.files.get(0).path : null;
        boolean ok = false;
        String body = null;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (request.params != null) {
                for (Map.Entry<String, String> e : request.params.entrySet()) {
                    builder.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            long total = 0;
            if (request.files != null) {
                for (FileItem item : request.files) {
                    File file = new File(item.path);
                    total += file.length();
                    builder.addFormDataPart(request.fileKey, item.name != null ? item.name : file.getName(), RequestBody.create(FILE_TYPE, file));
                }
            }
            // The derived client keeps the shared client's setup and adds the cookie interceptor,
            // so the upload carries the stored session cookie and stores any cookies in the reply.
            OkHttpClient client = HttpClient.client.newBuilder().addInterceptor(new RequestInterceptor()).build();
            Response response = client.newCall(new Request.Builder().url(request.url).post(builder.build()).build()).execute();
            try {
                ok = response.isSuccessful();
                body = response.body() != null ? response.body().string() : null;
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                response.close();
            }
            if (ok && request.callback != null) {
                request.callback.onProgress(total, total);
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            // Any exception, such as a bad URL or an unreadable file, ends in onResult with false.
            ok = false;
        }
        if (request.callback != null) {
            request.callback.onResult(ok, body, path);
        }
    }
}
