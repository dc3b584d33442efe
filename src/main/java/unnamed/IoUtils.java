/*
 * Closes streams while ignoring close errors, and copies a stream to a destination while keeping
 * its own in-memory copy of every byte read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of ImageLoader.
 */
public class IoUtils {

    /**
     * A null closeable is skipped, and an IOException from close is dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies the stream to out and returns the bytes copied.
     */
    public static byte[] copy(OutputStream out, InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            bytes.write(buffer, 0, count);
        }
        // Only out is flushed here; neither stream is closed.
        out.flush();
        return bytes.toByteArray();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        // The bytes are copied into a throwaway buffer and returned from copy's own copy. The
        // stream is read to its end but left open.
        return copy(new ByteArrayOutputStream(), in);
    }
}
