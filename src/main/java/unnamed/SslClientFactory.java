/*
 * Builds a client whose response bodies report, on every read, the running byte count to a
 * ProgressCallback. create copies the given client's settings through newBuilder and adds a
 * network interceptor. That interceptor replaces each body with a ProgressBody, which passes type
 * and length through from the real body and counts bytes in a forwarding source.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Builds, from the shared client, a client whose response bodies report their read progress to
 * the given callback.
 */
public class SslClientFactory {

    public static OkHttpClient create(OkHttpClient client, final ProgressCallback callback) {
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body(), callback)).build();
            }
        }).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressCallback callback;
        private BufferedSource source;

        ProgressBody(ResponseBody body, ProgressCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated calls share one stream and
            // one running total.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // A read of -1 marks the end of the stream and adds nothing. For example,
                        // reads of 8192 and 1808 bytes followed by -1 report 8192, 10000 and
                        // 10000, with done true only on the last.
                        totalRead += read != -1 ? read : 0;
                        // The callback may be null; the bytes still pass through to the caller.
                        if (callback != null) {
                            callback.onProgress(totalRead, body.contentLength(), read == -1);
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
