/*
 * Callback receiving load progress percentages and delivered raw image bytes.
 */
package unnamed;

import java.io.File;

public interface LoadListener {
    void writeBytes(byte[] bufs, File file);

    void setProgress(int percent);
}
